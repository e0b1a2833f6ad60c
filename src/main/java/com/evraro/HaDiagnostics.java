/*
 * Checks a server base URL one stage at a time: DNS lookup, TCP connect, an optional TLS
 * handshake, then an HTTP GET of /api/, with one report line per stage. Each stage runs only if
 * the previous one succeeded, and a failure ends the run with httpOk false. The report is logged
 * with newlines flattened to spaces, except on the early TCP and TLS stops, which return before
 * logging.
 */
package com.evraro;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HaDiagnostics {

    /**
     * httpOk is true only for an HTTP 200 from /api/; report is the multi-line text built during
     * the run.
     */
    public static final class Result {
        public final boolean httpOk;
        public final String report;

        Result(boolean httpOk, String report) {
            this.httpOk = httpOk;
            this.report = report;
        }
    }

    private HaDiagnostics() { }

    public static Result run(String baseUrl, String token) {
        StringBuilder sb = new StringBuilder();
        boolean httpOk = false;
        try {
            URL u = new URL(baseUrl);
            String host = u.getHost();
            int port = u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
            boolean https = "https".equalsIgnoreCase(u.getProtocol());
            sb.append("HA ").append(u.getProtocol()).append("://").append(host).append(':').append(port).append('\n');

            long t0 = System.currentTimeMillis();
            // A lookup failure here, like a malformed URL above, falls to the outer catch and
            // becomes a FAIL line with httpOk false.
            InetAddress[] addrs = InetAddress.getAllByName(host);
            sb.append("DNS: ").append(addrs.length).append(" addr, ").append(System.currentTimeMillis() - t0).append(" ms\n");
            for (InetAddress a : addrs) {
                sb.append("  ").append(a.getHostAddress()).append('\n');
            }

            InetAddress chosen = null;
            // Addresses are tried in resolver order with a 4 s timeout each; the first one that
            // accepts a connection is kept for the TLS check and the loop stops.
            for (InetAddress a : addrs) {
                t0 = System.currentTimeMillis();
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(a, port), 4000);
                    sb.append("TCP ").append(a.getHostAddress()).append(':').append(port)
                            .append(": OK ").append(System.currentTimeMillis() - t0).append(" ms\n");
                    chosen = a;
                    break;
                } catch (Exception e) {
                    sb.append("TCP ").append(a.getHostAddress()).append(':').append(port)
                            .append(": ").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).append('\n');
                }
            }
            if (chosen == null) {
                sb.append("=> stop: no TCP connection\n");
                return new Result(false, sb.toString());
            }

            if (https) {
                t0 = System.currentTimeMillis();
                // The handshake runs on a fresh socket to the chosen address, separate from the
                // HTTP request below, which opens its own connection.
                try (SSLSocket ss = (SSLSocket) SSLSocketFactory.getDefault()
                        .createSocket(chosen, port)) {
                    ss.setSoTimeout(5000);
                    ss.startHandshake();
                    sb.append("TLS: OK ").append(ss.getSession().getProtocol()).append(' ')
                            .append(ss.getSession().getCipherSuite()).append(' ')
                            .append(System.currentTimeMillis() - t0).append(" ms\n");
                } catch (Exception e) {
                    sb.append("TLS: ").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).append('\n');
                    sb.append("=> stop: TLS handshake failed\n");
                    return new Result(false, sb.toString());
                }
            }

            t0 = System.currentTimeMillis();
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/api/").openConnection();
            c.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx is reported with its Location target and counts
            // as an error, since only 200 passes.
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (token != null && !token.isEmpty()) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            // Up to 256 bytes of the body are read and discarded; codes 400 and above use the
            // error stream because getInputStream throws for them.
            try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
                if (in != null) {
                    in.read(new byte[256]);
                }
            } catch (Exception ignore) {
                // preserve HTTP code even if the body is empty or unreadable
            }
            c.disconnect();
            sb.append("HTTP: ").append(code).append(' ')
                    .append(System.currentTimeMillis() - t0).append(" ms")
                    .append(location != null && !location.isEmpty() ? " -> " + location : "")
                    .append('\n');
            httpOk = code == 200;
            sb.append(httpOk ? "=> HA OK" : "=> HA HTTP error " + code);
        } catch (Exception e) {
            sb.append("FAIL: ").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage());
        }
        LogBuffer.i("HaDiag", sb.toString().replace('\n', ' '));
        return new Result(httpOk, sb.toString());
    }
}
