/*
 * Builds a Playlist from four parallel string arrays and a few settings. build() walks the files
 * array and turns each entry into an AudioItem; for a feed entry it downloads the RSS feed instead
 * and adds one remote item for each enclosure it finds. The setters and withResources have to run
 * before build(), because build() reads the fields only once. cancel() may run on another thread:
 * it sets a volatile flag, which the loops check between entries and between parse events, and it
 * disconnects the open feed connection, so build() then returns null.
 */
package com.teldelor.hatimiraq;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens use it as a builder (new PlaylistExpander(context)), the
 * playlist managers as a cancellable task (new PlaylistExpander(id, name)) whose build() also
 * turns each feed entry of the arrays into the tracks of that podcast feed.
 */
class PlaylistExpander {
    /**
     * Stays null when the context constructor is used and setId is never called, and goes
     * unchanged into the Playlist.
     */
    private String id;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    /**
     * These default to empty arrays, so build() without resources yields a playlist with no items.
     */
    private String[] files = {};
    private String[] titles = {};
    private String[] descriptions = {};
    private String[] types = {};
    /**
     * These three flags are volatile because cancel() and the status queries may run on a
     * different thread from build().
     */
    private volatile boolean running;
    private volatile boolean started;
    private volatile boolean cancelled;
    /**
     * The feed connection is kept in a field so that cancel() can disconnect it from another
     * thread while a read is blocked.
     */
    private volatile HttpURLConnection connection;

    PlaylistExpander(Context context) {
    }

    PlaylistExpander(String id, String name) {
        this.id = id;
    }

    PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistExpander setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistExpander withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        return withResources(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    /**
     * The arrays are parallel by index and the files array sets the count; a shorter titles,
     * descriptions or types array gives "" for the missing entries through at().
     */
    PlaylistExpander withResources(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /** The playlist, or null when a feed cannot be read or the build was cancelled. */
    Playlist build() {
        // started is set before anything else, so isStarting() turns false as soon as build()
        // begins, even if the build later fails.
        started = true;
        running = true;
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            // cancelled is checked before each entry, so a cancel between entries stops the loop
            // before any further feed is fetched.
            for (int i = 0; i < files.length && !cancelled; i++) {
                TrackType type = TrackType.of(at(types, i));
                // A FEED entry supplies its tracks from the feed itself, so its own title and
                // description entries are never read.
                if (type == TrackType.FEED) {
                    readFeed(files[i], items);
                } else {
                    items.add(new AudioItem(at(titles, i), files[i], at(descriptions, i), type));
                }
            }
            // This is checked again after the loop because a cancel during the last entry ends the
            // loop normally, and a partial list must not become a playlist.
            if (cancelled) {
                return null;
            }
            Playlist playlist = new Playlist(id, items);
            playlist.setLoadMode(loadMode);
            playlist.setPlayOrder(playOrder);
            playlist.setRepeatMode(repeatMode);
            playlist.setOwner(owner);
            return playlist;
        } catch (Exception e) {
            // Any failure lands here and gives null rather than a partial playlist; this includes
            // the read error that a disconnect from cancel() can cause.
            e.printStackTrace();
            return null;
        } finally {
            // Cleared on every exit path, so isRunning() is false after a success, a cancel or an
            // error.
            running = false;
        }
    }

    /**
     * Example: with files of length 3 and titles of length 2, at(titles, 2) returns "" instead of
     * throwing.
     */
    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }

    /** Adds an item for each RSS item of the feed that has an enclosure. */
    private void readFeed(String url, List<AudioItem> items) throws Exception {
        // Stored before reading so that cancel() can reach it; a later feed entry replaces it.
        connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // The title found outside any item becomes the album of every item; the other values
            // are reset at each item start, so one item's tags never carry into the next.
            String channel = "", title = "", description = "", author = null, enclosure = null;
            boolean inItem = false;
            // cancelled is checked for each parse event, so a long feed stops early, and build()
            // then sees the flag and returns null.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        title = description = "";
                        author = enclosure = null;
                    } else if ("enclosure".equals(name)) {
                        enclosure = parser.getAttributeValue(null, "url");
                    } else if ("title".equals(name)) {
                        if (inItem) {
                            // nextText() reads the element's text and leaves the parser on its end
                            // tag, so the loop's next() moves past it.
                            title = parser.nextText();
                        } else {
                            channel = parser.nextText();
                        }
                    } else if (inItem && "description".equals(name)) {
                        description = parser.nextText();
                    } else if (inItem && ("author".equals(name) || "itunes:author".equals(name))) {
                        author = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    inItem = false;
                    // An item without an enclosure url adds no track; a missing title or
                    // description stays "" and a missing author stays null.
                    if (enclosure != null) {
                        AudioItem item = new AudioItem(title, enclosure, description, TrackType.REMOTE);
                        item.artist = author;
                        item.album = channel;
                        items.add(item);
                    }
                }
            }
        } finally {
            // Runs on success and on failure; after cancel() this disconnects the same connection
            // a second time.
            connection.disconnect();
        }
    }

    /** Stops a running build; it may be called from another thread. */
    void cancel() {
        // The flag is set first so the build loops stop at their next check even when no
        // connection is open.
        cancelled = true;
        // The field is read once into a local because the build thread may replace it between the
        // null check and the call.
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isRunning() {
        return running;
    }

    /** True until build() has been called. */
    boolean isStarting() {
        return !started;
    }
}
