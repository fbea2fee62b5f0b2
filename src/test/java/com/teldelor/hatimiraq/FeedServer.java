/*
 * Serves one content type and body for every path on a loopback port, so tests can point code at a
 * real HTTP address. Both fields are volatile and read on each request, so a test may swap the
 * answer after the server has started.
 */
package com.teldelor.hatimiraq;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Test helper: an HTTP server on a free loopback port that answers every path with one body. */
class FeedServer implements AutoCloseable {
    final HttpServer server;
    volatile String contentType;
    volatile byte[] body;

    FeedServer(String contentType, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port; url reports the one chosen.
        this(0, contentType, body);
    }

    FeedServer(int port, String contentType, byte[] body) throws IOException {
        this.contentType = contentType;
        this.body = body;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", this.contentType);
            exchange.sendResponseHeaders(200, this.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(this.body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
