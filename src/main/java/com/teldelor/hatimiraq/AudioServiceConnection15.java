package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio74015's connection to AudioService: syncs the controls and the playlist when it binds.
 */
final class AudioServiceConnection15 implements ServiceConnection {
	final Audio74015 host;

	AudioServiceConnection15(Audio74015 host) {
		this.host = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		host.audioService = (AudioService)((ServiceBinder)binder).getService();
		host.serviceConnected = true;
		host.updatePlaybackUi();
		// A paused service is shown paused: the buttons show play and the time blinks.
		if (host.audioService.getState() == PlayerState.Paused) {
			host.updatePlayPauseButtons(false);
			host.progressTicker.startBlinking();
		}
		if (host.playlist != null) {
			Playlist playlist = host.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the local one.
			if (playlist == null || playlist.size() == 0) {
				host.audioService.setPlaylist(host.playlist);
				host.audioService.reset();
				host.audioService.setPlaylistMode(host.getShuffleMode());
			} else if (host.playlist.differsFrom(playlist)) {
				// The service has another playlist, adopt it.
				host.playlist = playlist;
				host.audioService.reset();
				host.audioService.setPlaylistMode(host.getShuffleMode());
				PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// On a fresh start, track 0 begins when the service is stopped, or paused on a
			// different playlist; the check runs once.
			if (host.firstLaunch) {
				if (host.audioService.isStopped()
						|| (host.audioService.isPaused() && !host.playlist.isSamePlaylist(host.audioService.getPlaylist())))
					host.playTrack(0);
				host.firstLaunch = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. audioService keeps its reference.
		host.serviceConnected = false;
	}
}
