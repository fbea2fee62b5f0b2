/*
 * Holds a track's title, URI, description and type as fixed values, with artist, album and year as
 * fields set after construction, and carries all seven through a Parcel. The type decides how the
 * track is reached: isAsset, isRemote and isCacheable each test it. isSameItem treats two items as
 * one track by type, URI and title.
 */
package com.teldelor.hatimiraq;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist. */
class AudioItem implements Parcelable {
    /**
     * Shared by every empty() call. Because its strings are empty, isSameItem matches it only to
     * itself or to a REMOTE item with an empty title and URI.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

    private final String title;
    private final String uri;
    private final String description;
    private final TrackType type;
    String artist;
    String album;
    String year;

    AudioItem(String title, String uri, String description, TrackType type) {
        this.title = title;
        this.uri = uri;
        this.description = description;
        this.type = type;
    }

    /** A sentinel that equals no real item. */
    static AudioItem empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getUri() {
        return uri;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    /** Never null. */
    TrackType getStreamType() {
        return type;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Remote files and live streams are reached over the network. */
    boolean isRemote() {
        return type == TrackType.REMOTE || type == TrackType.STREAM;
    }

    /** Only remote files can be downloaded into the cache; live streams cannot. */
    boolean isCacheable() {
        return type == TrackType.REMOTE;
    }

    /**
     * Description, artist, album and year play no part, so two REMOTE items with the same URI and
     * title but different descriptions count as the same.
     */
    boolean isSameItem(AudioItem other) {
        return other != null && (other == this || (type == other.type
                && equal(uri, other.uri) && equal(title, other.title)));
    }

    /** True when both are null or they are the same track. */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        // (null, null) gives true and (null, x) gives false; (x, null) gives false through the
        // null check in isSameItem.
        return a == null ? b == null : a.isSameItem(b);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the reads in createFromParcel: title, URI, description,
        // type name, then artist, album and year.
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
