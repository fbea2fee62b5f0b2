/*
 * Shows one playlist as a list with playback controls and drives playback by sending intents to
 * AudioService, which it binds in onStart and unbinds in onStop. The playlist is either built
 * synchronously from resource arrays in onCreate or, when expandable, loaded, expanded and saved
 * by Audio74015_PlaylistManager. The manager's results arrive as broadcasts handled by
 * Audio74015PlaylistManagerReceiver, and service broadcasts reach Audio74015AudioServiceReceiver.
 * Both receivers work directly on the package-private fields and views here. Shuffle and repeat
 * modes persist in shared preferences, the list scroll position in activity preferences, and
 * track-info dialog data in the instance-state bundle across recreation.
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

public class Audio74015 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Package-private so the service receiver and showControls can toggle its visibility;
     * setCurrentTime looks it up lazily and caches it.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached title view. playTrack and onStop set it to null, which makes the next
     * updatePlaybackUi write the service's now-playing text again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Set in onCreateOptionsMenu only while needRefreshAction is true; while it is null the
     * refresh spinner cannot be shown yet.
     */
    private MenuItem refreshMenuItem = null;
    /**
     * True when showRefreshProgress ran before the menu item existed; onCreateOptionsMenu replays
     * it, and it is saved as StartProgressWhenActionReady across recreation.
     */
    private boolean refreshInProcess = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate from whether the
     * playlist is expandable.
     */
    private boolean needRefreshAction = false;
    /**
     * True when the resource arrays describe an expandable playlist; gates the load, save and
     * re-expand paths in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable = false;

    /**
     * Added to list positions to get playlist indices; nothing here assigns it after
     * initialization, so list row n maps to playlist index n.
     */
    private int playlistOffset = 0;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private StreamType playbackType = StreamType.STREAM;

    /**
     * The playlist shown in the list; replaced by Audio74015PlaylistManagerReceiver when a load or
     * expand finishes, and null until then for an expandable playlist.
     */
    Playlist playlist = null;
    /**
     * serviceConnected and bindRequested together keep onStart from binding twice; onStop unbinds
     * if either is set and clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * Null until the service connection supplies it and again after onDestroy, so callers here
     * check it before use.
     */
    AudioService audioService = null;
    /**
     * When the cache service is not available, the context-menu download and delete actions fall
     * back to starting AudioCacheService with an intent instead of calling it directly.
     */
    boolean cacheServiceConnected;
    AudioCacheService audioCacheService = null;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState = null;

    /**
     * Inflated only when TRACK_INFO_DIALOG is created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView = null;

    /**
     * True only for a creation without saved state; populateList uses it to autoplay the first
     * track once and then clears it.
     */
    boolean firstLaunch = false;
    SeekBar seekBar;

    /**
     * True while the track-info dialog is meant to be visible; onPrepareDialog fills that dialog
     * only when it is set, and it survives recreation under ShowingTrackInfo.
     */
    boolean showingTrackInfo = false;
    private boolean retainingConfiguration = false;
    /**
     * Item whose info is being fetched; saved as GettingTrackInfo so a rotation during the fetch
     * keeps it.
     */
    AudioItem trackInfoItem = null;
    /**
     * Pending fetch started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask = null;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackStatusTask15 loadTask = null;

    AudioCacheStore playlistTask = null;

    /**
     * Values shown by the track-info dialog; a null or empty one hides its row, and all of them
     * are saved and restored with the instance state.
     */
    String trackInfoTitle = null;
    String trackInfoAlbum = null;
    String trackInfoArtist = null;
    String trackInfoYear = null;
    String trackInfoShoutcast = null;
    String trackInfoDescription = null;
    /**
     * Last text given to setTrackTitle, saved as StatusText so the title comes back after
     * recreation; the service receiver compares it with the no-track text.
     */
    String statusText = null;
    int trackInfoScrollY = 0;

    /**
     * Created on first use by showToast and reused for later messages.
     */
    private Toast statusToast = null;

    /**
     * -1 means not yet resolved; onCreate loads it from ActionBarHelper only while it is still -1.
     */
    int themeId = -1;

    private static ThemeHelper themeProvider = new ThemeHelper();

    /**
     * Each receiver is created and registered in onStart only when its field is null, and onStop
     * unregisters it and sets the field back to null, so each start registers it once.
     */
    private Audio74015AudioServiceReceiver audioServiceReceiver = null;
    private Audio74015SetRingtoneReceiver setRingtoneReceiver = null;
    private Audio74015PlaylistManagerReceiver playlistManagerReceiver = null;

    /**
     * These switches decide which context-menu entries are added and which selected actions run;
     * all start true and nothing here changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    boolean blinkVisible = false;
    /**
     * Dialog ids for showDialog: GET_TRACK_INFO_DIALOG is the progress dialog whose preparation
     * starts a fetch, and TRACK_INFO_DIALOG shows the fetched fields.
     */
    private final static int ABOUT_DIALOG = 0;
    private final static int TRACK_INFO_DIALOG = 2;
    private final static int GET_TRACK_INFO_DIALOG = 3;

    private static boolean autoShowEnabled = true;

    /**
     * Both connection objects hold this activity; the audio one is passed to bindService in
     * onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection15(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);
    /**
     * Main-thread handler used to post track-info error messages out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Blinks the current-time view while paused; wherever blinking is stopped, the time view is
     * made visible again right after.
     */
    ControlsFader progressTicker = new ControlsFader(new ControlsFadeRunnable(this));
    /**
     * Posted on the seek bar 1000 ms after updatePlaybackUi runs while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    /**
     * Builds status and share text: the title, then any of artist, album and year in parentheses
     * joined by commas, then the URI for remote items, all passed to the listening_to string. For
     * title T, artist A, no album and year Y on a remote item the inner text is "T (A, Y) uri"; a
     * null item gives an empty inner text.
     */
    private String getTrackDescription(AudioItem item) {
        String trackDescription = "";

        if (item != null) {
            trackDescription = item.getTitle();
            if (trackDescription == null || trackDescription.length() <= 0) {
                // With no title only the URI is used; the metadata and the remote suffix are
                // skipped in that case.
                trackDescription = item.getUri() != null && item.getUri().length() > 0 ? item.getUri() : "";
            } else {
                String artistName = item.getArtist();
                String collectionName = item.getAlbum();
                String copyright = item.getYear();

                boolean validArtistName = artistName != null && artistName.length() > 0;
                boolean validCollectionName = collectionName != null && collectionName.length() > 0;
                boolean validCopyright = copyright != null && copyright.length() > 0;

                // Parentheses appear only if at least one field is present, and commas go only
                // between present fields, e.g. album L and year Y alone give " (L, Y)".
                if (validArtistName || validCollectionName || validCopyright) {
                    trackDescription += " (";
                    if (validArtistName) {
                        trackDescription += artistName;
                        if (validCollectionName) {
                            trackDescription += ", " + collectionName;
                        }
                        if (validCopyright) {
                            trackDescription += ", " + copyright;
                        }
                    } else if (validCollectionName) {
                        trackDescription += collectionName;
                        if (validCopyright) {
                            trackDescription += ", " + copyright;
                        }
                    } else if (validCopyright) {
                        trackDescription += copyright;
                    }
                    trackDescription += ")";
                }

                // Remote items also carry their URI, preceded by a space when text comes before
                // it.
                if (item.isRemote()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Asks SetRingtoneService to make the item at a playlist index the ringtone, notification or
     * alarm sound, handing it the item, the playlist folder and the type; result broadcasts go to
     * Audio74015SetRingtoneReceiver. It needs mounted external storage, a playlist and a valid
     * index, refuses live streams, and allows the ringtone type only where isPhone is true. Each
     * refusal shows a toast instead.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getStreamType().isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if ((isPhone() || type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.teldelor.hatimiraq.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio74015_PlaylistManager to load the saved playlist file. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, the latter leading to expandPlaylist.
     * onCreate passes 0 while restoring a track-info selection and 86400000 otherwise; onRestart
     * passes 86400000.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent i = new Intent("com.teldelor.hatimiraq.Audio74015.PlaylistManager.action.LOAD", null, this,
                Audio74015_PlaylistManager.class);
        i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74015_playlist.json");
        i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(i);
    }

    /**
     * Shows the playlist, creating the adapter the first time and afterwards swapping its
     * playlist, then restores the scroll position savePlaybackPosition stored (row 0 at offset 0
     * if none). On first launch it plays track 0 when the service is stopped, or paused on a
     * different playlist. firstLaunch is cleared only once both the playlist and the service
     * exist, so a call made before the service connects leaves it set for a later call.
     */
    void populateList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74015));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Activity-private preferences, separate from the shared AudioActivity file that holds
            // the shuffle and repeat modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                int savedListIndex = prefs.getInt("listIndex", 0);
                int savedListTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedListIndex, savedListTop);
            }
            if (firstLaunch) {
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !isPlayingPlaylist)) {
                        playTrack(0);
                    }
                    firstLaunch = false;
                }
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to the activity's playlist and to the service's playlist, updates the
     * indicator, persists the mode name under PLAYLIST_MODE for getShuffleMode, and shows the
     * message if it is non-empty. Turning shuffle on reshuffles the activity's playlist first.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        if(playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if(shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if(audioServicePlaylist != null) {
                audioServicePlaylist.setPlayOrder(shuffleMode);
                if(shuffleMode == PlayOrder.SHUFFLE) {
                    // The service's playlist is reshuffled only when there is no activity playlist
                    // or its order differs from the one just shuffled.
                    if(playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
                        audioServicePlaylist.shuffle();
                    }
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode without its own case shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            switch (repeatMode) {
                case OFF:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the playlist when present, updates the indicator and
     * persists REPEAT_MODE for getRepeatMode; the options-menu callers pass a null message, so no
     * toast shows for them.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reuses one Toast instance and replaces its text; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Treats the service as not playing when it is on another playlist, so this screen shows play
     * rather than pause then. When both buttons are found exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if(playing )
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if(playing )
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // true if the cache service holds a local file for the given uri
    boolean cachedFileExists(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback at a playlist index: marks it current, gives the service this playlist,
     * resets it without resume and sends the play action with TRACK_INDEX. If the service is not
     * yet connected it binds, leaving the UI update to the connection; otherwise it updates the UI
     * at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read through the list adapter, so populateList must have set one; a null
        // item or service leaves the service untouched, though the playlist index was already
        // changed.
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setShouldResume(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", position);
            startService(i);
            // Cleared so the following updatePlaybackUi fetches the new now-playing text instead
            // of keeping the old title.
            trackTitleView = null;
            if (!serviceConnected) {
                bindRequested = true;
                bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its current track. If the service
     * holds a playlist that is neither the activity's playlist nor the same playlist as the new
     * one, it returns and leaves the service alone. Otherwise it locates the current track in the
     * new playlist, copies the player state into it, then sets it on the service and resets the
     * service. With no service playlist the new one is set directly.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentAudioServicePlaylist = audioService.getPlaylist();
            if (currentAudioServicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the activity's playlist the track search is
                // skipped and only the player state is carried over.
                if (!currentAudioServicePlaylist.isSameAs(playlist)) {
                    if (!currentAudioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // find the current track in the audio player
                    int positionInNewPlaylist = -1;
                    // The service playlist's index is trusted only if the item there is the track
                    // the service reports; otherwise the new playlist is searched by item and then
                    // by URI. E.g. index 3 holding the service's item gives 3; a mismatch turns it
                    // into -1 and triggers the search.
                    int currentTrackPosition = currentAudioServicePlaylist.getCurrentIndex();
                    if (currentTrackPosition != -1) {
                        AudioItem currentTrack = currentAudioServicePlaylist
                                .getItem(currentTrackPosition);
                        AudioItem currentAudioServiceTrack = audioService.getCurrentItem();
                        if (!AudioItem.isSameTrack(currentTrack, currentAudioServiceTrack)) {
                            currentTrackPosition = -1;
                        }
                    }
                    if (currentTrackPosition == -1) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            positionInNewPlaylist = newPlaylist.indexOf(currentTrack);
                            if (positionInNewPlaylist == -1) {
                                positionInNewPlaylist = newPlaylist
                                        .indexOfUri(currentTrack.getUri());
                            }
                        }
                    } else {
                        positionInNewPlaylist = currentTrackPosition;
                    }

                    // if the current track exists in the new playlist, position to it
                    if (newPlaylist.isValidIndex(positionInNewPlaylist)) {
                        newPlaylist.setCurrentIndex(positionInNewPlaylist);
                    }
                }

                // carry over the player state
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Maps only the three RingtoneManager types; any other value throws IllegalArgumentException,
     * so callers pass one of those three.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Records the text in statusText even when the view is not found, so it is still saved with
     * the instance state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Builds a playlist object with the current modes, publishes it to the manager and sends an
     * EXPAND request naming the four resource arrays and the file, asking for a save afterwards;
     * the outcome comes back as PLAYLIST_EXPANDED or ERROR. The refresh spinner shows until one of
     * those hides it. If the builder returns null, a toast shows and the list is repopulated from
     * the current playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.teldelor.hatimiraq.Audio74015.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio74015_PlaylistManager.class);
        Playlist expandedPlaylist = (new PlaylistExpander(this))
                .setId("Audio74015/playlist_501673_503402_74015")
                .setLoadMode(LoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            // The intent carries no playlist, so the manager receives it through this static
            // setter before the service is started.
            Audio74015_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74015_track_files);
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74015_track_titles);
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio74015_track_descriptions);
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio74015_track_types);
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74015_playlist.json");
            i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Reads the mode stored by setRepeatMode, defaulting to OFF. RepeatMode.valueOf never returns
     * null and throws IllegalArgumentException on an unknown name, so the fallback chain below is
     * reached only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL; the
     * fallbacks apply only when no preferences object is returned.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.hatimiraq.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top (0 when no row is laid out),
     * plus the player state and current index when a playlist exists; populateList reads back the
     * row and offset. Called from onPause and before a refresh.
     */
    private void savePlaybackPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if(playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when the service is connected and holds the same playlist as this screen; it gates
     * the seek bar, the prev/next routing and every broadcast the service receiver handles.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the paused blink and leaves the time visible; it does nothing unless both the ticker
     * and the time view exist.
     */
    void showControls() {
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone, so only devices reporting no phone type are
     * treated as non-phones.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. With a current service track it uses the now-playing
     * text unless that equals the no_track string, then appends the URI for a remote item;
     * otherwise it describes the playlist's current item. If the text is still empty it shares the
     * listening_to string with the app name.
     */
    private Intent createShareIntent() {
        Intent result;

        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String playlistTrackName = audioService.getNowPlayingText();
            if (playlistTrackName != null && playlistTrackName.length() > 0
                    && !playlistTrackName.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, playlistTrackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareMessage += getTrackDescription(item);
            }
        }
        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return result;
    }

    /**
     * Shows the spinner on the refresh item if the menu exists; otherwise sets refreshInProcess so
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProcess = false;
        } else {
            refreshInProcess = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the time at 0:00, looking the bar up again if onStop cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears both the spinner and any pending request, so a refresh requested before the menu
     * existed is not shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProcess = false;
    }

    /**
     * Syncs the seek bar, times, title and play/pause buttons with the service. The bar is enabled
     * only while the service plays this playlist; a position or duration of -1 shows as 0:00.
     * While playing it schedules progressRunnable after 1000 ms, and each call installs a new seek
     * listener.
     */
    final void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) &&
                    (isPlayingPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Only a cleared title view is refreshed from the service here, so a title
                    // already set by a broadcast is kept.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the playlist to the manager and sends a SAVE request for the same file
     * loadPlaylist reads; completion arrives as a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.teldelor.hatimiraq.Audio74015.PlaylistManager.action.SAVE", null, this,
                Audio74015_PlaylistManager.class);
        i.putExtra("com.teldelor.hatimiraq.PlaylistManager.extra.FILENAME", "Audio74015_playlist.json");
        Audio74015_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control clicks by view id. Play gives the service this playlist and its current
     * index, pause and stop send the matching actions. Prev and next go to the service only while
     * it plays this playlist; otherwise they move the playlist's current index and refresh the
     * rows, or toast when there is no playlist. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist index 0 is sent.
                    i.putExtra("com.teldelor.hatimiraq.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
                    startService(i);
                    Analytics.trackEvent("Audio", "Play", "Audio74015");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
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
     * Runs a context-menu action. The item id is the list position, shifted by playlistOffset to a
     * playlist index, and the group id picks the action. Each listed group returns true even when
     * its switch is off or nothing was found; any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        boolean handled = false;

        int position = item.getItemId();
        if (position != -1) {
            position += playlistOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 map to the ringtone, notification and alarm types in that
                    // order.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {
                                String shareMessage = getTrackDescription(trackItem);
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, this.themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            item1.getStreamType().isLiveStream();
                            // trackInfoItem must be set before showDialog, because onPrepareDialog
                            // reads it to choose and start the fetch.
                            trackInfoItem = item1;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // play
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        // Only cacheable, non-live items are downloaded. This case passes true
                        // where the download case passes false, just as its intent fallback sets
                        // AUTOPLAY true rather than false.
                        if (item1 != null && item1.isCacheable() && !item1.getStreamType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false,
                                    true);
                            } else {
                                Intent i = new Intent(
                                    "com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                i.putExtra("com.teldelor.hatimiraq.extra.FROM_URI",
                                    item1.getUri());
                                i.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", true);
                                startService(i);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio74015");
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    // download
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isCacheable() && !item1.getStreamType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false,
                                false);
                            } else {
                                Intent i = new Intent(
                                    "com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                i.putExtra("com.teldelor.hatimiraq.extra.FROM_URI",
                                    item1.getUri());
                                i.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // cancel
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // play
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio74015");
                    handled = true;
                    break;
                case 15:
                    // play
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio74015");
                    handled = true;
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        // Reached only when the row is the current track of the playlist the
                        // service holds; stop below follows the same rule.
                        audioService.reset();
                        audioService.setShouldResume(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    handled = true;
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.reset();
                        audioService.setShouldResume(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    handled = true;
                    break;
                case 18:
                    // Restarts a track. If it is the service's current one, the service seeks to 0
                    // and its cached progress is reset; otherwise only the cached progress is
                    // reset, which needs the cache service. The rows refresh only when one of
                    // these changes was made.
                    if (audioService != null && playlist != null) {
                        boolean audioServicePlaylistChanged = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.reset();
                            audioService.setShouldResume(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            audioServicePlaylistChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                audioServicePlaylistChanged = true;
                            }
                        }
                        if (audioServicePlaylistChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // delete
                    if (playlist != null) {
                        // Deleting goes through the bound cache service when available, otherwise
                        // through a DELETE intent carrying the item's URI.
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item1.getUri());
                            } else {
                                Intent i = new Intent("com.teldelor.hatimiraq.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", item1.getUri());
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        if (!handled) {
            result = super.onContextItemSelected(item);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Sets up views, click listeners, theme and background, restores track-info and refresh state,
     * and obtains the playlist. If the playlist manager is idle, an expandable playlist is loaded
     * asynchronously and shown by the manager receiver, while a plain one is built from the
     * resource arrays and shown at once. If the manager is busy, its pending broadcast supplies
     * the playlist, and the spinner shows while it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub before any control is looked up, so the
        // lookups below can find the buttons.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it.
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated != null) {
                TextView track = (TextView) inflated.findViewById(R.id.track_title);
                if (track != null) {
                    // A color string that fails to parse is ignored, leaving the layout's own
                    // color.
                    try {
                        track.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeProvider.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio74015_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // restore track info dialog state
        boolean restoredSelection = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A selection counts as restored when a fetch was pending or the info dialog was
            // showing; that choice makes the load below pass a max age of 0.
            if (trackInfoItem != null) {
                restoredSelection = true;
            } else {
                restoredSelection = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProcess = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a creation without saved state autoplays through populateList.
        firstLaunch = savedInstanceState == null;
        // While the manager is loading or expanding, no new request is sent here.
        boolean isPlaylistManagerBusy = Audio74015_PlaylistManager.isLoadingOrExpanding(this);

        if (!isPlaylistManagerBusy) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio74015_track_types,
                    R.array.Audio74015_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || restoredSelection) ? 0 : 86400000;
                loadPlaylist(maxAge);
            } else {
                // Built synchronously from the four resource arrays with the stored shuffle and
                // repeat modes.
                playlist = new PlaylistExpander(this).setId("Audio74015/playlist_501673_503402_74015")
                        .withResources(this, R.array.Audio74015_track_files, R.array.Audio74015_track_titles,
                                R.array.Audio74015_track_descriptions, R.array.Audio74015_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                populateList(listView);
            }
        } else {
            // After recreation these flags already came from the saved bundle, so they are
            // recomputed only on a fresh start.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio74015_track_types,
                        R.array.Audio74015_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio74015_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        SessionManager.start(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each item's id is the raw list position, to which
     * onContextItemSelected adds playlistOffset, and its group id names the action: 6 track info
     * (only when the row has an item), 1 ringtone (only on phones), 2 notification, 3 alarm, 4
     * share. Nothing is added for an index outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs for showDialog. The GET_TRACK_INFO_DIALOG case has no break and runs into
     * default, but since dialog is already set there the superclass is not asked; any other id
     * goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                // Kept in a field so onPrepareDialog can fill it each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
            default:
                if(dialog == null){
                    dialog = super.onCreateDialog(id);
                }
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share provider gets a share intent built now, so it describes
     * the track current at menu creation. The refresh item is kept only when needRefreshAction is
     * set, and a spinner requested before the menu existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProcess) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending track-info fetch and drops the service and background image references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the clicked row's track; an index below 0 after the offset is skipped.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio74015");
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles options items. Stop, refresh, share and go-to-current always report handled, the
     * repeat items only with a playlist. Shuffle items set the mode without marking the item
     * handled, so ActionBarHelper.handleMenuItem and possibly the superclass also see them.
     * Unhandled items go to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before expanding, so populateList can restore it when
                // the expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio74015");
                Analytics.logEvent("Audio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This item always ends with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }

        boolean overflowDisplayed = false;
        if (!result) {
            overflowDisplayed = ActionBarHelper.handleMenuItem(this, item);
        }

        return result || overflowDisplayed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saves list position and playlist state whenever the activity leaves the foreground.
        savePlaybackPosition();

        // Reset here; onRetainNonConfigurationInstance sets it when the instance is being retained
        // across a configuration change.
        retainingConfiguration = false;
    }

    /**
     * Fills dialogs each time they are shown. For TRACK_INFO_DIALOG it writes the stored fields,
     * falling back to track_has_no_title. For GET_TRACK_INFO_DIALOG it starts the fetch that fits
     * the item, TrackInfoFetcher for live streams, MetadataLoader for assets and RemoteInfoTask
     * otherwise, and keeps it in trackInfoTask. For ABOUT_DIALOG it refreshes the analytics
     * notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleField = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleField != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleField.setText(trackInfoTitle);
                    } else {
                        titleField.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, shoutcast and description rows each show heading, separator
                // and text together, or hide all three when the value is null or empty.
                View infoLabel2 = trackInfoView.findViewById(R.id.artist_heading);
                View infoSeparator2 = trackInfoView.findViewById(R.id.artist_line);
                TextView infoField2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (infoLabel2 != null) {
                        infoLabel2.setVisibility(View.VISIBLE);
                    }
                    if (infoSeparator2 != null) {
                        infoSeparator2.setVisibility(View.VISIBLE);
                    }
                    if (infoField2 != null) {
                        infoField2.setText(trackInfoArtist);
                        infoField2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoLabel2 != null) {
                        infoLabel2.setVisibility(View.GONE);
                    }
                    if (infoSeparator2 != null) {
                        infoSeparator2.setVisibility(View.GONE);
                    }
                    if (infoField2 != null) {
                        infoField2.setVisibility(View.GONE);
                    }
                }
                View infoLabel3 = trackInfoView.findViewById(R.id.album_heading);
                View infoSeparator3 = trackInfoView.findViewById(R.id.album_line);
                TextView infoField3 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (infoLabel3 != null) {
                        infoLabel3.setVisibility(View.VISIBLE);
                    }
                    if (infoSeparator3 != null) {
                        infoSeparator3.setVisibility(View.VISIBLE);
                    }
                    if (infoField3 != null) {
                        infoField3.setText(trackInfoAlbum);
                        infoField3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoLabel3 != null) {
                        infoLabel3.setVisibility(View.GONE);
                    }
                    if (infoSeparator3 != null) {
                        infoSeparator3.setVisibility(View.GONE);
                    }
                    if (infoField3 != null) {
                        infoField3.setVisibility(View.GONE);
                    }
                }
                View infoLabel5 = trackInfoView.findViewById(R.id.year_heading);
                View infoSeparator5 = trackInfoView.findViewById(R.id.year_line);
                TextView infoField5 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (infoLabel5 != null) {
                        infoLabel5.setVisibility(View.VISIBLE);
                    }
                    if (infoSeparator5 != null) {
                        infoSeparator5.setVisibility(View.VISIBLE);
                    }
                    if (infoField5 != null) {
                        infoField5.setText(trackInfoYear);
                        infoField5.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoLabel5 != null) {
                        infoLabel5.setVisibility(View.GONE);
                    }
                    if (infoSeparator5 != null) {
                        infoSeparator5.setVisibility(View.GONE);
                    }
                    if (infoField5 != null) {
                        infoField5.setVisibility(View.GONE);
                    }
                }
                View infoLabel6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View infoSeparator6 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView infoField6 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (infoLabel6 != null) {
                        infoLabel6.setVisibility(View.VISIBLE);
                    }
                    if (infoSeparator6 != null) {
                        infoSeparator6.setVisibility(View.VISIBLE);
                    }
                    if (infoField6 != null) {
                        infoField6.setText(trackInfoShoutcast);
                        infoField6.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoLabel6 != null) {
                        infoLabel6.setVisibility(View.GONE);
                    }
                    if (infoSeparator6 != null) {
                        infoSeparator6.setVisibility(View.GONE);
                    }
                    if (infoField6 != null) {
                        infoField6.setVisibility(View.GONE);
                    }
                }
                View infoLabel7 = trackInfoView.findViewById(R.id.description_heading);
                View infoSeparator7 = trackInfoView.findViewById(R.id.description_line);
                TextView infoField7 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (infoLabel7 != null) {
                        infoLabel7.setVisibility(View.VISIBLE);
                    }
                    if (infoSeparator7 != null) {
                        infoSeparator7.setVisibility(View.VISIBLE);
                    }
                    if (infoField7 != null) {
                        infoField7.setText(trackInfoDescription);
                        infoField7.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now, so it runs on a later pass of the UI
                            // thread after the new text has been set.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (infoLabel7 != null) {
                        infoLabel7.setVisibility(View.GONE);
                    }
                    if (infoSeparator7 != null) {
                        infoSeparator7.setVisibility(View.GONE);
                    }
                    if (infoField7 != null) {
                        infoField7.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getStreamType().isLiveStream()) {
                    trackInfoItem = item;
                    TrackInfoFetcherCallback callback = new TrackInfoFetcherCallback(this, item);
                    TrackInfoFetcher fetcher = new TrackInfoFetcher(callback);
                    // Stored so onDestroy can cancel the fetch.
                    trackInfoTask = fetcher;
                    fetcher.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoTaskCallback callback = new TrackInfoTaskCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoader task = new MetadataLoader(callback);
                        trackInfoTask = task;
                        try {
                            String folder = item.getUri();
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set,
                            // e.g. folder "audio" and URI "a.mp3" become "audio/a.mp3". A playlist
                            // still loading gives no folder.
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                folder = baseFolder + "/" + folder;
                            }
                            AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(folder);
                            task.execute(new AssetFileDescriptor[] { assetFileDescriptor });
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the pending task and item and
                            // posts an error message instead of fetching.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item there is nothing to fetch, so a message is posted and the error
                // logged.
                if (handler != null) {
                    handler.post(new ShowTrackInfoNullRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                MenuItem shuffleModeItem = subMenu
                        .findItem(shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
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
                MenuItem repeatModeItem = subMenu.findItem(id);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        result = result && super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * For expandable playlists, reloads on return according to the manager's stored status:
     * EXPANDED re-expands, SAVED loads with max age 86400000, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus playlistStatus = Audio74015_PlaylistManager
                    .readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list and cleared in onResume.
        listState = savedInstanceState.getParcelable("listState");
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
        // Marks that the instance is being retained across a configuration change; onPause resets
        // it.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and everything onCreate restores: the pending track-info item,
     * the dialog flag and fields, the refresh flags and the status text. The dialog's scroll
     * offset is captured only while it is showing, otherwise TrackInfoScrollY is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProcess);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is connected or already binding, registers the three
     * receivers, and syncs the UI with the service. The bind uses a START action with player type
     * 0 and BIND_AUTO_CREATE.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getStreamType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.teldelor.hatimiraq.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.teldelor.hatimiraq.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.hatimiraq.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.hatimiraq.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.hatimiraq.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.hatimiraq.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio74015AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.teldelor.hatimiraq.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.teldelor.hatimiraq.SetRingtoneService.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio74015SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter2);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.hatimiraq.Audio74015.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio74015PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // With no service yet this only disables the seek bar.
        updatePlaybackUi();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * loadTask, unbinds the service and unregisters all three receivers. Cached views are dropped
     * so they are looked up again, and any refresh spinner or pending request is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean isPlaylistManagerBusy = Audio74015_PlaylistManager.isSavingOrExpanding(this);
            if (!isPlaylistManagerBusy) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds when connected or a bind is pending. Clearing both flags lets the next onStart
        // bind again.
        if (serviceConnected || bindRequested) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioSvc = audioService;
    }

}
