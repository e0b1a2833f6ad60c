package com.evraro.vehicle;

/** A source of vehicle data that polling can use, known by its id. */
public interface DataChannel {
    String id();
}
