/*
 * Runs as an AsyncTask: doInBackground opens the first URL with MediaMetadataRetriever and
 * collects its tags into a TrackMetadata away from the UI thread. onPostExecute then hands the
 * result to the callback, unless the task was cancelled.
 */
package com.teldelor.hatimiraq;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads a remote file's tags and hands them, or TrackMetadata.empty() on failure, to its callback. */
class RemoteInfoTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
    private final MetadataCallback callback;

    RemoteInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is sent; a URL that cannot be opened throws a RuntimeException
            // here, and the catch below turns it into the empty metadata.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // When the artist tag is missing (null), the album-artist tag is used instead.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            try {
                // Runs on success and failure alike; its own errors are swallowed so they cannot
                // replace the result being returned.
                retriever.release();
            } catch (Exception e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // A task that was cancelled never reaches the callback, even when its result arrives.
        if (!isCancelled()) {
            callback.onMetadata(metadata);
        }
    }
}
