/*
 * Applies Audio74014_PlaylistManager results to the screen. Loaded and expanded lists take the
 * stored modes, are synced to the service and shown; "not loaded" starts an expansion, and an
 * expansion error hides the spinner.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74014PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio74014 activity;
	
	public Audio74014PlaylistManagerReceiver(Audio74014 activity) 
	{
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one. It is true when the service has no list at all.
			boolean isPlayingFrom = 
					this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || 
							this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();
			Playlist playlist = Audio74014_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				
				this.activity.syncServicePlaylist(this.activity.playlist);
				
				this.activity.refreshList(this.activity.getListView());
				
				this.activity.updateModeIndicators();
				
				// A loaded list is saved right back through the manager.
				this.activity.savePlaylist();
				
				if (isPlayingFrom) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
				
				this.activity.updateSeekBar();
				
				// When the service is paused on this list, the time display starts blinking to
				// match.
				if (this.activity.audioService != null && this.activity.isPlaylistActive() 
						&& this.activity.audioService.getState() == PlayerState.Paused) {
					this.activity.hideProgressIndicator();
				}
			}
		}
		else if ("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		}
		else if ("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingFrom = 
					this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || 
							this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();
			Playlist playlist = Audio74014_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				
				this.activity.syncServicePlaylist(this.activity.playlist);
				
				this.activity.refreshList(this.activity.getListView());
				
				this.activity.updateModeIndicators();
				
				if (isPlayingFrom) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			this.activity.hideRefreshProgress();
		}
		else if ("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusExtra = intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS");
			if (statusExtra != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}
}
