/*
 * Checks two app helpers under Robolectric: the about dialog's text fields, and the service that
 * copies a bundled asset and sets it as a system sound. The ringtone test builds start intents
 * with prefixed extras, lets Host hand them to the service and waits on Broadcasts for either the
 * set or the error action.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    /**
     * Prefix shared by the service's extra keys and by both broadcast actions it sends.
     */
    private static final String R_PREFIX = "com.teldelor.hatimiraq.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutDialogShowsTheVersions() {
        AlertDialog dialog = AboutDialogs.createAboutDialog(app);
        dialog.show();
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Build 4.6.0/332", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
        assertEquals("Copyright 2016", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());
        assertEquals("Developed by User", ((TextView) dialog.findViewById(R.id.app_developer)).getText().toString());
    }

    /**
     * Names the item, the asset folder it is read from and a RingtoneManager sound type.
     */
    private Intent ringtone(AudioItem item, int type) {
        return new Intent(app, SetRingtoneService.class).putExtra(R_PREFIX + "AUDIO_ITEM", item)
                .putExtra(R_PREFIX + "AUDIO_FOLDER", "Audio74017").putExtra(R_PREFIX + "RINGTONE_TYPE", type);
    }

    @Test
    public void ringtoneServiceCopiesTheAssetAndSetsTheSoundOrFails() {
        Host host = new Host();
        Broadcasts broadcasts = new Broadcasts(R_PREFIX + "RINGTONE_SET", R_PREFIX + "ERROR");
        app.startService(ringtone(new AudioItem("Tone", "tone_74017.wav", "", TrackType.ASSET), RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(host.runUntil(() -> broadcasts.received.size() == 1));
        // The error extra becomes the assertion message, so a failed copy reports why instead of
        // only the wrong action.
        assertEquals(broadcasts.received.get(0).getStringExtra(R_PREFIX + "ERROR_MESSAGE"), R_PREFIX + "RINGTONE_SET", broadcasts.received.get(0).getAction());
        // The copy must be registered in the media store as the default notification sound; its
        // DATA column gives the file path.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(sound, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            File copy = new File(row.getString(0));
            // The copy lands in the notifications directory, keeps the asset's base name as its
            // prefix and has the asset's full length.
            assertEquals(Environment.DIRECTORY_NOTIFICATIONS, copy.getParentFile().getName());
            assertTrue(copy.getName().startsWith("tone_74017"));
            assertEquals(16044, copy.length());
        }

        // A missing asset must end in the error broadcast, counted as the second one on the same
        // receiver.
        app.startService(ringtone(new AudioItem("Gone", "missing.wav", "", TrackType.ASSET), RingtoneManager.TYPE_ALARM));
        assertTrue(host.runUntil(() -> broadcasts.received.size() == 2));
        assertEquals(R_PREFIX + "ERROR", broadcasts.received.get(1).getAction());
    }
}
