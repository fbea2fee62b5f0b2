/*
 * Tests two background loaders that hand their result to a callback; here the callback adds it to
 * a list, and Host.runUntil drives the work until the expected count arrives. TrackInfoFetcher
 * parses a stream's HTML status line into StreamInfo, and MetadataLoader reads tags through
 * Robolectric's shadow metadata retriever. On failure each answers its shared empty instance,
 * which is checked by identity.
 */
package com.teldelor.hatimiraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final List<Object> results = new ArrayList<>();
    private final Host host = new Host();

    @Test
    public void fetcherReadsTheStatusPageOrAnswersEmpty() throws Exception {
        // The fields come in order: current 3, status 1, peak 9, max 100, unique 5, bitrate 128;
        // the title keeps its own comma, so only the first six commas separate fields.
        String page = "<html><body>3,1,9,100,5,128,Artist - Song, live</body></html>";
        try (FeedServer server = new FeedServer("text/html", page.getBytes(StandardCharsets.UTF_8))) {
            new TrackInfoFetcher(results::add).execute(server.url("/stream"));
            assertTrue(host.runUntil(() -> results.size() == 1));
        }
        StreamInfo info = (StreamInfo) results.get(0);
        assertEquals(3, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(9, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(5, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, live", info.getSongTitle());

        int closedPort;
        // Binding port 0 and then closing the socket yields a port with no listener, so the fetch
        // cannot connect and must answer StreamInfo.empty().
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new TrackInfoFetcher(results::add).execute("http://127.0.0.1:" + closedPort + "/stream");
        assertTrue(host.runUntil(() -> results.size() == 2));
        assertSame(StreamInfo.empty(), results.get(1));
    }

    @Test
    public void metadataLoaderReadsTheAssetsTags() throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio74017/tone_74017.wav");
        // The shadow matches metadata by data source, so the source is built from the same
        // descriptor, offset and length that the loader will use.
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        new MetadataLoader(results::add).execute(new AssetFileDescriptor[] {fd});
        // A null descriptor yields TrackMetadata.empty(), whose fields are null.
        new MetadataLoader(results::add).execute(new AssetFileDescriptor[] {null});
        assertTrue(host.runUntil(() -> results.size() == 2));
        TrackMetadata tags = (TrackMetadata) results.get(0);
        assertEquals("Band", tags.getArtist());
        assertEquals("Tones", tags.getAlbum());
        assertEquals("2016", tags.getYear());
        assertSame(TrackMetadata.empty(), results.get(1));
        assertNull(TrackMetadata.empty().getArtist());
    }
}
