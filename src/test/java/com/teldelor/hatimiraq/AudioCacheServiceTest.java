/*
 * Drives AudioCacheService through onStartCommand with action intents and checks its broadcasts,
 * files and per-URI states. One test follows a URI through download, repeat download, saving and
 * reloading the index into a new service, and deletion; the others check that an HTML answer and a
 * cancelled download leave no file.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the service's action and broadcast names; E prefixes every extra key.
     */
    private static final String A = "com.teldelor.hatimiraq.AudioCache.";
    private static final String E = "com.teldelor.hatimiraq.extra.";

    /**
     * Targets the service class explicitly, as a start from the app would.
     */
    private static Intent intent(String action) {
        return new Intent(A + "action." + action).setClass(RuntimeEnvironment.getApplication(), AudioCacheService.class);
    }

    @Test
    public void downloadsDeletesAndKeepsItsEntriesAcrossASaveAndLoad() throws Exception {
        Host host = new Host();
        // Taken from Host, so any start intent Host delivers during runUntil reaches this same
        // instance.
        AudioCacheService cache = host.service(AudioCacheService.class);
        Broadcasts broadcasts = new Broadcasts(A + "broadcast.DOWNLOADED", A + "broadcast.ALREADY_IN_CACHE",
                A + "broadcast.DELETED", A + "broadcast.SAVED", A + "broadcast.LOADED");
        try (FeedServer server = new FeedServer("audio/wav", "RIFF-audio".getBytes(StandardCharsets.US_ASCII))) {
            String uri = server.url("/tracks/a.wav");
            // AUTOPLAY must come back unchanged on the DOWNLOADED broadcast.
            cache.onStartCommand(intent("DOWNLOAD").putExtra(E + "FROM_URI", uri).putExtra(E + "AUTOPLAY", true), 0, 1);
            assertTrue(host.runUntil(() -> broadcasts.received.size() == 1));
            Intent downloaded = broadcasts.received.get(0);
            assertEquals(A + "broadcast.DOWNLOADED", downloaded.getAction());
            assertTrue(downloaded.getBooleanExtra(E + "AUTOPLAY", false));
            File file = new File(cache.getFilePath(uri));
            assertEquals("RIFF-audio", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
            assertTrue(cache.isCached(uri));
            assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));

            // A second DOWNLOAD of a cached URI answers ALREADY_IN_CACHE and moves the state from
            // DOWNLOADED to READY.
            cache.onStartCommand(intent("DOWNLOAD").putExtra(E + "FROM_URI", uri), 0, 2);
            assertEquals(A + "broadcast.ALREADY_IN_CACHE", broadcasts.await(2).getAction());
            assertEquals(CacheState.READY, cache.getStatus(uri));

            // SAVE_CACHE writes the index under this name; a second service loading the same name
            // must know the URI and map it to the same path without downloading.
            cache.onStartCommand(intent("SAVE_CACHE").putExtra(E + "FILENAME", "Audio74017_cache.dat"), 0, 3);
            assertTrue(host.runUntil(() -> broadcasts.received.size() == 3));
            assertEquals(A + "broadcast.SAVED", broadcasts.received.get(2).getAction());
            // Built outside Host, so its index is empty until the load.
            AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
            fresh.onStartCommand(intent("LOAD_CACHE").putExtra(E + "FILENAME", "Audio74017_cache.dat"), 0, 1);
            assertTrue(host.runUntil(() -> broadcasts.received.size() == 4));
            assertTrue(fresh.isCached(uri));
            assertEquals(file.getPath(), fresh.getFilePath(uri));

            // DELETE removes both the file and the entry.
            cache.onStartCommand(intent("DELETE").putExtra(E + "FROM_URI", uri), 0, 4);
            assertTrue(host.runUntil(() -> broadcasts.received.size() == 5));
            assertEquals(A + "broadcast.DELETED", broadcasts.received.get(4).getAction());
            assertFalse(file.exists());
            assertFalse(cache.isCached(uri));
        }
    }

    @Test
    public void anHtmlAnswerEndsInErrorAndNoFile() throws Exception {
        Host host = new Host();
        AudioCacheService cache = host.service(AudioCacheService.class);
        Broadcasts errors = new Broadcasts(A + "broadcast.ERROR");
        // The header carries a charset parameter too; the error's FILE extra must still mention
        // text/html.
        try (FeedServer server = new FeedServer("text/html; charset=utf-8", "<html/>".getBytes(StandardCharsets.US_ASCII))) {
            String uri = server.url("/tracks/page.wav");
            cache.onStartCommand(intent("DOWNLOAD").putExtra(E + "FROM_URI", uri), 0, 1);
            assertTrue(host.runUntil(() -> errors.received.size() == 1));
            assertTrue(errors.received.get(0).getStringExtra(E + "FILE").contains("text/html"));
            assertEquals(CacheState.ERROR, cache.getStatus(uri));
            assertFalse(cache.isCached(uri));
            // A rejected answer leaves neither an entry nor a partial file at the URI's path.
            assertFalse(new File(cache.getFilePath(uri)).exists());
        }
    }

    @Test
    public void aCancelledDownloadEndsCancelledAndLeavesNoFile() throws Exception {
        Host host = new Host();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // The handler sends one block and then waits on this latch, holding the download open
        // until released.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // A zero length makes the JDK server send the body chunked, with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                gate.await(10, java.util.concurrent.TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException | java.io.IOException e) {
                // The client has gone.
            }
        });
        server.start();
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/tracks/slow.wav";
            cache.onStartCommand(intent("DOWNLOAD").putExtra(E + "FROM_URI", uri), 0, 1);
            // The cancel is sent only once the download is under way.
            assertTrue(host.runUntil(() -> cache.getStatus(uri) == CacheState.DOWNLOADING));
            cache.cancelDownload(uri);
            host.run();
            // Releasing the handler after the cancel lets it finish; the state must still end
            // CANCELLED with no file.
            gate.countDown();
            assertTrue(host.runUntil(() -> cache.getStatus(uri) == CacheState.CANCELLED));
            assertFalse(cache.isCached(uri));
            assertFalse(new File(cache.getFilePath(uri)).exists());
        } finally {
            // Stopped even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }
}
