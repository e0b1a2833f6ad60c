package com.evraro.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Home Assistant server, which can't be had here: a loopback HTTP server on a free
 * port that answers GET /api/ with 200 for its bearer token and 401 otherwise.
 */
public final class HomeAssistantStub implements AutoCloseable {
    private final HttpServer server;

    public HomeAssistantStub(String token) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            boolean ok = "GET".equals(ex.getRequestMethod())
                    && ("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (ok ? "{\"message\": \"API running.\"}" : "{\"message\": \"401: Unauthorized\"}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(ok ? 200 : 401, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Base URL without the trailing slash, as HaDiagnostics takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
