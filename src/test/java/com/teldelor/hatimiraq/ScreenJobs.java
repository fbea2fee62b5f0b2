/*
 * Each instance is tied to one activity class and to whether that screen's playlist is expandable.
 * The @Before method serves the feed, opens the screen and lets its services start; the helpers
 * then act on views and call host.run so that the services and posted work settle before anything
 * is asserted. The tests cover playback controls, shuffle and repeat boxes, row context actions,
 * the options menu and the no-playlist case. Expected titles use the last two characters of the
 * class name.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: opens a screen as the launcher does, with its services run by Host and the feed
 * of the playlist data served on 127.0.0.1:8765, and drives it as a user would.
 */
class ScreenJobs<T extends Activity> {
    /**
     * One episode: an expandable screen lists its three own rows plus Episode 1, four in all, and
     * the refresh test adds a second episode to reach five.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss><channel><title>Show</title>"
            + "<item><title>Episode 1</title><description>First</description>"
            + "<enclosure url=\"http://127.0.0.1:8765/tracks/e1.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    final Class<T> type;
    final String name;
    final String number;
    final boolean expandable;
    Host host;
    FeedServer server;
    ActivityController<T> controller;
    T screen;

    ScreenJobs(Class<T> type, boolean expandable) {
        this.type = type;
        this.name = type.getSimpleName();
        // The number is the last two characters of the simple name, so a name ending in "17" gives
        // "17", and the tests then expect titles such as "Tone 17".
        this.number = name.substring(name.length() - 2);
        this.expandable = expandable;
    }

    @Before
    public void open() throws Exception {
        // The server is up before setup so that the feed request made on opening finds it;
        // host.run afterwards lets the services the screen started finish their work.
        server = new FeedServer(8765, "application/rss+xml", FEED.getBytes(StandardCharsets.UTF_8));
        host = new Host();
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        host.run();
    }

    @After
    public void close() {
        // Closing frees port 8765 for the next test's server.
        server.close();
    }

    ListView list() {
        return screen.findViewById(android.R.id.list);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row and lets the app and its services run. */
    void tap(int row) {
        // The click is by position, and host.run lets AudioService react before the caller
        // asserts.
        shadowOf(list()).performItemClick(row);
        host.run();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    AudioService audio() {
        return host.service(AudioService.class);
    }

    /** Picks an entry of a row's context menu, as a long press and a choice of group do. */
    boolean contextItem(int row, int group) {
        // The row travels as the item id and the context action as the group id; no real long
        // press or menu info is involved.
        android.view.MenuItem item = new MenuBuilder(screen).add(group, row, 0, "item");
        boolean handled = screen.onContextItemSelected(item);
        host.run();
        return handled;
    }

    /** The options menu, built through ActionBarSherlock as the action bar does. */
    MenuBuilder optionsMenu() {
        // The menu is fresh and not attached to the screen; callers only look items up in it.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    boolean selectOption(int id) {
        boolean handled = shadowOf(screen).clickMenuItem(id);
        host.run();
        return handled;
    }

    /** Whether the current-time label changes its visibility over two seconds. */
    boolean blinks() {
        // Four 500 ms steps of the main looper cover two seconds, and seeing more than one
        // visibility value means the label toggled.
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            seen.add(screen.findViewById(R.id.time_current).getVisibility());
        }
        return seen.size() > 1;
    }

    Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent nextStartedActivity() {
        return shadowOf(screen).getNextStartedActivity();
    }

    static void assertContains(String whole, String part) {
        // A null text fails the assertion with both strings in the message instead of throwing.
        assertTrue(whole + " should hold " + part, whole != null && whole.contains(part));
    }

    @Test
    public void opensWithItsPlaylist() {
        // Expandable screens show 3 own rows plus 1 episode, 4 in all, ending with "Episode 1";
        // the others show 3 rows, ending with "Live stream". The action bar title is the class's
        // simple name.
        assertEquals(expandable ? 4 : 3, list().getAdapter().getCount());
        assertEquals(expandable ? "Episode 1" : "Live stream", ((AudioItem) list().getAdapter().getItem(list().getAdapter().getCount() - 1)).getTitle());
        assertEquals(name, ((com.actionbarsherlock.app.SherlockListActivity) screen).getSupportActionBar().getTitle());
    }

