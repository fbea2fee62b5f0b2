/*
 * Runs the shared ScreenJobs checks against Audio74014 and adds two of its own: seeking through
 * the seek bar, and cancelling the track info progress dialog.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio74014's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74014Test extends ScreenJobs<Audio74014> {
    public Audio74014Test() {
        super(Audio74014.class, false);
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayingTrack() {
        tap(0);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would, then idles the main
        // looper so the seek reaches the player and the time label.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2000, audio().getPosition());
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void cancellingTheProgressDialogDropsTheLookup() {
        // Selecting the info item starts a lookup and shows the progress dialog, which is then
        // cancelled through its own listener.
        screen.onContextItemSelected(new MenuBuilder(screen).add(6, 2, 0, "info"));
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        host.run();
        assertNull(screen.trackInfoTask);
        // No newer dialog may appear after the cancel, so the dropped lookup shows no track info.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }
}
