/*
 * Stand-in for the audio servers that the playlist data names (remote tracks, a podcast feed and
 * a SHOUTcast v1 live stream), which cannot be had here. It listens on 127.0.0.1 only:
 *   /tracks/..., /feeds/...  the files of <folder>/tracks and <folder>/feeds, with their content types;
 *   /stream                 the first file of <folder>/stream, sent over and over to each client
 *                           for as long as it stays connected;
 *   /7.html                 the SHOUTcast v1 status line, computed from the server's state:
 *                           current listeners, stream status, peak listeners, max listeners,
 *                           unique listeners, bitrate, song title.
 * Start: java stubs/AudioServer.java <port> <folder> [maxListeners] [bitrateKbps]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioServer {
    private static final AtomicInteger listeners = new AtomicInteger();
    private static final AtomicInteger peak = new AtomicInteger();
    private static final Set<String> unique = new HashSet<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        int maxListeners = args.length > 2 ? Integer.parseInt(args[2]) : 32;
        int bitrate = args.length > 3 ? Integer.parseInt(args[3]) : 128;
        File[] streamFiles = new File(folder, "stream").listFiles();
        Arrays.sort(streamFiles);
        File song = streamFiles[0];

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/tracks/", exchange -> serveFile(exchange, folder));
        server.createContext("/feeds/", exchange -> serveFile(exchange, folder));
        server.createContext("/7.html", exchange -> {
            int unique;
            synchronized (AudioServer.unique) {
                unique = AudioServer.unique.size();
            }
            String line = listeners.get() + ",1," + peak.get() + "," + maxListeners + "," + unique + ","
                    + bitrate + "," + song.getName();
            send(exchange, 200, "text/html", ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stream", exchange -> stream(exchange, song, maxListeners, bitrate));
        server.start();
        System.out.println("AudioServer on 127.0.0.1:" + port + " serving " + folder);
    }

    private static void stream(HttpExchange exchange, File song, int maxListeners, int bitrate) throws IOException {
        if (listeners.get() >= maxListeners) {
            send(exchange, 503, "text/plain", "Server full".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (unique) {
            unique.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
        try {
            byte[] audio = Files.readAllBytes(song.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(song.getName()));
            exchange.getResponseHeaders().set("icy-name", song.getName());
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                while (true) {
                    out.write(audio);
                    out.flush();
                }
            }
        } catch (IOException gone) {
            // The client has left.
        } finally {
            listeners.decrementAndGet();
            exchange.close();
        }
    }

    private static void serveFile(HttpExchange exchange, File folder) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".xml")) {
            return "application/rss+xml";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
