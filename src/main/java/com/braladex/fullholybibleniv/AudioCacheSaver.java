/*
 * Flattens the map by calling writeToParcel directly, then writes the Parcel's raw bytes with
 * openFileOutput in private mode, which replaces any earlier file of that name. The broadcast
 * tells listeners which file was handled and whether the write finished.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * IntentService that writes the AUDIO_CACHE map it is given to the app file FILENAME and
 * broadcasts SAVED, or ERROR, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.braladex.fullholybibleniv.extra.AUDIO_CACHE");
		// The result stays ERROR unless the write returns. An IOException from opening or writing
		// keeps ERROR.
		String result = "ERROR";
		Parcel parcel = Parcel.obtain();
		try {
			cache.writeToParcel(parcel, 0);
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
				result = "SAVED";
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
		}
		finally {
			// The Parcel is recycled on every path, including after an IOException.
			parcel.recycle();
		}
		// The action name ends in SAVED or ERROR, so each outcome can be received separately.
		Intent intentResult = new Intent("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast." + result);
		intentResult.addCategory(Intent.CATEGORY_DEFAULT);
		intentResult.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
		sendBroadcast(intentResult);
	}
}
