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
public class Audio74014_PlaylistManager extends IntentService {

    /**
     * The currently-active playlist
     */
    private static Playlist currentPlaylist;
    /**
     * Action and broadcast names carry this class's number, so only intents built from these
     * constants are handled here.
     */
    public static final String ACTION_LOAD =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys carry no class number, unlike the actions and broadcasts.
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
     * 24 × 60 × 60000 = 86,400,000 ms. This is the LOAD age limit used when no age extra is given.
     */
    private static final long ONE_DAY = 24L * 60L * 60000L;
    /**
     * The status persists in this group, and the static getters read it from here.
     */
    private static final String PREFS_GROUP =
            "com.teldelor.hatimiraq.Audio74014.PlaylistManager";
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
     * These are volatile because the CANCEL handling and onDestroy run on the main thread while
     * the worker thread assigns them.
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

    public Audio74014_PlaylistManager() {
        // This name is given to the worker thread that handles the queued intents.
        super("Audio74014_PlaylistManager");

    }

    /**
     * Return the playlist built from the cache.
     *
     * @param filename  the name of the file which is a cache of a playlist
     * @param maxAge    the maximum age the playlist is allowed to be in milliseconds
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // Each load gets its own cache in the field, so cancellation marks the current read.
        playlistStore = new PlaylistCache();

        if (playlistStore != null) {

            try {

                // take the current time before loading
                long now = System.currentTimeMillis();
                playlistStore.load(Audio74014_PlaylistManager.this, filename);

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
                        playlist = playlistStore.getPlaylist(Audio74014_PlaylistManager.this);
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

        // On null, the status set above gives the reason that goes into the NOT_LOADED broadcast.
        return playlist;
    }

    /**
     * The current status is returned even if the object is destroyed
     *
     * @param context the context of the package
     * @return the status stored in preferences, or UNKNOWN if there is no data stored
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        // The stored value outlives the instance, so callers see the last status written.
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
            // This is repeated because EXPAND calls this method while the status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // create a new cache object from the passed playlist object
            playlistStore = new PlaylistCache(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                // write the cache object to the file
                playlistStore.save(Audio74014_PlaylistManager.this, filename);
                // SAVED is committed before receivers hear of it.
                setStatus(PlaylistStatus.SAVED);

                // respond
                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Every other path ends in ERROR_SAVING, including a null or empty filename.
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

        // The field feeds onDestroy and the broadcasts. The preferences feed the static queries.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                PREFS_GROUP, Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                // commit is synchronous, so getStatus sees the new value before the next
                // broadcast.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so set the status first. Null arguments add no
     * extra.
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
        // Nothing clears the stored status on start, so it may describe an operation that is no
        // longer running.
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
        // Only EXPAND can set this.
        boolean saveFlag = false;
        Intent finishedIntent;
        Playlist playlist;
        String filename;
        long maxAge;
        String action;
        String playlistId;

        if (intentIn != null) {
            action = intentIn.getAction();

            // A null intent or an unrecognised action is ignored.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intentIn.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives ONE_DAY. Zero or a negative value disables the age limit.
                maxAge = intentIn.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);

                // if the file name is specified, try loading it
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    // An empty or null filename ends the load without reading anything.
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
                        finishedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Possible values are STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                        // cache finished without data.
                        finishedIntent.putExtra(EXTRA_STATUS, status.name());
                        finishedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(finishedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // The current playlist must already be set. Without one, ERROR_EXPANDING is
                // broadcast with no id.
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
                        // A null filename also reaches here, and savePlaylist then reports
                        // ERROR_SAVING.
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

                    // Cancellation wins over a built result, so cancelled tracks are discarded.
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
                            // The save runs after the EXPANDED broadcast.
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
                // This is set before the inputs are checked in savePlaylist.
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
                // This runs on the main thread, ahead of the queue, so it reaches the running
                // operation. It stays set for this instance's lifetime.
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

        // The superclass queues the intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intentIn, flags, startId);
    }
}
