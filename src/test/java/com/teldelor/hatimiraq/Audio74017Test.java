package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio74017Test extends ScreenJobs<Audio74017> {
    public Audio74017Test() {
        super(Audio74017.class);
    }

    @Test
    public void opensWithTheExpandedPlaylist() {
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Episode 1", ((AudioItem) list().getAdapter().getItem(3)).getTitle());
        assertEquals("Audio74017", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void tappingARowPlaysItsTrack() {
        tap(0);
        assertEquals(PlayerState.Playing, audio().getState());
        assertEquals("Tone 17", text(R.id.track_title));
        assertEquals("0:03", text(R.id.time_total));
        assertTrue(shows(R.id.pause));
        assertFalse(shows(R.id.play));
    }

    @Test
    public void controlsPauseMoveAndStop() {
        tap(0);
        click(R.id.pause);
        assertEquals(PlayerState.Paused, audio().getState());
        assertTrue(shows(R.id.play));
        click(R.id.next);
        assertEquals("Remote track 17", text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, audio().getPlaylist().getCurrentIndex());
        optionsMenu();
        selectOption(R.id.stop);
        assertEquals(PlayerState.Stopped, audio().getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatBoxesCycleAndPersistTheModes() {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", latestToast());
        assertEquals(PlayOrder.SHUFFLE, audio().getPlayOrder());
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", 0).getString("REPEAT_MODE", null));
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", latestToast());
        assertEquals("SHUFFLE", screen.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", 0).getString("PLAYLIST_MODE", null));
    }

    @Test
    public void trackInfoOnAnAssetRowShowsItsTitleAndDescription() {
        contextItem(0, 6);
        assertTrue(host.runUntil(() -> screen.showingTrackInfo));
        android.app.Dialog dialog = latestDialog();
        assertEquals("Tone 17", ((android.widget.TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A bundled one-second tone", ((android.widget.TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void soundEntriesStartTheRingtoneServiceOrRefuseAStream() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertTrue(screen.onContextItemSelected(new com.android.internal.view.menu.MenuBuilder(screen).add(2, 0, 0, "n")));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("Tone 17", ((AudioItem) started.getParcelableExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM")).getTitle());
        contextItem(2, 3);
        assertEquals("A live stream cannot be set as alarm sound", latestToast());
    }

    @Test
    public void shareSendsTheListeningToText() {
        contextItem(1, 4);
        android.content.Intent share = nextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertContains(share.getStringExtra(android.content.Intent.EXTRA_TEXT), "Listening to Remote track 17");
    }

    @Test
    public void aboutAndRefreshFromTheOptionsMenu() throws Exception {
        assertTrue(optionsMenu().findItem(R.id.about) != null);
        selectOption(R.id.about);
        assertTrue(latestDialog().findViewById(R.id.app_version) != null);
        server.body = FEED.replace("</channel>", "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:8765/e2.wav\"/></item></channel>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        selectOption(R.id.refresh);
        assertTrue(host.runUntil(() -> list().getAdapter().getCount() == 5));
    }

    @Test
    public void withoutAPlaylistTheControlsSaySo() {
        screen.playlist = null;
        click(R.id.next);
        assertEquals("No playlist", latestToast());
    }
}
