/*
 * Runs the shared ScreenJobs checks against Audio74015 and adds its own: a fresh start begins
 * playback, and track info on a live stream shows the figures its server reports.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio74015's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74015Test extends ScreenJobs<Audio74015> {
    public Audio74015Test() {
        super(Audio74015.class, true);
    }

    @Test
    public void onAFreshStartTheConnectionPlaysTheFirstTrackOnce() {
        // On a first launch the service connection must start this screen's playlist at track 0
        // and clear firstLaunch, so playback starts only once.
        assertTrue(screen.serviceConnected);
        assertEquals(PlayerState.Playing, audio().getState());
        assertEquals(0, audio().getPlaylist().getCurrentIndex());
        assertTrue(audio().getPlaylist().isSamePlaylist(screen.playlist));
        assertEquals(false, screen.firstLaunch);
    }

    @Test
    public void trackInfoOnTheLiveStreamShowsItsServersFigures() {
        // The server answers with an HTML page holding comma-separated figures; the dialog must
        // show 2 as current listeners, 4 as peak, 3 as unique and the last field as the title.
        server.contentType = "text/html";
        server.body = "<html><body>2,1,4,32,3,128,Song A</body></html>".getBytes(StandardCharsets.UTF_8);
        contextItem(2, 6);
        assertTrue(host.runUntil(() -> screen.showingTrackInfo));
        TextView shoutcast = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
        assertContains(shoutcast.getText().toString(), "2 listeners now (3 unique)");
        assertContains(shoutcast.getText().toString(), "4 listeners at peak");
        assertContains(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString(), "Song A");
    }
}
