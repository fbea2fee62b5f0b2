/*
 * Opens the file named by the FILENAME extra through openFileInput, decodes it with
 * AudioCacheMap.read and sends one broadcast per request. That broadcast carries FILENAME back
 * whatever the outcome, so a listener can tell which load it answers.
 */
package com.teldelor.hatimiraq;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache file (FILENAME, in the app's storage) and broadcasts the map as LOADED;
 * a missing file gives an empty map, a broken one ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.teldelor.hatimiraq.extra.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        Intent result = new Intent().addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FILENAME", filename);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
            result.setAction("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.LOADED")
                    .putExtra(EXTRA + "AUDIO_CACHE", AudioCacheMap.read(in));
        } catch (FileNotFoundException e) {
            result.setAction("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.LOADED")
                    .putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | RuntimeException e) {
            result.setAction("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
