/*
 * Tests AudioService alone, bound as the app starts it, against a two-track playlist of a bundled
 * asset and a remote URL. Each step sends an action to onStartCommand and idles the main looper,
 * then reads the last STATE_CHANGED broadcast, the playlist and the service's getters. The shadow
 * player gives every source 3000 ms, so track ends follow the looper's clock.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String B = "com.teldelor.hatimiraq.broadcast.";
    private AudioService service;
    private Broadcasts broadcasts;
    private Playlist playlist;

    @Before
    public void setUp() {
        // The duration assertion and the four-second idles below rely on this 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent bind = new Intent("com.teldelor.hatimiraq.audio.action.START").putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class).create().get().onBind(bind)).getService();
        broadcasts = new Broadcasts(B + "STATE_CHANGED", B + "NOW_PLAYING_TEXT_CHANGED", B + "ERROR", B + "POSITION_CHANGED");
        playlist = new Playlist("Audio74017/p", Arrays.asList(
                new AudioItem("Tone", "tone_74017.wav", "", TrackType.ASSET),
                new AudioItem("Remote", "http://127.0.0.1:8765/tracks/r.wav", "", TrackType.REMOTE)));
        service.setPlaylist(playlist);
        service.reset();
    }

    /**
     * Every action carries a track index, even pause and stop; idling lets callbacks posted to the
     * main looper run before the asserts.
     */
    private void start(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans backwards because now-playing and position broadcasts interleave with state changes;
     * null if no state change has come.
     */
    private String lastState() {
        for (int i = broadcasts.received.size() - 1; i >= 0; i--) {
            if ((B + "STATE_CHANGED").equals(broadcasts.received.get(i).getAction())) {
                return broadcasts.received.get(i).getStringExtra("com.teldelor.hatimiraq.extra.STATE");
            }
        }
        return null;
    }

    @Test
    public void playsPausesSeeksAndStops() {
        start(service.getPlayAction(), 1);
        // Index 1 is the remote track: Preparing comes first and the title second, before Playing,
        // and as a URL it counts as streaming.
        assertEquals("Preparing", broadcasts.received.get(0).getStringExtra("com.teldelor.hatimiraq.extra.STATE"));
        assertEquals("Remote", broadcasts.received.get(1).getStringExtra("com.teldelor.hatimiraq.extra.NOW_PLAYING_TEXT"));
        assertEquals("Playing", lastState());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals(3000, service.getDuration());
        assertTrue(service.isStreaming());
        start(service.getPauseAction(), 0);
        assertEquals("Paused", lastState());
        service.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A seek while paused holds when play resumes at 1000 rather than the start; stop then
        // reports -1.
        assertEquals(1000, service.getPosition());
        start(service.getPlayAction(), 1);
        assertEquals("Playing", lastState());
        assertEquals(1000, service.getPosition());
        start(service.getStopAction(), 0);
        assertEquals("Stopped", lastState());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void theLastTrackEndsOrWrapsAsTheRepeatModeSays() {
        start(service.getPlayAction(), 1);
        // Four seconds passes the track's 3000 ms end: the default repeat mode stops, ALL_TRACKS
        // wraps to the local asset at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Stopped", lastState());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(service.getPlayAction(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Tone", service.getNowPlayingText());
        assertFalse(service.isStreaming());
        start(service.getNextAction(), 0);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void aSourceThatFailsEndsInErrorAndStopped() {
        // The shadow throws this IOException when the remote source is set; its message must reach
        // the ERROR broadcast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/tracks/r.wav"), new IOException("gone"));
        start(service.getPlayAction(), 1);
        assertEquals("Stopped", lastState());
        Intent error = broadcasts.received.get(broadcasts.received.size() - 1);
        assertEquals(B + "ERROR", error.getAction());
        assertEquals("gone", error.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE"));
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
