/*
 * Reacts to Audio74015_PlaylistManager broadcasts for the activity. A loaded or expanded playlist
 * is read from the manager's static current playlist, given the stored repeat and shuffle modes,
 * passed to applyPlaylist and shown. A failed load starts an expansion, and an expanding error
 * hides the refresh spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74015PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio74015 activity;

    public Audio74015PlaylistManagerReceiver(Audio74015 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {
            // playlistChanged becomes true when the service has no playlist or holds the same
            // playlist as the activity, and stays false with no service or a different playlist;
            // only the true case hands the new playlist to the service below.
            boolean playlistChanged = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(
                                activity.playlist)) {
                    playlistChanged = false;
                } else {
                    playlistChanged = true;
                }
            }

            // The stored modes are applied to the new playlist, replacing whatever it was built
            // with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            final Playlist newPlaylist = Audio74015_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist is saved again here; the expanded branch skips this because
                // its request already asked the manager to save.
                activity.savePlaylist();

                if (playlistChanged) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.updatePlaybackUi();

                // A paused service restarts the time blink, which updatePlaybackUi does not do.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    PlayerState currentState = activity.audioService.getState();
                    if (currentState == PlayerState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction)) {
            // A playlist that could not be loaded is built by expansion instead.
            activity.expandPlaylist();
        } else if ("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction)) {
            boolean playlistChanged = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(
                                activity.playlist)) {
                    playlistChanged = false;
                } else {
                    playlistChanged = true;
                }
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            final Playlist newPlaylist = Audio74015_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playlistChanged) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // The spinner is hidden even when the manager has no playlist to give.
            activity.hideRefreshProgress();
        } else if ("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(intentAction)) {
            // nothing to do once the playlist is saved
        } else if ("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.ERROR"
                .equals(intentAction)) {
            String status = intent
                    .getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistStatus; only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
