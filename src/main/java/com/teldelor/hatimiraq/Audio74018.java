/*
 * Shows one fixed playlist in a list screen with play, pause, previous, next, shuffle and repeat
 * controls, and drives AudioService by binding to it in onStart and sending it start intents built
 * from action names the service supplies. The playlist either comes straight from resource arrays
 * through PlaylistExpander or, when Playlist.isExpandable says so, is loaded, expanded and saved
 * by Audio74018_PlaylistManager, which takes the playlist object through a static setter and
 * answers with broadcasts. Three receivers registered in onStart and removed in onStop carry
 * service, ringtone and playlist-manager results back in. Shuffle and repeat choices live in the
 * shared preferences file com.teldelor.hatimiraq.AudioActivity, while the list scroll position
 * goes to this activity's own preferences in onPause and comes back in refreshListView. Track info
 * is fetched when dialog 3 is prepared, and its field values are displayed by dialog 2 and survive
 * recreation through the saved instance state.
 */
package com.teldelor.hatimiraq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists one fixed playlist, drives AudioService through start intents, and asks
 * Audio74018_PlaylistManager to load, expand and save the playlist as JSON. Results come back as
 * broadcasts to the receivers registered in onStart.
 */
public class Audio74018 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * A single ThemeHelper for every instance; onCreate asks it for the action bar style, passing
	 * "classic", before setting up the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Registered in onStart only while null, then unregistered and set back to null in onStop, so
	 * a non-null value means the receiver is currently registered; the two receivers declared
	 * further down follow the same rule.
	 */
	private Audio74018PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Inflated each time dialog 2 is created; onPrepareDialog and onSaveInstanceState look up the
	 * track-info fields and scroll view inside it and skip that work while it is still null.
	 */
	private View trackInfoView;

	/**
	 * Null after onCacheServiceLost. While it is null, the download and delete context actions
	 * fall back to start intents for AudioCacheService, the cancel action does nothing, and
	 * cachedFileExists returns false.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Last text given to setTrackTitle; it is saved under "StatusText" and reapplied in onCreate
	 * so the title survives recreation.
	 */
	String statusText;
	/**
	 * Lookup started in onPrepareDialog for dialog 3; onDestroy cancels it with interruption
	 * allowed, and clearTrackInfoTask drops it when the lookup ends.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * These six strings hold the last fetched track info. They are saved and restored across
	 * recreation, and onPrepareDialog shows each non-empty one while hiding the heading, divider
	 * and text of any that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. When it survives into the saved state, onCreate treats the
	 * restart as resuming a lookup and, if it loads the playlist, passes a maximum age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState from the live scroll
	 * view and reset to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Found lazily by setCurrentTimeText; showCurrentTime does nothing until it has been found.
	 */
	TextView timeCurrentView;
	/**
	 * True only when onCreate ran without saved state. refreshListView and clearPendingTrack clear
	 * it, so the autoplay check for track 0 runs once per fresh launch.
	 */
	boolean firstLaunch;
	Playlist playlist;
	AudioCacheStore playlistTask;
	private boolean retainingConfig;
	/**
	 * Remembers a request to show the refresh spinner made before the menu item existed;
	 * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
	 * when the playlist is set up in onCreate.
	 */
	private boolean needRefreshAction;
	/**
	 * True when Playlist.isExpandable accepts the track type and file arrays; it routes setup
	 * through the playlist manager and makes onStop and onRestart save, load or expand through it.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to adapter positions to get playlist indices; nothing in this class assigns it, so a
	 * list position equals the playlist index.
	 */
	private int listOffset;
	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, after which it is cleared so later resumes keep the current
	 * position.
	 */
	private Parcelable listState;
	/**
	 * Cleared in onStop, and updateSeekBar looks it up again on every call rather than trusting a
	 * cached value.
	 */
	SeekBar seekBar;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed; showRefreshProgress and hideRefreshProgress only change the action view while it is
	 * set.
	 */
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Null while the service is not bound and after onDestroy. Most methods check it;
	 * playPendingTrack expects it, and playlist, to be non-null.
	 */
	AudioService audioService;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only then, and the
	 * value is reused by onStart and by the app-name fallback of the share text.
	 */
	int themeId = -1;
	boolean cacheServiceBound;
	boolean blinkVisible;
	/**
	 * True while the track-info dialog (id 2) is showing. blinkVisible is the blink phase
	 * that BlinkRunnable18 flips.
	 */
	boolean showingTrackInfo;
	private Audio74018AudioServiceReceiver audioServiceReceiver;
	private Audio74018SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, so quick repeated mode changes replace the shown text instead
	 * of queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBound reports a live binding; serviceStarted means bindService has been requested.
	 * onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceStarted = false;
	/**
	 * These switches are all true as declared. The first four gate both the context menu entries
	 * and their handling in onContextItemSelected; shareMenuEnabled decides whether the options
	 * menu keeps its share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean statusFlag = false;
	/**
	 * Error runnables from onPrepareDialog are posted here so they run after dialog preparation
	 * has returned.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; stays -1 when no default display is
	 * returned.
	 */
	private int displayRotationValue = -1;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection18(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection18(this);
	/**
	 * Wraps BlinkRunnable18, which flips blinkVisible; blinkCurrentTime starts the blinking and
	 * showCurrentTime stops it.
	 */
	ControlsFader progressTicker = new ControlsFader(new BlinkRunnable18(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service reports playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable18(this);

	private static boolean enabledFlag;

	static 
	{
		enabledFlag = true;
	} //end static

	public Audio74018() 
	{
		super();
	} //end method

	/**
	 * Builds the share or status line for one item. A titled item gets its non-empty artist, album
	 * and year in parentheses, joined by ", ": title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)", and album "B" alone gives "Song (B)". A remote item with a title
	 * also gets a space and its URI appended. An untitled item falls back to its URI, or to an
	 * empty string.
	 */
	private String buildNowPlayingText(AudioItem paramAudioItem)
	{
		String text;
		if (paramAudioItem != null) 
		{
			text = paramAudioItem.getTitle();
			if ((text != null) && (text.length() > 0)) 
			{
				String artist = paramAudioItem.getArtist();
				String album = paramAudioItem.getAlbum();
				String year = paramAudioItem.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) 
				{
					String details = text + " (";
					if (hasArtist) 
					{
						details = details + artist;
						if (hasAlbum) 
						{
							details = details + ", " + album;
						} //end if
						if (hasYear) 
						{
							details = details + ", " + year;
						} //end if
					} //end if
					else if (hasAlbum) 
					{
						details = details + album;
						if (hasYear) 
						{
							details = details + ", " + year;
						} //end if
					} //end else if
					else if (hasYear) 
					{
						details = details + year;
					} //end else if
					text = details + ")";
				} //end if

				// Only the titled branch appends the URI; an untitled remote item already shows
				// the URI alone from the branch below.
				if (paramAudioItem.isRemote()) 
				{
					if (text.length() > 0) 
					{
						text = text + " ";
					} //end if
					text = text + paramAudioItem.getUri();
				} //end if
			} //end if
			else 
			{
				String uri = paramAudioItem.getUri();
				if ((uri != null) && (uri.length() > 0)) 
				{
					text = paramAudioItem.getUri();
				} //end if
				else 
				{
					text = "";
				} //end else
			} //end else
		} //end if
		else 
		{
			text = "";
		} //end else

		// Both the empty and non-empty cases pass through the listening_to format string, so the
		// returned text carries that wrapper either way.
		return getString(R.string.listening_to, new Object[] { text });
	} //end method

	/**
	 * Checks run in a fixed order and the first failing one decides the message: external storage
	 * mounted, a playlist present, a valid index, a non-live stream, then a phone-capable device
	 * for the ringtone type only. Only when all pass does SetRingtoneService start; its outcome
	 * arrives through setRingtoneReceiver. ringtoneType must be one of the three RingtoneManager
	 * types, since getRingtoneTypeName throws on any other and is called on two failure paths.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) 
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			if (playlist != null) 
			{
				AudioItem selectedItem = null;
				// An out-of-range index leaves selectedItem null, which leads to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(trackIndex)) 
				{
					selectedItem = playlist.getItem(trackIndex);
				} //end if

				if (selectedItem != null) 
				{
					if (selectedItem.getStreamType().isLiveStream()) 
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} //end if
					else if ((!isPhoneIdle()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) 
					{
						// Applies only to the ringtone type. It is reached when isPhoneIdle is
						// false, that is, when the device reports no phone type.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} //end else if
					else 
					{
						// The playlist folder is sent alongside the item; onPrepareDialog uses the
						// same folder as a prefix when opening asset files.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} //end else
				} //end if
				else 
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				} //end else
			} //end if
			else 
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} //end else
		} //end if
		else 
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} //end else
	} //end method

	/**
	 * Asks Audio74018_PlaylistManager to read the saved JSON file, passing maxAge through
	 * unchanged; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * playlistManagerReceiver. onCreate passes 0 or one day and onRestart one day.
	 */
	private void loadPlaylist(long maxAge) 
	{
		Intent localIntent = new Intent("com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.LOAD", null, this,
				Audio74018_PlaylistManager.class);
		localIntent.putExtra(
				"com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME",
				"Audio74018_playlist.json");
		localIntent.putExtra(
				"com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(localIntent);
	} //end method

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into it, so the
	 * list keeps one adapter across reloads. It then restores the saved scroll position and, on a
	 * fresh launch, may start track 0. A null list view skips everything, including the autoplay
	 * check.
	 */
	void refreshListView(ListView paramListView) 
	{
		if (paramListView != null) 
		{
			int listIndex = 0;
			int listTop = 0;
			if (getListAdapter() == null) 
			{
				PlaylistAdapter adapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio74018);
				setListAdapter(adapter);
			} //end if
			else 
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) 
				{
					adapter.setPlaylist(playlist);
				} //end if
			} //end else

			// The position comes from savePlaybackState; with nothing saved, the defaults 0 and 0
			// put the first row at the top.
			SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
			if (localSharedPreferences != null) 
			{
				listIndex = localSharedPreferences.getInt("listIndex", 0);
				listTop = localSharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			} //end if

			// firstLaunch is cleared only when both playlist and service are present, so a call
			// made before the service connects leaves the check for a later call. With the service
			// stopped, track 0 starts; paused on another playlist, track 0 starts; paused on this
			// playlist or already playing, nothing changes.
			if ((firstLaunch) && (playlist != null) && (audioService != null)) 
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) 
				{
					playTrack(0);
				} //end if

				firstLaunch = false;
			} //end if
		} //end if
	} //end method

	private void updateShuffleIndicator(PlayOrder paramPlayOrder) 
	{
		ImageView localImageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (localImageView != null) 
		{
			// Any order other than SHUFFLE shows the off icon.
			switch (paramPlayOrder) 
			{
				case SEQUENTIAL:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			} //end switch
		} //end if
	} //end method

	/**
	 * Applies the order to the activity's playlist, then to the service's playlist, then updates
	 * the indicator and stores the choice. When shuffling, the service's copy is shuffled only if
	 * isSameAs says it differs from the activity's playlist, so one playlist object is not
	 * shuffled twice. A null or empty message changes the mode without a toast, as the options
	 * menu calls it.
	 */
	private void setPlaylistMode(PlayOrder paramPlayOrder, String message) 
	{
		Playlist servicePlaylist = null;
		if (playlist != null) 
		{
			playlist.setPlayOrder(paramPlayOrder);
			if (paramPlayOrder == PlayOrder.SHUFFLE) 
			{
				playlist.shuffle();
			} //end if
		} //end if

		if (audioService != null) 
		{
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) 
		{
			servicePlaylist.setPlayOrder(paramPlayOrder);
			if (paramPlayOrder == PlayOrder.SHUFFLE) 
			{
				boolean shuffleService = true;
				if (playlist != null) 
				{
					shuffleService = !servicePlaylist.isSameAs(playlist);
				} //end if

				if (shuffleService) 
				{
					servicePlaylist.shuffle();
				} //end if
			} //end if
		} //end if

		updateShuffleIndicator(paramPlayOrder);
		// Same preferences file and keys as getPlayMode and getRepeatMode. Values are stored
		// as enum names, which valueOf reads back.
		SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (localSharedPreferences != null) 
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null) 
			{
				localEditor.putString("PLAYLIST_MODE", paramPlayOrder.name());
				localEditor.commit();
			} //end if
		} //end if

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		} //end if
	} //end method

	private void updateRepeatIndicator(RepeatMode paramRepeatMode) 
	{
		ImageView localImageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (localImageView != null) 
		{
			switch (paramRepeatMode) 
			{
				case OFF:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ALL_TRACKS:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				case ONE_TRACK:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				default:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			} //end switch
		} //end if
	} //end method

	/**
	 * Sets the mode on the service first and then on the playlist, so both agree whichever exists,
	 * then refreshes the indicator and stores the enum name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode paramRepeatMode, String message) 
	{
		if (audioService != null) 
		{
			audioService.setRepeatMode(paramRepeatMode);
		} //end if

		if (playlist != null) 
		{
			playlist.setRepeatMode(paramRepeatMode);
		} //end if

		updateRepeatIndicator(paramRepeatMode);
		SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (localSharedPreferences != null) 
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null) 
			{
				localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
				localEditor.commit();
			} //end if
		} //end if
		if ((message != null) && (message.length() > 0)) 
		{
			showToast(message);
		} //end if
	} //end method

	/**
	 * Null or empty text is ignored. The Toast is created once with empty text and reused, so each
	 * call replaces what is showing.
	 */
	private void showToast(String message) 
	{
		if ((message == null) || (message.length() <= 0)) 
		{
			return;
		} //end if

		if (toast == null) 
		{
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		} //end if
		if (toast != null) 
		{
			toast.setText(message);
			toast.show();
		} //end if
	} //end method

	/**
	 * A request to show playing is downgraded when the service holds another playlist, so this
	 * screen's controls do not show playback of a different source. Exactly one of play and pause
	 * is visible whenever both buttons are found.
	 */
	void updatePlayPauseButtons(boolean playing) 
	{
		boolean showPlaying = playing;
		if ((showPlaying) && (!isPlaylistPlaying())) 
		{
			showPlaying = false;
		} //end if

		if (playButton == null) 
		{
			playButton = ((ImageButton) findViewById(R.id.play));
		} //end if

		if (playButton != null) 
		{
			if (showPlaying) 
			{
				playButton.setVisibility(View.GONE);
			} //end if
			else 
			{
				playButton.setVisibility(View.VISIBLE);
			} //end else

		} //end if

		if (pauseButton == null)
		{
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		} //end if

		if (pauseButton != null) 
		{
			if (showPlaying) 
			{
				pauseButton.setVisibility(View.VISIBLE);
			} //end if
			else 
			{
				pauseButton.setVisibility(View.GONE);
			} //end else
		} //end if
	} //end method

	/**
	 * The service is already paused when the screen binds: the controls show it paused.
	 */
	final void onPlaybackPaused() 
	{
		updatePlayPauseButtons(false);
		blinkCurrentTime();
	} //end method

	/**
	 * Second step of binding, also run by the seek-bar updater once onStop has cleared the bar;
	 * there is nothing left to refresh then.
	 */
	final void updateControls() 
	{
	} //end method

	/**
	 * On a fresh start, track 0 starts when the service is stopped, or paused on a playlist from
	 * another source. A service already playing this playlist is left alone.
	 */
	final void playPendingTrack() 
	{
		// Expects audioService and playlist to be non-null; neither is checked here.
		if ((audioService.isStopped()) 
				|| ((audioService.isPaused()) && (!playlist.isSamePlaylist(audioService.getPlaylist())))) 
		{
			playTrack(0);
		} //end if
	} //end method

	/**
	 * The fresh-start check runs once.
	 */
	final void clearPendingTrack() 
	{
		firstLaunch = false;
	} //end method

	/**
	 * Last step of binding: the mode indicators show the stored modes.
	 */
	final void afterServiceConnected() 
	{
		updateModeIndicators();
	} //end method

	/**
	 * The cache service has gone away.
	 */
	final void onCacheServiceLost() 
	{
		audioCacheService = null;
	} //end method

	/**
	 * The lookup has ended: no item waits for its track info.
	 */
	final void clearPendingInfo() 
	{
		trackInfoItem = null;
	} //end method

	/**
	 * The lookup has ended: there is no task left to cancel.
	 */
	final void clearTrackInfoTask() 
	{
		trackInfoTask = null;
	} //end method

	/**
	 * New track-info fields are about to show: the dialog starts at its top.
	 */
	final void prepareTrackInfoDialog() 
	{
		trackInfoScrollY = 0;
	} //end method

	/**
	 * False without a cache service or with a null or empty URI; otherwise checks for a file at
	 * the path the cache service gives for that URI.
	 */
	final boolean cachedFileExists(String uri) 
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	} //end method

	/**
	 * Marks the track current, then looks the item up through the list adapter, which
	 * refreshListView must already have set because getListAdapter() is used unchecked. The
	 * service gets this playlist, a reset and no resume flag before the play intent carries the
	 * index. Clearing trackTitleView makes the next updateSeekBar fetch the now-playing text
	 * again. If the service is not yet bound, the same intent is used to bind; otherwise the seek
	 * bar is refreshed at once.
	 */
	void playTrack(int trackIndex) 
	{
		if (playlist != null) 
		{
			playlist.setCurrentIndex(trackIndex);
		} //end if

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) 
		{
			if (audioService != null) 
			{
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setShouldResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra(
						"com.teldelor.hatimiraq.extra.TRACK_INDEX",
						trackIndex);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) 
				{
					serviceStarted = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} //end if
				else 
				{
					updateSeekBar();
				} //end else
			} //end if
		} //end if
	} //end method

	// Hands a newly loaded playlist to the service, keeping the service's current track where it can be found.
	final void syncServicePlaylist(Playlist newPlaylist) 
	{
		if ((audioService != null) && (newPlaylist != null)) 
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) 
			{
				Playlist.prepare();
				// A service already holding this activity's playlist object needs no index search;
				// only the player state is copied onto the new playlist.
				if (!servicePlaylist.isSameAs(playlist)) 
				{
					// A service playing some other playlist is left untouched: returning here
					// skips setPlaylist and reset.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) 
					{
						return;
					} //end if

					// The service's index is trusted only when it points at the track the service
					// reports as current. Otherwise the track is searched in the new playlist by
					// item and then by URI; a track at index 3 that lands at index 5 after
					// expansion is found at 5.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) 
							|| (!AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))) 
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) 
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) 
							{
								index = newPlaylist.indexOfUri(currentItem.getUri());
							} //end if
						} //end if
						else 
						{
							index = -1;
						} //end else
					} //end if

					// When the search finds nothing (-1), the new playlist's own current index is
					// left as it was.
					if (newPlaylist.isValidIndex(index)) 
					{
						newPlaylist.setCurrentIndex(index);
					} //end if
				} //end if
				newPlaylist.setPlayerState(audioService.getState());
			} //end if
			// Reached also when the service had no playlist, in which case no index or state is
			// carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		} //end if
	} //end method

	private void setTotalTimeText(String text) 
	{
		if (totalTimeView == null) 
		{
			totalTimeView = ((TextView) findViewById(R.id.time_total));
		} //end if
		if (totalTimeView != null) 
		{
			totalTimeView.setText(text);
		} //end if
	} //end method

	/**
	 * Throws IllegalArgumentException for any value other than the three RingtoneManager types;
	 * setAsRingtone is only called with those constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) 
	{
		String name = "";
		switch (ringtoneType) 
		{
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		} //end switch

		return name;
	} //end method

	void setCurrentTimeText(String currentTimeString) 
	{
		if (timeCurrentView == null) 
		{
			timeCurrentView = ((TextView) findViewById(R.id.time_current));
		} //end if
		if (timeCurrentView != null) 
		{
			timeCurrentView.setText(currentTimeString);
		} //end if
	} //end method

	/**
	 * The text is kept in statusText for the saved state even when no title view is found.
	 */
	final void setTrackTitle(String trackTitle) 
	{
		statusText = trackTitle;
		if (trackTitleView == null) 
		{
			trackTitleView = ((TextView) findViewById(R.id.track_title));
		} //end if
		if (trackTitleView != null) 
		{
			trackTitleView.setText(trackTitle);
		} //end if
	} //end method

	/**
	 * Builds a playlist shell with the fixed id, the stored modes and this class as owner, hands
	 * it to the manager and asks for it to be filled from the four resource arrays and saved to
	 * the JSON file afterwards. The refresh spinner is shown while the manager works. When the
	 * builder returns null, a toast explains and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() 
	{
		Intent localIntent = new Intent(
				"com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio74018_PlaylistManager.class);
		Playlist localPlaylist = new PlaylistExpander(this)
				.setId("Audio74018/playlist_501673_503402_74018")
				.setLoadMode(LoadMode.AUTOMATIC).setPlayOrder(getPlayMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (localPlaylist != null) 
		{
			// The playlist object goes through this static setter, not the intent, so it has to be
			// set before startService.
			Audio74018_PlaylistManager.setCurrentPlaylist(localPlaylist);
			localIntent.putExtra(
					"com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio74018_track_files);
			localIntent.putExtra(
					"com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio74018_track_titles);
			localIntent
					.putExtra(
							"com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio74018_track_descriptions);
			localIntent.putExtra(
					"com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio74018_track_types);
			localIntent.putExtra(
					"com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME",
					"Audio74018_playlist.json");
			localIntent.putExtra(
					"com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(localIntent);

			showRefreshProgress();
		} //end if
		else 
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		} //end else
	} //end method

	/**
	 * valueOf either returns a constant or throws on an unknown stored name, so the fallback chain
	 * below runs only when no preferences object is returned. With nothing stored, the default OFF
	 * is used.
	 */
	final RepeatMode getRepeatMode() 
	{
		RepeatMode mode = null;
		SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (localSharedPreferences != null) 
		{
			mode = RepeatMode.valueOf(localSharedPreferences
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		} //end if

		if (mode == null) 
		{
			if (playlist != null) 
			{
				mode = playlist.getRepeatMode();
			} //end if
			else if (audioService != null) 
			{
				mode = audioService.getRepeatMode();
			} //end if
			else 
			{
				mode = RepeatMode.OFF;
			} //end else
		} //end if

		return mode;
	} //end method

	/**
	 * Same scheme as getRepeatMode under the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlayMode() 
	{
		PlayOrder order = null;
		SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (localSharedPreferences != null) 
		{
			order = PlayOrder.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		} //end if

		if (order == null) 
		{
			if (playlist != null) 
			{
				order = playlist.getPlayOrder();
			} //end if
			else if (audioService != null) 
			{
				order = audioService.getPlayOrder();
			} //end if
			else 
			{
				order = PlayOrder.SEQUENTIAL;
			} //end else

		} //end if

		return order;
	} //end method

	/**
	 * Stores the first visible row and its top offset so refreshListView can put the list back
	 * with setSelectionFromTop: row 7 scrolled 20 pixels up is saved as listIndex 7 and listTop
	 * -20. A list with no child views saves 0 for the offset. Player state and current index are
	 * added when a playlist exists.
	 */
	private void savePlaybackState() 
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View localView = getListView().getChildAt(0);
		int listTop = localView == null ? 0 : localView.getTop();

		SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
		if (localSharedPreferences != null) 
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null) 
			{
				localEditor.putInt("listIndex", listIndex);
				localEditor.putInt("listTop", listTop);
				if (playlist != null) 
				{
					localEditor.putString("playerState", playlist.getPlayerState().name());
					localEditor.putInt("currentTrack", playlist.getCurrentIndex());
				} //end if
				localEditor.commit();
			} //end if
		} //end if
	} //end method

	/**
	 * True when the service holds a playlist that isSamePlaylist matches, whatever the service's
	 * playing state.
	 */
	final boolean isPlaylistPlaying() 
	{
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	} //end method

	/**
	 * Stops the blink and forces the time visible, so it is not left hidden in the off phase of a
	 * blink.
	 */
	final void showCurrentTime() 
	{
		if ((progressTicker != null) && (timeCurrentView != null)) 
		{
			progressTicker.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		} //end if
	} //end method

	/**
	 * True when no TelephonyManager is available or the device reports a phone type other than
	 * PHONE_TYPE_NONE. Call state is not consulted.
	 */
	private boolean isPhoneIdle() 
	{
		boolean idle = true;
		TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (localTelephonyManager != null) 
		{
			idle = localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} //end if
		return idle;
	} //end method

	/**
	 * Text priority: the service's now-playing text unless it is empty or the no_track string,
	 * with the URI of a remote current item appended; then the playlist's current item through
	 * buildNowPlayingText; then the app name. The plain-text ACTION_SEND intent serves both the
	 * share menu item and the share action provider.
	 */
	private Intent createShareIntent() 
	{
		String titleStr = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) 
		{
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& (!nowPlaying.equals(getString(R.string.no_track)))) 
			{
				titleStr = getString(R.string.listening_to, nowPlaying);
			} //end if
			AudioItem localAudioItem = audioService.getCurrentItem();
			if ((localAudioItem != null) && (localAudioItem.isRemote())) 
			{
				if (titleStr.length() > 0) 
				{
					titleStr = titleStr + " ";
				} //end if
				titleStr = titleStr + localAudioItem.getUri();
			} //end if
		} //end if
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) 
		{
			titleStr = buildNowPlayingText(playlist.getCurrentItem());
		} //end else if

		if (titleStr.length() == 0) 
		{
			titleStr = getString(R.string.listening_to,
					new Object[] { ActionBarHelper.getAppName(this, themeId) });
		} //end if

		Intent localIntent = new Intent(Intent.ACTION_SEND);

		localIntent.setType("text/plain");
		localIntent.putExtra(Intent.EXTRA_TEXT, titleStr);
		return localIntent;
	} //end method

	/**
	 * Before onCreateOptionsMenu has found the refresh item there is nothing to animate, so the
	 * request is kept in refreshPending and replayed once the menu exists.
	 */
	private void showRefreshProgress() 
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} //end if
		else 
		{
			refreshPending = true;
		} //end else
	} //end method

	final void resetSeekBar() 
	{
		if (seekBar == null) 
		{
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
		} //end if
		if (seekBar != null) 
		{
			seekBar.setProgress(0);
		} //end if
		setCurrentTimeText("0:00");
	} //end method

	/**
	 * Clears refreshPending as well, so a spinner request made before the menu existed is not
	 * replayed after this call.
	 */
	final void hideRefreshProgress() 
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(null);
		} //end if
		refreshPending = false;
	} //end method

	/**
	 * Enables the bar only while the service holds this playlist. With a current track, the
	 * maximum becomes the duration, a position or duration of -1 shows as 0:00, and while playing
	 * seekBarUpdater is posted one second ahead. The change listener is replaced on each call and
	 * the play/pause buttons follow the service's playing state. Another playlist in the service
	 * disables the bar.
	 */
	final void updateSeekBar() 
	{
		seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if (seekBar != null) 
		{
			if ((audioService != null) && (isPlaylistPlaying())) 
			{
				seekBar.setEnabled(true);
				String text;
				if (audioService.hasCurrentTrack()) 
				{
					seekBar.setMax(audioService.getDuration());
					// The title is fetched only when the view is not cached, which happens after
					// playTrack or onStop clear it; setTrackTitle caches the view, so later calls
					// skip this lookup.
					if (trackTitleView == null) 
					{
						text = audioService.getNowPlayingText();
						setTrackTitle(text);
					} //end if
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) 
					{
						seekBar.setProgress(seekPosition);
						text = TimeFormatter.format(seekPosition);
						setCurrentTimeText(text);
					} //end if
					else 
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					} //end else

					int totalTime = audioService.getDuration();
					if (totalTime != -1) 
					{
						text = TimeFormatter.format(totalTime);
						setTotalTimeText(text);
					} //end if
					else 
					{
						setTotalTimeText("0:00");
					} //end else

					if (audioService.isPlaying()) 
					{
						seekBar.postDelayed(seekBarUpdater, 1000L);
					} //end if
				} //end if
				else 
				{
					seekBar.setProgress(0);
				} //end else

				SeekBarListener18 localSeekBarListener18 = new SeekBarListener18(this);
				seekBar.setOnSeekBarChangeListener(localSeekBarListener18);

				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			} //end if
			else 
			{
				seekBar.setEnabled(false);
			} //end else
		} //end if
	} //end method

	/**
	 * Hands the current playlist to the manager through the static setter, then asks it to write
	 * the JSON file; the receiver registered in onStart listens for PLAYLIST_SAVED and ERROR.
	 */
	final void savePlaylist() 
	{
		Intent localIntent = new Intent("com.teldelor.hatimiraq.Audio74018.PlaylistManager.action.SAVE", null,
				this, Audio74018_PlaylistManager.class);
		localIntent.putExtra(
				"com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME",
				"Audio74018_playlist.json");
		Audio74018_PlaylistManager.setCurrentPlaylist(playlist);
		startService(localIntent);
	} //end method

	final void blinkCurrentTime() 
	{
		if (progressTicker != null) 
		{
			progressTicker.startBlinking();
		} //end if
	} //end method

	final void updateModeIndicators() 
	{
		updateShuffleIndicator(getPlayMode());
		updateRepeatIndicator(getRepeatMode());
	} //end method

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	} //end method

	public void onBackPressed() 
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	} //end method

	/**
	 * Dispatches on the clicked view id. Play restarts the service on this playlist at its current
	 * index, or 0 without a playlist. Previous and next go through the service when it holds this
	 * playlist, and otherwise only move the local current index and redraw the list. The repeat
	 * box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	public void onClick(View v) 
	{
		if (v == null) 
		{
			return;
		} //end if

		int id = v.getId();
		if (id == R.id.play) 
		{
			if (audioService != null) 
			{
				// The service takes this screen's playlist before the play intent, even if it held
				// another one.
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent playIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				int trackIndex = 0;
				if (playlist != null) 
				{
					trackIndex = playlist.getCurrentIndex();
				} //end if
				playIntent.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				Analytics.trackEvent("Audio", "Play", "Audio74018");
			} //end if
			return;
		} //end if

		if (id == R.id.pause) 
		{
			if (audioService != null) 
			{
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			} //end if
			return;
		} //end if

		if (id == R.id.stop) 
		{
			if (audioService != null) 
			{
				Intent localIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				startService(localIntent);
			} //end if
			return;
		} //end if

		if (id == R.id.prev) 
		{
			if (isPlaylistPlaying()) 
			{
				Intent previousIntent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(previousIntent);
			} //end if
			else if (playlist != null) 
			{
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				} //end if
			} //end else if
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} //end else
			return;
		} //end if

		if (id == R.id.next) 
		{
			if (isPlaylistPlaying()) 
			{
				Intent nextIntent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
				startService(nextIntent);
			} //end if
			else if (playlist != null) 
			{
				playlist.next(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				} //end if
			} //end else if
			else 
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} //end else
			return;
		} //end if

		if (id == R.id.indicator_shuffle_box) 
		{
			// Any stored order other than SEQUENTIAL counts as shuffle on, so a click switches it
			// to SEQUENTIAL.
			if (getPlayMode() == PlayOrder.SEQUENTIAL) 
			{
				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} //end if
			else 
			{
				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} //end else
			return;
		} //end if

		if (id == R.id.indicator_repeat_box) 
		{
			switch (getRepeatMode()) 
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			} //end switch
		} //end if
	} //end method

	/**
	 * The menu item id carries the adapter position, as added in onCreateContextMenu, and the
	 * group id selects the action; listOffset is added back to get the playlist index. An id of -1
	 * and unknown groups go to the superclass, while every known group reports the event as
	 * handled even when its conditions fail.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuItem) 
	{
		int position = menuItem.getItemId();
		boolean result;
		if (position != -1) 
		{
			position += listOffset;
			switch (menuItem.getGroupId()) 
			{
				// Groups 16 and 17 act only when the chosen row is the service's current track of
				// this playlist; the service is reset and told not to resume before the pause or
				// stop intent.
				case 16:
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) 
					{
						audioService.reset();
						audioService.setShouldResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					} //end if
					break;

				case 17:
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) 
					{
						audioService.reset();
						audioService.setShouldResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					} //end if
					break;

				// Groups 11 and 12 download cacheable, non-live items, directly through the bound
				// cache service or with a DOWNLOAD start intent. The third argument of download
				// matches the AUTOPLAY extra: true here, false in group 12.
				case 11:
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(position);
						if ((item != null) && (item.isCacheable()) && (!item.getStreamType().isLiveStream())) 
						{
							if (audioCacheService != null) 
							{
								audioCacheService.download(item.getUri(), false, true);
							} //end if
							else 
							{
								Intent downloadCachePlayIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadCachePlayIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
								downloadCachePlayIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", true);
								startService(downloadCachePlayIntent);
							} //end else
							Analytics.trackEvent("Audio", "Play", "Audio74018");
						} //end if
					} //end if
					break;

				case 12:
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(position);
						if ((item != null) && (item.isCacheable()) && (!item.getStreamType().isLiveStream())) 
						{
							if (audioCacheService != null) 
							{
								audioCacheService.download(item.getUri(), false, false);
							} //end if
							else 
							{
								Intent downloadCacheIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadCacheIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
								downloadCacheIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
								startService(downloadCacheIntent);
							} //end else
						} //end if
					} //end if
					break;

				// Cancelling needs the bound cache service; without it no intent is sent.
				case 13:
					if ((playlist != null) && (audioCacheService != null)) 
					{
						AudioItem item = playlist.getItem(position);
						if (item != null) 
						{
							audioCacheService.cancelDownload(item.getUri());
						} //end if
					} //end if
					break;

				// Deletion uses the bound cache service when present and a DELETE start intent
				// otherwise.
				case 19:
					if (playlist != null) 
					{
						AudioItem item = playlist.getItem(position);
						if (item != null) 
						{
							if (audioCacheService != null) 
							{
								audioCacheService.deleteCachedFile(item.getUri());
							} //end if
							else 
							{
								Intent deleteCacheIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteCacheIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
								startService(deleteCacheIntent);
							} //end else
						} //end if
					} //end if
					break;

				case 14:
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio74018");
					break;

				case 15:
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio74018");
					break;

				// On the service's current track, playback seeks to 0 and the cached progress is
				// reset; on any other track only the cached progress is reset, which needs the
				// cache service. The list is redrawn only when something changed.
				case 18:
					if ((audioService != null) && (playlist != null)) 
					{
						boolean refresh = false;
						if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) 
						{
							audioService.reset();
							audioService.setShouldResume(false);
							audioService.seekTo(0);
							refresh = true;
							if (audioCacheService != null) 
							{
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
							} //end if
						} //end if
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
							refresh = true;
						} //end else if

						if (refresh) 
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) 
							{
								adapter.notifyDataSetChanged();
							} //end if
						} //end if
					} //end if
					break;

				// The item is stored before showDialog(3) because onPrepareDialog reads
				// trackInfoItem to start the lookup.
				case 6:
					if (playlist != null) 
					{
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) 
						{
							trackItem.getStreamType().isLiveStream();
							trackInfoItem = trackItem;
							showDialog(3);
						} //end if
					} //end if
					break;

				// The enable flags are checked here as well as when the menu was built.
				case 1:
					if (ringtoneEnabled) 
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					} //end if
					break;

				case 2:
					if (notificationEnabled) 
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					} //end if
					break;

				case 3:
					if (alarmEnabled) 
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					} //end if
					break;

				// Shares one row's text built by buildNowPlayingText, falling back to the app name
				// when that text is empty; a missing item or playlist shows an error toast and
				// starts no activity.
				case 4:
					if (shareEnabled) 
					{
						Intent shareIntent = null;
						if (playlist != null) 
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) 
							{
								String shareText = buildNowPlayingText(audioItem);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, themeId) });
								} //end if

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} //end if
							else 
							{
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							} //end else
						} //end if
						else 
						{
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						} //end else

						if (shareIntent != null) 
						{
							startActivity(shareIntent);
						} //end if
					} //end if
					break;

				default:
					return super.onContextItemSelected(menuItem);
			} //end switch
			result = true;
		} //end if
		else 
		{
			result = super.onContextItemSelected(menuItem);
		} //end else
		return result;
	} //end method

	/**
	 * Inflates the controls, wires the click listeners and theme, restores track-info and refresh
	 * state from a saved bundle, and then chooses how the playlist arrives. An expandable playlist
	 * is loaded by the manager, with the answer coming back as a broadcast; any other is built at
	 * once from the resource arrays. When the manager is already busy, nothing is started and the
	 * spinner is shown if it is expanding.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub localViewStub = ((ViewStub) findViewById(R.id.music_controls));
		if (localViewStub != null) 
		{
			localViewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			localViewStub.setInflatedId(View.NO_ID);
			View localView = localViewStub.inflate();
			if (localView == null) 
			{
				localViewStub.setVisibility(View.GONE);
			} //end if
			else 
			{
				TextView titleView = (TextView) localView.findViewById(R.id.track_title);

				if (titleView != null) 
				{
					// parseColor throws IllegalArgumentException on a malformed string; the catch
					// keeps the layout's text colour.
					try 
					{
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} //end try
					catch (IllegalArgumentException localIllegalArgumentException) 
					{
					} //end catch
				} //end if
			} //end else
		} //end if

		if (playButton == null) 
		{
			playButton = ((ImageButton) findViewById(R.id.play));
		} //end if

		if (playButton != null) 
		{
			playButton.setOnClickListener(this);
		} //end if

		if (pauseButton == null)
		{
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		} //end if

		if (pauseButton != null) 
		{
			pauseButton.setOnClickListener(this);
		} //end if

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) 
		{
			button.setOnClickListener(this);
		} //end if

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) 
		{
			button.setOnClickListener(this);
		} //end if

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) 
		{
			view.setOnClickListener(this);
		} //end if

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) 
		{
			view.setOnClickListener(this);
		} //end if

		Analytics.init(this);
		if (themeId == -1) 
		{
			themeId = ActionBarHelper.getThemeId(this);
		} //end if
		ActionBar localActionBar = getSupportActionBar();
		if (localActionBar != null) 
		{
			String appSwitching = themeHelper.getStyle(this, "classic");
			ActionBarHelper.setupActionBar(localActionBar, false, appSwitching);
			ActionBarHelper.applyTheme(this, localActionBar, themeId);
		} //end if
		ListView localListView = getListView();
		registerForContextMenu(localListView);

		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null) 
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio74018_background_image);
		} //end if
		view = findViewById(R.id.background_frosting);
		if (view != null) 
		{
			view.setBackgroundColor(0x7F333333);
		} //end if
		
		boolean resuming;

		resuming = false;
		if (savedInstanceState != null) 
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
			if (trackInfoItem != null) 
			{
				// A lookup in progress when the state was saved marks this start as resuming.
				resuming = true;
			} //end if

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) 
			{
				setTrackTitle(statusText);
			} //end if
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} //end if

		firstLaunch = (savedInstanceState == null);

		// While the manager reports loading or expanding, no second request is started here.
		if (!Audio74018_PlaylistManager.isLoadingOrExpanding(this)) 
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio74018_track_types,
					R.array.Audio74018_track_files);
			if (playlistExpandable) 
			{
				needRefreshAction = true;

				long maxAge = 0L;
				// With the track-info dialog showing or a lookup pending, maxAge is 0 instead of
				// one day (1000 × 60 × 60 × 24 = 86,400,000 ms); the manager decides what each age
				// means.
				if ((!showingTrackInfo) && (!resuming)) 
				{
					maxAge = 1000L * (60L * (60L * 24L));
				} //end if
				loadPlaylist(maxAge);
			} //end if
			else 
			{
				// A playlist that cannot be expanded is built directly from the four resource
				// arrays with the stored modes, and the list is filled right away.
				playlist = new PlaylistExpander(this)
						.setId("Audio74018/playlist_501673_503402_74018")
						.withResources(this, R.array.Audio74018_track_files,
								R.array.Audio74018_track_titles,
								R.array.Audio74018_track_descriptions,
								R.array.Audio74018_track_types)
						.setLoadMode(LoadMode.AUTOMATIC).setPlayOrder(getPlayMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshListView(localListView);
			} //end else
		} //end if
		else 
		{
			// On recreation the expandable and refresh flags come from the bundle; only a fresh
			// start computes them here.
			if (savedInstanceState == null) 
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio74018_track_types,
						R.array.Audio74018_track_files);
				needRefreshAction = playlistExpandable;
			} //end if
			if (Audio74018_PlaylistManager.isExpanding(this)) 
			{
				showRefreshProgress();
			} //end if
		} //end else

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		SessionManager.start(this);

		WindowManager wm = (WindowManager) getSystemService(
				WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		if (display != null) 
		{
			displayRotationValue = display.getRotation();
		} //end if
	} //end method

	/**
	 * Each added item uses the adapter position as its id and the group as the action, matching
	 * onContextItemSelected. With no playlist or an invalid index nothing is added. The ringtone
	 * entry also needs isPhoneIdle to be true, and the track-info entry needs a non-null item.
	 */
	public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) 
	{
		super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) paramContextMenuInfo;
		int position = localAdapterContextMenuInfo.position + listOffset;
		if (playlist != null) 
		{
			if (playlist.isValidIndex(position)) 
			{
				AudioItem localAudioItem = playlist.getItem(position);
				if (localAudioItem != null) 
				{
					paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
					paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				} //end if
				else 
				{
					paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
				} //end else
				if ((ringtoneEnabled) && (isPhoneIdle())) 
				{
					paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				} //end if

				if (notificationEnabled) 
				{
					paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				} //end if

				if (alarmEnabled) 
				{
					paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				} //end if
				if (shareEnabled) 
				{
					paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
				} //end if
			} //end if
		} //end if
	} //end method

	/**
	 * Id 0 is the about dialog, id 2 the track-info dialog built around a freshly inflated
	 * trackInfoView, and id 3 an indeterminate progress dialog with a TaskCancelListener18
	 * attached; other ids go to the superclass. Content is filled in onPrepareDialog, which runs
	 * each time a managed dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch (id) 
		{
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new DialogClickListener18(this))
				.setOnCancelListener(
						new DialogCancelListener18(this)).create();
				break;

			case 3:
				ProgressDialog localProgressDialog = new ProgressDialog(this);

				localProgressDialog
				.setMessage(getString(R.string.getting_track_info));
				localProgressDialog.setIndeterminate(true);
				localProgressDialog
				.setOnCancelListener(new TaskCancelListener18(this));
				dialog = localProgressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
		} //end switch

		return dialog;
	} //end method

	/**
	 * The share provider receives an intent built now, so its text reflects the track at menu
	 * creation time. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * request made earlier is replayed onto it.
	 */
	public boolean onCreateOptionsMenu(Menu paramMenu) 
	{
		MenuInflater localMenuInflater = getSupportMenuInflater();
		localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);

		if (shareMenuEnabled) 
		{
			MenuItem shareItem = paramMenu.findItem(R.id.share);
			if (shareItem != null) 
			{
				ShareActionProvider localShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (localShareActionProvider != null) 
				{
					localShareActionProvider.setShareHistoryFileName("share_history.xml");
					localShareActionProvider.setShareIntent(createShareIntent());
				} //end if
			} //end if
		} //end if
		else 
		{
			paramMenu.removeItem(R.id.share);
		} //end else

		ActionBarHelper.addMenuItems(localMenuInflater, paramMenu);
		if (needRefreshAction) 
		{
			refreshMenuItem = paramMenu.findItem(R.id.refresh);
			if (refreshPending) 
			{
				showRefreshProgress();
			} //end if
		} //end if
		else 
		{
			refreshMenuItem = null;
			paramMenu.removeItem(R.id.refresh);
		} //end else

		return super.onCreateOptionsMenu(paramMenu);
	} //end method

	/**
	 * Cancels a running track-info lookup, drops the pending item and the service reference, and
	 * clears the background drawables so the image is not held after the activity is gone.
	 */
	protected void onDestroy() 
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService localAudioService = audioService;

		if (trackInfoTask != null) 
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		} //end if
		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		} //end if
	} //end method

	/**
	 * The list position plus listOffset is the playlist index; negative results are ignored.
	 */
	protected void onListItemClick(ListView listView, View v, int position, long id) 
	{
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) 
		{
			playTrack(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio74018");
		} //end if
		super.onListItemClick(listView, v, position, id);
	} //end method

	/**
	 * handled starts true; the cases that set it false, and unknown ids, are also offered to
	 * ActionBarHelper and then the superclass. The shuffle items change the order and still pass
	 * on. Repeat items apply only with a playlist. The goto item always shows the no-current-track
	 * toast. Refresh saves the list position before expanding so refreshListView can restore it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;

		switch (item.getItemId()) 
		{
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.OFF, null);
				} //end if
				else
				{
					handled = false;
				} //end else
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} //end if
				else
				{
					handled = false;
				} //end else
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} //end if
				else
				{
					handled = false;
				} //end else
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService audioSvc = audioService;
				} //end if
				Toast.makeText(this, R.string.no_current_track,	Toast.LENGTH_LONG).show();
				break;

			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio74018");
				Analytics.logEvent("Audio", "Refresh", null);
				break;

			case R.id.stop:
				if (audioService != null) 
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				} //end if
				break;

			default:
				handled = false;
		} //end switch

		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	} //end method
	
	/**
	 * Saves the list position and player state each time the screen leaves the foreground;
	 * refreshListView reads the position back.
	 */
	protected void onPause() 
	{
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaybackState();
		retainingConfig = false;
	} //end method
	
	/**
	 * For dialog 2, each of the five optional fields (artist, album, year, shoutcast, description)
	 * has its heading, divider and text shown together when the value is non-empty and hidden
	 * together otherwise; the title falls back to track_has_no_title. For dialog 3, a lookup
	 * starts that fits the item: TrackInfoFetcher on the URI for live streams, MetadataLoader on
	 * an opened asset for assets, RemoteInfoTask on the URI for everything else. Dialog 0 only has
	 * its analytics notice updated.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2) 
		{
			if ((showingTrackInfo) && (trackInfoView != null)) 
			{
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) 
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) 
					{
						titleTextView.setText(trackInfoTitle);
					} //end if
					else 
					{
						titleTextView.setText(getString(R.string.track_has_no_title));
					} //end else
				} //end if

				View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) 
				{
					if (artistHeadingTextView != null) 
					{
						artistHeadingTextView.setVisibility(View.VISIBLE);
					} //end if
					if (artistLineView != null) 
					{
						artistLineView.setVisibility(View.VISIBLE);
					} //end if
					if (artistTextView != null) 
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					} //end if
				} //end if
				else
				{
					if (artistHeadingTextView != null) 
					{
						artistHeadingTextView.setVisibility(View.GONE);
					} //end if
					if (artistLineView != null) 
					{
						artistLineView.setVisibility(View.GONE);
					} //end if
					if (artistTextView != null) 
					{
						artistTextView.setVisibility(View.GONE);
					} //end if
				} //end else

				View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) 
				{
					if (albumHeadingTextView != null) 
					{
						albumHeadingTextView.setVisibility(View.VISIBLE);
					} //end if
					if (albumLineView != null) 
					{
						albumLineView.setVisibility(View.VISIBLE);
					} //end if
					if (albumTextView != null) 
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					} //end if
				} //end if
				else
				{
					if (albumHeadingTextView != null) 
					{
						albumHeadingTextView.setVisibility(View.GONE);
					} //end if
					if (albumLineView != null) 
					{
						albumLineView.setVisibility(View.GONE);
					} //end if
					if (albumTextView != null) 
					{
						albumTextView.setVisibility(View.GONE);
					} //end if
				} //end else

				View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) 
				{
					if (yearHeadingTextView != null) 
					{
						yearHeadingTextView.setVisibility(View.VISIBLE);
					} //end if
					if (yearLineView != null) 
					{
						yearLineView.setVisibility(View.VISIBLE);
					} //end if
					if (yearTextView != null) 
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					} //end if
				} //end if
				else
				{
					if (yearHeadingTextView != null) 
					{
						yearHeadingTextView.setVisibility(View.GONE);
					} //end if
					if (yearLineView != null) 
					{
						yearLineView.setVisibility(View.GONE);
					} //end if
					if (yearTextView != null) 
					{
						yearTextView.setVisibility(View.GONE);
					} //end if
				} //end else

				View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) 
				{
					if (shoutcastHeadingTextView != null) 
					{
						shoutcastHeadingTextView.setVisibility(View.VISIBLE);
					} //end if
					if (shoutcastLineView != null) 
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					} //end if
					if (shoutcastTextView != null) 
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					} //end if
				} //end if
				else
				{
					if (shoutcastHeadingTextView != null) 
					{
						shoutcastHeadingTextView.setVisibility(View.GONE);
					} //end if
					if (shoutcastLineView != null) 
					{
						shoutcastLineView.setVisibility(View.GONE);
					} //end if
					if (shoutcastTextView != null) 
					{
						shoutcastTextView.setVisibility(View.GONE);
					} //end if
				} //end else

				View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);

				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) 
				{
					if (descriptionHeadingTextView != null) 
					{
						descriptionHeadingTextView.setVisibility(View.VISIBLE);
					} //end if
					if (descriptionLineView != null) 
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					} //end if
					if (descriptionTextView != null) 
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) 
						{
							// The scroll runnable is posted so it runs on a later turn of the UI
							// thread, after the new text has been set.
							scrollView.post(new ScrollRunnable18(this, scrollView));
						} //end if
					} //end if
				} //end if
				else
				{
					if (descriptionHeadingTextView != null) 
					{
						descriptionHeadingTextView.setVisibility(View.GONE);
					} //end if
					if (descriptionLineView != null) 
					{
						descriptionLineView.setVisibility(View.GONE);
					} //end if
					if (descriptionTextView != null) 
					{
						descriptionTextView.setVisibility(View.GONE);
					} //end if				
				} //end else			
			} //end if
		} //end if
		else if (id == 3) 
		{
			AudioItem targetItem = trackInfoItem;
			if (targetItem != null) 
			{
				if (targetItem.getStreamType().isLiveStream()) 
				{
					trackInfoItem = targetItem;
					StreamInfoCallback18 streamInfoCallback = new StreamInfoCallback18(this, targetItem);
					TrackInfoFetcher trackInfoFetcher = new TrackInfoFetcher(streamInfoCallback);
					trackInfoTask = trackInfoFetcher;
					trackInfoFetcher.execute(new String[] { targetItem.getUri() });
				} //end if
				else 
				{
					trackInfoItem = targetItem;
					MediaMetadataCallback18 metadataCallback = new MediaMetadataCallback18(this, targetItem);
					// Asset names are opened relative to the playlist folder: folder "audio" and
					// URI "track1.mp3" open "audio/track1.mp3".
					if (targetItem.isAsset()) 
					{
						MetadataLoader localMetadataLoader = new MetadataLoader(metadataCallback);
						trackInfoTask = localMetadataLoader;
						try 
						{
							String filename = targetItem.getUri();
							// A playlist still loading gives no folder. An empty or null folder
							// leaves the asset name unprefixed.
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (!"".equals(folder))) 
							{
								filename = folder + "/" + filename;
							} //end if

							AssetFileDescriptor descriptor = getAssets().openFd(filename);

							localMetadataLoader.execute(new AssetFileDescriptor[] { descriptor });
						} //end try
						catch (IOException e1) 
						{
							// When the asset cannot be opened, the task and pending item are
							// cleared so nothing waits, and the error runnable is posted rather
							// than run inside dialog preparation.
							e1.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) 
							{
								uiHandler.post(new TrackInfoErrorRunnable18(this,
										targetItem));
							} //end if
						} //end catch
					} //end if
					else 
					{
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] { targetItem.getUri() });
					} //end else
				} //end else
			} //end if
			else 
			{
				// A null item shows the error toast through the handler and logs the case to
				// analytics.
				if (uiHandler != null) 
				{
					uiHandler.post(new ErrorToastRunnable18(this));
				} //end if

				Analytics.logEvent("Audio", "Show Track Info",	"Error (AudioItem null)");
			} //end else
		} //end else if
		else if (id == 0)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);
		} //end else if
	} //end method

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes, so the menu
	 * reflects the preferences rather than the service.
	 */
	public boolean onPrepareOptionsMenu(Menu paramMenu) 
	{
		
		RepeatMode localRepeatMode = null;
		MenuItem localMenuItem = paramMenu.findItem(R.id.shuffle_mode);
		if (localMenuItem != null) 
		{
			SubMenu localSubMenu = localMenuItem.getSubMenu();
			if (localSubMenu != null) 
			{
				PlayOrder localPlayOrder = getPlayMode();
				MenuItem item;
				if (localPlayOrder == PlayOrder.SEQUENTIAL) 
				{
					item = localSubMenu.findItem(R.id.shuffle_mode_off);
				} //end if
				else 
				{
					item = localSubMenu.findItem(R.id.shuffle_mode_on);
				} //end else
					
				if (item != null) 
				{
					item.setChecked(true);
				} //end if
			} //end if
		} //end if

		localMenuItem = paramMenu.findItem(R.id.repeat_mode);
		if (localMenuItem != null) 
		{
			SubMenu localSubMenu = localMenuItem.getSubMenu();
			if (localSubMenu != null) 
			{
				localRepeatMode = getRepeatMode();

				int menuId = 0;
				switch (localRepeatMode) 
				{
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;

					default:
						menuId = R.id.repeat_mode_off;
				} //end switch

				MenuItem item = localSubMenu.findItem(menuId);
				if (item != null) 
				{
					item.setChecked(true);
				} //end if
			} //end if
		} //end if
		return super.onPrepareOptionsMenu(paramMenu);
	} //end method

	/**
	 * Only for expandable playlists: a status of EXPANDED triggers a new expansion and SAVED a
	 * load with a one-day maximum age, the same 86,400,000 ms that onCreate computes; any other
	 * status starts nothing.
	 */
	protected void onRestart() 
	{
		super.onRestart();

		if (playlistExpandable) 
		{
			ActivityTracker.onRestart();

			PlaylistStatus localPlaylistStatus = Audio74018_PlaylistManager.readStatus(this);

			if (localPlaylistStatus == PlaylistStatus.EXPANDED) 
			{
				expandPlaylist();
			} //end if
			else if (localPlaylistStatus == PlaylistStatus.SAVED) 
			{
				loadPlaylist(86400000L);
			} //end else if
		} //end if
	} //end method
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	} //end method

	protected void onResume() 
	{
		super.onResume();

		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		} //end if
		ActivityTracker.onResume(this);
	} //end method	

	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	} //end method
	
	/**
	 * The keys written here are the ones onCreate reads back. The dialog's scroll offset is read
	 * from the live scroll view only while dialog 2 is showing; otherwise no offset is written and
	 * onCreate falls back to 0.
	 */
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) 
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		} //end if
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null)) 
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) 
			{
				int y = scrollView.getScrollY();
				trackInfoScrollY = y;
				outState.putInt("TrackInfoScrollY", y);
			} //end if
		} //end if
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	} //end method

	/**
	 * Binds the service with a START intent once, registers the three receivers only when not
	 * already registered, and refreshes the seek bar. Each registration here is undone in onStop,
	 * so the two methods have to stay balanced.
	 */
	protected void onStart() 
	{
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(this.getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getStreamType(this);
		// serviceStarted guards against a second bindService before the connection callback has
		// run.
		if ((!serviceBound) && (!serviceStarted)) 
		{
			serviceStarted = true;
			Intent intent = new Intent("com.teldelor.hatimiraq.audio.action.START", null, this, AudioService.class);
			intent.putExtra(
					"com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} //end if

		if (audioServiceReceiver == null) 
		{
			IntentFilter audioFilter = new IntentFilter(
					"com.teldelor.hatimiraq.broadcast.STATE_CHANGED");
			audioFilter
			.addAction("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter
			.addAction("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED");
			audioFilter
			.addAction("com.teldelor.hatimiraq.broadcast.TRACK_CHANGED");
			audioFilter
			.addAction("com.teldelor.hatimiraq.broadcast.ERROR");

			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio74018AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
			{
				registerReceiver(audioServiceReceiver, audioFilter);
			} //end if
		} //end if

		if (setRingtoneReceiver == null) 
		{
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
			.addAction("com.teldelor.hatimiraq.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio74018SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) 
			{
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			} //end if
		} //end if

		if (playlistManagerReceiver == null) 
		{
			IntentFilter playlistFilter = new IntentFilter(
					"com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
			.addAction("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
			.addAction("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
			.addAction("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
			.addAction("com.teldelor.hatimiraq.Audio74018.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74018PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) 
			{
				registerReceiver(playlistManagerReceiver, playlistFilter);
			} //end if
		} //end if

		updateSeekBar();
		Analytics.startSession(this, "Audio");
	} //end method

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, unbinds the
	 * service, unregisters every receiver and drops cached views so the next start looks them up
	 * afresh. The spinner is hidden because the manager's answer can no longer be received.
	 */
	protected void onStop() 
	{
		super.onStop();

		if ((playlistExpandable) && (!Audio74018_PlaylistManager.isSavingOrExpanding(this))) 
		{
			savePlaylist();
		} //end if

		if (serviceBound || serviceStarted) 
		{
			// Unbinding when only serviceStarted is set covers a bind that was requested but has
			// not connected yet.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarted = false;
		} //end if

		if (audioServiceReceiver != null) 
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		} //end if

		if (setRingtoneReceiver != null) 
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		} //end if

		if (playlistManagerReceiver != null) 
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		} //end if

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	} //end method

	protected void onUserLeaveHint() 
	{
		AudioService localAudioService = audioService;
	} //end method
} //end class
