/*
 * Keeps an in-memory map of audio cache entries keyed by source URI, and drives downloads,
 * deletions and the saving and loading of that map through separate worker services that answer
 * with broadcasts. onCreate registers three receivers for downloader, saver and loader results,
 * and onStartCommand sends incoming actions to download, deleteCachedFile, saveCache or loadCache.
 * Saves and loads are each tracked by a flag and a filename, so a result broadcast is accepted
 * only when its filename matches the one in flight, and requestLoad uses pendingFile to save the
 * current map before loading another. The store methods forward to the held map and return empty,
 * false or NONE defaults once onDestroy has nulled it. Outcomes are republished to the app under
 * AudioCache broadcast actions.
 */
package com.teldelor.hatimiraq;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * Stored only by setListener and not handed on to the map, which keeps the
	 * ServiceCacheListener attached in onCreate.
	 */
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * True from the moment saveCache starts the saver until any saver result for savingFile
	 * arrives.
	 */
	boolean saving;
	/**
	 * Name of the file being written; a second save to the same name is dropped while it is set,
	 * and saver results for other names are ignored.
	 */
	String savingFile;
	boolean loading;
	String loadingFile;
	/**
	 * File the current map was loaded from, set only when a load completes; while it is empty,
	 * requestLoad loads directly and onDestroy saves nothing.
	 */
	String cacheFileName = "";
	/**
	 * File to load once the in-flight save of cacheFileName finishes; the saver receiver consumes
	 * it.
	 */
	String pendingFile = "";
	/**
	 * Replaced wholesale by the map from a completed load and set to null in onDestroy, which
	 * makes the forwarding methods return defaults.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new binder wrapping this service.
		return new ServiceBinder(this);
	}

	/**
	 * On API 33 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
	 * deliver to it; older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate() {	
		// Settings are initialised before anything else, because download and deleteCachedFile
		// consult CacheSettings.isAllowed.
		CacheSettings.init(this);
		// A null map or the shared EMPTY map is swapped for a fresh one, so the listener is
		// attached to a map this service owns.
		if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is guarded by a null check so it is registered only once; this one listens
		// for the four downloader outcomes.
		if (downloaderReceiver == null) {	
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.teldelor.hatimiraq.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.teldelor.hatimiraq.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.teldelor.hatimiraq.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		
		// Registering the saver receiver also resets the in-flight save state, so no save appears
		// to be running.
		if (saverReceiver == null) {	
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}
		
		// Same pattern for the loader, resetting the in-flight load state.
		if (loaderReceiver == null) {	
			IntentFilter filter = new IntentFilter("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}		
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so the saver's result for that save
		// finds no receiver here.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		// savingFile was cleared just above, so this save is not skipped as a duplicate; with an
		// empty cacheFileName nothing is written.
		saveCache(cacheFileName);
		if (cache != null) cache.setListener(null);
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {					
		String action = intent.getAction();
		// START and SET_ITEM only start the service; the other actions read their extras and hand
		// off to the matching method.
		if (action.equals("com.teldelor.hatimiraq.AudioCache.action.START")) {
			// Nothing to do for this action.
		} else if (action.equals("com.teldelor.hatimiraq.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");			
			// A missing or empty filename falls back to the default cache file name; the same
			// fallback applies to LOAD_CACHE.
			if (filename == null || filename.length() == 0) filename = "com.teldelor.hatimiraq_cache.dat";
			saveCache(filename);
		} else if (action.equals("com.teldelor.hatimiraq.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");			
			if (filename == null || filename.length() == 0) filename = "com.teldelor.hatimiraq_cache.dat";
			loadCache(filename);
		} else if (action.equals("com.teldelor.hatimiraq.AudioCache.action.SET_ITEM")) {
			// Nothing to do for this action.
		} else if (action.equals("com.teldelor.hatimiraq.AudioCache.action.DOWNLOAD")) {
			// Missing boolean extras default to false, so a plain DOWNLOAD neither overwrites nor
			// autoplays.
			download(intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI"), intent.getBooleanExtra("com.teldelor.hatimiraq.extra.OVERWRITE", false), intent.getBooleanExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false));
		} else if (action.equals("com.teldelor.hatimiraq.AudioCache.action.DELETE")) {
			deleteCachedFile(intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI"));
		}
		// The service is not recreated after being killed unless a new start command arrives.
		return START_NOT_STICKY;		
	}
	
	@Override
	public final CacheItem getItem(String fromUri) {
		// These store methods forward to the held map and fall back to an empty item, false, NONE
		// or "" once the map is null.
		return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty();
	}
	
	@Override
	public final boolean contains(String fromUri) {
		return (cache != null) ? cache.contains(fromUri) : false;
	}
	
	@Override
	public final boolean isCached(String fromUri) {
		return (cache != null) ? cache.isCached(fromUri) : false;
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		if (cache != null) return cache.getStatus(fromUri);
		return CacheState.NONE;
	}

	@Override
	public final String generatePath(String fromUri) {
		return (cache != null) ? cache.generatePath(fromUri) : "";
	}
	
	@Override
	public final String getFilePath(String fromUri) {
		return (cache != null) ? cache.getFilePath(fromUri) : "";
	}

	@Override
	public final String getFileName(String fromUri) {
		return (cache != null) ? cache.getFileName(fromUri) : "";
	}

	@Override
	public final String getCacheDirPath() {
		return (cache != null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public final void setCached(String fromUri, boolean value) {
		if (cache != null) cache.setCached(fromUri, value);
	}
	
	@Override
	public final void setProgress(String fromUri, int progress) {
		if (cache != null) cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setStatus(String fromUri, CacheState value) {
		if (cache != null) cache.setStatus(fromUri, value);
	}
	
	@Override
	public final void setStatusWithProgress(String fromUri, int progress, CacheState value) {
		if (cache != null) cache.setStatusWithProgress(fromUri, progress, value);
	}

	@Override
	public final void setTargetPath(String fromUri, String toPath) {
		if (cache != null) cache.setTargetPath(fromUri, toPath);
	}
	
	@Override
	public final void setListener(CacheListener listener) {
		// Does not touch the map's own listener.
		this.listener = listener;
	}
	
	/**
	 * Each broadcast helper sends an implicit broadcast with the DEFAULT category and an
	 * AudioCache action, so app receivers need matching filters.
	 */
	final void broadcastCancelled(String filename) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
	}

	final void broadcastError() {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is sent as "" so receivers reading it get an empty string rather than null.
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILE", "");
        sendBroadcast(broadcastIntent);
	}

	final void broadcastErrorMessage(String file, String message) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILE", file);
        sendBroadcast(broadcastIntent);
	}
	
	final void broadcastErrorFile(String file) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILE", file);
        sendBroadcast(broadcastIntent);
	}	
	
	final void broadcastStatusChange(String file, CacheState state) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state travels as its enum constant name string.
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.STATUS", state.name());
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILE", file);
        sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.TO_PATH", toPath);
        sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.TO_PATH", toPath);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {       
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.TO_PATH", toPath);
        sendBroadcast(broadcastIntent);
	}
	
	final void broadcastLoaded(String filename) {
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.LOADED");
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILENAME", filename);
	    sendBroadcast(broadcastIntent);
	}    

	final void broadcastSaved(String filename) {
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.SAVED");
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FILENAME", filename);
	    sendBroadcast(broadcastIntent);
	}

	final void loadCache(String filename) {    	
    	// Ignores empty names, a destroyed map and a repeat request for the file already loading.
    	// A request for a different name replaces loadingFile, so the earlier loader's result is
    	// then ignored by the receiver.
    	if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFile)) return;
    		
        Intent msgIntent = new Intent(this, AudioCacheLoader.class);
        msgIntent.putExtra("com.teldelor.hatimiraq.extra.FILENAME", filename);
        // Marked before the loader starts so that its LOADED broadcast can be matched against
        // loadingFile.
        loading = true;
        loadingFile = filename;
        startService(msgIntent);
        // Loading the pending file directly makes the pending entry redundant.
        if (filename.equals(pendingFile)) pendingFile = "";
    } 
	
    private void saveCache(String filename) {    	
    	// Skips a save to the file already being written; a different name replaces savingFile,
    	// and results for the older save are then ignored.
    	if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFile)) return;
    		
        Intent msgIntent = new Intent(this, AudioCacheSaver.class);
        // The map travels to the saver as a Parcelable extra, so the cast requires cache to be an
        // AudioCacheMap.
        msgIntent.putExtra("com.teldelor.hatimiraq.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        msgIntent.putExtra("com.teldelor.hatimiraq.extra.FILENAME", filename);
        saving = true;
        savingFile = filename;
        startService(msgIntent);
    }
		
	// Saves the current cache first when another file is requested; the saver receiver then loads the pending one.
	public final void requestLoad(String filename) {    	
		if (filename == null || filename.length() <= 0) return;
		
    	// Example: with cacheFileName "a.dat", requesting "b.dat" sets pendingFile to "b.dat" and
    	// saves "a.dat"; the saver's result for "a.dat" then calls loadCache("b.dat"). If "a.dat"
    	// is already being saved, saveCache returns early and that save's result still triggers
    	// the load.
    	if (cacheFileName == null || cacheFileName.length() == 0) {
    		loadCache(filename);
    	} else if (!filename.equals(cacheFileName)) {
    		pendingFile = filename;
    		saveCache(cacheFileName);
    	} else {
    		// Requesting the file already loaded only drops any pending request.
    		pendingFile = "";
    	}
    }	

	public final void cancelDownload(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return;
    	// Only an active download is cancelled, by a CANCEL intent to FileDownloader; queued and
    	// all other states are left untouched.
    	CacheState state = cache.getStatus(fromUri);
    	if (state == CacheState.QUEUED) {
    		// Queued downloads are left as they are.
    	} else if (state == CacheState.DOWNLOADING) {
    		Intent cancelIntent = new Intent("com.teldelor.hatimiraq.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
    		cancelIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
    		startService(cancelIntent);
    	}
    }
	
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
		// The download path runs when overwriting or when the URI is not marked cached. Disallowed
		// by settings returns false, and the cached branch either reports the file or
		// re-downloads.
		if (overwrite || !cache.isCached(fromUri)) {
			if (CacheSettings.isAllowed()) {
				// Marked QUEUED before the downloader starts; the downloader's broadcasts later
				// move it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				cache.setStatus(fromUri, CacheState.QUEUED);
				File cacheDir = new File(cache.getCacheDirPath());
				// Creates the cache directory if missing, so the downloader can write into it.
				cacheDir.mkdirs();
				String path = cache.generatePath(fromUri);
				cache.setTargetPath(fromUri, path);
				Intent downloadIntent = new Intent(this, FileDownloader.class);
			    downloadIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
			    // TO_PATH is read back from the map after setTargetPath has stored the generated
			    // path.
			    downloadIntent.putExtra("com.teldelor.hatimiraq.extra.TO_PATH", cache.getFilePath(fromUri));
			    downloadIntent.putExtra("com.teldelor.hatimiraq.extra.ACCEPT_HEADER", "audio/*");
			    downloadIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", autoplay);
			    // The downloader is always told not to overwrite, whatever this call's overwrite
			    // flag was.
			    downloadIntent.putExtra("com.teldelor.hatimiraq.extra.OVERWRITE", false);
				ArrayList<String> mimes =  new ArrayList<String>();
				mimes.add("text/html");
				downloadIntent.putStringArrayListExtra("com.teldelor.hatimiraq.extra.UNACCEPTABLE_MIME_TYPES", mimes);
			    startService(downloadIntent);
			} else {
				return false;
			}
		} else {
			String path = cache.getFilePath(fromUri);
			// The cached flag alone is not trusted; the file must exist on disk to be reported
			// READY with an ALREADY_IN_CACHE broadcast.
			if (new File(path).exists()) {
				cache.setStatus(fromUri, CacheState.READY);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.teldelor.hatimiraq.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.TO_PATH", path);
				broadcastIntent.putExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcastIntent);
			} else {
				// A cached entry whose file is gone is re-downloaded with overwrite true, which
				// takes the first branch, so this recursion goes only one level.
				return download(fromUri, true, autoplay);
			}
		}
		return true;
	}
	
	public final boolean deleteCachedFile(String fromUri) {
		// Returns false when settings forbid it or the URI is not marked cached; otherwise it
		// returns true even though deletion runs asynchronously and an empty path does nothing.
		if (cache == null || fromUri == null || fromUri.length() <= 0 || !CacheSettings.isAllowed() || !cache.isCached(fromUri)) return false;
		String path = cache.getFilePath(fromUri);
		if (path != null && path.length() > 0) {
			File file = new File(path);
			if (file.exists()) {
				// The delete runs in DeleteFileTask, and DeleteCallback receives the URI and path
				// for the follow-up.
				DeleteCallback callback = new DeleteCallback(this, fromUri, path);
				DeleteFileTask task = new DeleteFileTask(callback);
				task.execute(path);
			} else {
				// A missing file needs no deletion, so only the entry is reset: not cached, status
				// READY.
				cache.setCached(fromUri, false);
				cache.setStatus(fromUri, CacheState.READY);
			}
		}		
		return true;
	}

	/**
	 * Turns downloader broadcasts into map state changes and AudioCache rebroadcasts, handling
	 * only URIs the map already contains.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.hatimiraq.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.teldelor.hatimiraq.extra.TO_PATH");
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}

			// DOWNLOADING is checked by a separate if, but each action matches at most one branch,
			// so only one branch runs per broadcast.
			if ("com.teldelor.hatimiraq.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.teldelor.hatimiraq.extra.TO_PATH");
					// The cached flag is set before the DOWNLOADED status, and the downloader's
					// autoplay flag is passed on to app receivers.
					service.cache.setCached(fromUri, true);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			} else if ("com.teldelor.hatimiraq.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
					// A cancel only updates the status; no AudioCache broadcast is sent.
					service.cache.setStatus(fromUri, CacheState.CANCELLED);
				}
			} else if ("com.teldelor.hatimiraq.FileDownloader.broadcast.ERROR".equals(action)) {
				String file = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
				if (file != null && file.length() > 0 && service.cache.contains(file)) {
					service.cache.setStatus(file, CacheState.ERROR);
					String errorMsg = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
					// A non-empty error message is passed to broadcastErrorFile; otherwise the
					// generic broadcastError is sent.
					if (errorMsg != null && errorMsg.length() > 0) {
						service.broadcastErrorFile(errorMsg);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Each saver outcome, whether saved, cancelled or error, clears the in-flight save and then
	 * loads any pending file, so requestLoad goes ahead even when the save fails.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				// A result whose filename is not the current savingFile is ignored.
				if (filename == null || !filename.equals(service.savingFile)) return;

				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					// loadCache already clears pendingFile when the names match; the clear after
					// it covers the case where loadCache returns early.
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			} else if ("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				if (filename == null || !filename.equals(service.savingFile)) return;

				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			} else if ("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				if (filename == null || !filename.equals(service.savingFile)) return;

				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}

	/**
	 * Only LOADED replaces the service's map and records cacheFileName; cancel and error keep the
	 * previous map and name and just clear the in-flight load.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFile)) return;

				service.cacheFileName = filename;
				// The loaded map replaces the old one outright, and a new listener is attached to
				// it before LOADED is rebroadcast.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.teldelor.hatimiraq.extra.AUDIO_CACHE");
				if (filename.equals(service.pendingFile)) service.pendingFile = "";
				service.cache.setListener(new LoaderCacheListener(this));
				service.broadcastLoaded(filename);
				// The in-flight load is cleared only after the LOADED broadcast goes out.
				service.loading = false;
				service.loadingFile = "";
			} else if ("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFile)) return;

				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			} else if ("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");
				if (filename == null || !filename.equals(service.loadingFile)) return;

				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
