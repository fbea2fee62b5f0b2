/*
 * Turns player broadcasts into screen updates on an Audio74012. A state change sets the play/pause
 * buttons, seek bar, current time, blinking progress and track title, then redraws the list. A
 * position change moves the seek bar and time. Now-playing text and error messages set the title.
 * Each branch reads and writes the activity's fields directly and null-checks the ones that may be
 * absent.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Relays AudioService broadcasts to the activity. It is registered in onStart and unregistered in
 * onStop.
 */
public class Audio74012AudioServiceReceiver extends BroadcastReceiver {

   /**
    * The activity is fixed when the receiver is built. This class writes into its fields, and the
    * Stopped case may store a looked-up seek bar there.
    */
   final Audio74012 activity;

   public Audio74012AudioServiceReceiver(final Audio74012 a) {
      activity = a;
      }

   @Override
   public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();

      // Every broadcast is ignored unless the player is on this activity's playlist.
      if (activity.isPlayingPlaylist()) {

         if ("com.teldelor.hatimiraq.broadcast.STATE_CHANGED".equals(action)) {

            final String stateName = intent.getStringExtra("com.teldelor.hatimiraq.extra.STATE");
            intent.getIntExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
            // A missing state extra throws NullPointerException. An unknown state name throws
            // IllegalArgumentException.
            final PlayerState state = PlayerState.valueOf(stateName);

            // Only Playing, Paused, Stopped and Preparing change the screen. Any other state just
            // falls through to the list redraw below.
            switch (state) {
            case Playing:
               activity.updatePlaybackControls();
               activity.updatePlayPauseButtons(true);
               // Playing ends the blinking that Paused starts, and the time view is then set
               // visible.
               if (activity.delayedProgress != null && activity.timeCurrentView != null) {
                  activity.delayedProgress.stopBlinking();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
               break;

            case Paused:
               activity.updatePlayPauseButtons(false);
               if(activity.delayedProgress != null) {
                  activity.delayedProgress.startBlinking();
                  }
               break;

            case Stopped:
               // When the activity has no seek bar yet, it is looked up from the layout and kept
               // in the field for later broadcasts. If the layout has no R.id.seekbar, it stays
               // null and the reset is skipped.
               if (activity.seekBar == null) {
                  activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                  }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
                  }
               activity.setCurrentTime("0:00");
               activity.updatePlayPauseButtons(false);
               if (activity.delayedProgress != null && activity.timeCurrentView != null) {
                  activity.delayedProgress.stopBlinking();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
               // The title is cleared on stop unless it already shows the no_track placeholder.
               if (activity.statusText != null && !activity.statusText.equals(
                     activity.getString(R.string.no_track))) 
                  {
                  activity.setTrackTitle("");
                  }
               break;

            // Preparing resets progress and time to 0:00 as Stopped does. It passes true to show
            // the playing state and takes the title from the service.
            case Preparing: // preparing to play audio file
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
               activity.updatePlayPauseButtons(true);
               if (activity.delayedProgress != null && activity.timeCurrentView != null) {
                  activity.delayedProgress.stopBlinking();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
                  }
               activity.setCurrentTime("0:00");
               break;

            default:
               break;
               }

            // The list is redrawn after each state change so the row markers follow the player.
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            // getListAdapter is cast to BaseAdapter, so an adapter of another type throws
            // ClassCastException.
            if (listAdapter != null) {
               listAdapter.notifyDataSetChanged();
               }
            }
         else if ("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position defaults to 0 when the extra is absent.
               final int msec = intent.getIntExtra("com.teldelor.hatimiraq.extra.SEEK_POSITION", 0);
               // The same millisecond value drives both the seek bar and the time text. For
               // example, 75000 sets the progress to 75000, and TimeFormatter formats that value
               // for the time view.
               activity.seekBar.setProgress(msec);
               activity.setCurrentTime(TimeFormatter.format(msec));
               }
            }
         else if ("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.teldelor.hatimiraq.extra.NOW_PLAYING_TEXT");
            // Empty text shows the placeholder. New text is blanked while the player is stopped
            // and a real title is shown.
            if (text == null || text.length() == 0) {
               text = activity.getString(R.string.no_track);
               }
            else  {
               // With no audioService, or when the player is not Stopped, the new text is shown as
               // it came.
               if (activity.audioService != null &&
                     activity.audioService.getState() == PlayerState.Stopped &&
                     activity.statusText != null &&
                     !activity.statusText.equals(activity.getString(R.string.no_track))) 
                  {
                  text = "";
                  }
               }
            activity.setTrackTitle(text);
            }
         else if ("com.teldelor.hatimiraq.broadcast.ERROR".equals(action)) {
            final String message = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title unchanged.
            if (message != null) {
               activity.setTrackTitle(message);
               }
            }
         }
      }
   }
