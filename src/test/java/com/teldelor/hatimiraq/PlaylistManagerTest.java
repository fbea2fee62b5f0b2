/*
 * Tests the playlist manager service under Robolectric by sending it action intents and checking
 * three things: the broadcasts it answers with, the playlist it holds through its static getter,
 * and the status it records. The helpers build LOAD and EXPAND intents with prefixed extras and
 * start the service once per intent. A Broadcasts receiver collects the answers, which the tests
 * fetch with await by position. A local FeedServer on port 8765 serves the RSS feed that the
 * expandable playlist's tracks point to. Each test sets the current playlist before an EXPAND so
 * the expansion starts from a known id.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions and broadcasts take this prefix plus "action." or "broadcast.", while extras use
     * EXTRA, which has no Audio74017 segment; the tests depend on both strings exactly as written.
     */
    private static final String PREFIX = "com.teldelor.hatimiraq.Audio74017.PlaylistManager.";
    private static final String EXTRA = "com.teldelor.hatimiraq.PlaylistManager.extra.";
    /**
     * Two episodes, of which only the first has an author; both enclosures point back at port
     * 8765, so the expanded URIs checked below come from this text.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss><channel><title>Show</title>"
            + "<item><title>Episode 1</title><description>First</description><author>Ann</author>"
            + "<enclosure url=\"http://127.0.0.1:8765/tracks/e1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><description>Second</description>"
            + "<enclosure url=\"http://127.0.0.1:8765/tracks/e2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";

    /**
     * The explicit class routes the intent to the manager; each call builds and creates a fresh
     * service and gives it one start command with id 1, so the later calls see earlier results
     * only through static state or saved files.
     */
    private static void start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), Audio74017_PlaylistManager.class);
        Robolectric.buildService(Audio74017_PlaylistManager.class, intent).create().startCommand(0, 1);
    }

    /**
     * The max age in milliseconds decides whether a saved file counts as fresh: the tests pass 0
     * when no file exists, 5 for a file at least 20 ms old, and 60000 for one saved moments
     * earlier.
     */
    private static Intent load(long maxAge) {
        return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "Audio74017_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * The playlist's data goes as four parallel array resource ids (files, titles, descriptions,
     * track types), not as values.
     */
    private static Intent expand() {
        return new Intent(PREFIX + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio74017_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio74017_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio74017_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio74017_track_types);
    }

    @Test
    public void expandSavesAndLoadReadsItBack() throws Exception {
        // One receiver listens for all three actions, so await positions count across them: 1 is
        // the expansion, 2 the save, 3 the load.
        Broadcasts broadcasts = new Broadcasts(PREFIX + "broadcast.PLAYLIST_EXPANDED",
                PREFIX + "broadcast.PLAYLIST_SAVED", PREFIX + "broadcast.PLAYLIST_LOADED");
        Audio74017_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setId("Audio74017/playlist_501673_503402_74017").build());
        // The server lives only for the expansion; the later LOAD reads the saved file and needs
        // no network.
        try (FeedServer feed = new FeedServer(8765, "application/rss+xml", FEED.getBytes(StandardCharsets.UTF_8))) {
            start(expand()
                    .putExtra(EXTRA + "FILENAME", "Audio74017_playlist.json")
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            // Waiting inside the try keeps the server open until the expansion has answered.
            assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcasts.await(1).getAction());
        }
        Playlist expanded = Audio74017_PlaylistManager.getCurrentPlaylist();
        // The feed's two episodes follow the playlist's own tracks at indexes 3 and 4, so five
        // items means three own tracks plus two episodes.
        assertEquals(5, expanded.size());
        assertEquals("Episode 1", expanded.getItem(3).getTitle());
        assertEquals("http://127.0.0.1:8765/tracks/e2.wav", expanded.getItem(4).getUri());
        assertEquals("Ann", expanded.getItem(3).getArtist());
        assertTrue(expanded.getItem(4).isCacheable());
        // SAVE_AFTER_EXPANDING makes the same start command also write the file, which answers
        // after the expansion and leaves SAVED as the recorded status.
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", broadcasts.await(2).getAction());
        assertEquals(PlaylistStatus.SAVED, Audio74017_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));

        start(load(60000L));
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", broadcasts.await(3).getAction());
        Playlist loaded = Audio74017_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist is a new object built from the file, yet it keeps the id, the items
        // and the feed-only artist field.
        assertTrue(loaded != expanded);
        assertTrue(loaded.isSamePlaylist(expanded));
        assertTrue(loaded.hasSameItems(expanded));
        assertEquals("Ann", loaded.getItem(3).getArtist());
    }

    @Test
    public void loadAnswersNotFoundAndStale() throws Exception {
        Broadcasts notLoaded = new Broadcasts(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        // Nothing was saved in this test, so even a zero max age answers NOT_FOUND; the reason
        // travels in the STATUS extra of one shared NOT_LOADED action.
        start(load(0L));
        assertEquals("NOT_FOUND", notLoaded.await(1).getStringExtra(EXTRA + "STATUS"));

        // The file is written straight through PlaylistCache, outside the service, so only the
        // load path is under test.
        Playlist playlist = new PlaylistExpander(RuntimeEnvironment.getApplication()).setId("Audio74017/p")
                .withResources(RuntimeEnvironment.getApplication(), R.array.Audio74012_track_files,
                        R.array.Audio74012_track_titles, R.array.Audio74012_track_descriptions,
                        R.array.Audio74012_track_types).build();
        new PlaylistCache(playlist).save(RuntimeEnvironment.getApplication(), "Audio74017_playlist.json");
        // After a 20 ms sleep the file is at least 20 ms old, which is more than the 5 ms max age,
        // so the load answers STALE.
        Thread.sleep(20);
        start(load(5L));
        assertEquals("STALE", notLoaded.await(2).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandWithoutItsFeedAnswersErrorExpanding() throws Exception {
        Broadcasts errors = new Broadcasts(PREFIX + "broadcast.ERROR");
        Audio74017_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setId("Audio74017/playlist_501673_503402_74017").build());
        // No FeedServer is running here, so fetching the feed fails and the expansion reports
        // ERROR_EXPANDING both as a broadcast and as the recorded status.
        start(expand());
        assertEquals("ERROR_EXPANDING", errors.await(1).getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio74017_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() throws Exception {
        Broadcasts errors = new Broadcasts(PREFIX + "broadcast.ERROR");
        Audio74017_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setId("Audio74017/playlist_501673_503402_74017").build());
        Intent cancel = new Intent(PREFIX + "action.CANCEL").setClass(RuntimeEnvironment.getApplication(), Audio74017_PlaylistManager.class);
        // One controller is reused so that CANCEL, EXPAND and SAVE reach the same service instance
        // with start ids 1, 2 and 3, unlike start(), which builds a new one each time.
        ServiceController<Audio74017_PlaylistManager> manager = Robolectric.buildService(Audio74017_PlaylistManager.class, cancel)
                .create().startCommand(0, 1);
        manager.withIntent(expand()).startCommand(0, 2);
        // a SAVE without a file name answers ERROR_SAVING, after all that the EXPAND sent
        manager.withIntent(new Intent(PREFIX + "action.SAVE")).startCommand(0, 3);
        // The SAVE's ERROR_SAVING comes second, so the cancelled expansion sent exactly one ERROR
        // before it.
        assertEquals("CANCELLED_EXPANDING", errors.await(1).getStringExtra(EXTRA + "STATUS"));
        assertEquals("ERROR_SAVING", errors.await(2).getStringExtra(EXTRA + "STATUS"));
    }
}
