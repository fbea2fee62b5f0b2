/*
 * Saves and restores a playlist as a JSON file in the app's private storage. The Playlist
 * constructor turns a playlist into JSON. save stamps that JSON with the current time and writes
 * it, load reads a file back into json and timestamp, and getPlaylist rebuilds a Playlist from
 * json. The task field follows each load or save from PENDING through LOADING or SAVING to DONE or
 * FAILED, and the status methods read it from any thread.
 */
package com.teldelor.hatimiraq;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as a JSON file in the app's storage, with the time it was saved. A load may be
 * cancelled from another thread through the state field.
 */
class PlaylistCache {
    /**
     * Values of task. FAILED covers both thrown errors and a cancelled load.
     */
    private static final int PENDING = 0, LOADING = 1, SAVING = 2, DONE = 3, FAILED = 4;

    /**
     * Set to CANCELLED from another thread to stop a load. Nothing in this class sets it back to
     * NONE, so every later load on this object also ends FAILED.
     */
    volatile CancelState state = CancelState.NONE;
    /** When the playlist was saved, in ms since the epoch. */
    long timestamp;
    private JSONObject json;
    private volatile int task = PENDING;

    /**
     * json stays null until a load succeeds, so this form is the one to load with.
     */
    PlaylistCache() {
    }

    PlaylistCache(Playlist playlist) {
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                // putOpt leaves out null values, so a missing artist, album or year is absent from
                // the file and reads back as null.
                items.put(new JSONObject().put("title", item.getTitle()).put("uri", item.getUri())
                        .put("description", item.getDescription()).put("type", item.getStreamType().name())
                        .putOpt("artist", item.getArtist()).putOpt("album", item.getAlbum())
                        .putOpt("year", item.getYear()));
            }
            json = new JSONObject().put("id", playlist.getId()).put("items", items)
                    .put("loadMode", playlist.getLoadMode().name())
                    .put("playOrder", playlist.getPlayOrder().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .putOpt("owner", playlist.getOwner());
        } catch (JSONException e) {
            // JSON errors while building become unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads the file; a missing file throws FileNotFoundException. */
    void load(Context context, String filename) throws IOException {
        task = LOADING;
        try (InputStream in = context.openFileInput(filename)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The read comes before the cancel check, so one more chunk is read and dropped after
            // a cancel.
            for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
            if (isCancelled()) {
                // A cancelled load returns without touching json. The finally block then turns
                // LOADING into FAILED.
                return;
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // A file without a timestamp throws here, after json has already been replaced.
            timestamp = json.getLong("timestamp");
            task = DONE;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            // Any exit that did not reach DONE, whether by exception or by cancel, ends as FAILED.
            if (task == LOADING) {
                task = FAILED;
            }
        }
    }

    void save(Context context, String filename) throws IOException {
        task = SAVING;
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            // The save time goes into the JSON itself, so a later load reads the same value back.
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            // Written as UTF-8, the encoding load decodes with.
            out.write(json.toString().getBytes("UTF-8"));
            task = DONE;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            if (task == SAVING) {
                task = FAILED;
            }
        }
    }

    /** The playlist that was loaded. */
    Playlist getPlaylist(Context context) {
        try {
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AudioItem item = new AudioItem(o.getString("title"), o.getString("uri"),
                        o.getString("description"), TrackType.valueOf(o.getString("type")));
                item.artist = o.optString("artist", null);
                item.album = o.optString("album", null);
                item.year = o.optString("year", null);
                items.add(item);
            }
            // Only the saved fields are restored. The current index, player state and shuffle
            // order start at Playlist's defaults: -1, Stopped and empty.
            Playlist playlist = new Playlist(json.getString("id"), items);
            playlist.setLoadMode(LoadMode.valueOf(json.getString("loadMode")));
            playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            playlist.setOwner(json.optString("owner", null));
            return playlist;
        } catch (JSONException | IllegalArgumentException e) {
            // Unparseable JSON or an unknown enum name gives null instead of an exception.
            return null;
        }
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    /** A load or save that ended without its data and without throwing. */
    boolean hasFailed() {
        // Also true while a load is still running after a cancel was requested, before its finally
        // block runs.
        return task == FAILED || (task == LOADING && isCancelled());
    }

    boolean isLoading() {
        return task == LOADING;
    }

    boolean isSaving() {
        return task == SAVING;
    }

    /** A load or save in progress. */
    boolean isRunning() {
        return task == LOADING || task == SAVING;
    }

    /** Made but not yet loading or saving. */
    boolean isPending() {
        return task == PENDING;
    }
}
