/*
 * Applies AudioService broadcasts to the screen. It is registered in Audio74014.onStart and
 * unregistered in onStop, and it ignores every broadcast unless the service is playing the
 * activity's playlist.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74014AudioServiceReceiver extends BroadcastReceiver
{
	final Audio74014 activity;
	
	public Audio74014AudioServiceReceiver(Audio74014 activity) 
	{
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Broadcasts about another playlist leave these controls and the title unchanged.
		if (!this.activity.isPlaylistActive()) {
			return;
		}
		
		if ("com.teldelor.hatimiraq.broadcast.STATE_CHANGED".equals(action)) {
			String playerStateName = intent.getStringExtra("com.teldelor.hatimiraq.extra.STATE");
			intent.getIntExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
			
			// valueOf throws when the state extra is missing or not a PlayerState name.
			PlayerState playerState = PlayerState.valueOf(playerStateName);
			switch (playerState)
			{
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.showProgressIndicator();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.showProgressIndicator();
					// On stop the title is blanked unless it already shows the no-track string.
					if (this.activity.statusText != null) {
						String emptyText = this.activity.getString(R.string.no_track);
						if (!this.activity.statusText.equals(emptyText)) {
							this.activity.setTrackTitle("");
						}
					}
					break;
					
				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.showProgressIndicator();
					break;
				
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.hideProgressIndicator();
					break;
					
				default:
					break;
			}
			
			// Every state change redraws the rows, so their play markers follow the service.
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED".equals(action)) {
			// The seek bar is null between onStop and the next updateSeekBar, so position updates
			// are dropped then.
			if (this.activity.seekBar != null) {
				int position = intent.getIntExtra("com.teldelor.hatimiraq.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(position);
				this.activity.setCurrentTime(TimeFormatter.format(position));
			}
		}
		else if ("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.teldelor.hatimiraq.extra.NOW_PLAYING_TEXT");
			// An empty text becomes the no-track string. A non-empty text while the service is
			// stopped becomes blank, unless the title already shows the no-track string.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = this.activity.getString(R.string.no_track);
			}
			else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped) {
				if (this.activity.statusText != null) {
					String emptyText = this.activity.getString(R.string.no_track);
					if (!this.activity.statusText.equals(emptyText)) {
						nowPlayingText = "";
					}
				}
			}
			this.activity.setTrackTitle(nowPlayingText);
		}
		else if ("com.teldelor.hatimiraq.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
			if (message != null) {
				this.activity.setTrackTitle(message);
			}
		}
	}
}
