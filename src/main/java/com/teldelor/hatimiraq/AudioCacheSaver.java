/*
 * Takes the map from the AUDIO_CACHE extra, rewrites the FILENAME file with AudioCacheMap.write,
 * and answers with one broadcast whose action ends in SAVED or ERROR and which echoes FILENAME.
 */
package com.teldelor.hatimiraq;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the AUDIO_CACHE map to the file FILENAME in the app's storage; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.teldelor.hatimiraq.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        // A missing extra leaves map null, and the resulting exception is caught below as ERROR.
        AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        String result = "SAVED";
        // MODE_PRIVATE replaces any earlier contents instead of appending.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)))) {
            map.write(out);
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        sendBroadcast(new Intent("com.teldelor.hatimiraq.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FILENAME", filename));
    }
}
