package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound: its audio is added to
 * MediaStore, in external storage's Ringtones/<playlist folder>, and set with RingtoneManager.
 * Broadcasts RINGTONE_SET when done, or ERROR when the track can't be read or set.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final AudioItem item = intent.getParcelableExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER");
		// The type defaults to ringtone, and it also decides which IS_* column below is true.
		final int type = intent.getIntExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		String result = "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET";
		try
		{
			// An empty folder counts as none: the asset is read from the assets root and the file
			// goes straight into Ringtones.
			final boolean inFolder = folder != null && folder.length() != 0;
			// An asset lives under the playlist folder; any other track is read from its URL.
			final InputStream in = item.isAsset()
					? getAssets().open(inFolder ? folder + "/" + item.getUri() : item.getUri())
					: new URL(item.getUri()).openStream();
			// Only the last path segment names the file; for example, "audio/john3.mp3" gives
			// "john3.mp3".
			final String name = new File(item.getUri()).getName();
			// With folder "Psalms" this is "Ringtones/Psalms", and with no folder it is just
			// "Ringtones".
			final String path = Environment.DIRECTORY_RINGTONES + (inFolder ? "/" + folder : "");
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is guessed from the name's extension alone.
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			// IS_MUSIC is false, so the copy is not listed as music.
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// From Android 10 MediaStore places the file itself; before, it is named by its path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
			}
			else
			{
				final File dir = new File(Environment.getExternalStorageDirectory(), path);
				// The directory has to exist before its path is handed to MediaStore as DATA.
				dir.mkdirs();
				values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
			}
			final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// A null URI means no row was added, and it ends in the ERROR broadcast just like a
			// read failure.
			if (uri == null)
			{
				throw new IOException("MediaStore did not add " + name);
			}
			final OutputStream out = getContentResolver().openOutputStream(uri);
			try
			{
				// The copy goes in 8 KB chunks. Because n is the count actually read, the last
				// partial chunk is written exactly.
				final byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				// This also runs after a failed copy, before the exception reaches the ERROR
				// branch.
				in.close();
				out.close();
			}
			// The default is set only after the copy finishes, so it never points at an entry
			// whose copy failed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		}
		catch (final IOException | SecurityException e)
		{
			// SecurityException: the user has not let the app change system settings.
			result = "com.braladex.fullholybibleniv.SetRingtoneService.ERROR";
		}
		// The broadcast is sent in every case, and only its action tells RINGTONE_SET from ERROR.
		final Intent broadcast = new Intent(result);
		// CATEGORY_DEFAULT is added so that receivers whose filters list that category match.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
