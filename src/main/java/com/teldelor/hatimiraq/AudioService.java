/*
 * Keeps one MediaPlayer at a time; prepare replaces it on every track change and release frees it.
 * setState moves the volatile state field and the playlist's own player state together. Control
 * arrives either as start intents handled in onStartCommand or as direct calls through the binder.
 * Results leave as the STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED
 * and ERROR broadcasts. Track order and repeat behaviour come from the Playlist, which moves its
 * own current index on next and previous.
 */
package com.teldelor.hatimiraq;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist that a screen hands over with setPlaylist and reset, through a MediaPlayer.
 * The screens start it with the play, pause, stop, previous and next actions, read its state back
 * through the binder, and follow it through the broadcasts it sends after each change.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.teldelor.hatimiraq.audio.action.";
    private static final String BROADCAST = "com.teldelor.hatimiraq.broadcast.";
    private static final String EXTRA = "com.teldelor.hatimiraq.extra.";

    private volatile Playlist playlist;
    private volatile PlayerState state = PlayerState.Stopped;
    private volatile AudioItem currentItem;
    private volatile MediaPlayer player;
    /** Set by reset; while set, play on the paused current track resumes it instead of restarting. */
    private boolean shouldResume;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        if (getPlayAction().equals(action)) {
            // A PLAY intent without TRACK_INDEX plays index 0.
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", 0));
        } else if (getPauseAction().equals(action)) {
            // Pausing is ignored unless a track is actually playing, so a pause during Preparing
            // has no effect.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action) || getPreviousAction().equals(action)) {
            // The playlist moves its own current index, and the new track is always prepared from
            // the start, even if the old one was paused.
            if (playlist != null && playlist.size() > 0) {
                if (getNextAction().equals(action)) {
                    playlist.next(AdvanceMode.MANUAL);
                } else {
                    playlist.previous();
                }
                prepare(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void play(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Resumes only when reset has allowed it, the player is paused, and the requested index
        // holds the very same AudioItem object as the current track. Otherwise the index is made
        // current and the track is reopened.
        if (shouldResume && state == PlayerState.Paused && playlist.getItem(index) == currentItem) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            playlist.setCurrentIndex(index);
            prepare(index);
        }
    }

    /** Opens the track at index: an asset from the playlist's folder, anything else by its URL. */
    private void prepare(int index) {
        // The previous player is freed before the new one is made. Preparing and the two
        // broadcasts go out before the data source is set, so the screens show the new title even
        // if opening fails.
        release();
        currentItem = playlist.getItem(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setState(PlayerState.Preparing);
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        sendBroadcast(broadcast("TRACK_CHANGED"));
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                // With folder "sounds" and URI "a.mp3" the asset path is "sounds/a.mp3"; an empty
                // or null folder uses the URI alone.
                String path = folder == null || folder.length() == 0 ? currentItem.getUri() : folder + "/" + currentItem.getUri();
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
            // Preparation finishes in onPrepared or onError. An exception while setting the source
            // becomes an ERROR broadcast, which uses toString when the exception has no message.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that a later prepare has already replaced.
        if (mp == player) {
            mp.start();
            setState(PlayerState.Playing);
        }
    }

    /** At the end of a track: the same track again, the next in play order, or stop after the last. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player || playlist == null) {
            return;
        }
        RepeatMode repeat = playlist.getRepeatMode();
        // ONE_TRACK replays the current index, and at the last track only ALL_TRACKS goes on. In
        // every other case the playlist advances as if Next were pressed.
        if (repeat == RepeatMode.ONE_TRACK) {
            prepare(playlist.getCurrentIndex());
        } else if (playlist.isLast() && repeat != RepeatMode.ALL_TRACKS) {
            stop();
        } else {
            playlist.next(AdvanceMode.MANUAL);
            prepare(playlist.getCurrentIndex());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Unable to play (" + what + ", " + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail(String message) {
        // STATE_CHANGED with Stopped is sent before ERROR, so a screen that clears the title on
        // Stopped then shows the error message instead of losing it.
        release();
        setState(PlayerState.Stopped);
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    private void release() {
        // The field is cleared before the old player is released, so readers such as getPosition
        // see null rather than a released player.
        MediaPlayer old = player;
        player = null;
        if (old != null) {
            old.release();
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", 0));
    }

    private static Intent broadcast(String name) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Takes up the playlist just set: it carries the player state, and play may resume. */
    void reset() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        shouldResume = true;
    }

    void setShouldResume(boolean shouldResume) {
        this.shouldResume = shouldResume;
    }

    void setPlaylistMode(PlayOrder order) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
        }
    }

    PlayOrder getPlayOrder() {
        return playlist == null ? PlayOrder.SEQUENTIAL : playlist.getPlayOrder();
    }

    RepeatMode getRepeatMode() {
        return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlayerState getState() {
        return state;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** Playing from the network rather than from a local file. */
    boolean isStreaming() {
        AudioItem item = currentItem;
        return item != null && item.isRemote();
    }

    /** A track is loaded: it plays or is paused. */
    boolean hasCurrentTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    String getNowPlayingText() {
        AudioItem item = currentItem;
        if (item == null) {
            return "";
        }
        // A track without a title shows its URI. With no current item the text is empty, which
        // Audio74018's NOW_PLAYING_TEXT_CHANGED handling turns into its no-track placeholder.
        return item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
    }

    /** Position in ms, or -1 when there is none (nothing loaded, or a live stream). */
    int getPosition() {
        // Copied into a local so that the null check and the call use the same object; Preparing,
        // Stopped and live streams all give -1.
        MediaPlayer mp = player;
        return hasCurrentTrack() && mp != null && !currentItem.getStreamType().isLiveStream() ? mp.getCurrentPosition() : -1;
    }

    /** Duration in ms, or -1 when unknown. */
    int getDuration() {
        MediaPlayer mp = player;
        return hasCurrentTrack() && mp != null && !currentItem.getStreamType().isLiveStream() ? mp.getDuration() : -1;
    }

    void seekTo(int msec) {
        // Seeking while Preparing or Stopped does nothing. The POSITION_CHANGED broadcast carries
        // the requested msec, not a position read back from the player.
        if (hasCurrentTrack()) {
            player.seekTo(msec);
            sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", msec));
        }
    }

    /**
     * onStartCommand compares incoming actions against these strings, so a start intent must use
     * them exactly.
     */
    String getPlayAction() {
        return ACTION + "PLAY";
    }

    String getPauseAction() {
        return ACTION + "PAUSE";
    }

    String getStopAction() {
        return ACTION + "STOP";
    }

    String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    String getNextAction() {
        return ACTION + "NEXT";
    }
}
