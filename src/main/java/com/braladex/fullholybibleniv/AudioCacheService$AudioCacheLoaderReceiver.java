/*
 * Handles the result of a cache load for the owning AudioCacheService. A broadcast counts only
 * when its filename matches service.loadingFile, so a late result from an earlier or different
 * load is dropped. On LOADED it installs the received map as the cache, attaches a listener and
 * rebroadcasts. On CANCELLED or ERROR it only rebroadcasts. Every matched case ends by clearing
 * loading and loadingFile.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.loadedFile = filename;
				// The cast requires the extra to hold an AudioCacheMap, and the old map and its
				// listener are replaced wholesale.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.braladex.fullholybibleniv.extra.AUDIO_CACHE");
				// A load that was queued behind a save has now finished, so the pending target is
				// cleared and a later save completion will not load it again.
				if (filename.equals(service.pendingFile)) {
					service.pendingFile = "";
				}
				service.cache.setListener(new LoadedCacheListener(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
