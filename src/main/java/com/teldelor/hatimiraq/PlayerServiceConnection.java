/*
 * When the player service binds, stores it on audio and refreshes the seek bar and the paused
 * display. It then makes the playlists agree: an empty service playlist takes the screen's
 * playlist, and a service playlist with the same items replaces the screen's copy and the
 * adapter's copy. On first launch it then plays the pending track and clears it, and it updates
 * the controls last. Disconnecting only clears serviceBound and keeps the audioService reference.
 */
package com.teldelor.hatimiraq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{

    PlayerServiceConnection(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio74014.checkPlaybackState();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.showPausedState();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A null playlist and a zero-size playlist are handled the same way: the service
            // receives the screen's playlist and is reset with the current shuffle mode.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setPlaylistMode(audio.getShuffleMode());
            } else
            if(audio.playlist.hasSameItems(playlist))
            {
                // The screen adopts the service's own Playlist object, so both refer to one
                // instance. If the items differ, neither branch runs and both playlists are left
                // as they are.
                audio.playlist = playlist;
                audio.audioService.reset();
                audio.audioService.setPlaylistMode(audio.getShuffleMode());
                audio.getShuffleMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            audio.getShuffleMode();
            // The pending track is played only after the playlists are reconciled, so it uses the
            // playlist chosen above.
            if(audio.firstLaunch)
            {
                audio.playPendingTrack();
                audio.clearPendingTrack();
            }
        }
        // Controls are updated even when the screen has no playlist.
        audio.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio74014 audio;
}
