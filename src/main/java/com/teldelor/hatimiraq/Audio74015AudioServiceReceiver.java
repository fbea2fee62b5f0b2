/*
 * Updates Audio74015's controls from AudioService broadcasts, but only while the service plays the
 * activity's playlist; broadcasts arriving while it holds another playlist are dropped. The
 * activity registers it in onStart and unregisters it in onStop, and it works directly on the
 * activity's package-private fields and views.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio74015AudioServiceReceiver extends BroadcastReceiver {

    final Audio74015 activity;

    public Audio74015AudioServiceReceiver(Audio74015 activity) {
        super();
        this.activity = activity;
    }

    /**
     * STATE_CHANGED sets buttons, time blink and title for the new player state and then refreshes
     * the rows; POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED sets the title;
     * ERROR shows its message as the title. TRACK_CHANGED is in the filter but changes nothing
     * here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.teldelor.hatimiraq.broadcast.STATE_CHANGED".equals(intentAction)) {
                String state = intent.getStringExtra("com.teldelor.hatimiraq.extra.STATE");
                intent.getIntExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or not a PlayerState name.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked unless it already shows the no-track text.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The seek bar is null after onStop until it is looked up again.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the blink; the other handled states
                        // stop it and make the time visible.
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are refreshed so each can show the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED"
                    .equals(intentAction)) {
                int seekPosition;
                // Position updates are dropped while no seek bar is cached.
                if (activity.seekBar != null) {
                    seekPosition = intent.getIntExtra(
                            "com.teldelor.hatimiraq.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(intentAction)) {
                String nowPlayingText = null;
                nowPlayingText = intent
                        .getStringExtra("com.teldelor.hatimiraq.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; while the service is stopped a real title is
                // blanked, but a title already equal to no_track is kept.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.teldelor.hatimiraq.broadcast.TRACK_CHANGED".equals(intentAction)
                    && "com.teldelor.hatimiraq.broadcast.ERROR".equals(intentAction)) {
                String status = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
                if (status != null) {
                    activity.setTrackTitle(status);
                }
            }
        }
    }

}
