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
 * Loads, expands and saves playlists in the background.
 * <p>
 * The loading operation (LOAD action) reads a previously cached playlist from the device storage and
 * only accepts it if it is not older than the requested maximum age.
 * <p>
 * The expansion operation (EXPAND action) builds the tracks of the current playlist from string array
 * resources and can save the result afterwards.
 * <p>
 * The saving operation (SAVE action) writes the current playlist to the device storage.
 */
public class Audio74013_PlaylistManager extends IntentService {

    /**
     * The currently-active playlist
     */
    private static Playlist currentPlaylist;
    /**
     * Action and broadcast names carry this class's number, so this service handles only intents
     * built from its own constants.
     */
    public static final String ACTION_LOAD =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys carry no class number, unlike the action and broadcast names above.
     */
    public static final String EXTRA_FILENAME =
            "com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            "com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
            "com.teldelor.hatimiraq.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.teldelor.hatimiraq.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * 24 × 60 × 60000 = 86,400,000 ms. This is the default maximum cache age for LOAD when the
     * intent has no age extra.
     */
    private static final long ONE_DAY = 24L * 60L * 60000L;
    /**
     * Status is kept in this preferences group so the static queries can read it without a service
     * instance.
     */
    private static final String PREFS_GROUP =
            "com.teldelor.hatimiraq.Audio74013.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * @return the currently-active playlist, or <code>null</code> if none is set
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * The instances responsible for handling a long-running operations that can be cancelled.
     */
    private volatile PlaylistCache playlistStore;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and a CANCEL must reach the objects the worker
     * created.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set once a CANCEL action has been received
     */
    private volatile boolean cancelled;
    /**
     * Stores the current status of the service
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public Audio74013_PlaylistManager() {
        super("Audio74013_PlaylistManager");

    }

    /**
     * Return the playlist built from the cache.
     *
     * @param filename  the name of the file which is a cache of a playlist
     * @param maxAge    the maximum age the playlist is allowed to be in milliseconds
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // A fresh cache is stored in the field for each load, so a CANCEL or onDestroy marks the
        // cache that is actually reading.
        playlistStore = new PlaylistCache();

        if (playlistStore != null) {

            try {

                // take the current time before loading
                long now = System.currentTimeMillis();
                playlistStore.load(Audio74013_PlaylistManager.this, filename);

                // if this task was neither cancelled nor finished
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    // get the age of the playlist in milliseconds
                    long age = now - playlistStore.timestamp;

                    // if a maximum age is set, the cache is stale when it was saved in the
                    // future or is older than the maximum age
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);

                        // else the playlist is still fresh
                    } else {

                        // then regenerate the playlist from the cache
                        playlist = playlistStore.getPlaylist(Audio74013_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null means stale, not found, read error or cancelled. The status just set tells the
        // caller which one.
        return playlist;
    }

    /**
     * The current status is returned even if the object is destroyed
     *
     * @param context the context of the package
     * @return the status stored in preferences, or UNKNOWN if there is no data stored
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        // This reads the stored value, so it reflects the last setStatus call made by any instance
        // of this class.
        PlaylistStatus lastStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_GROUP, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            lastStatus = PlaylistStatus.valueOf(
                prefs.getString(PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return lastStatus;
    }

    /**
     * Sets current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Write the playlist as a cache to files and make it available to load
     *
     * @param playlist the playlist to be saved
     * @param filename the filename to save as
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // if the data is available to save
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set here too because on the EXPAND path the status is still EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // create a new cache object from the passed playlist object
            playlistStore = new PlaylistCache(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                // write the cache object to the file
                playlistStore.save(Audio74013_PlaylistManager.this, filename);
                // The status is committed before the broadcast, so receivers calling getStatus see
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                // respond
                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Success returns here. A null playlist, a null or empty filename, or a write
                // failure falls through to ERROR_SAVING.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Save the status and also save it in preferences
     *
     * @param status the status of this component
     */
    private void setStatus(PlaylistStatus status) {

        // The field copy is read by onDestroy and by the broadcasts. The stored copy is read by
        // the static queries.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                PREFS_GROUP, Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                // commit writes synchronously, so the stored status is up to date before the
                // broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so setStatus must be called before this method. Null
     * filename or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * Check whether the class is currently expanding any collections
     *
     * @param context the context of the package
     */
    static boolean isExpanding(ContextWrapper context) {
        // Nothing resets the stored status when the service is created, so this reports the last
        // value written even if no service is running.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check whether the class is currently loading or expanding
     *
     * @param context the context of the package
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check whether the class is currently saving or expanding
     *
     * @param context the context of the package
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // only cancel if the playlist is not being saved and is still busy
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null &&
            (playlistStore.isLoading() || playlistStore.isSaving())) {
            playlistStore.state = CancelState.CANCELLED;
        }

        // The expander is cancelled while it is running or finishing, even when the cache is
        // saving.
        if (playlistExpander != null &&
           (playlistExpander.isRunning() || playlistExpander.isStarting())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions
     */
    @Override
    protected void onHandleIntent(Intent intentIn) {
        // The flag stays false for every action except EXPAND.
        boolean saveFlag = false;
        Intent finishedIntent;
        Playlist playlist;
        String filename;
        long maxAge;
        String action;
        String playlistId;

        if (intentIn != null) {
            action = intentIn.getAction();

            // A null intent or an unknown action does nothing.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intentIn.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives ONE_DAY. A value of 0 or less accepts a cache of any age.
                maxAge = intentIn.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);

                // if the file name is specified, try loading it
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                } else {
                    // A null filename is left out of the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // report a cancellation if
                // - the service is cancelled
                // - or loading is cancelled
                // - or expanding is cancelled
                if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {

                    if (playlist != null) {

                        if (playlist != null) {

                            // respond
                            finishedIntent = new Intent();
                            finishedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // store the currently-loaded playlist
                            currentPlaylist = playlist;

                            finishedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(finishedIntent);
                        }

                    } else {

                        // respond
                        finishedIntent = new Intent();
                        // EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the cache reported finished.
                        finishedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        finishedIntent.putExtra(EXTRA_STATUS, status.name());
                        finishedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(finishedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on currentPlaylist, so a LOAD or setCurrentPlaylist must come
                // first. Otherwise ERROR_EXPANDING is broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = currentPlaylist;
                String[] files, titles, descriptions, trackTypes;
                Playlist tracks = null;

                if (playlist != null) {

                    // get the id of the playlist
                    playlistId = playlist.getId();

                    // get the resource identifier for the array of paths for all tracks
                    int filesResId = intentIn.getIntExtra(EXTRA_FILES_RES_ID, 0);

                    // get the resource identifier for the array of titles for all tracks
                    int titlesResId = intentIn.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                    // get the resource identifier for the array of descriptions for all tracks
                    int descriptionsResId = intentIn.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                    // get the resource identifier for the array of trackTypes for all tracks
                    int trackTypesResId = intentIn.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // get the filename that may be specified if the expanded playlist is to be saved
                    filename = intentIn.getStringExtra(EXTRA_FILENAME);

                    // set the flag that determines if the playlist would be saved after expanding
                    if (!"".equals(filename)) {
                        // A null filename also passes the test above. savePlaylist then rejects it
                        // with ERROR_SAVING.
                        saveFlag = intentIn.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // the service was cancelled
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // reported once: the checks below are for an expand that ran
                        return;

                    } else if (playlist != null) {

                        // Get an instance of the resources manager for this context
                        Resources resources = getResources();

                        if (resources != null) {

                            // build the expanded playlist from the current one and the resource arrays
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (playlistExpander != null) {

                                // read the track arrays from the resources
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                tracks = playlistExpander.setLoadMode(playlist.getLoadMode())
                                    .setPlayOrder(playlist.getPlayOrder())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setOwner(playlist.getOwner())
                                    .withResources(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so tracks built after a cancel
                    // are neither stored nor broadcast.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (tracks != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (tracks != null) {

                            // respond
                            finishedIntent = new Intent();
                            finishedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // store the currently-loaded playlist
                            currentPlaylist = tracks;

                            finishedIntent.putExtra(EXTRA_PLAYLIST_ID, tracks.getId());
                            sendBroadcast(finishedIntent);
                        }

                        // if flag true and valid filename to save
                        if (saveFlag) {
                            // The save runs after the EXPANDED broadcast, so the status moves from
                            // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            savePlaylist(tracks, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set even when savePlaylist then rejects a missing playlist or
                // filename.
                setStatus(PlaylistStatus.SAVING);

                filename = intentIn.getStringExtra(EXTRA_FILENAME);
                playlist = currentPlaylist;

                // save playlist to the file name specified
                savePlaylist(playlist, filename);


            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intentIn, int flags, int startId) {
        String action;

        // if intent is not null
        if (intentIn != null) {
            action = intentIn.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued, so this
                // reaches the operation already running on the worker. The flag is never cleared,
                // so later LOAD and EXPAND intents on this instance report cancellation.
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = CancelState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues every intent, including CANCEL, which onHandleIntent then ignores.
        return super.onStartCommand(intentIn, flags, startId);
    }
}
