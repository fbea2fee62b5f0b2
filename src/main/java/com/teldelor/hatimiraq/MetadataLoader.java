/*
 * Reads tags from an AssetFileDescriptor on a worker thread and hands the resulting TrackMetadata
 * to a MetadataCallback on the foreground thread. doInBackground delegates to loadMetadata, and
 * onPostExecute forwards the result. onCancelled drops the listener so that a cancelled task does
 * not call back.
 */
package com.teldelor.hatimiraq;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

// Loads track metadata asynchronously with the MediaMetadataRetriever.
public final class MetadataLoader extends AsyncTask implements TaskCallback
{
	/**
	 * This is set to null by onCancelled. After that, onPostExecute skips the callback.
	 */
	private MetadataCallback listener;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	public MetadataLoader(MetadataCallback listener)
	{
		this.listener = listener;
	}

	// ----------------------------------------------------------------------
	// loadMetadata
	//
	// Load stream metadata asynchronously using the MediaMetadataRetriever.
	// ----------------------------------------------------------------------
	private static TrackMetadata loadMetadata(AssetFileDescriptor... params)
	{
		TrackMetadata metadata = null;

		// Only the first descriptor is read. A null descriptor yields TrackMetadata.empty() rather
		// than null.
		if (params[0] != null)
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				AssetFileDescriptor afd = params[0];

				// The offset and length limit the retriever to the asset's region inside the
				// shared file descriptor.
				retriever.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());

				// The artist falls back to the album artist tag when the artist tag is null. For
				// example, with no artist tag and an album artist of "X", the artist becomes "X".
				TrackMetadataBuilder builder =
					new TrackMetadataBuilder()
					.setTitle(retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist((retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
						retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_ARTIST) :
						retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_GENRE));
				metadata = builder.build();
			}
			catch (final IllegalArgumentException e)
			{
				e.printStackTrace();
				// A descriptor that the retriever rejects produces empty metadata instead of null.
				metadata = TrackMetadata.empty();
			}
			catch (final RuntimeException e)
			{
				e.printStackTrace();
				// Any other runtime failure during reading or extraction also produces empty
				// metadata.
				metadata = TrackMetadata.empty();
			}
			finally
			{
				try
				{
					// Release runs in finally, so the retriever is freed on both the success path
					// and the failure path.
					retriever.release();
				}
				catch (final java.io.IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
			metadata = TrackMetadata.empty();

		return metadata;
	}

	// ----------------------------------------------------------------------
	// doInBackground
	//
	// Perform metadata loading on a background thread.
	// ----------------------------------------------------------------------
	protected final Object doInBackground(Object[] params)
	{
		return loadMetadata((AssetFileDescriptor[]) params);
	}

	// ----------------------------------------------------------------------
	// onCancelled
	//
	// This gets called on the foreground thread in response to an asynchronous
	// cancellation request.
	// ----------------------------------------------------------------------
	protected final void onCancelled()
	{
		listener = null;
	}

	// ----------------------------------------------------------------------
	// onPostExecute
	//
	// This gets called on the foreground thread after completion of
	// doInBackground().
	// ----------------------------------------------------------------------
	protected final void onPostExecute(Object result)
	{
		TrackMetadata metadata = (TrackMetadata) result;

		// isCancelled covers a cancel that arrives after the background work has finished. The
		// null check covers the listener having been cleared by onCancelled.
		if (!isCancelled() && listener != null)
			listener.onMetadata(metadata);
	}
}
