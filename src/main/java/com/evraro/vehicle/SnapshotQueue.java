/*
 * Holds JSON snapshots in a thread-safe queue that any thread can add to, and hands them back in
 * batches.
 */
package com.evraro.vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class SnapshotQueue {
    private final ConcurrentLinkedQueue<JSONObject> items = new ConcurrentLinkedQueue<>();

    public void enqueue(JSONObject snapshot) {
        // Null is skipped because the queue rejects null elements.
        if (snapshot != null) {
            items.add(snapshot);
        }
    }

    public List<JSONObject> drain() {
        List<JSONObject> drained = new ArrayList<>();
        // Polling until empty keeps snapshots added mid-drain for a later call instead of losing
        // them.
        while (true) {
            JSONObject item = items.poll();
            if (item == null) {
                break;
            }
            drained.add(item);
        }
        return drained;
    }

    public int size() {
        // Counts by walking the queue, so it takes linear time and may be stale.
        return items.size();
    }
}
