package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. A broadcast whose FILENAME is not the load in flight is
 * ignored, so a stale result cannot replace the cache.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
		
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();    		
    	if ("com.teldelor.hatimiraq.AudioCacheLoader.broadcast.LOADED".equals(action)) {
    		String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");    				
    		if (filename == null || !filename.equals(service.loadingFile)) return;
    				
    		// The loaded file becomes cacheFileName. The next requestLoad for a different file
    		// saves the cache under this name first.
    		service.cacheFileName = filename;
    		service.cache = (AudioCacheMap)intent.getParcelableExtra("com.teldelor.hatimiraq.extra.AUDIO_CACHE");    				
    		if (filename.equals(service.pendingFile)) service.pendingFile = "";
    		// The new map needs its own listener, because the listener set in onCreate stays on
    		// the replaced one.
    		service.cache.setListener(new LoaderCacheListener(this));
    		service.broadcastLoaded(filename);   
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
