/*
 * Keeps the Audio74013 activity and its audio service in step with the playlist manager's
 * broadcasts, telling actions apart by exact action string. On a loaded or expanded playlist it
 * takes the manager's current playlist, copies the activity's repeat mode and play order onto it,
 * and refreshes the list and indicators. The player's playlist is replaced only when the service
 * was idle or playing the same playlist. A not-loaded broadcast asks the activity to expand the
 * playlist. The activity reference is shared state that this receiver writes to directly.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74013PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio74013 activity;

   public Audio74013PlaylistManagerReceiver(final Audio74013 a) {
      activity = a;
      }

   @Override
   public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();

      if ("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Only hand the new playlist to the player if it is playing this one (or none).
         boolean samePlaylist = activity.audioService != null && 
               (activity.audioService.getPlaylist() == null ||
               activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
               
         // Mode and order are read before activity.playlist is replaced, so the current settings
         // carry over to the new playlist.
         final RepeatMode mode = activity.getRepeatMode();
         final PlayOrder order = activity.getPlaylistMode();
         final Playlist newPlaylist = Audio74013_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(mode);
            activity.playlist.setPlayOrder(order);

            activity.updatePlayerPlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            activity.savePlaylist();

            // samePlaylist was computed against the old activity.playlist and is false whenever
            // audioService is null, which keeps the dereference below from failing.
            if (samePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
               }

            activity.updatePlaybackControls();

            // If the service is paused on this playlist and the progress view exists, the view
            // starts blinking; either null skips this.
            if (activity.audioService != null && activity.isPlayingPlaylist()) {
               final PlayerState state = activity.audioService.getState();
               if (state == PlayerState.Paused && activity.delayedProgress != null) {
                  activity.delayedProgress.startBlinking();
                  }
               }
            }
         }
      else if ("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // The expanded and error branches below both hide the progress indicator.
         activity.expandPlaylist();
         }
      else if ("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

         // Only hand the new playlist to the player if it is playing this one (or none).

         boolean samePlaylist = activity.audioService != null && 
               (activity.audioService.getPlaylist() == null ||
               activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

         final RepeatMode mode = activity.getRepeatMode();
         final PlayOrder order = activity.getPlaylistMode();
         final Playlist newPlaylist = Audio74013_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(mode);
            activity.playlist.setPlayOrder(order);

            // Same update as the loaded branch, except the playlist is not saved and playback
            // controls are not refreshed.
            activity.updatePlayerPlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());

            if (samePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
               }
            }

         // This runs even when the manager returns no playlist.
         activity.hideProgressIndicator();
         }

      else if ("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

         }
      else if ("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.ERROR".equals(action)) {

         final String status = intent.getStringExtra("com.teldelor.hatimiraq.PlaylistManager.extra.STATUS");
         if (status != null) {
            // valueOf throws IllegalArgumentException when the string names no PlaylistStatus
            // constant.
            final PlaylistStatus reason = PlaylistStatus.valueOf(status);
            switch (reason) {
            // Only a failed expansion hides the indicator; other statuses fall to the empty
            // default.
            case ERROR_EXPANDING:
               activity.hideProgressIndicator();
               break;
            default:
               break;
               }
            }
         }
      }
   }
