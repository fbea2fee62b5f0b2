package com.teldelor.hatimiraq;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/** Where the audio cache lives and whether it can be used; AudioCacheService sets it up. */
final class CacheSettings {
    private static volatile Context context;

    private CacheSettings() {}

    static void init(Context context) {
        CacheSettings.context = context.getApplicationContext();
    }

    /** The folder of the cached files, under the app's cache folder. */
    static String getFolder() {
        Context c = context;
        return c == null ? "" : new File(c.getCacheDir(), "audio").getPath();
    }

    /** Caching is set up. */
    static boolean isAllowed() {
        return context != null;
    }

    /** The cache folder exists or can be made. */
    static boolean isStorageAvailable() {
        File folder = new File(getFolder());
        return isAllowed() && (folder.isDirectory() || folder.mkdirs());
    }

    static boolean isNetworkAvailable() {
        Context c = context;
        if (c == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
