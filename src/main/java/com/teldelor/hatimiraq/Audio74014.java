/*
 * Runs the track-list screen for one playlist. The playlist is either built straight from resource
 * arrays or loaded, expanded and saved by Audio74014_PlaylistManager, and it is shown through a
 * PlaylistAdapter. In onStart the screen binds to AudioService and registers three receivers,
 * which call back into the package-visible methods here such as updateSeekBar, setTrackTitle,
 * refreshList and syncServicePlaylist; onStop undoes both. Control clicks and context-menu choices
 * become intents started on the service, but prev and next only move the local selection when the
 * service is not on this playlist. Shuffle and repeat live in the preferences file
 * com.teldelor.hatimiraq.AudioActivity and are pushed to both the local and the service playlist.
 * Track info uses a progress dialog whose onPrepareDialog starts a lookup; the result fields fill
 * a second managed dialog, and the saved bundle carries them across rotation.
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
 * A single onClick serves every control wired in onCreate: play, pause, prev, next, and the
 * shuffle and repeat indicator boxes. The controls are told apart by view id.
 */
public class Audio74014 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * -1 means the theme is not read yet. onCreate asks ActionBarHelper only when the field still
	 * holds -1, and onStart passes the value to refreshTheme.
	 */
	int themeId = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Holds STREAM only until the first onStart, which overwrites it from PodcastPreferences.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Null until onCreate builds it or the playlist-manager receiver assigns the loaded or
	 * expanded list. Almost every handler checks it for null first.
	 */
	Playlist playlist;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Created lazily by showToast and reused, so quick repeated mode changes replace the message
	 * instead of queuing new toasts.
	 */
	private Toast toast = null;
	/**
	 * The last text given to setTrackTitle. It is kept even when the title view is missing, and it
	 * is saved under "StatusText" so onCreate can put it back after rotation.
	 */
	String statusText;
	AudioService audioService;
	/**
	 * True only when onCreate ran without saved state. refreshList clears it once the playlist and
	 * the service are both present, so the autoplay check runs at most once per fresh start.
	 */
	boolean firstLaunch;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	private Audio74014AudioServiceReceiver audioServiceReceiver;
	private Audio74014SetRingtoneReceiver setRingtoneReceiver;
	private Audio74014PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * serviceBound and bindRequested guard bindService. bindRequested is set as soon as a bind is
     * issued, so onStart does not bind twice while a connection is still pending; onStop resets
     * both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu entries are offered and whether the share action stays
     * in the options menu. All start true and nothing here changes them; onContextItemSelected
     * checks them again.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();
	/**
	 * The default display's rotation, captured at the end of onCreate. It stays -1 if no display
	 * is returned.
	 */
	private int displayRotation = -1;
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * The blinking helper behind showProgressIndicator and hideProgressIndicator; it is built
	 * around a BlinkRunnable that holds this activity.
	 */
	ControlsFader progressIndicator = new ControlsFader(new BlinkRunnable(this));
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater2(this);
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then nulls it,
	 * so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Chosen by Playlist.isExpandable over the track type and file arrays. When true the playlist
	 * comes from the manager service (load, expand, save); when false onCreate builds it directly
	 * and nothing is saved on stop.
	 */
	private boolean playlistExpandable;
	private LoadTask loadTask;
	boolean showingTrackInfo;
	/**
	 * Ids for the managed dialogs: about, the track-info result and the "getting track info"
	 * progress dialog (DIALOG_GETTING_TRACK_INFO, declared below).
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	/**
	 * The item whose info is being fetched. It is saved as "GettingTrackInfo", so a lookup still
	 * running at rotation makes onCreate load the playlist with age 0.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The description scroll offset, saved only while the info dialog shows; restored with default
	 * 0.
	 */
	int trackInfoScrollY;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	AudioRequest audioRequest;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static boolean sIsFirstLoad = true;
	/**
	 * Records that the refresh spinner was asked for before the refresh menu item existed.
	 * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	/**
	 * Added to list positions to turn them into playlist indexes. It is private and never assigned
	 * in this class, so it stays 0 and positions equal indexes.
	 */
	private int playlistOffset;
	/**
	 * Whether the refresh action is kept in the options menu. It is set for expandable playlists
	 * and saved across rotation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Inflates the controls, wires listeners and the action bar, restores the track-info and
	 * refresh state from the bundle, and then picks a playlist source. If the manager is busy it
	 * only tracks progress; otherwise it either asks the manager to load an expandable list or
	 * builds a fixed one and shows it at once.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
        // With View.NO_ID the inflated controls keep the ids from their own layout; findViewById
        // below relies on those ids.
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        // With View.NO_ID the inflated root keeps its own id. If the stub is missing, the
        // findViewById calls below simply return null and each is null-checked.
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	viewStub.setInflatedId(View.NO_ID);
        	View view = viewStub.inflate();
        	if (view == null) {
        		viewStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView titleView = (TextView)view.findViewById(R.id.track_title);
        		if (titleView != null) {
        			// parseColor throws IllegalArgumentException on a bad string; the catch leaves
        			// the layout's own colour in place.
        			try {
	        			titleView.setTextColor(Color.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException e) {
        			}
        		}
        	}
        }
		
        // The buttons are cached in fields because updatePlayPauseButtons toggles their visibility
        // many times; it looks them up again if they are null.
        if (this.playButton == null) {
        	this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
        if (this.pauseButton == null) {
        	this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffle = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = this.findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		
		// Analytics is initialised before any trackEvent or logEvent call made from the handlers
		// below.
		Analytics.init(this);
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			// The action bar is set up first, and then the stored themeId is applied to it.
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));		
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}

        ListView listView = this.getListView();
        // Registering the list lets onCreateContextMenu build per-row menus on long press.
        registerForContextMenu(listView);
        
		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio74014_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// True when the saved state shows a track-info lookup or dialog was active. It forces the
		// playlist load below to pass max age 0 instead of a day.
		boolean trackInfoPending;
        if (savedInstanceState != null) {
	        this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        // Null when no lookup was running, because onSaveInstanceState only puts this key when
	        // the item is non-null.
	        this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	        trackInfoPending = this.trackInfoItem != null || this.showingTrackInfo;
        	this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	this.statusText = savedInstanceState.getString("StatusText");
        	if (this.statusText != null) {
        		// The restored title is written into the view right away, so the header does not
        		// stay blank until the service sends a new title.
        		setTrackTitle(this.statusText);
        	}
	        
        	// On restore, these three values win over the recomputation below only when the
        	// manager is still busy; otherwise playlistExpandable and needRefreshAction are set
        	// again.
        	this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
        	trackInfoPending = false;
        }
        
		this.firstLaunch = savedInstanceState == null;
		
		// While the manager is loading or expanding, its broadcast will deliver the playlist, so
		// no second request is made here.
		if (!Audio74014_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio74014_track_types, R.array.Audio74014_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, is the max age passed to the
				// manager. When a track-info lookup or dialog was active before rotation, 0 is
				// passed instead.
				this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 1000 * 60 * 60 * 24 : 0);
			}
			else {
				// A fixed playlist is built from the four resource arrays together with the stored
				// shuffle and repeat modes. The owner is this class's name.
				this.playlist = new PlaylistExpander(this).
					setId("Audio74014/playlist_501673_503402_74014").
					withResources(this, R.array.Audio74014_track_files, R.array.Audio74014_track_titles, R.array.Audio74014_track_descriptions, R.array.Audio74014_track_types).
					setLoadMode(LoadMode.AUTOMATIC).
					setPlayOrder(this.getShuffleMode()).
					setRepeatMode(this.getRepeatMode()).
					setOwner(this.getClass().getName()).
					build();
				// Attaches or updates the adapter and restores the saved scroll position.
				this.refreshList(listView);
			}
		}
		else {
			// On a fresh start the expandability is computed so the refresh action shows. After
			// rotation the values restored from the bundle are kept.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio74014_track_types, R.array.Audio74014_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio74014_PlaylistManager.isExpanding(this)) {
				// If refreshMenuItem is still null at this point, this only sets
				// refreshInProgress, and onCreateOptionsMenu shows the spinner later.
				this.showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        
        SessionManager.start(this);
        
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
    	if (display != null) {
    		this.displayRotation = display.getRotation();
    	}
	}

	public void onBackPressed() 
	{
        ActivityTracker.onBackPressed(this);
        
		super.onBackPressed();
	}
	
	/**
	 * Cancels a running track-info lookup and drops the item, then releases the background image
	 * drawables. The service reference is cleared here; unbinding itself happens in onStop.
	 */
	protected void onDestroy() 
	{
        ActivityTracker.onDestroy(this);
        
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (this.trackInfoTask != null) 
		{
			// cancel(true) also interrupts the task's thread if it is already running.
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * Each playback branch builds an intent with the action string supplied by the bound service,
	 * targets the service's own class and calls startService. With no service bound, play, pause
	 * and stop do nothing.
	 */
	public void onClick(View view) 
	{
		if (view != null) {
		    int id = view.getId();
		    if (id == R.id.play) {
			    if (this.audioService != null) {
			    	Intent intent;
			    	// The service is given this playlist and reset before the play intent, so it
			    	// plays from this screen's list.
			    	this.audioService.setPlaylist(this.playlist);
			    	this.audioService.reset();
			    	
					intent = new Intent(this.audioService.getPlayAction());
					intent.setClass(this, this.audioService.getClass());
					// Plays the playlist's current index, or index 0 when there is no playlist.
					// The player type 0 matches the bind intent sent in onStart.
					intent.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
			    	intent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);

			    	this.startService(intent);
			    	
			    	Analytics.trackEvent("Audio", "Play", "Audio74014");
		    	}
			}
		    else if (id == R.id.pause) {
			    if (this.audioService != null) {
			    	Intent intent;
					intent = new Intent(this.audioService.getPauseAction());
					intent.setClass(this, this.audioService.getClass());
					this.startService(intent);
		    	}
			}
		    else if (id == R.id.stop) {
			    if (this.audioService != null) {
			    	Intent intent;
					intent = new Intent(this.audioService.getStopAction());
					intent.setClass(this, this.audioService.getClass());
					this.startService(intent);
		    	}
			}
		    else if (id == R.id.prev) {
		    	// When the service is playing this playlist, prev and next go through the service.
		    	// Otherwise only the local selection moves and the list redraws to show it, with
		    	// nothing started.
		    	if (this.isPlaylistActive()) {
			    	Intent intent;
					intent = new Intent(this.audioService.getPreviousAction());
					intent.setClass(this, this.audioService.getClass());
					this.startService(intent);
		    	}
		    	else {
		    		if (this.playlist != null) {
			    		this.playlist.previous();
	                	
	                	BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
			}
		    else if (id == R.id.next) {
		    	if (this.isPlaylistActive()) {
			    	Intent intent;
					intent = new Intent(this.audioService.getNextAction());
					intent.setClass(this, this.audioService.getClass());
					this.startService(intent);
		    	}
		    	else {
		    		if (this.playlist != null) {
			    		this.playlist.next(AdvanceMode.MANUAL);
	                	
	                	BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two play orders. Any value other than SEQUENTIAL counts as
				// on and switches to SEQUENTIAL.
				if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
				// new mode.
				RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Builds the long-press menu for a row. The group id encodes the action and the item id
	 * carries the list position, which onContextItemSelected reads back.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast holds because the menu is only registered on the ListView, whose menu info is
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + this.playlistOffset;
		// An out-of-range index adds neither a header nor any entries.
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
	    		// The track-info entry is offered only when the playlist returns an item for the
	    		// row.
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and a phone radio; hasPhoneService treats a
			// missing TelephonyManager as having one.
			if (this.ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.contextShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Turns the item id back into a playlist index and dispatches on the group id. Ids of -1 and
	 * unknown groups go to the superclass. Groups 1 to 3 pass the matching RingtoneManager type to
	 * setAsRingtone.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuItem) 
	{
		boolean result = true;
		
		// The item id carries the list position (see onCreateContextMenu); -1 means no position
		// and is passed to the superclass.
		int position = menuItem.getItemId();
		if (position != -1) {
			position += this.playlistOffset;
			
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2:
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3:
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4:
					// The share intent is built only for an existing item. Failures show a toast
					// and start nothing.
					Intent intent = null;
					if (contextShareEnabled) {
						if (this.playlist != null) {
							AudioItem item = this.playlist.getItem(position);
							if (item != null) {
								String text = buildTrackLabel(item);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								}
	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
					
				case 6:
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if (item != null) {
							item.getStreamType().isLiveStream();
							// Storing the item before showDialog matters: onPrepareDialog for
							// DIALOG_GETTING_TRACK_INFO reads trackInfoItem to start the lookup.
							this.trackInfoItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
					
				case 11:
					// Download and play
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						// Only cacheable items that are not live streams are downloaded. A bound
						// cache service is called directly; otherwise the same request goes as a
						// DOWNLOAD intent that starts AudioCacheService.
						if (item != null && item.isCacheable()) {
							if (!item.getStreamType().isLiveStream()) {
								if (this.audioCacheService != null) {
									// The third argument mirrors the AUTOPLAY extra used in the
									// unbound path: true in this group, false in group 12.
									this.audioCacheService.download(item.getUri(), false, true);
								}
								else {
									Intent cacheIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD");
									cacheIntent.setClass(getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
									cacheIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
								
						    	Analytics.trackEvent("Audio", "Play", "Audio74014");
							}
						}
					}
					break;
					
				case 12:
					// Download only
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if (item != null && item.isCacheable()) {
							if (!item.getStreamType().isLiveStream()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.download(item.getUri(), false, false);
								}
								else {
									Intent cacheIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD");
									cacheIntent.setClass(getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
									cacheIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
					break;
					
				case 13:
					// Cancel download
					if (this.playlist != null && this.audioCacheService != null) {
						// Unlike download and delete, cancelling needs the cache service to be
						// bound; there is no intent path.
						AudioItem item = this.playlist.getItem(position);
						if (item != null) {
							this.audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
					
				case 14:
					// Groups 14 and 15 both play the row's track and log the same event.
					this.playTrack(position);
					
			    	Analytics.trackEvent("Audio", "Play", "Audio74014");
					break;
					
				case 15:
					this.playTrack(position);
					
			    	Analytics.trackEvent("Audio", "Play", "Audio74014");
					break;
					
				case 16:
					// Groups 16 and 17 act only when the row is the track the service is on in
					// this playlist. They call reset and set shouldResume to false before sending
					// the pause or stop intent.
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
						boolean isPlayingTrack = isPlaylistActive && this.playlist.isCurrentIndex(position);
						if (isPlayingTrack) {
							this.audioService.reset();
							this.audioService.setShouldResume(false);
							
							Intent pauseIntent = new Intent(this.audioService.getPauseAction());
							pauseIntent.setClass(this, this.audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
					
				case 17:
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
						boolean isPlayingTrack = isPlaylistActive && this.playlist.isCurrentIndex(position);
						if (isPlayingTrack) {
							this.audioService.reset();
							this.audioService.setShouldResume(false);
							
							Intent stopIntent = new Intent(this.audioService.getStopAction());
							stopIntent.setClass(this, this.audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
					
				case 18:
			    	// Reset the playback position
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
						boolean isPlayingTrack = isPlaylistActive && this.playlist.isCurrentIndex(position);
						boolean isProgressChanged = false;
						if (isPlayingTrack) {
							this.audioService.reset();
							this.audioService.setShouldResume(false);
							this.audioService.seekTo(0);
							
							isProgressChanged = true;
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
							}
						}
						else if (this.audioCacheService != null) {
							isProgressChanged = true;
							this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
						}
						
						if (isProgressChanged) {
                        	BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        	if (adapter != null) {
                        		adapter.notifyDataSetChanged();
                        	}
						}
					}
					break;
					
				case 19:
					// Delete cached file
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(position);
						if (item != null) {
							// The cached file for the item's URI is deleted through the bound
							// cache service, or through a DELETE intent when the service is not
							// bound.
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCachedFile(item.getUri());
							}
							else {
								Intent cacheIntent = new Intent("com.teldelor.hatimiraq.AudioCache.action.DELETE");
								cacheIntent.setClass(getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;
					
				default:
					result = super.onContextItemSelected(menuItem);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}
		
		return result;
	}
	
	/**
	 * Managed dialogs are created once per id and reused, and onPrepareDialog runs before each
	 * show. That is why the lookup starts in onPrepareDialog and not here.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
					
			case DIALOG_TRACK_INFO : 
				{
					LayoutInflater li = LayoutInflater.from(this);
					// The inflated view is kept in a field so that onPrepareDialog can fill it and
					// onSaveInstanceState can read its scroll offset.
					this.trackInfoView = li.inflate(R.layout.audio_track_info, null);
					
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).
	    				setTitle(R.string.track_info_dialog_title).
	    				setView(trackInfoView).
	    				setPositiveButton(android.R.string.ok, new DialogOkListenerV2(this)).
	    				setOnCancelListener(new DialogCancelListenerV2(this));        		
			    	dialog = dialogBuilder.create();
				}
				break;
				
			case DIALOG_GETTING_TRACK_INFO :
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					
					progressDialog.setMessage(getString(R.string.getting_track_info));
					// Indeterminate because the lookup reports no progress. Cancelling it calls
					// ProgressCancelListener.
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				}
				break;
				
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * The share intent is set once when the menu is built, so the share button sends what was
	 * playing at that moment; the share menu item builds a fresh intent instead.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// The helper adds its shared items after this screen's menu is inflated.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item is kept only for expandable playlists. If a refresh started before the
		// menu existed, its spinner is shown now.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Items this method handles return true. The rest, including both shuffle items which set
	 * handled to false after acting, go to ActionBarHelper.handleMenuItem and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) 
	{
		boolean handled;

		switch (item.getItemId()) {
    		case R.id.stop:
    			if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction());
					intent.setClass(this, this.audioService.getClass());
					this.startService(intent);
    			}
    			handled = true;
    			break;
    			
    		case R.id.refresh:
    			// The scroll position is saved before the expand request, so refreshList can
    			// return the list to the same place once the expanded playlist arrives.
    			this.saveListPosition();
    			this.expandPlaylist();
    			
            	Analytics.trackEvent("Audio", "Refresh", "Audio74014");
            	Analytics.logEvent("Audio", "Refresh", null);
    			
    			handled = true;
				break;
				
    		case R.id.share:
    			{
					Intent shareIntent = createShareIntent();
					startActivity(shareIntent);
					handled = true;
    			}
    			break;
    			
    		case R.id.shuffle_mode_on:
    			setShuffleMode(PlayOrder.SHUFFLE, null);
    			handled = false;
    			break;
    			
    		case R.id.shuffle_mode_off:
    			setShuffleMode(PlayOrder.SEQUENTIAL, null);
    			handled = false;
    			break;
    			
    		// The three repeat items count as handled only when a playlist exists; otherwise the
    		// mode is not changed here and the helper or superclass may take them.
    		case R.id.repeat_mode_off:
    			if (this.playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
    			}
    			else {
    				handled = false;
    			}
    			break;
    					
    		case R.id.repeat_mode_single:
    			if (this.playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
    			}
    			else {
    				handled = false;
    			}
    			break;
    					
    		case R.id.repeat_mode_all:
    			if (this.playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
    			}
    			else {
    				handled = false;
    			}
    			break;
    					
			case R.id.goto_current_track:
		    	if (this.playlist != null) {
		    		AudioService audioService = this.audioService;
		    	}
		    	// The toast shows whether or not a playlist exists.
		    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	handled = true;
		    	break;
		    	
			default:
				handled = false;
		}
		
		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			else {
				handled = true;
			}
		}
		
		return handled;
	}

	/**
	 * Saves the list scroll and the playlist's state and index to the activity's private
	 * preferences each time the screen leaves the front.
	 */
	protected void onPause() 
	{
        ActivityTracker.onPause(this);
		
		super.onPause();
		
		this.saveListPosition();
		
		this.retainingConfig = false;
	}
	
	/**
	 * Fills the info dialog from the trackInfo fields each time it is shown, or starts the lookup
	 * behind the progress dialog. For each field the heading, divider line and text are shown
	 * together when the value is non-empty and hidden together otherwise.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView;
				
				textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or null title shows the no-title string instead of a blank line.
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						String noTitle = getString(R.string.track_has_no_title);
						textView.setText(noTitle);
					}
				}
				
				View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The runnable is posted to the scroll view's queue, so it runs after
							// this pass has set the texts.
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks the lookup by source. Live streams use TrackInfoFetcher on the URI, assets are
			// opened as an AssetFileDescriptor for MetadataLoader, and all other items go to
			// RemoteInfoTask. The task is kept in trackInfoTask so onDestroy can cancel it.
			final AudioItem item = this.trackInfoItem;
			if (item != null) {
				if (item.getStreamType().isLiveStream()) {
					this.trackInfoItem = item;
					StreamMetadataListener listener = new StreamMetadataListener(this, item);
					TrackInfoFetcher fetcher = new TrackInfoFetcher(listener);
					this.trackInfoTask = fetcher;
					fetcher.execute(new String[] { item.getUri() });
				}
				else {
					this.trackInfoItem = item;
					TrackInfoCallbackV2 listener = new TrackInfoCallbackV2(this, item);
			    	if (item.isAsset()) {
			    		MetadataLoader metadataLoader = new MetadataLoader(listener);
			    		this.trackInfoTask = metadataLoader;
			    		try {
			    			String fileName = item.getUri();
			    			String assetsFolder = this.playlist != null ? this.playlist.getFolder() : null;
			    			if (assetsFolder != null && !"".equals(assetsFolder)) {
			    				// The playlist folder is prefixed when it is set. For example,
			    				// folder "audio" and URI "a.mp3" open "audio/a.mp3"; an empty
			    				// folder leaves the URI as it is.
			    				fileName = assetsFolder + "/" + fileName;
			    			}
			    			AssetFileDescriptor fd = this.getAssets().openFd(fileName);
							metadataLoader.execute(new AssetFileDescriptor[] { fd });
						} 
			    		catch (IOException e) {
			    			e.printStackTrace();
			    			this.trackInfoTask = null;
			    			this.trackInfoItem = null;
			    			if (this.handler != null) {
			    				this.handler.post(new TrackInfoErrorRunnableV2(this, item));
			    			}
						}
			    	}
			    	else {
			    		RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
			    		this.trackInfoTask = remoteInfoTask;
			    		remoteInfoTask.execute(new String[] { item.getUri() });
			    	}
				}
			}
			else {
    			// With no item the lookup cannot start. A toast runnable is posted and the failure
    			// is logged.
    			if (this.handler != null) {
    				this.handler.post(new TrackInfoToastRunnableV2(this));
    			}
    			
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}
	
	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes before the menu
	 * shows. An unknown repeat mode checks "off".
	 */
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playMode = this.getShuffleMode();
				MenuItem item = subMenu.findItem(playMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int id;
				switch (repeatMode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
						
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists only: an EXPANDED status expands again, and a SAVED status reloads
	 * with a one-day max age. Any other status does nothing.
	 */
	protected void onRestart() 
	{
		super.onRestart();
		
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio74014_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				this.loadPlaylist(maxAgeMillis);
			}
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list view.
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	protected void onResume() 
	{
		super.onResume();
		
		if (this.listState != null) {
			ListView listView = this.getListView();
			listView.onRestoreInstanceState(this.listState);
			this.listState = null;
		}

        ActivityTracker.onResume(this);
	}
	
	public Object onRetainNonConfigurationInstance() 
	{
		// Records that the activity is going through a configuration change; onPause sets it back
		// to false.
		this.retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves list scroll, the pending info item, the dialog flag and fields, and the refresh flags
	 * under the keys onCreate reads back.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
	    ListView listView = this.getListView();
	    this.listState = listView.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		
		if (this.trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is written only while the info dialog shows. Otherwise the key is
		// absent and onCreate falls back to 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        
        savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to AudioService and registers the three receivers. The null and flag checks keep a
	 * second onStart without a stop from binding or registering twice.
	 */
	protected void onStart() 
	{
		super.onStart();

        ActivityTracker.onStart(this);
		
		ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.themeId);

		this.playerType = PodcastPreferences.getStreamType(this);
		
		// The bind intent carries the START action and player type 0, the same type the play
		// intents use.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.teldelor.hatimiraq.audio.action.START");
			intent.setClass(this, AudioService.class);
			intent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
	        this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioServiceReceiver == null) {
			// Service broadcasts about state, now-playing text, position, track and errors;
			// Audio74014AudioServiceReceiver reacts to them.
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.hatimiraq.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.hatimiraq.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio74014AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.hatimiraq.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio74014SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			// Results of the manager's load, save and expand requests;
			// Audio74014PlaylistManagerReceiver reacts to them.
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.hatimiraq.Audio74014.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio74014PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		
		// Runs before the service has connected, so with no service yet this only disables the
		// seek bar.
		this.updateSeekBar();
		
    	Analytics.startSession(this, "Audio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the load task, unbinds, and unregisters and nulls every receiver so the next onStart
	 * registers afresh.
	 */
	protected void onStop() 
	{
		super.onStop();
		
		if (this.playlistExpandable) {
			if (!Audio74014_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
        // A bind still pending is dropped too, so no connection outlives the stop.
        if (this.serviceBound || this.bindRequested) {
			// unbindService is called for a bind that is still pending as well, and both flags
			// reset so onStart binds again.
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
        
        if (this.audioServiceReceiver != null) {
        	this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        
        if (this.setRingtoneReceiver != null) {
        	this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        
        if (this.playlistManagerReceiver != null) {
        	this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        
        // Nulling these forces fresh lookups: updateSeekBar finds the seek bar again and sets the
        // title from the service when trackTitleView is null.
        this.trackTitleView = null;
        this.seekBar = null;
        
        // Removes any spinner and clears refreshInProgress, so the spinner is not replayed on
        // restart.
        this.hideRefreshProgress();
        
        ActivityTracker.onStop(this);
        
    	Analytics.endSession(this);
	}

	protected void onUserLeaveHint() 
	{
		AudioService audioService = this.audioService;
	}

	/**
	 * Stores the first visible row and that row's top offset in pixels, which is negative when the
	 * row is partly scrolled off. refreshList passes both to setSelectionFromTop, for example row
	 * 5 with top -20 restores the same partial row.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and a ringtone type has a phone radio. Each failure shows a
	 * toast. On success SetRingtoneService is started with the item, folder and type, and the
	 * receiver registered in onStart gets the result.
	 */
	private void setAsRingtone(int position, int type) 
	{
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (this.playlist != null) {
        		AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
        		if (item != null) {
        			if (item.getStreamType().isLiveStream()) {
   	                 	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        			}
        			else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
   	                 	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			}
        			else {
    	        		Intent intent = new Intent(this, SetRingtoneService.class);
    	        		intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM", item);
    	        		intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
    	        		intent.putExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", type);
    	        		startService(intent);
        			}
        		}
        		else {
                 	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
    		}
    		else {
             	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
         	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names. Any other type throws
	 * IllegalArgumentException, and every call here passes one of the three.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
	final boolean isPlaylistActive()
	{
		// True only when the service is bound, a playlist exists and the service's playlist passes
		// this playlist's isSamePlaylist check. The controls, receivers and seek bar all gate on
		// it.
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * Returns false only when the device reports PHONE_TYPE_NONE. With no TelephonyManager it
	 * assumes a phone, so the ringtone option stays on.
	 */
	private boolean hasPhoneService() 
	{
		boolean result;
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int type = telephonyManager.getPhoneType();
			result = type != TelephonyManager.PHONE_TYPE_NONE; 
		}
		else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Builds the share text in priority order. First comes the service's now-playing text,
	 * followed by the URI for remote items. Next is the local current item's label, and last the
	 * app name. For example, an empty or no-track text with a remote item shares just the URI.
	 */
	private Intent createShareIntent() 
	{
		String text = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String shareName = this.audioService.getNowPlayingText();
			if (shareName != null && shareName.length() > 0 && !shareName.equals(this.getString(R.string.no_track))) {
				text = this.getString(R.string.listening_to, shareName);
			}
			
			AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			text = buildTrackLabel(this.playlist.getCurrentItem());
		}
		// When nothing else gave text, the app name fills the listening-to string, so the shared
		// text is never empty.
		if (text.length() == 0) {
			String shareTitle = ActionBarHelper.getAppName(this, this.themeId);
			text = this.getString(R.string.listening_to, shareTitle);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing from this playlist,
	 * so a service playing another list still shows play here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) 
	{
		boolean showPause = isPlaying && this.isPlaylistActive();
		
		if (this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Selects the index locally; with a bound service it hands the playlist over, calls reset,
	 * turns off resume and starts playback of that index. If the adapter has no item for the
	 * index, or no service is bound, only the local selection changes.
	 */
	void playTrack(int index) 
	{
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		
		// The item is looked up in the adapter at the playlist index; this works because
		// playlistOffset stays 0.
		AudioItem currentItem = (AudioItem)getListAdapter().getItem(index);
		if (currentItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.reset();
			this.audioService.setShouldResume(false);
			
			Intent playIntent = new Intent(this.audioService.getPlayAction());
			playIntent.setClass(this, this.audioService.getClass());
			playIntent.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", index);
	    	this.startService(playIntent);
	        // Clearing the cached view makes the next updateSeekBar set the title from the
	        // service's now-playing text.
	        this.trackTitleView = null;
			
	        // When not yet bound, the same play intent is used to bind, and the connection
	        // callback takes over; otherwise the seek bar is refreshed now.
	        if (!this.serviceBound) {
	        	this.bindRequested = true;
		        this.bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
	        	this.updateSeekBar();
	        }
		}
	}
	
	/**
	 * Sets the order on the local list and shuffles it when turning shuffle on. The service's list
	 * gets the order too, but is shuffled only when its items differ from the local list's or
	 * there is no local list. The mode is then persisted, and a toast shows when a message is
	 * given.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) 
	{
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		final Playlist serviceList;
		if (this.audioService != null) {
			serviceList = this.audioService.getPlaylist();
		}
		else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (this.playlist != null ? !serviceList.hasSameItems(this.playlist) : true) {
					serviceList.shuffle();
				}
			}
		}
		
		this.updateShuffleIndicator(playOrder);
		
		// Preferences are shared by name with getShuffleMode and the repeat-mode methods, not tied
		// to this activity's private preferences.
		SharedPreferences preferences = this.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String value = playOrder.name();
				editor.putString("PLAYLIST_MODE", value);
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Reads PLAYLIST_MODE with SEQUENTIAL as default. valueOf throws on an unknown stored name and
	 * never returns null, so the fallbacks below apply only when no preferences object is
	 * returned.
	 */
	final PlayOrder getShuffleMode() 
	{
		PlayOrder playOrder = null;
		
		SharedPreferences preferences = this.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String value = PlayOrder.SEQUENTIAL.name();
			String text = preferences.getString("PLAYLIST_MODE", value);
			playOrder = PlayOrder.valueOf(text);
		}
		
		if (playOrder == null) {
			if (this.playlist != null) {
				playOrder = this.playlist.getPlayOrder();
			}
			else if (this.audioService != null) {
				playOrder = this.audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Pushes the mode to the service and the local playlist, updates the indicator, persists
	 * REPEAT_MODE and shows a toast when a message is given. A null message from the options menu
	 * shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) 
	{
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		
		this.updateRepeatIndicator(repeatMode);
		
		SharedPreferences preferences = this.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String value = repeatMode.name();
				editor.putString("REPEAT_MODE", value);
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same scheme as getShuffleMode: REPEAT_MODE defaults to OFF, valueOf throws on an unknown
	 * name, and the fallbacks apply only without a preferences object.
	 */
	final RepeatMode getRepeatMode() 
	{
		RepeatMode repeatMode = null;
		
		SharedPreferences preferences = this.getSharedPreferences("com.teldelor.hatimiraq.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String value = RepeatMode.OFF.name();
			String text = preferences.getString("REPEAT_MODE", value);
			repeatMode = RepeatMode.valueOf(text);
		}
		
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			}
			else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	void updateModeIndicators()
	{
		this.updateShuffleIndicator(this.getShuffleMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}
	
	/**
	 * Builds "title (artist, album, year)" with only the non-empty parts, adds the URI for remote
	 * items, and wraps the result in the listening-to string. For example, title "T", artist "A",
	 * no album and year "1999" give "T (A, 1999)". With no title only the URI is used, or "" if it
	 * is empty.
	 */
	private String buildTrackLabel(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				text = uri != null && uri.length() > 0 ? item.getUri() : "";
			}
		}
		
		text = getString(R.string.listening_to, text);
		
		return text;
	}
	
	void refreshList(ListView listView) 
	{
		if (listView != null) {
			// The first call creates the adapter with this screen's row layout; later calls just
			// swap in the current playlist.
			if (this.getListAdapter() == null) {
				BaseAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74014);
				this.setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
            	// Restores the position saveListPosition stored, or the top of the list if nothing
            	// was saved.
            	this.getListView().setSelectionFromTop(index, top);
			}
			
			if (this.firstLaunch && this.playlist != null && this.audioService != null) {
				boolean isPlaylistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist()); 
				// && binds tighter than ||, so this means: the service is stopped, or it is paused
				// on another playlist. The flag clears only after both the playlist and the
				// service are present.
				if (this.audioService.isStopped() || this.audioService.isPaused() && !isPlaylistActive) {
					// Plays the first track.
					playTrack(0);
				}
				
				this.firstLaunch = false;
			}
		}
	}
	
	// Hands a freshly loaded playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist playlist)
	{
		// Returns early, without handing anything over, when the service holds a different
		// playlist. If the service has no playlist, the new one is handed over directly.
		if (this.audioService != null && playlist != null) {
			Playlist currentPlaylist = this.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				// The playlist-manager receiver assigns activity.playlist before calling here, so
				// this compares the service's list with the new list. Index matching runs only
				// when they differ.
				if (!currentPlaylist.isSameAs(this.playlist)) {
					if (!currentPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// When the service's index is -1 or no longer points at its current item, the
					// new list is searched for that item, first as an item and then by URI. -1
					// means it was not found.
					if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem current = this.audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is not found or not valid leaves the new list's selection
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state, so rows can show the play or
				// pause state.
				playlist.setPlayerState(this.audioService.getState());
			}
			
			this.audioService.setPlaylist(playlist);
			this.audioService.reset();
		}
	}
	
	boolean isFileCached(String uri)
	{
		// False when the cache service is unbound or the URI is empty; otherwise true if a file
		// exists at the service's path for the URI.
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	
	private void setTotalTime(String timeTotal) 
	{
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			this.timeTotalView.setText(timeTotal);
		}
	}
	
	void setCurrentTime(String timeCurrent) 
	{
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(timeCurrent);
		}
	}
	
	void resetSeekBar()
	{
		if (this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			// Clears both the bar and the current-time text; the total time is left unchanged.
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}
	
	/**
	 * Second step of binding, also run by ProgressUpdater2 once onStop has cleared the seek bar;
	 * there is nothing left to refresh then.
	 */
	static void checkPlaybackState()
	{
	}

	/**
	 * The service is already paused when the screen binds: the controls show it paused.
	 */
	void showPausedState()
	{
		this.updatePlayPauseButtons(false);
		this.hideProgressIndicator();
	}

	/**
	 * On a fresh start, track 0 is played once: when the service is stopped, or paused on
	 * another playlist.
	 */
	void playPendingTrack()
	{
		// Both audioService and playlist must be non-null before calling; neither is checked here.
		if (this.audioService.isStopped() || this.audioService.isPaused() && !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
			playTrack(0);
		}
	}

	/**
	 * The fresh-start check runs once, then is cleared.
	 */
	void clearPendingTrack()
	{
		this.firstLaunch = false;
	}

	/**
	 * Last step of binding: the indicators show the stored modes.
	 */
	void updateControls()
	{
		this.updateModeIndicators();
	}

	/**
	 * The cache service has gone away.
	 */
	void clearCacheService()
	{
		this.audioCacheService = null;
	}

	/**
	 * The lookup has ended: no item waits for its track info.
	 */
	void finishTrackInfoRequest()
	{
		this.trackInfoItem = null;
	}

	/**
	 * The lookup has ended: there is no task left to cancel.
	 */
	void clearTrackInfoTask()
	{
		this.trackInfoTask = null;
	}

	/**
	 * New track-info fields are about to show: the dialog starts at its top.
	 */
	void prepareTrackInfo()
	{
		this.trackInfoScrollY = 0;
	}

	void showProgressIndicator()
	{
		// Does nothing until timeCurrentView has been looked up, which happens in setCurrentTime.
		if (this.progressIndicator != null && this.timeCurrentView != null) {
			this.progressIndicator.stopBlinking();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void hideProgressIndicator()
	{
		// Starts the blink, which is what the paused state shows.
		if (this.progressIndicator != null) {
			this.progressIndicator.startBlinking();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a row tap into playTrack on the matching playlist index and logs a play event;
	 * negative indexes are ignored.
	 */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) 
    {
		int index = position + this.playlistOffset;
		if (index >= 0) {
			playTrack(index);
		
			Analytics.trackEvent("Audio", "Play", "Audio74014");
		}
		
		super.onListItemClick(listView, view, position, id);
    }

	final void savePlaylist()
	{
		// The playlist travels through the manager's static slot, set before startService, and the
		// file name goes in the intent.
		Intent intent = new Intent("com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.SAVE");
		intent.setClass(this, Audio74014_PlaylistManager.class);
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74014_playlist.json");
		Audio74014_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	
	private void loadPlaylist(long maxAgeMillis) 
	{
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The receiver expands on
		// the latter, so a missing or rejected file leads to a fresh expansion.
		Intent intent = new Intent("com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.LOAD");
		intent.setClass(this, Audio74014_PlaylistManager.class);
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74014_playlist.json");
		intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	final void expandPlaylist() 
	{
		// Builds an empty playlist with the current modes and owner. The resource array ids go in
		// the intent, and SAVE_AFTER_EXPANDING asks for a save afterwards. The spinner stays until
		// PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
		Intent intent = new Intent("com.teldelor.hatimiraq.Audio74014.PlaylistManager.action.EXPAND");
		intent.setClass(getApplicationContext(), Audio74014_PlaylistManager.class);

		Playlist list = new PlaylistExpander(this).
			setId("Audio74014/playlist_501673_503402_74014").
			setLoadMode(LoadMode.AUTOMATIC).
			setPlayOrder(this.getShuffleMode()).
			setRepeatMode(this.getRepeatMode()).
			setOwner(this.getClass().getName()).
			build();
		if (list != null) {
			Audio74014_PlaylistManager.setCurrentPlaylist(list);
			
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74014_track_files);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74014_track_titles);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74014_track_descriptions);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74014_track_types);
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74014_playlist.json");
			intent.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			this.showRefreshProgress();
		}
		else {
			// If the playlist cannot be built, a toast shows and the existing playlist is drawn
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}
	}
	
	private void showRefreshProgress() 
	{
		// Before the options menu exists there is no item to show the spinner on, so only the flag
		// is set and onCreateOptionsMenu replays it.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		}
		else {
			this.refreshInProgress = true;
		}
    }

    final void hideRefreshProgress() 
    {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		
		this.refreshInProgress = false;
    }
	
	final void updateSeekBar()
	{
    	// Always looks the bar up again, because onStop clears the field.
    	this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
	    	// The bar is enabled only while the service is on this playlist, and is disabled
	    	// otherwise.
	    	if (this.audioService != null && isPlaylistActive()) {
	    		this.seekBar.setEnabled(true);
	    		
				if (this.audioService.hasCurrentTrack()) {
					this.seekBar.setMax(audioService.getDuration());
					
		    		if (this.trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
			    	}
			    	
					int position = audioService.getPosition();
					// -1 from the service means no known position or duration, so "0:00" is shown
					// in that case.
					if (position != -1) {
				    	this.seekBar.setProgress(position);
				    	this.setCurrentTime(TimeFormatter.format(position));
					}
					else {
						this.seekBar.setProgress(0);
				    	this.setCurrentTime("0:00");
					}
					
			    	int duration = this.audioService.getDuration();
			    	if (duration != -1) {
			    		this.setTotalTime(TimeFormatter.format(duration));
			    	}
			    	else {
			    		this.setTotalTime("0:00");
			    	}
			    	
			    	if (this.audioService.isPlaying()) {
			    		// Keeps the bar moving: seekUpdater is posted one second ahead only while
			    		// playing.
			    		this.seekBar.postDelayed(this.seekUpdater, 1000);
			    	}
				}
				else {
					this.seekBar.setProgress(0);
				}
				
				// A new change handler is set on every call.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
	
		    	updatePlayPauseButtons(this.audioService.isPlaying());
			}
	    	else {
				this.seekBar.setEnabled(false);
	    	}
		}
	}
	
    /**
     * Updates statusText even when the view is missing, so onSaveInstanceState still saves the
     * title.
     */
    final void setTrackTitle(String title) 
    {
    	this.statusText = title;
    	
    	if (this.trackTitleView == null) {
    		this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
    	}
    	if (this.trackTitleView != null) {
    		this.trackTitleView.setText(title);
    	}
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0) {
	    	if (this.toast == null) {
	    		this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	
	    	if (this.toast != null) {
		        this.toast.setText(message);
		    	this.toast.show();
	    	}
    	}
    }
}
