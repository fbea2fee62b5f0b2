package com.teldelor.hatimiraq;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the current track, the play order (and its shuffle order), the
 * repeat mode and the player state that the rows show. The id reads "folder/name".
 */
class Playlist {
    private final String id;
    private final List<AudioItem> items;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    private PlayerState playerState = PlayerState.Stopped;
    private int currentIndex = -1;
    /** Playlist indexes in the order they are played while shuffling. */
    private List<Integer> shuffleOrder = new ArrayList<Integer>();

    Playlist(String id, List<AudioItem> items) {
        this.id = id;
        this.items = items;
    }

    /** True when the types array holds a feed, which only the manager's EXPAND can turn into tracks. */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        int files = context.getResources().getStringArray(filesRes).length;
        for (int i = 0; i < types.length && i < files; i++) {
            if (TrackType.of(types[i]) == TrackType.FEED) {
                return true;
            }
        }
        return false;
    }

    /** Called before a playlist is handed to the service; a playlist needs no shared set-up. */
    static void prepare() {
    }

    String getId() {
        return id;
    }

    /** The part of the id after the folder. */
    String getName() {
        return id.substring(id.indexOf('/') + 1);
    }

    /** The asset folder of this playlist: the part of the id before '/'. */
    String getFolder() {
        int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    int size() {
        return items.size();
    }

    List<AudioItem> getItems() {
        return items;
    }

    /** The item at index, or null outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameTrack(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Moves to the next track in play order, from the last back to the first. */
    void next(AdvanceMode mode) {
        step(1);
    }

    /** Moves to the previous track in play order, from the first back to the last. */
    void previous() {
        step(-1);
    }

    /** True when the current track is the last one in play order. */
    boolean isLast() {
        return position(currentIndex) == items.size() - 1;
    }

    private void step(int direction) {
        if (items.isEmpty()) {
            return;
        }
        // Without a current track, next starts at the first and previous at the last.
        int from = isValidIndex(currentIndex) ? position(currentIndex) : (direction > 0 ? -1 : 0);
        int next = (from + direction + items.size()) % items.size();
        if (playOrder == PlayOrder.SHUFFLE && shuffleOrder.size() != items.size()) {
            shuffle();
        }
        currentIndex = playOrder == PlayOrder.SHUFFLE ? shuffleOrder.get(next) : next;
    }

    private int position(int index) {
        if (playOrder != PlayOrder.SHUFFLE) {
            return index;
        }
        if (shuffleOrder.size() != items.size()) {
            shuffle();
        }
        return shuffleOrder.indexOf(index);
    }

    /** Builds a new random order in which every track comes once. */
    void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        shuffleOrder = order;
    }

    LoadMode getLoadMode() {
        return loadMode;
    }

    void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** Class name of the screen that made this playlist. */
    String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /** Same source: another copy of this playlist (same id) counts too. */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** The very same object. */
    boolean isSameAs(Playlist other) {
        return other == this;
    }

    /** The same tracks in the same places. */
    boolean hasSameItems(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameItem(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The same play order, and while shuffling the same shuffle order. */
    boolean hasSameOrder(Playlist other) {
        return other != null && playOrder == other.playOrder
                && (playOrder != PlayOrder.SHUFFLE || shuffleOrder.equals(other.shuffleOrder));
    }

    /** Another source, or the same source with other tracks. */
    boolean differsFrom(Playlist other) {
        return !isSamePlaylist(other) || !hasSameItems(other);
    }
}
