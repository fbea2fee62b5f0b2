/*
 * Connects the Audio74017 host to the audio service. On connect it stores the service, sets
 * serviceBound and refreshes the seek bar and controls. It then reconciles the host's playlist
 * with the service's playlist. A non-empty service playlist that differs replaces the host's
 * playlist and is passed to the list adapter. An empty or missing service playlist is replaced by
 * the host's. Disconnect only clears serviceBound.
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection17 implements ServiceConnection {
	final Audio74017 host;

	AudioServiceConnection17(Audio74017 host) {
		this.host = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder whose getService() returns an AudioService, or this cast
		// throws.
		host.audioService = (AudioService)((ServiceBinder)binder).getService();
		host.serviceBound = true;
		host.updateSeekBar();
		host.updateControls();
		// A service that is already paused when it binds also gets the host's paused handling.
		if (host.audioService.getState() == PlayerState.Paused)
			host.onPlaybackPaused();
		// With no host playlist, reconciliation is skipped, but afterServiceConnected still runs.
		if (host.playlist != null && host.audioService != null) {
			Playlist playlist = host.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				// Adopt the service's playlist when it differs from the local one
				if (host.playlist.differsFrom(playlist)) {
					host.playlist = playlist;
					// Each playlist change is followed by reset(), and then the host's playlist
					// mode is reapplied to the service.
					host.audioService.reset();
					host.audioService.setPlaylistMode(host.getPlaylistMode());
					host.getPlaylistMode();
					PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				host.audioService.setPlaylist(host.playlist);
				host.audioService.reset();
				host.audioService.setPlaylistMode(host.getPlaylistMode());
			}
			host.getPlaylistMode();
			// The pending track plays only when firstLaunch is set, and it is cleared right after.
			if (host.firstLaunch) {
				host.playPendingTrack();
				host.clearPendingTrack();
			}
		}
		host.afterServiceConnected();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		host.serviceBound = false;
	}
}
