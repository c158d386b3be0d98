/*
 * Runs on the IntentService worker thread and turns a raw Parcel dump on disk back into an
 * AudioCacheMap. The reply intent starts as ERROR and switches to LOADED only after the map is
 * built, so every path ends in exactly one broadcast.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * IntentService that reads the cache map from the app file FILENAME, written by AudioCacheSaver,
 * and broadcasts LOADED with FILENAME and AUDIO_CACHE, or ERROR with FILENAME. A file not written
 * yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
		Intent result = new Intent("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
		// getFileStreamPath resolves the name inside the app's private files directory.
		File file = getFileStreamPath(filename);
		AudioCacheMap cache = new AudioCacheMap();
		Parcel parcel = Parcel.obtain();
		try {
			if (file.exists()) {
				// The whole file is read into one array sized by its length cast to int.
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(data);
				}
				finally {
					in.close();
				}
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the read position at the end of the data, so it is rewound
				// before createFromParcel reads.
				parcel.setDataPosition(0);
				cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			// Reached only when reading and unmarshalling threw nothing. An IOException or
			// RuntimeException skips this and leaves the ERROR action carrying only FILENAME.
			result.setAction("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.LOADED");
			result.putExtra("com.braladex.fullholybibleniv.extra.AUDIO_CACHE", cache);
		}
		catch (IOException e) {
		}
		catch (RuntimeException e) {
		}
		finally {
			// The parcel is recycled on every path, including failures.
			parcel.recycle();
		}
		sendBroadcast(result);
	}
}
