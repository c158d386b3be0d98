/*
 * Mirrors FileDownloader progress into the service's cache entries and relays it as AudioCache
 * broadcasts. Every branch needs a non-empty FROM_URI that is already a key in service.cache, so
 * events for unknown URLs change nothing. DOWNLOADING marks the entry and rebroadcasts with the
 * target path. DOWNLOADED sets the downloaded flag and status and passes AUTOPLAY through.
 * CANCELLED and ERROR only update the status, and ERROR also sends an error broadcast.
 * service.cache is read without a null check, which holds while the receiver is registered,
 * because onDestroy unregisters it before nulling the cache.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUrl = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (service.cache.hasItem(fromUrl)) {
					String localPath = intent.getStringExtra("com.braladex.fullholybibleniv.extra.TO_PATH");
					service.cache.setStatus(fromUrl, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUrl, localPath);
				}
			}
		}
		// This is a plain if rather than an else-if, but the action strings differ, so at most one
		// branch still runs per broadcast.
		if ("com.braladex.fullholybibleniv.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (service.cache.hasItem(fromUrl)) {
					String localPath = intent.getStringExtra("com.braladex.fullholybibleniv.extra.TO_PATH");
					service.cache.setDownloaded(fromUrl, true);
					service.cache.setStatus(fromUrl, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUrl, localPath, autoplay);
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (service.cache.hasItem(fromUrl)) {
					service.cache.setStatus(fromUrl, CacheState.CANCELLED);
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUrl = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (service.cache.hasItem(fromUrl)) {
					service.cache.setStatus(fromUrl, CacheState.ERROR);
					String error = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
					// A non-empty message goes out through broadcastFileError, which carries it in
					// the FILE extra. Otherwise a generic error with an empty FILE is sent.
					if (error != null && error.length() > 0) {
						service.broadcastFileError(error);
					}
					else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