    @Test
    public void tappingARowPlaysItsTrack() {
        // Row 0 is the bundled tone, which lasts 0:03; while it plays, only the pause button
        // shows.
        tap(0);
        assertEquals(PlayerState.Playing, audio().getState());
        assertEquals("Tone " + number, text(R.id.track_title));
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
        // While paused the current time blinks; next moves to row 1 and resumes playback, which
        // stops the blinking and leaves the label visible.
        assertTrue("the time blinks while paused", blinks());
        click(R.id.next);
        assertFalse("and stops blinking once playing", blinks());
        assertTrue(shows(R.id.time_current));
        assertEquals("Remote track " + number, text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, audio().getPlaylist().getCurrentIndex());
        // The options menu is built first so that selectOption finds the stop item; stopping
        // resets the current time to 0:00.
        optionsMenu();
        selectOption(R.id.stop);
        assertEquals(PlayerState.Stopped, audio().getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatBoxesCycleAndPersistTheModes() {
        // Shuffle turns on with one click, while repeat needs two clicks to reach ALL_TRACKS and a
        // third to turn off again.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", latestToast());
        assertEquals(PlayOrder.SHUFFLE, audio().getPlayOrder());
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        // Both modes are saved by enum name in the AudioActivity preferences, under REPEAT_MODE
        // and PLAYLIST_MODE.
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", 0).getString("REPEAT_MODE", null));
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", latestToast());
        assertEquals("SHUFFLE", screen.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", 0).getString("PLAYLIST_MODE", null));
    }

    @Test
    public void trackInfoOnAnAssetRowShowsItsTitleAndDescription() {
        // Group 6 on row 0 asks for track info; the dialog fills in later, so runUntil waits for
        // its title view before reading it.
        contextItem(0, 6);
        assertTrue(host.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null));
        android.app.Dialog dialog = latestDialog();
        assertEquals("Tone " + number, ((android.widget.TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A bundled one-second tone", ((android.widget.TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        // The bundled tone has no artist, so that line of the dialog is hidden.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void trackInfoOnAnAssetRowSurvivesARecreationWhileThePlaylistLoads() throws Exception {
        // The info request is made before the recreation, and the new instance starts without a
        // playlist, yet the info dialog must still appear with the tone's title.
        screen.onContextItemSelected(new MenuBuilder(screen).add(6, 0, 0, "info"));
        controller.recreate();
        screen = controller.get();
        screen.getClass().getDeclaredField("playlist").set(screen, null); // still loading
        // the restore of the pending progress dialog, which Robolectric's showDialog does not save
        screen.showDialog(3);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null));
        assertEquals("Tone " + number, ((TextView) latestDialog().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void soundEntriesStartTheRingtoneServiceOrRefuseAStream() {
        // Mounted external storage lets group 2 start SetRingtoneService, with ringtone type 2 and
        // the row's item in the intent.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertTrue(screen.onContextItemSelected(new com.android.internal.view.menu.MenuBuilder(screen).add(2, 0, 0, "n")));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("Tone " + number, ((AudioItem) started.getParcelableExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM")).getTitle());
        // Group 3 on row 2, the live stream, is refused with a toast rather than starting the
        // service.
        contextItem(2, 3);
        assertEquals("A live stream cannot be set as alarm sound", latestToast());
    }

    @Test
    public void shareSendsTheListeningToText() {
        // Group 4 on row 1 starts an ACTION_SEND chooser whose text names the remote track.
        contextItem(1, 4);
        android.content.Intent share = nextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertContains(share.getStringExtra(android.content.Intent.EXTRA_TEXT), "Listening to Remote track " + number);
    }

    @Test
    public void aboutAndRefreshFromTheOptionsMenu() throws Exception {
        assertTrue(optionsMenu().findItem(R.id.about) != null);
        selectOption(R.id.about);
        assertTrue(latestDialog().findViewById(R.id.app_version) != null);
        // The body is swapped while the server runs, so the next feed fetch sees two episodes;
        // screens that are not expandable have no refresh item and stop here.
        server.body = FEED.replace("</channel>", "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:8765/e2.wav\"/></item></channel>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (!expandable) {
            assertTrue(optionsMenu().findItem(R.id.refresh) == null);
            return;
        }
        selectOption(R.id.refresh);
        // Three own rows plus two episodes make five once the refresh has finished.
        assertTrue(host.runUntil(() -> list().getAdapter().getCount() == 5));
    }

    @Test
    public void withoutAPlaylistTheControlsSaySo() throws Exception {
        // Nulling the field through reflection stands for a screen that has no playlist yet; the
        // controls then answer with a toast.
        screen.getClass().getDeclaredField("playlist").set(screen, null);
        click(R.id.next);
        assertEquals("No playlist", latestToast());
    }
}
