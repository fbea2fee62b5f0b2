/*
 * Keeps one mutable CacheItem per track URI, created on the first write by any setter and never
 * removed, while the getters answer unknown URIs with CacheItem.empty() without adding an entry.
 * The same entries travel two ways, in the same field order: write and read for the file that
 * AudioCacheSaver and AudioCacheLoader handle, and writeToParcel and CREATOR for intent extras.
 * Only setStatus notifies the listener.
 */
package com.teldelor.hatimiraq;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache's entries (cached flag, state, saved progress and file path) keyed by URI. The
 * cache tasks use it from worker threads, so the entries live in a concurrent map.
 */
class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** A shared empty map; it never gets a listener. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
    /**
     * Volatile so that a listener set on one thread is seen by setStatus on another.
     */
    private volatile CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * Returns the stored item, first storing a new one for an unseen URI; every setter goes
     * through here, so setting any field makes contains report the URI.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).isCached();
    }

    @Override
    public CacheState getStatus(String fromUri) {
        return getItem(fromUri).getState();
    }

    @Override
    public String generatePath(String fromUri) {
        // Keeps the URI's extension, stripped to letters, digits and dots, after the hex hash of
        // the whole URI. For a URI ending "/track.mp3?x=1" the name is "track.mp3?x=1", the
        // extension ".mp3?x=1" becomes ".mp3x1", and a name with no dot gets no extension.
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        return getCacheDirPath() + "/" + Integer.toHexString(fromUri.hashCode()) + extension;
    }

    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).path;
    }

    @Override
    public String getFileName(String fromUri) {
        return new File(getFilePath(fromUri)).getName();
    }

    @Override
    public String getCacheDirPath() {
        return CacheSettings.getFolder();
    }

    @Override
    public void setCached(String fromUri, boolean cached) {
        entry(fromUri).cached = cached;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        entry(fromUri).progress = progress;
    }

    @Override
    public void setStatus(String fromUri, CacheState state) {
        entry(fromUri).state = state;
        // Read once into a local so that a concurrent setListener(null) between the check and the
        // call cannot leave the call on null; the listener runs on the caller's thread.
        CacheListener l = listener;
        if (l != null) {
            l.onStatusChanged(fromUri, state);
        }
    }

    @Override
    public void setStatusWithProgress(String fromUri, int progress, CacheState state) {
        // Progress is stored before the status, so the listener, called from setStatus, already
        // sees it.
        setProgress(fromUri, progress);
        setStatus(fromUri, state);
    }

    @Override
    public void setTargetPath(String fromUri, String toPath) {
        entry(fromUri).path = toPath;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** Writes the entries, for AudioCacheSaver. */
    void write(DataOutputStream out) throws IOException {
        // After the count, each entry is written as key, cached flag, state name, progress and
        // path, and read must consume the same order. A null state or path throws, which
        // AudioCacheSaver reports as ERROR.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeUTF(item.path);
        }
    }

    /** Reads the entries that write wrote, for AudioCacheLoader. */
    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less yields an empty map; an unknown state name makes valueOf throw.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.entry(in.readUTF());
            item.cached = in.readBoolean();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.path = in.readUTF();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            // The flag travels as an int, 1 or 0, and the listener is not written, so a map
            // rebuilt by CREATOR has none.
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.state.name());
            out.writeInt(item.progress);
            out.writeString(item.path);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.path = in.readString();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
