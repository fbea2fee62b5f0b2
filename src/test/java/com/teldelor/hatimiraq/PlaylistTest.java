/*
 * Unit tests of Playlist navigation, shuffling and comparison, and of AudioItem parceling, run
 * under Robolectric for its Context and Parcel. A helper builds playlists of REMOTE items with
 * predictable fields.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Item i gets "t"+i, "u"+i and "d"+i, so two playlists of equal size hold equal tracks and
     * differ only in id.
     */
    private static Playlist playlist(String id, int size) {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("t" + i, "u" + i, "d" + i, TrackType.REMOTE));
        }
        return new Playlist(id, items);
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        Playlist p = playlist("A/p", 3);
        // With three items, next from index 2 wraps to 0 and previous from 0 wraps to 2; from -1,
        // meaning no current track, previous also lands on the last item.
        p.setCurrentIndex(2);
        p.next(AdvanceMode.MANUAL);
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.isLast());
        p.setCurrentIndex(-1);
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        // Index 3 is one past the end, so getItem answers null; the folder is the id's part before
        // the slash, "A" for "A/p".
        assertNull(p.getItem(3));
        assertEquals("A", p.getFolder());
    }

    @Test
    public void shuffleVisitsEveryItemOnce() {
        Playlist p = playlist("A/p", 20);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        p.shuffle();
        p.setCurrentIndex(0);
        Set<Integer> seen = new HashSet<>();
        // Twenty steps over twenty items must reach twenty distinct indexes and end back at 0, so
        // the shuffled order is one cycle through every item.
        for (int i = 0; i < 20; i++) {
            p.next(AdvanceMode.MANUAL);
            seen.add(p.getCurrentIndex());
        }
        assertEquals(20, seen.size());
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shuffledPlaylistWithoutCurrentTrackStepsToAValidTrack() {
        Playlist p = playlist("A/p", 3);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        // No current index was set, yet a step in either direction must land inside the playlist.
        p.next(AdvanceMode.MANUAL);
        assertTrue(p.isValidIndex(p.getCurrentIndex()));
        p.previous();
        assertTrue(p.isValidIndex(p.getCurrentIndex()));
    }

    @Test
    public void comparisonsTellSourceObjectAndTracksApart() throws Exception {
        Playlist p = playlist("A/p", 2);
        new PlaylistCache(p).save(RuntimeEnvironment.getApplication(), "p.json");
        PlaylistCache cache = new PlaylistCache();
        cache.load(RuntimeEnvironment.getApplication(), "p.json");
        // The copy read back from the file has the same id and tracks but is another object, so
        // isSamePlaylist holds while isSameAs does not.
        Playlist copy = cache.getPlaylist(RuntimeEnvironment.getApplication());
        assertTrue(copy.isSamePlaylist(p));
        assertFalse(copy.isSameAs(p));
        assertFalse(copy.differsFrom(p));
        assertTrue(copy.hasSameOrder(p));
        // Same tracks under id "B/p", or the same id with three tracks, both count as differing,
        // so differsFrom weighs the id and the item count.
        Playlist other = playlist("B/p", 2);
        assertFalse(other.isSamePlaylist(p));
        assertFalse(p.isSamePlaylist(null));
        assertTrue(other.differsFrom(p));
        assertTrue(playlist("A/p", 3).differsFrom(p));
        // Switching the original to SHUFFLE is enough to break hasSameOrder against the unshuffled
        // copy.
        p.setPlayOrder(PlayOrder.SHUFFLE);
        assertFalse(copy.hasSameOrder(p));
    }

    @Test
    public void audioItemSurvivesParcelAndTypesAnswer() {
        AudioItem item = new AudioItem("Title", "http://x/s", "Desc", TrackType.STREAM);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the read start at the written data rather than at its end.
        parcel.setDataPosition(0);
        AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSameTrack(item, back));
        // The Audio74017 arrays count as expandable and the Audio74012 arrays do not;
        // PlaylistManagerTest relies on this split.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audio74017_track_types, R.array.Audio74017_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audio74012_track_types, R.array.Audio74012_track_files));
    }
}
