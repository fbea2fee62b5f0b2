package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Audio74012 activity;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	AudioServiceConnection(Audio74012 activity)
	{
		this.activity = activity;
	}

	// ----------------------------------------------------------------------
	// onServiceConnected
	//
	// Called when we establish a connection to the service.
	// ----------------------------------------------------------------------
	public final void onServiceConnected(ComponentName arg0, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioService; any other binder
		// fails these casts.
		activity.audioService =
			(AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;

		activity.updatePlaybackControls();
		activity.refreshPlayerState();

		// A paused service is reported so the activity shows the paused state.
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.onPlaybackPaused();

		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A null or zero-size service playlist counts as invalid. Ours then replaces it, is
			// reloaded and takes our playlist mode.
			boolean validPlaylist = true;

			// If the service playlist is null or empty, populate it
			// from ours.
			if (servicePlaylist == null)
				validPlaylist = false;
			else if (servicePlaylist.size() == 0)
				validPlaylist = false;

			if (!validPlaylist)
			{
				// Hand our playlist to the service.
				activity.audioService.setPlaylist(activity.playlist);
				// Load the playlist contents.
				activity.audioService.reset();
				// Sync playlist mode.
				activity.audioService.setPlaylistMode(
					activity.getPlaylistMode());
			}
			else if (activity.playlist.differsFrom(servicePlaylist))
			{
				// The service has another playlist, adopt it.
				activity.playlist = servicePlaylist;
				// After adopting the service playlist, the adapter is pointed at it too, so the
				// list and playback show the same entries.
				activity.audioService.reset();
				activity.audioService.setPlaylistMode(
					activity.getPlaylistMode());

				activity.getPlaylistMode();
				PlaylistAdapter listAdapter =
					(PlaylistAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(servicePlaylist);
			}

			activity.getPlaylistMode();

			// On a fresh start the pending track plays once the playlist is in place, and only once.
			if (activity.firstLaunch)
			{
				activity.playPendingTrack();
				activity.clearPendingTrack();
			}
		}

		// Activity may still need to update its state relative to the
		// newly bound service object.
		activity.afterServiceConnected();
	}

	// ----------------------------------------------------------------------
	// onServiceDisconnected
	//
	// Called when we lose our connection to the service.
	// ----------------------------------------------------------------------
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only the bound flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
