package com.teldelor.hatimiraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results. A broadcast whose FILENAME is not the save in flight is
 * ignored.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
		
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();    		
    	if ("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.SAVED".equals(action)) {
    		String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");    				
    		if (filename == null || !filename.equals(service.savingFile)) return;    			
    		
    		service.broadcastSaved(filename);
    		service.saving = false;
	        service.savingFile = "";
	        // The pending load starts whether the save succeeded, was cancelled or failed. The
	        // switch to the requested file does not depend on the old cache being written.
	        if (service.pendingFile != null && service.pendingFile.length() > 0) {
	        	service.loadCache(service.pendingFile);
	        	service.pendingFile = "";
	        }
    	} else if ("com.teldelor.hatimiraq.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
    		String filename = intent.getStringExtra("com.teldelor.hatimiraq.extra.FILENAME");    				
    		if (filename == null || !filename.equals(service.savingFile)) return;    			
    		
    		service.broadcastCancelled(filename);
    		service.saving = false;
	        service.savingFile = "";
	        // As with SAVED, a cancelled save still starts the pending load.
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
