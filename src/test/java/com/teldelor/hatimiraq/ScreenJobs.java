package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: opens a screen as the launcher does, with its services run by Host and the feed
 * of the playlist data served on 127.0.0.1:8765, and drives it as a user would.
 */
class ScreenJobs<T extends Activity> {
    static final String FEED = "<?xml version=\"1.0\"?><rss><channel><title>Show</title>"
            + "<item><title>Episode 1</title><description>First</description>"
            + "<enclosure url=\"http://127.0.0.1:8765/tracks/e1.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    final Class<T> type;
    Host host;
    FeedServer server;
    ActivityController<T> controller;
    T screen;

    ScreenJobs(Class<T> type) {
        this.type = type;
    }

    @Before
    public void open() throws Exception {
        server = new FeedServer(8765, "application/rss+xml", FEED.getBytes(StandardCharsets.UTF_8));
        host = new Host();
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        host.run();
    }

    @After
    public void close() {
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
        android.view.MenuItem item = new MenuBuilder(screen).add(group, row, 0, "item");
        boolean handled = screen.onContextItemSelected(item);
        host.run();
        return handled;
    }

    /** The entries of a row's context menu. */
    ContextMenu contextMenu(int row) {
        ContextMenuBuilderForTest menu = new ContextMenuBuilderForTest(screen);
        screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    /** The options menu, built through ActionBarSherlock as the action bar does. */
    MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    boolean selectOption(int id) {
        boolean handled = shadowOf(screen).clickMenuItem(id);
        host.run();
        return handled;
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
        assertTrue(whole + " should hold " + part, whole != null && whole.contains(part));
    }

    static void assertShows(String expected, CharSequence actual) {
        assertEquals(expected, actual == null ? null : actual.toString());
    }

    /** A context menu that the test can read back. */
    static class ContextMenuBuilderForTest extends MenuBuilder implements ContextMenu {
        ContextMenuBuilderForTest(Activity activity) {
            super(activity);
        }

        @Override
        public ContextMenu setHeaderTitle(int titleRes) {
            return this;
        }

        @Override
        public ContextMenu setHeaderTitle(CharSequence title) {
            return this;
        }

        @Override
        public ContextMenu setHeaderIcon(int iconRes) {
            return this;
        }

        @Override
        public ContextMenu setHeaderIcon(android.graphics.drawable.Drawable icon) {
            return this;
        }

        @Override
        public ContextMenu setHeaderView(View view) {
            return this;
        }

        @Override
        public void clearHeader() {
        }
    }
}
