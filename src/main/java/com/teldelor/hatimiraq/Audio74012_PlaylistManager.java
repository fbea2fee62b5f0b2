/*
 * Runs playlist work off the main thread as an IntentService: LOAD reads a saved playlist through
 * a PlaylistCache and checks its age, EXPAND builds a full playlist from four string-array
 * resources with a PlaylistExpander, and SAVE writes the current playlist back. Queued intents are
 * handled one at a time on the worker thread, except CANCEL, which onStartCommand acts on at once
 * on the main thread. Results go out as broadcasts carrying the file name or playlist id. Each
 * action records a PlaylistStatus both in a field and in shared preferences, where the static
 * getStatus helpers let other components read it. The playlist being worked on sits in one static
 * field that callers set before EXPAND or SAVE and read after a LOADED or EXPANDED broadcast.
 */
package com.teldelor.hatimiraq;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * An IntentService to load, expand and save the current Playlist.
 * Since this is an IntentService, all calls to it go via invocation
 * of an entry point in the onHandleIntent() method, and the result is
 * reported by a broadcast.
 */
public class Audio74012_PlaylistManager extends IntentService {

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread; each load or save replaces cache and each expand
     * replaces expander, so a cancel reaches only the latest one.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistCache cache;
    /**
     * Set only by a CANCEL request and not cleared anywhere in this class, so after a cancel every
     * later LOAD or EXPAND handled by this instance reports itself cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN; broadcastError copies its name into the STATUS extra, so a status must be
     * set before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio74012_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Audio74012_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && // ignore any calls to cancel an operation during saving
                cache != null && (cache.isLoading() || cache.isSaving())) { // cancel a cache operation still in progress
            cache.state = CancelState.CANCELLED;
        }
        // An expand that is still starting or running is told to stop; one that has finished is
        // left alone.
        if (expander != null && (expander.isRunning() || expander.isStarting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Handles a cancel request as soon as it arrives, ahead of the queued intents
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.hatimiraq.Audio74012.PlaylistManager.action.CANCEL".equals(action)) {
                // Mark any later load or expand as cancelled and signal running work to stop.
                cancelled = true;
                if (cache != null) cache.state = CancelState.CANCELLED;
                if (expander != null) expander.cancel();
                // stopSelf asks the system to stop this service, which then runs onDestroy and its
                // cancel checks.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super, which queues it for onHandleIntent; no
        // branch there matches it, so it has no further effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.teldelor.hatimiraq.Audio74012.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME");
                // Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms, one day;
                // loadPlaylist treats a limit of 0 or less as no limit at all.
                final long maxAgeMillis = intent.getLongExtra("com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is tested before the result, so a playlist read just before the
                    // cancel arrived is still dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (cache != null && cache.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) { // will not have playlist if stale cache
                        if (playlist != null) {
                            final Intent intentLoaded = new Intent();
                            intentLoaded.setAction("com.teldelor.hatimiraq.Audio74012.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared current playlist before the
                            // broadcast goes out, so a receiver calling getCurrentPlaylist sees
                            // it.
                            currentPlaylist = playlist;
                            intentLoaded.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intentLoaded);
                        }
                    } else {
                        final Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction("com.teldelor.hatimiraq.Audio74012.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. A
                        // load that stopped without throwing was cancelled, and is reported above.
                        intentNotLoaded.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS", status.name()); // stale/no/error
                        intentNotLoaded.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(intentNotLoaded);
                    }
                } else {
                    // A null or empty file name cannot be loaded and ends as ERROR_LOADING with
                    // the name, if any, in the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.teldelor.hatimiraq.Audio74012.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist a caller placed with setCurrentPlaylist; with none
                // it reports ERROR_EXPANDING with neither file name nor id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String plId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent; all four arrays are
                    // read by id further down.
                    final int filesResId = intent.getIntExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descrsResId = intent.getIntExtra("com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int type2ResId = intent.getIntExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME");
                    // Saving after the expand needs both the SAVE_AFTER_EXPANDING flag and a
                    // non-empty file name; a null name passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(fileName);
                    saveAfter = saveAfter && intent.getBooleanExtra("com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);
                    Playlist pl = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // reported once: the checks below are for an expand that ran
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new expander is made for each EXPAND and kept in the field so
                            // CANCEL and onDestroy can reach it while build runs.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String files[] = resources.getStringArray(filesResId);
                                final String titles[] = resources.getStringArray(titlesResId);
                                final String descrs[] = resources.getStringArray(descrsResId);
                                final String type2s[] = resources.getStringArray(type2ResId);
                                // The expanded playlist copies load mode, play order, repeat mode
                                // and owner from the current one and takes its tracks from the
                                // four arrays.
                                pl = expander.setLoadMode(playlist.getLoadMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwner(playlist.getOwner())
                                        .withResources(files, titles, descrs, type2s)
                                        .build();
                            }
                        }
                    }

                    // A cancel that arrived during build wins over any playlist build returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            final Intent intentExpanded = new Intent();
                            intentExpanded.setAction("com.teldelor.hatimiraq.Audio74012.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pl;
                            intentExpanded.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                            sendBroadcast(intentExpanded);
                        }
                        if (saveAfter) {
                            // The save runs on the same worker thread right after the EXPANDED
                            // broadcast, so the status moves from EXPANDED to SAVING and then to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(pl, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.hatimiraq.Audio74012.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared current playlist holds; a null playlist or a missing
                // name ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * Returns the cached playlist only when the cache loaded, was neither cancelled nor failed,
     * and is young enough; otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with the status left as it was when the cache stopped without throwing.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist pl = null;
        cache = new PlaylistCache();
        if (cache != null) {
            try {
                // The clock is read before load, so the age is measured from the start of the
                // request rather than its end.
                long timestamp = System.currentTimeMillis();
                cache.load(this, fileName);
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    long age = timestamp - cache.timestamp;
                    // Worked example: with the one-day default and a cache written 30 hours
                    // earlier, age is 108000000 ms, above 86400000, so the status is STALE and
                    // null is returned. A negative age, a cache time later than now, is stale too,
                    // and a maxAgeMillis of 0 or less skips the test.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Writes pl through a fresh PlaylistCache, which is kept in the cache field; success
     * broadcasts PLAYLIST_SAVED with the file name, and any IOException turns into ERROR_SAVING
     * with an error broadcast.
     */
    private void savePlaylist(final Playlist pl, final String fileName) {
        if (pl == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistCache(pl);
            if (cache == null) return;
            try {
                cache.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                final Intent intentSaved = new Intent();
                intentSaved.setAction("com.teldelor.hatimiraq.Audio74012.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                intentSaved.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intentSaved);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so a
     * getStatus from another component right after sees the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        // Stash the status on this class level for broadcastError
        // Store state in shared prefs so the global status can be queried through getStatus
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.Audio74012.PlaylistManager",MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The status is stored by enum name, and getStatus maps it back with valueOf, so
                // renaming a PlaylistStatus constant makes an old stored value throw
                // IllegalArgumentException.
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Errors of every action share one ERROR broadcast; the STATUS extra tells them apart, and
     * FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.hatimiraq.Audio74012.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null) intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Static, so it outlives each service instance and is shared with the callers of
     * setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return Audio74012_PlaylistManager.currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        Audio74012_PlaylistManager.currentPlaylist = playlist;
    }

    // Global playlist status that is encoded and kept in shared prefs
    
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus statusRetVal = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.teldelor.hatimiraq.Audio74012.PlaylistManager",MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            statusRetVal = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return statusRetVal;
    }

    // Static convenience methods for test on above getStatus method

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
    }
}
