/*
 * Plain JUnit checks, with no Robolectric, of two small policies. FirstRunFlow arms a one-shot
 * auto-start only for a new, non-null URL. UploadRetryPolicy allows three attempts with backoffs
 * of 1, 3 and 8 seconds.
 */
package com.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PoliciesTest {
    @Test
    public void firstRunArmsAutoStartOnceForANewUrl() {
        FirstRunFlow flow = new FirstRunFlow();
        // The first argument is the new URL and the second the earlier one; a null earlier URL
        // counts as new.
        assertTrue(flow.begin("http://ha.local:8123", null));
        assertTrue(flow.takePendingAutoStart());
        // Taking the flag clears it, so the second call is false.
        assertFalse(flow.takePendingAutoStart());
    }

    @Test
    public void firstRunIgnoresARepeatedOrMissingUrl() {
        FirstRunFlow flow = new FirstRunFlow();
        assertFalse(flow.begin("http://ha.local:8123", "http://ha.local:8123"));
        assertFalse(flow.begin(null, "http://ha.local:8123"));
        assertFalse(flow.takePendingAutoStart());
    }

    @Test
    public void uploadRetriesTransientFailuresWithGrowingBackoff() {
        assertEquals(3, UploadRetryPolicy.MAX_ATTEMPTS);
        assertEquals(1000L, UploadRetryPolicy.backoffMs(1));
        assertEquals(3000L, UploadRetryPolicy.backoffMs(2));
        assertEquals(8000L, UploadRetryPolicy.backoffMs(3));
        // Status 0 and status 500 retry while 499 and 200 do not, so the retry boundary sits at
        // 500, with 0 as a separate case.
        assertTrue(UploadRetryPolicy.shouldRetry(0));
        assertTrue(UploadRetryPolicy.shouldRetry(500));
        assertFalse(UploadRetryPolicy.shouldRetry(499));
        assertFalse(UploadRetryPolicy.shouldRetry(200));
    }
}
