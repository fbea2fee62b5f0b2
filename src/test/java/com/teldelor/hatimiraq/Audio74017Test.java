package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio74017Test extends ScreenJobs<Audio74017> {
    public Audio74017Test() {
        super(Audio74017.class);
    }

    @Test
    public void opensWithTheExpandedPlaylist() {
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Episode 1", ((AudioItem) list().getAdapter().getItem(3)).getTitle());
        assertEquals("Audio74017", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void tappingARowPlaysItsTrack() {
        tap(0);
        assertEquals(PlayerState.Playing, audio().getState());
        assertEquals("Tone 17", text(R.id.track_title));
        assertEquals("0:03", text(R.id.time_total));
        assertTrue(shows(R.id.pause));
        assertFalse(shows(R.id.play));
    }
}
