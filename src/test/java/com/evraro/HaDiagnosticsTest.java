/*
 * Checks where HaDiagnostics.run says a connection to Home Assistant stops, judged by the last
 * line of its report. The right token gives OK, and a missing token gives an HTTP status. A port
 * with no listener stops at TCP, and https to a plain HTTP server stops at TLS. Each case runs
 * against a local stub server or a freshly freed port.
 */
package com.evraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.evraro.stubs.HomeAssistantStub;

@RunWith(RobolectricTestRunner.class)
public class HaDiagnosticsTest {
    @Test
    public void reachableServerWithTheRightTokenIsOkAndLoggedOnce() throws Exception {
        try (HomeAssistantStub ha = new HomeAssistantStub("secret")) {
            HaDiagnostics.Result r = HaDiagnostics.run(ha.baseUrl(), "secret");
            assertTrue(r.httpOk);
            assertTrue(r.report, r.report.endsWith("=> HA OK"));
            // Exactly one HaDiag log entry is expected, and it holds the whole report with
            // newlines turned into spaces.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HaDiag");
            assertEquals(1, logs.size());
            assertEquals(r.report.replace('\n', ' '), logs.get(0).msg);
        }
    }

    @Test
    public void missingTokenIsAnHttpError() throws Exception {
        try (HomeAssistantStub ha = new HomeAssistantStub("secret")) {
            // With no token, the stub sees no matching Authorization header and answers 401, which
            // the report gives as a number.
            HaDiagnostics.Result r = HaDiagnostics.run(ha.baseUrl(), null);
            assertFalse(r.httpOk);
            assertTrue(r.report, r.report.endsWith("=> HA HTTP error 401"));
        }
    }

    @Test
    public void closedPortStopsAtTcp() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there
        // when run connects.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HaDiagnostics.Result r = HaDiagnostics.run("http://127.0.0.1:" + port, "secret");
        assertFalse(r.httpOk);
        // Unlike the OK line, the stop lines end with a newline, so the suffix includes it.
        assertTrue(r.report, r.report.endsWith("=> stop: no TCP connection\n"));
    }

    @Test
    public void httpsToAPlainServerStopsAtTls() throws Exception {
        try (HomeAssistantStub ha = new HomeAssistantStub("secret")) {
            // The same plain HTTP server is addressed over https, so the handshake cannot
            // complete.
            String url = ha.baseUrl().replace("http:", "https:");
            HaDiagnostics.Result r = HaDiagnostics.run(url, "secret");
            assertFalse(r.httpOk);
            assertTrue(r.report, r.report.endsWith("=> stop: TLS handshake failed\n"));
        }
    }
}
