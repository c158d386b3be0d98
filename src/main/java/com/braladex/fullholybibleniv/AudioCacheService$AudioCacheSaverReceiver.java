/*
 * Handles the outcome of a cache save started by AudioCacheService.startSaving. A broadcast is
 * acted on only when its filename matches service.savingFile, so stale results are ignored. The
 * SAVED, CANCELLED and ERROR branches each rebroadcast, clear the saving state and then start the
 * load that requestLoad left in pendingFile. A deferred load therefore runs whatever the save's
 * outcome. Example: with a.dat loaded, requestLoad("b.dat") saves a.dat, and a SAVED broadcast for
 * a.dat then calls loadCache("b.dat").
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					// loadCache clears pendingFile itself when it starts that file. This also
					// clears it when loadCache ignored the request, for example because the same
					// file was already loading.
					service.pendingFile = "";
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
		else if ("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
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
}
