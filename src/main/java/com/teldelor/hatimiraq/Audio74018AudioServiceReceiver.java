/*
 * Mirrors AudioService broadcasts onto the Audio74018 screen while its playlist is playing. State
 * changes set the play/pause buttons, seek bar, time text and title, then redraw the list.
 * Position updates move the seek bar and the time, now-playing text sets the title, and error
 * messages replace the title. Every change goes through the activity passed to the constructor.
 */
package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74018AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio74018 activity;
	
	public Audio74018AudioServiceReceiver(Audio74018 activity) 
	{
		this.activity = activity;
	} //end method
	
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// Broadcasts are dropped unless the activity's playlist is the one playing, so playback of
		// another playlist does not move this screen's controls.
		if (this.activity.isPlaylistPlaying()) 
		{
			if ("com.teldelor.hatimiraq.broadcast.STATE_CHANGED".equals(action)) 
			{
				String stateName = intent.getStringExtra("com.teldelor.hatimiraq.extra.STATE");
				intent.getIntExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
				
				// valueOf throws on a missing or unknown name, so the extra must hold an exact
				// PlayerState constant name.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) 
				{
					// A track is starting. The title comes from the service when it is bound, and
					// the bar and time go to zero before any position update arrives.
					case Preparing:
						if (this.activity.audioService != null) 
						{
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						} //end if
						this.activity.updatePlayPauseButtons(true);
						this.activity.showCurrentTime();

						if (this.activity.seekBar != null) 
						{
							this.activity.seekBar.setProgress(0);
						} //end if
						this.activity.setCurrentTimeText("0:00");
						break;

					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.showCurrentTime();

						// The title is cleared unless the status text already equals the no_track
						// string.
						if ((this.activity.statusText != null) 
								&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) 
						{
							this.activity.setTrackTitle("");
						} //end if
						break;

					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.showCurrentTime();
						break;

					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.blinkCurrentTime();
						break;

					default:
						break;
				} //end switch

				// The list is redrawn after each state change so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				} //end if

			} //end if
			else if ("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED".equals(action)) 
			{
				if (this.activity.seekBar != null) 
				{
					int position = intent.getIntExtra(
							"com.teldelor.hatimiraq.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					this.activity.setCurrentTimeText(time);
				} //end if
			} //end else if
			else if ("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) 
			{
				String text = intent.getStringExtra("com.teldelor.hatimiraq.extra.NOW_PLAYING_TEXT");

				// Null or empty text becomes the no_track string. Other text is blanked when the
				// service is stopped and the status is not already no_track, as in the Stopped
				// case.
				if ((text != null) && (text.length() != 0)) 
				{
					if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) 
					{
						text = "";
					} //end if
				} //end if
				else 
				{
					text = this.activity.getString(R.string.no_track);
				} //end else

				this.activity.setTrackTitle(text);
			} //end else if
			else if ((!"com.teldelor.hatimiraq.broadcast.TRACK_CHANGED".equals(action))
					&& ("com.teldelor.hatimiraq.broadcast.ERROR".equals(action))) 
			{
				String message = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
				if (message != null) 
				{
					this.activity.setTrackTitle(message);
				} //end if
			} //end else if
		} //end if
	} //end method
} //end class
