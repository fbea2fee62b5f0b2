/*
 * Handles each request on the IntentService worker thread. It reads the item, the asset folder and
 * the ringtone type from the intent extras, then creates a media store entry in the matching
 * public folder. It copies the track's bytes into that entry from the app's assets or from the
 * item's URL, and makes it the default sound of that type. The outcome is sent as a RINGTONE_SET
 * broadcast, or as an ERROR broadcast that carries the exception message.
 */
package com.teldelor.hatimiraq;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track to external storage, registers it with the media store and makes it the default
 * ringtone (type 1), notification sound (2) or alarm sound (4); broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * This prefix starts every extra name and broadcast action, so senders and receivers have to
     * use the same full strings.
     */
    private static final String PREFIX = "com.teldelor.hatimiraq.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without this extra the type defaults to a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        try {
            // Example: type 2 files into the notifications folder, type 4 into alarms, and any
            // other value, 1 included, into ringtones.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            // Example: "music/bell.mp3" gives "bell.mp3"; a uri with no slash is used whole,
            // because lastIndexOf returns -1.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            String mime = URLConnection.guessContentTypeFromName(name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type is guessed from the file extension, and audio/mpeg is used when the
            // guess is null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
            // For each of the three known types exactly one flag is true; any other type leaves
            // all three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store makes the file and hands out a stream to it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                // The insert returns the new entry's uri, which the copy then writes into.
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(sound);
            } else {
                // Before Q the file is written straight into the public folder and registered by
                // its absolute path.
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // An asset item is opened from the assets, prefixed with the folder when one is given,
            // and any other item is downloaded from its uri. The try closes both streams, out
            // included through copy.
            try (InputStream in = item.isAsset()
                    ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
                    : new URL(uri).openStream();
                 OutputStream copy = out) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    copy.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // When the copy fails, the half-written entry is deleted and the error is rethrown
                // so the outer catch still reports it.
                getContentResolver().delete(sound, null, null);
                throw e;
            }
            // This is only reached after a complete copy, so the default never points at a partly
            // written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            sendBroadcast(new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT));
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a null message into the text "null", so the extra is never
            // null.
            sendBroadcast(new Intent(PREFIX + "ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage())));
        }
    }
}
