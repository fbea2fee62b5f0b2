/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. Each step's status is kept in a field and mirrored to
 * private SharedPreferences, so other components can query it through readStatus and the
 * is-helpers without binding. The loaded or expanded playlist lives in a static field shared
 * across instances, and both expand and save read it, so a successful load or setCurrentPlaylist
 * must come first. Cancel intents are caught in onStartCommand on the main thread and stop the
 * in-flight cache or expander; onHandleIntent checks for that afterwards.
 */
package com.teldelor.hatimiraq;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio74018_PlaylistManager extends IntentService {

    // Actions
    public static final String ACTION_LOAD = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand before the intent is queued, so it reaches work that is already
     * running; the queued copy does nothing once it reaches onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.CANCEL";

    // Broadcast(s)
    public static final String BROADCAST_PLAYLIST_LOADED = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR = "com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.ERROR";

    // Extras
    public static final String EXTRA_PLAYLIST_ID = "com.teldelor.hatimiraq.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.teldelor.hatimiraq.PlaylistManager.extra.STATUS";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistCache playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared by every request in the
     * process; only a successful load or expand, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used when a load intent carries no max-age extra (24 * 60 * 60 * 1000).
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;     // 24 hours
    public static final String PLAYLIST_MANAGER_PREFS_FILE = "com.teldelor.hatimiraq.Audio74018.PlaylistManager";
    public static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    public Audio74018_PlaylistManager() {
        super("Audio74018_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
                String statusName = prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                ps = PlaylistStatus.valueOf(statusName);
            }
        }
        return ps;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper cw) {
        return(readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so a readStatus call right after this returns the new value;
     * the field copy is what broadcastError puts in EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MANAGER_STATUS_KEY, status.name());
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled here
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending())) {
                // The cache is cancelled by setting its state directly; loadPlaylist sees this
                // through isCancelled after load returns.
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        // Unlike the cache, the expander is cancelled whatever the status is.
        if ((expander != null) && (expander.isRunning() || expander.isStarting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so a cancel can interrupt a request the worker is still processing;
     * the super call still queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService can perform actions, e.g. {@link #ACTION_LOAD}, {@link #ACTION_EXPAND},
     * {@link #ACTION_SAVE} or {@link #ACTION_CANCEL}.
     *
     * @param intent An {@link Intent} with a valid {@link android.os.Bundle} containing the operation and e.g. filenames and resources to use
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written first so readers of the shared preferences see LOADING for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist p;
                    // loadPlaylist leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                    // or still LOADING if the cache was cancelled or failed without an exception.
                    p = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel sources wins over a result, so a cancelled load is
                    // reported as an error even if a playlist was read.
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        if (p != null) {
                            // Send ready broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only here, on success; the status
                            // stays FRESH as loadPlaylist set it.
                            currentPlaylist = p;
                            // Put filename in extra
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Failed to get a valid playlist
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached for a missing or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean save = false;
                Playlist p = null;
                String offlineCacheFolder = null;
                // Local copy of the static field, so a concurrent setCurrentPlaylist cannot swap
                // the source playlist mid-expansion.
                Playlist currentPlaylist = Audio74018_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    // The playlist id is what the error broadcasts report as EXTRA_PLAYLIST_ID.
                    offlineCacheFolder = currentPlaylist.getId();
                    // A missing resource extra leaves the id at 0, which getStringArray rejects
                    // with Resources.NotFoundException; nothing here catches it.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, since "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
                        save = true;
                    }
                    // Only the flag from an earlier cancel intent can stop expansion before it
                    // starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        // reported once: the checks below are for an expand that ran
                        return;
                    } else {
                        // Do expansion of current playlist
                        String[] files = null;
                        String[] titles = null;
                        String[] descriptions = null;
                        String[] trackTypes = null;
                        if (currentPlaylist != null) {
                            Resources r = getResources();
                            if (r != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while build runs.
                                expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (expander != null) {
                                    files = r.getStringArray(filesResId);
                                    titles = r.getStringArray(titlesResId);
                                    descriptions = r.getStringArray(descriptionsResId);
                                    trackTypes = r.getStringArray(trackTypesResId);
                                    // The expanded playlist keeps the load mode, play order,
                                    // repeat mode and owner of the current one, with tracks taken
                                    // from the four resource arrays.
                                    p = expander.setLoadMode(currentPlaylist.getLoadMode()).setPlayOrder(currentPlaylist.getPlayOrder()).setRepeatMode(currentPlaylist.getRepeatMode()).setOwner(currentPlaylist.getOwner())
                                            .withResources(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked before the result, so an expansion cancelled mid-build is reported
                    // as cancelled even if build returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, offlineCacheFolder);
                    } else if (p != null) {
                        // Expanded playlist OK
                        setStatus(PlaylistStatus.EXPANDED);
                        // Send ready broadcast
                        if (p != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so receivers reading getCurrentPlaylist see it.
                            Audio74018_PlaylistManager.currentPlaylist = p;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the expanded broadcast, so the stored status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(p, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, offlineCacheFolder);
                    }
                } else {
                    // Expansion needs a current playlist; without one no playlist id is reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well because savePlaylist sets SAVING only for valid arguments; this
                // way onDestroy leaves the cache alone for the whole save request.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the shared playlist; if none has been loaded or set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Stores a new cache in the field before loading so a cancel can reach it, and returns null on
     * every path except a fresh, uncancelled, successful read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist p = null;
        playlistFile = new PlaylistCache();
        if (playlistFile != null) {
            try {
                // Taken before load so time spent reading the file does not count toward its age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled or failed load leaves the status at LOADING and returns null.
                if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) {
                    // Check if file is too old
                    long age = now - playlistFile.timestamp;
                    // With the 24-hour default, a file written 25 hours ago gives age 90000000 >
                    // 86400000, so it is STALE and no playlist is returned; a timestamp in the
                    // future (negative age) is also stale, and a max age of 0 or less turns the
                    // check off.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Invalid arguments or an IOException from save both fall through to the error path at the
     * end.
     */
    private void savePlaylist(Playlist p, String filename) {
        if ((p != null) && (filename != null) && ((!"".equals(filename)))) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field while the status is SAVING, which onDestroy checks before
            // cancelling the cache.
            playlistFile = new PlaylistCache(p);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Notify listener(s)
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returning here skips the error status and broadcast below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Always sends the current status; the filename and playlist id extras are added only when
     * given, so receivers must handle either being absent.
     */
    private void broadcastError(String filename, String offlineCacheFolder) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (offlineCacheFolder != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, offlineCacheFolder);
        }
        sendBroadcast(broadcastIntent);
    }

}
