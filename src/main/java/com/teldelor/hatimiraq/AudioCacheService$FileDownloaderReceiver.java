package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache entry states and relays them as AudioCache broadcasts.
 * A URI that is empty or not in the cache is ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
		
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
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

		// This starts a separate if chain, but each action string still matches at most one branch
		// across both chains.
		if ("com.teldelor.hatimiraq.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				String toPath = intent.getStringExtra("com.teldelor.hatimiraq.extra.TO_PATH");				
				// The entry is marked cached before its status becomes DOWNLOADED. The AUTOPLAY
				// flag from the downloader is passed through unchanged.
				service.cache.setCached(fromUri, true);
				service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra("com.teldelor.hatimiraq.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		} else if ("com.teldelor.hatimiraq.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				// A cancelled download only changes the entry's state. No AudioCache broadcast is
				// sent for it.
				service.cache.setStatus(fromUri, CacheState.CANCELLED);
			}		
		} else if ("com.teldelor.hatimiraq.FileDownloader.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.teldelor.hatimiraq.extra.FROM_URI");
			if (file != null && file.length() > 0 && service.cache.contains(file)) {						
				// The entry is marked ERROR before any broadcast goes out.
				service.cache.setStatus(file, CacheState.ERROR);
				String errorMsg = intent.getStringExtra("com.teldelor.hatimiraq.extra.ERROR_MESSAGE");
				if (errorMsg != null && errorMsg.length() > 0) {
					service.broadcastErrorFile(errorMsg);
				} else { 
					service.broadcastError();
				}
			}		
		} 
	}
}
