/*
 * Reacts to the playlist manager's broadcasts for Audio74018. A loaded or expanded playlist
 * replaces the activity's playlist, inherits its repeat mode and play order, and refreshes the
 * list and mode indicators. A loaded playlist is also saved and the seek bar updated. A load
 * failure triggers expansion, and an expansion error hides the refresh progress.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74018PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio74018 activity;

	public Audio74018PlaylistManagerReceiver(Audio74018 activity) 
	{
		this.activity = activity;
	} //end method

	public void onReceive(Context context, Intent intent) 
	{
		// handOver decides whether the new playlist is pushed into the service. It stays 1 only
		// when the service is bound and its playlist is null or the same as the activity's current
		// one.
		int handOver = 1;
		String action = intent.getAction();
		if ("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			// The check uses the activity's old playlist, before it is replaced below. For
			// example, a bound service holding a different playlist gives handOver 0, so its
			// playback is left alone.
			if ((this.activity.audioService == null) 
					|| ((this.activity.audioService.getPlaylist() != null) 
							&& (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) 
			{
				handOver = 0;
			} //end if
			// Modes are read before the swap so the new playlist keeps the activity's current
			// repeat and order settings.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayMode();
			Playlist playlist = Audio74018_PlaylistManager.getCurrentPlaylist();
			
			// A null current playlist leaves the activity and the service unchanged.
			if (playlist != null) 
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.refreshListView(this.activity.getListView());

				this.activity.updateModeIndicators();
				this.activity.savePlaylist();

				if (handOver != 0) 
				{
					// audioService is non-null here, because handOver stays 1 only when it was non-null.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				} //end if

				this.activity.updateSeekBar();

				// When this playlist is paused in the service, the time blinks, as in the service
				// receiver's Paused case.
				if ((this.activity.audioService != null) 
						&& (this.activity.isPlaylistPlaying()) 
						&& (this.activity.audioService.getState() == PlayerState.Paused)) 
				{
					this.activity.blinkCurrentTime();
				} //end if
			} //end if
		} //end if
		else if ("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
		{
			// A playlist that failed to load is expanded instead.
			this.activity.expandPlaylist();
		} //end else if
		else if ("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
		{
			if ((this.activity.audioService == null) 
					|| ((this.activity.audioService.getPlaylist() != null) 
							&& (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) 
			{
				handOver = 0;
			} //end if
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayMode();
			Playlist playlist = Audio74018_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) 
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.refreshListView(this.activity.getListView());

				this.activity.updateModeIndicators();

				if (handOver != 0) 
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				} //end if
			} //end if
			// Runs even when no playlist came back, so the refresh progress is hidden either way.
			this.activity.hideRefreshProgress();
		} //end else if
		else if ((!"com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
				&& ("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.ERROR".equals(action))) 
		{
			String statusStr = intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS");
			if (statusStr != null) 
			{
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect,
				// which is hiding the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) 
				{
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;

					default:
						break;
				} //end switch
			} //end if
		} //end else if
	} //end method
} //end class
