package com.evraro.vehicle;

/** The outcome of one named read from the CAN bus service. */
public final class ProbeResult {
    /** The value as the service returned it; null when nothing was read. */
    public final String rawValue;

    ProbeResult(String rawValue) {
        this.rawValue = rawValue;
    }

    public boolean isOk() {
        return rawValue != null;
    }
}
