package com.evraro;

/**
 * Pure retry policy for uploads.
 */
public final class UploadRetryPolicy {
    /**
     * Total attempts, counting the first one.
     */
    public static final int MAX_ATTEMPTS = 3;

    private UploadRetryPolicy() { }

    /** Backoff before the given (1-based) attempt: 1s, 3s, 8s. */
    public static long backoffMs(int attempt) {
        // Attempt numbers of 0 or below also get 1 s, and every attempt from 3 on gets 8 s.
        if (attempt <= 1) return 1000L;
        if (attempt == 2) return 3000L;
        return 8000L;
    }

    /** Transient = worth retrying: network failure (0) or server 5xx. Not 4xx. */
    public static boolean shouldRetry(int code) {
        return code == 0 || code >= 500;
    }
}
