/*
 * begin() arms a one-shot flag only when a non-null incoming URL differs from the saved one;
 * takePendingAutoStart() reports it once and then clears it.
 */
package com.evraro;

/** Pure state for one-time first-run service start. */
public final class FirstRunFlow {
    private boolean pendingAutoStart;

    public boolean begin(String incomingUrl, String currentSaved) {
        if (incomingUrl != null && !incomingUrl.equals(currentSaved)) {
            pendingAutoStart = true;
            return true;
        }
        return false;
    }

    public boolean takePendingAutoStart() {
        boolean v = pendingAutoStart;
        pendingAutoStart = false;
        return v;
    }
}
