/*
 * Shows one playlist's tracks as a list under play, pause, previous, next, shuffle and repeat
 * controls, and drives playback by sending action intents to AudioService, which it also binds to
 * read its state. At creation the track-type array decides the path: an expandable playlist is
 * loaded from its saved JSON file or expanded through Audio74013_PlaylistManager, whose stored
 * status steers onCreate, onRestart and onStop, while any other playlist is built at once from
 * string-array resources. Shuffle and repeat choices persist in the AudioActivity preferences and
 * are pushed to both the local playlist and the service's. Long-pressing a track offers ringtone,
 * share and track-info actions, and track info is fetched by a background task and shown in
 * dialogs.
 */
package com.teldelor.hatimiraq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Activity that lists one playlist's tracks under playback controls. It binds AudioService and
 * registers three receivers in onStart, and releases them in onStop. When the track types mark the
 * playlist as expandable, it loads or expands the playlist through Audio74013_PlaylistManager.
 */
public class Audio74013 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugFlag = true;

	/**
	 * The item whose track info is being fetched; saved as GettingTrackInfo so a recreated screen
	 * knows a lookup was under way, and cleared when the lookup ends or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running track-info lookup, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Shared by every instance of this screen; onCreate asks it for the action bar style.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();
	/**
	 * -1 means not read yet; onCreate fills it from the manifest theme.
	 */
	int themeIndex = -1;

	AudioCacheStore playlistLoader;
	AudioCacheService audioCacheService;

	AudioService audioService;
	/**
	 * onStart binds only when both flags are false, so a second onStart before the connection
	 * arrives does not bind again; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean cacheServiceBound = false;
	Playlist playlist;

	/**
	 * Each flag turns one context-menu entry on or off, and onContextItemSelected checks the same
	 * flag again before acting; shareMenuEnabled governs the share action in the options menu
	 * instead.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Decided from the track types in onCreate and saved across recreation; it gates the manager
	 * requests in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True only on a fresh start without saved state; refreshList uses it to start track 0 once
	 * and then clears it.
	 */
	boolean firstLaunch;

	/**
	 * The last title passed to setTrackTitle, saved as StatusText so the title shows again at once
	 * after recreation.
	 */
	String statusText;

	/**
	 * Each receiver is non-null only while registered: onStart registers it when null, and onStop
	 * unregisters and clears it.
	 */
	private Audio74013PlaylistManagerReceiver playlistManagerReceiver;
	private Audio74013SetRingtoneReceiver ringtoneReceiver;
	private Audio74013AudioServiceReceiver audioReceiver;

	/**
	 * Set only while the options menu keeps the refresh action; the progress spinner becomes its
	 * action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private StreamType playbackMode = StreamType.STREAM;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask refreshTask;
	/**
	 * One toast reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	private final Handler handler = new Handler();

	/**
	 * Content view of the track-info dialog, made once in onCreateDialog, filled in
	 * onPrepareDialog and read for its scroll offset in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog; 0 puts it back at the top.
	 */
	int trackInfoScrollY;
	/**
	 * The track-info fields are all saved in onSaveInstanceState so the dialog can be refilled
	 * after recreation; a null or empty field hides its row.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Set when a spinner is asked for before the refresh menu item exists, so onCreateOptionsMenu
	 * can show it later; saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * The refresh action stays in the options menu only while this is true.
	 */
	private boolean needRefreshAction;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configurationChanging;

	/**
	 * ABOUT_DIALOG must stay 0 because ActionBarHelper.handleMenuItem shows dialog 0 for About.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACKINFO_DIALOG = 2;
	static final int METADATA_DIALOG = 3;

	private ServiceConnection serviceConnection = new Audio74013ServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio74013CacheConnection(this);

	/**
	 * Runs the blinking of the time display through its blinker, which flips blinkVisible;
	 * onPlaybackPaused starts it.
	 */
	ControlsFader delayedProgress = new ControlsFader(new Audio74013DisplayBlinker(this));
	/**
	 * The blink phase that Audio74013DisplayBlinker flips: whether the time label shows in this step.
	 */
	boolean blinkVisible;
	/**
	 * Posted one second after each controls update while the service is playing.
	 */
	Runnable seekUpdater = new Audio74013ProgressUpdater(this);

	/**
	 * Saved list-view state, held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices; it is never assigned in this class, so it
	 * stays 0 and a position equals its playlist index.
	 */
	private int listOffset;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The content view must be set before the stub and buttons below can be found.
		setContentView(R.layout.audio_list);

		// Inflate the music playback controls.

		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// Without a music_controls stub the screen runs without inline controls, and the lookups
		// below find nothing.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// Passing View.NO_ID lets the inflated controls keep the id from their own
			// layout.
			stub.setInflatedId(View.NO_ID);

			final View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView)v.findViewById(R.id.track_title);
				if (tv != null) {
					// A light grey title; a color string that fails to parse leaves the layout's
					// own color.
					String color = "#bebebe";
					try {
						tv.setTextColor(Color.parseColor(color));
					}
					catch (IllegalArgumentException e) {
						// invalid color; keep the default
					}
				}
			}
		}

		// The button fields start null on a new instance, so this lookup always runs here;
		// updatePlayPauseButtons repeats the same lazy lookup.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton b = (ImageButton)findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}

		b = (ImageButton)findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}

		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// Set up analytics.

		Analytics.init(this);

		// Read once per instance, so a later onCreate on the same object keeps the first value.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		// Set up the ActionBar.

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			// Without a stored style the default classic one shows the app icon beside the title;
			// setupActionBar gets false, so the bar shows no Up arrow.
			final String style = themeProvider.getStyle(this, "classic");

			ActionBarHelper.setupActionBar(actionBar, false, style);
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Register the list for context menus.

		final ListView list = getListView();
		// A long press on a row then runs onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio74013_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333); // semi-transparent
		}

		boolean showingMetadata = false;
		// Null saved state means a fresh start rather than a recreation.
		firstLaunch = savedInstanceState == null;

		// Restore the saved state.

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a metadata lookup was running when the old instance went
			// away.
			if (pendingTrackInfoItem != null) {
				showingMetadata = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved title is shown at once, before the service connection gives a fresh one.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When no load or expand is running, expandability is worked out again; an expandable
		// playlist is loaded from its file, and any other is built here from resources.
		if (!Audio74013_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio74013_track_types, R.array.Audio74013_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The playlist's maximum age: 0 while a track-info dialog or lookup is being
				// restored, otherwise DateUtils.DAY_IN_MILLIS, 86400000 ms.
				final long expiryMillis = showingTrackInfo || showingMetadata ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(expiryMillis);
			}
			else {
				// A non-expandable playlist needs no manager request, so it is built synchronously
				// with the stored shuffle and repeat modes.
				playlist = (Playlist)new PlaylistExpander(this)
				.setId("Audio74013/playlist_501673_503402_74013")
				.withResources(this,
						R.array.Audio74013_track_files,
						R.array.Audio74013_track_titles,
						R.array.Audio74013_track_descriptions,
						R.array.Audio74013_track_types)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// refreshList attaches the adapter and restores the saved scroll position.
				refreshList(list);
			}
		}
		else {
			// A load or expand from an earlier instance is still running, so none is started; a
			// fresh start recomputes expandability, while a recreated screen kept it from the
			// bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio74013_track_types, R.array.Audio74013_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
				}
			}
			// Only a running expand shows the spinner, which waits in progressPending if the menu
			// does not exist yet.
			if (Audio74013_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// The hardware volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		SessionManager.start(this);

		final WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display d = w.getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is registered only for the list view, so menuInfo is an AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Rows outside the playlist get an empty menu; with listOffset 0, row 2 is playlist index
		// 2.
		final int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			final AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Every entry uses the list position as its item id and an action code as its
				// group id; onContextItemSelected adds listOffset back and switches on the group.
				// Codes here: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				// A null item gives a generic header and no track-info entry, but the sound and
				// share entries are still added.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on a device with telephony.
			if (ringtoneEnabled && hasCellularService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Hands this screen's playlist to the service, then starts the play action at the
			// playlist's current index, or 0 when there is no playlist; nothing happens before the
			// service is bound.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();

					final Intent intent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio74013");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist it moves itself; otherwise only the local
				// cursor moves and the list is redrawn to mark the new current row.
				// isPlayingPlaylist is true only with a bound service, so audioService is non-null
				// in the first branch.
				final boolean playing = isPlayingPlaylist();
				if (playing) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				// Same rule as previous, with the local cursor advanced as a MANUAL move.
				final boolean playing = isPlayingPlaylist();
				if (playing) {
					final Intent intent = new Intent(audioService.getNextAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}

			else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to SHUFFLE; any other order switches back to
				// SEQUENTIAL.
				final PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				final RepeatMode mode = getRepeatMode();

				switch(mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = false;
		final int option = item.getItemId();

		switch(option) {

		case R.id.share: {
			// The share text is built from the state at the moment the item is chosen.
			final Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;  
		}

		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is stored first, so refreshList can put the list back at the
			// same row when the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio74013");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;

		// A null toast applies the mode silently; the menu's check mark already shows it.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat entries act and count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Let the action bar helper handle its common menu items.

		if (!handled) {
			// About is handled there; any id still unhandled goes to the base class.
			handled = ActionBarHelper.handleMenuItem(this, item);
		}

		// Otherwise call through to the base class.

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem submenuOption;

		// Checks the submenu entry that matches the stored shuffle mode; any order other than
		// SEQUENTIAL checks the on entry.
		final MenuItem mode = menu.findItem(R.id.shuffle_mode);
		if (mode != null) {
			final SubMenu submenu = mode.getSubMenu();
			if (submenu != null) {
				final PlayOrder order = getPlaylistMode();
				submenuOption = submenu.findItem((order == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (submenuOption != null) {
					submenuOption.setChecked(true);
				}
			}
		}

		final MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			final SubMenu submenu = repeat.getSubMenu();
			if (submenu != null) {
				int menuId;
				// Any repeat mode outside the three known ones checks the off entry.
				final RepeatMode mode1 = getRepeatMode();

				switch(mode1) {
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
					break;
				}

				submenuOption = submenu.findItem(menuId);
				if (submenuOption != null) {
					submenuOption.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog;

		switch(id) {

		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case TRACKINFO_DIALOG: {
			final LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
			break;
		}

		case METADATA_DIALOG: {
			// An indeterminate spinner shows while the lookup runs; cancelling it goes to
			// CancelTrackInfoListener.
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackInfoListener(this));
			dialog = progress;
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
		break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built from the current track when the menu is created;
		// choosing share later builds a fresh one in onOptionsItemSelected.
		if (shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					final Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuInflater, menu);

		// The refresh action exists only for expandable playlists; keeping the item lets
		// showProgressIndicator swap in a spinner, and a spinner asked for before the menu existed
		// is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);
		super.onDestroy();

		final AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		// Only the reference is dropped here; the service was unbound in onStop, which runs before
		// onDestroy.
		audioService = null;

		// Dropping both drawables lets the background image be freed with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position,
			final long id) {

		// Negative indices are ignored; the base class is still called for every click.
		final int index = listOffset + position;
		if(index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio74013");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {

		boolean handled = true;
		// The item id is the list position set in onCreateContextMenu; -1 means no row, and the
		// base class handles it.
		final int index = item.getItemId();

		if (index != -1) {

			final int trackIndex = listOffset + index;

			switch(item.getGroupId()) {

			// The ringtone types passed on are 1, 2 and 4, the only values getRingtoneTypeName
			// accepts; the alarm group 3 maps to type 4.
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setRingtone(trackIndex, 1);
				}
				break;

			case 2: // Notification sound
				if (notificationEnabled) {
					setRingtone(trackIndex, 2);
				}
				break;

			case 3: // Alarm sound
				if (alarmEnabled) {
					setRingtone(trackIndex, 4);
				}
				break;

			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String text = getNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6: // Show track info
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getStreamType().isLiveStream();
						// The item is stored first; showDialog then runs onPrepareDialog, which
						// starts the lookup for it.
						pendingTrackInfoItem = audioItem;
						showDialog(METADATA_DIALOG);
					}
				}
				break;

			case 11: // Play file
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
						// With the cache service bound the download is requested directly;
						// otherwise an intent starts the service with the same uri and AUTOPLAY
						// set to true.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							final Intent intent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio74013");
					}
				}
				break;

			// Same as Play file, with autoplay off.
			case 12: // Download file
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							final Intent intent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13: // Cancel download
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14: // Play
				playTrack(trackIndex);
				Analytics.trackEvent("Audio", "Play", "Audio74013");
				break;

			case 15: // Play
				playTrack(trackIndex);
				Analytics.trackEvent("Audio", "Play", "Audio74013");
				break;

			case 16: // Pause
				// Pause acts only when the service plays this playlist and the row is its current
				// track; any other row is ignored.
				if (audioService != null && playlist != null) {
					final boolean sequence = playlist.isSamePlaylist(audioService.getPlaylist());
					if (sequence) {
						if (playlist.isCurrentIndex(trackIndex)) {
							audioService.reset();
							audioService.setShouldResume(false);

							final Intent intent = new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

			case 17: // Stop
				if (audioService != null && playlist != null) {
					final boolean sequence = playlist.isSamePlaylist(audioService.getPlaylist());
					if (sequence) {
						if (playlist.isCurrentIndex(trackIndex)) {
							audioService.reset();
							audioService.setShouldResume(false);

							final Intent intent = new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

			// For the current track of the playing playlist the service seeks to 0 and the cached
			// progress is zeroed; for any other row only the cached progress is zeroed, which
			// needs the cache service. The list is redrawn only when something was reset.
			case 18: // Stop & Rewind
				if (audioService != null && playlist != null) {
					boolean reset = false;
					final boolean sequence = playlist.isSamePlaylist(audioService.getPlaylist());
					if (sequence && playlist.isCurrentIndex(trackIndex)) {
						audioService.reset();
						audioService.setShouldResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						reset = true;
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
							reset = true;
						}						 
					}

					if (reset) {
						final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							final Intent intent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return(handled);
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);
		super.onPause();

		saveListPosition();

		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Runs every time a dialog is shown, so the track-info rows are filled anew each time.
		if (id == TRACKINFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView tv;
				View line;
				View v;

				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A null or empty title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional field below has a heading, a divider line and a text view; all
				// three show when the field is non-empty and all three hide otherwise.
				v = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				line= trackInfoView.findViewById(R.id.shoutcast_line);
				tv= (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast!= null && trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line!= null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv!= null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line!= null) {
						line.setVisibility(View.GONE);
					}
					if (tv!= null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.description_heading);
				line= trackInfoView.findViewById(R.id.description_line);
				tv= (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line!= null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv!= null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						if (trackInfoView != null) {
							final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted to run after the view has been laid out
								// with the new description.
								sv.post(new ScrollToPositionRunnable(this, sv));
							}
						}
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == METADATA_DIALOG) {
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				// Live streams go to TrackInfoFetcher with their own display; other tracks use
				// TrackInfoCallback, read through an asset file descriptor for assets and through
				// RemoteInfoTask with the uri otherwise.
				if (audioItem.getStreamType().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					final Audio74013TrackInfoDisplay trackInfoDisplay = new Audio74013TrackInfoDisplay(this, audioItem);
					final TrackInfoFetcher trackInfoTask = new TrackInfoFetcher(trackInfoDisplay);
					this.trackInfoTask = trackInfoTask;
					final String[] urls = { audioItem.getUri() };
					trackInfoTask.execute(urls);
				}
				else {
					pendingTrackInfoItem = audioItem;
					final TrackInfoCallback trackInfoDisplay = new TrackInfoCallback(this, audioItem);

					if (audioItem.isAsset()) {
						final MetadataLoader trackInfoTask = new MetadataLoader(trackInfoDisplay);
						this.trackInfoTask = trackInfoTask;
						final AssetManager am = getAssets();
						final String uri = audioItem.getUri();
						final Playlist playlist = this.playlist;
						// The asset path is folder + "/" + uri, or the uri alone when the folder
						// is null or empty, as while the playlist loads. For example, "audio" and
						// "a.mp3" give "audio/a.mp3".
						String folder = playlist != null ? playlist.getFolder() : null;
						if (folder == null || "".equals(folder)) {
							folder = uri;
						}
						else {
							folder = folder + "/" + uri;
						}

						try {
							final AssetFileDescriptor fd = am.openFd(folder);
							trackInfoTask.execute(new AssetFileDescriptor[] { fd });
						}
						catch (final IOException e) {
							// When the asset cannot be opened, the lookup is dropped with its
							// pending item and the error is posted to the handler.
							e.printStackTrace();
							this.trackInfoTask = null;
							pendingTrackInfoItem = null;
							final Handler handler = this.handler;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, audioItem));
							}
						}
					}
					else {
						final RemoteInfoTask trackInfoTask = new RemoteInfoTask(trackInfoDisplay);
						this.trackInfoTask = trackInfoTask;
						final String[] urls = { audioItem.getUri() };
						trackInfoTask.execute(urls);
					}
				}
			}
			else {
				// With no pending item there is nothing to look up; a toast is posted and the
				// failure logged.
				final Handler handler = this.handler;
				if (handler != null) {
					handler.post(new TrackInfoToastRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == ABOUT_DIALOG) {
			// Refreshes the analytics notice each time the About dialog opens.
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists ask the manager: after EXPANDED the playlist is expanded
		// again, after SAVED the saved file is reloaded with a one-day limit, and any other status
		// leaves the list as it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			final PlaylistStatus status = Audio74013_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);

		// Held until onResume, which applies it and drops it so it is used once.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);

		// The list's own state goes into the bundle for onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise no value is stored and
		// the restore in onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();
		ActivityTracker.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.refreshTheme(actionBar, themeIndex);
		// Re-read on each start so a change made elsewhere applies when the screen returns.
		playbackMode = PodcastPreferences.getStreamType(this);

		// PLAYER_TYPE 0 matches the extra the play button sends.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent startIntent = new Intent("com.teldelor.hatimiraq.audio.action.START", 
					null, this, AudioService.class);
			startIntent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is made and registered only when null, so a second onStart without an
		// onStop does not register twice.
		if (audioReceiver == null) {
			final IntentFilter bfilter = new IntentFilter(
					"com.teldelor.hatimiraq.broadcast.STATE_CHANGED");
			bfilter.addAction("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED");
			bfilter.addAction("com.teldelor.hatimiraq.broadcast.TRACK_CHANGED");
			bfilter.addAction("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED");
			bfilter.addAction("com.teldelor.hatimiraq.broadcast.ERROR");
			bfilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio74013AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, bfilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter bfilter = new IntentFilter(
					"com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET");
			bfilter.addAction("com.teldelor.hatimiraq.SetRingtoneService.ERROR");
			bfilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio74013SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, bfilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter bfilter = new IntentFilter(
					"com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_LOADED");
			bfilter.addAction("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			bfilter.addAction("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_SAVED");
			bfilter.addAction("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			bfilter.addAction("com.teldelor.hatimiraq.Audio74013.PlaylistManager.broadcast.ERROR");
			bfilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74013PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, bfilter);
			}
		}

		// The controls are brought up to date from what the service reports now; with no service
		// yet the seek bar is disabled.
		updatePlaybackControls();
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the list on the way out unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio74013_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// bindPending covers a bind whose connection has not arrived yet, so that bind is released
		// too.
		if (serviceBound || bindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing these makes setTrackTitle and updatePlaybackControls look the views up again on
		// the next start.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	void expandPlaylist() {
		final Intent intent = new Intent(
				"com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio74013_PlaylistManager.class);

		// A playlist with this screen's id, modes and owner, built without resources; it becomes
		// the manager's current playlist before the EXPAND intent starts, and the four array ids
		// in the extras supply the tracks.
		final Playlist newPlaylist = new PlaylistExpander(this)
		.setId("Audio74013/playlist_501673_503402_74013")
		.setLoadMode(LoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (newPlaylist != null) {
			Audio74013_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74013_track_files);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74013_track_titles);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74013_track_descriptions);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74013_track_types);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74013_playlist.json");
			// The expanded playlist is saved to the same JSON file that loadPlaylist and
			// savePlaylist name.
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgressIndicator();
		}
		else {
			// When no playlist could be built, the list is redrawn with the playlist it already
			// has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	private boolean hasCellularService() {
		final TelephonyManager t = 
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having service; only PHONE_TYPE_NONE, a device
		// without a phone radio, gives false.
		return t == null || t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Gives the service newPlaylist while keeping its place: when the service holds another
	 * instance of the same playlist, the track it is on is found in newPlaylist and made current;
	 * when it holds a different playlist, nothing changes. The player state is copied over before
	 * the service is reset.
	 */
	void updatePlayerPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// When the service already holds this screen's own list, no index is carried over.
				if (!serviceList.isSameAs(playlist)) {
					if (serviceList.isSamePlaylist(newPlaylist)) {
						final int oldIndex = serviceList.getCurrentIndex();

						// Look for the current track in the updated playlist.

						int newIndex = -1;
						// Worked example: the service is at index 3 and still on that item, so
						// newIndex is 3. Had the item at 3 changed, indexOf and then indexOfUri
						// search newPlaylist, and a result of -1 leaves its current index as it
						// was.
						if (oldIndex != -1) {
							final AudioItem oldItem = serviceList.getItem(oldIndex);
							final AudioItem currentItem = audioService.getCurrentItem();
							if (AudioItem.isSameTrack(oldItem, currentItem)) {
								newIndex = oldIndex;
							}
						}

						AudioItem item = audioService.getCurrentItem();
						if (newIndex == -1 && item != null) {
							newIndex = newPlaylist.indexOf(item);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(item.getUri()); // try again with just the uri
							}
						}

						if (newPlaylist.isValidIndex(newIndex)) {
							newPlaylist.setCurrentIndex(newIndex);
						}
					}
					else {
						// A different playlist keeps playing in the service untouched.
						return;
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Creates the adapter the first time and afterwards swaps in the current playlist, then
	 * restores the scroll position saveListPosition stored, row 0 at offset 0 when none is stored.
	 */
	void refreshList(final ListView list) {

		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74013));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// On a fresh start the first track plays when the service is stopped, or paused on
			// another playlist; firstLaunch is then cleared so this happens once.
			if (firstLaunch && playlist != null && audioService != null) {
				final Playlist currentList = audioService.getPlaylist();
				final boolean samePlaylist = playlist.isSamePlaylist(currentList);
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);  // calls startService() and begins playback
				}

				firstLaunch = false;
			}
		}
	}

	/**
	 * Asks the manager to load Audio74013_playlist.json, passing expiryMillis as the maximum age;
	 * the outcome arrives as a broadcast.
	 */
	private void loadPlaylist(final long expiryMillis) {
		final Intent intent = new Intent(
				"com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.LOAD", null, this, Audio74013_PlaylistManager.class);
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74013_playlist.json");
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryMillis);
		startService(intent);
	}

	private void saveListPosition() {

		// Worked example: if row 4 is the first visible row and is scrolled 30 px above the top,
		// listIndex is 4 and listTop is -30, and setSelectionFromTop(4, -30) in refreshList puts
		// it back exactly.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View top = getListView().getChildAt(0);
		final int listTop = (top == null) ? 0 : top.getTop();

		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					// The player state and current index are stored along with the position when a
					// playlist exists.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	void savePlaylist() {
		final Intent intent = new Intent("com.teldelor.hatimiraq.Audio74013.PlaylistManager.action.SAVE", 
				null, this, Audio74013_PlaylistManager.class);
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74013_playlist.json");
		// The list is handed over before the SAVE intent starts.
		Audio74013_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void updatePlayPauseButtons(final boolean playing) {

		// Pause shows only when playing and the service plays this playlist; otherwise play shows,
		// so exactly one of the two is visible.
		final boolean show = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expects the list adapter to be set, as refreshList does; index is a playlist index.
	 */
	private void playTrack(final int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		final AudioItem item = (AudioItem)getListAdapter().getItem(index);

		if (item != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setShouldResume(false);

			final Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the title view makes updatePlaybackControls fetch the new title from the
			// service.
			trackTitleView = null;
			// Without a connection yet, the play intent itself is used to bind.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackControls();
			}
		}
	}

	final boolean isPlayingPlaylist() {

		// Compares by isSamePlaylist, so another instance of the same playlist counts.
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The cache service has gone away.
	 */
	void onCacheServiceLost() {
		audioCacheService = null;
	}

	/**
	 * The service is already paused when the screen binds: the controls show it paused, as on
	 * the Paused broadcast.
	 */
	void onPlaybackPaused() {
		updatePlayPauseButtons(false);
		delayedProgress.startBlinking();
	}

	/**
	 * Second step of binding, also run by Audio74013ProgressUpdater once onStop has cleared the seek bar;
	 * there is nothing left to refresh then.
	 */
	void refreshPlayerState() {
	}

	/**
	 * On a fresh start, track 0 starts when the service is stopped, or paused on a different
	 * playlist.
	 */
	void playPendingTrack() {
		// Expects audioService and playlist to be non-null; neither is checked here.
		if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
			playTrack(0);
		}
	}

	/**
	 * The fresh-start check runs once.
	 */
	void clearPendingTrack() {
		firstLaunch = false;
	}

	/**
	 * Last step of every bind: the indicators show the stored modes.
	 */
	void afterServiceConnected() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The lookup has ended: no item waits for its track info.
	 */
	void clearPendingInfo() {
		pendingTrackInfoItem = null;
	}

	/**
	 * The lookup has ended: there is no task left to cancel.
	 */
	void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	/**
	 * New track-info fields are about to show: the dialog starts at its top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/** Whether a cached copy of the given file exists. */
	boolean isCachedFile(final String uri) {
		// A null or empty uri gives false before the cache service is asked for a path.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The stored PLAYLIST_MODE wins, defaulting to SEQUENTIAL; a stored name that is not a
	 * PlayOrder constant throws IllegalArgumentException from valueOf. The playlist, service and
	 * SEQUENTIAL fallbacks run only when prefs is null.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) { 
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Same order as getPlaylistMode: the stored REPEAT_MODE, defaulting to OFF, and then the
	 * fallbacks only when prefs is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Pushes the mode to the service and the local playlist, redraws the indicator and stores it
	 * so getRepeatMode returns it; a null or empty toast shows nothing.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toast) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		final SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shuffling reorders the local playlist at once; the service's list gets the new order too,
	 * and the mode is stored so getPlaylistMode returns it.
	 */
	private void setShuffleMode(final PlayOrder mode, final String toast) {

		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playerList = null;
		if (audioService != null) {
			playerList = audioService.getPlaylist();
		}

		if (playerList != null) {
			playerList.setPlayOrder(mode);

			// Build a new shuffle order unless the player uses this same playlist.

			if (mode == PlayOrder.SHUFFLE) {
				final boolean samePlaylist = playlist != null ? playerList.isSameAs(playlist) : false;
				if (!samePlaylist) {
					playerList.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Stored last, after both lists and the indicator have changed.
		final SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updateRepeatIndicator(final RepeatMode mode) {

		final ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			// Any mode outside the three known ones draws the off icon.
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	void updateShuffleIndicator(final PlayOrder mode) {

		final ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Joins the title with artist, album and year in parentheses, comma-separated and skipping
	 * empty ones; a remote item adds its uri. Example: title Song, artist A, no album, year 1999
	 * gives Song (A, 1999). Without a title the uri stands alone, and the result always goes
	 * through the listening_to format, with empty text for a null item.
	 */
	String getNowPlayingText(final AudioItem item) {
		String text = "";

		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {

				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();

				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					text = text + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					}
					else if (hasAlbum) {
						text = text + album;
						if (hasYear) {
							text = text + ", " + year;
						}
					}
					else if (hasYear) {
						text = text + year;
					}
					text = text + ")";
				}

				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else  {
				final String title = item.getUri();
				if (title != null && title.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}

		text = getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Looks the seek bar up on each call, since onStop clears it. It is enabled only while the
	 * service plays this playlist; then maximum and progress come from the service, a position of
	 * -1 shows as 0:00, and the updater is posted for one second later while playing.
	 */
	void updatePlaybackControls() {

		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is fetched only when the view was cleared, as after playTrack or
					// onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int value = audioService.getPosition();
					if (value != -1) {
						seekBar.setProgress(value);
						setCurrentTime(TimeFormatter.format(value));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					value = audioService.getDuration();
					if (value != -1) {
						setTotalTime(TimeFormatter.format(value));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}

			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Needs mounted external storage and a valid index; live streams are refused for every type,
	 * and type 1 is refused on a device without telephony. Otherwise SetRingtoneService gets the
	 * item, the playlist's folder and the type.
	 */
	private void setRingtone(final int trackIndex, final int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {

				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}

				if (audioItem != null) {
					if (audioItem.getStreamType().isLiveStream()) {
						final String typeName = getRingtoneTypeName(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else if (!hasCellularService() && type == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {

						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			final String typeName = getRingtoneTypeName(type);
			final String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only 1, 2 and 4 are known; any other type throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		final String typeName;
		switch (type) {
		case 1:
			typeName = getString(R.string.ringtone);
			break;
		case 2:
			typeName = getString(R.string.notification_sound);
			break;
		case 4:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Prefers the service's now-playing text, skipped when it equals the no_track string, plus the
	 * uri of a remote item; without a current track in the service, the local current item is
	 * described instead. Empty text falls back to listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && 
					!title.equals(getString(R.string.no_track))) 
			{
				text = getString(R.string.listening_to, title);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getNowPlayingText(playlist.getCurrentItem());
		}

		if (text.length() == 0)  {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	void setCurrentTime(final String timeText) {
		// Looked up once and then reused until the activity goes away.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	private void setTotalTime(final String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	final void setTrackTitle(final String title) {
		// statusText is stored even when the view is missing, so the title survives recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so quick taps replace its text instead of queueing new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Without the refresh item yet, progressPending records the request and onCreateOptionsMenu
	 * shows the spinner later.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also drops a request that is still pending.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

} // end Audio74013 class
