/*
 * Runs SetRingtoneService on one asset track as a notification sound and reads the action of the
 * last broadcast it sent. For a readable asset the action is RINGTONE_SET, and the new default
 * notification URI opens to a 2044-byte stream. For a missing asset the action is ERROR and no
 * default notification URI is stored.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Both the service and the shadow that records broadcasts and ringtone settings use this
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sets the asset file as the notification sound; returns the broadcast's action. */
	private String setNotificationSound(final String file)
	{
		// The extras use the full keys the service reads: the item, the asset folder, and which
		// ringtone type to set.
		final Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
				new AudioItem(file, "Track 1", "", "", "", "", TrackType.ASSET));
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", "Audio85679");
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_NOTIFICATION);
		// Calling onHandleIntent directly after create() does the work on the test thread, so the
		// broadcast and the setting exist when it returns.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast counts. If nothing was sent, get(-1) throws.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void anAssetTrackBecomesTheDefaultSound() throws IOException
	{
		assertEquals("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET", setNotificationSound("track01.wav"));
		final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		// The stored default URI is read back through the content resolver, so the test checks
		// bytes that were really written, not just that a URI exists.
		final InputStream copy = app.getContentResolver().openInputStream(uri);
		assertEquals(2044, copy.readAllBytes().length);
		copy.close();
	}

	@Test
	public void aTrackItCannotReadBroadcastsError()
	{
		assertEquals("com.braladex.fullholybibleniv.SetRingtoneService.ERROR", setNotificationSound("missing.wav"));
		// A null URI shows the failed copy left the notification default unset.
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
