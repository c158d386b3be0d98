package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * IntentService that downloads FROM_URI to TO_PATH, one file at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. An answer of one of the UNACCEPTABLE_MIME_TYPES
 * is an error. CANCEL stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {

	/**
	 * Written on the worker thread and read in onStartCommand on the main thread, hence volatile.
	 */
	private volatile String downloadingUrl;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	private Intent result(String name, String url) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
		return intent;
	}

	private void broadcastError(String url, String message) {
		sendBroadcast(result("ERROR", url).putExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE", message));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any intent with an action is dropped here, not only CANCEL, so downloads must be sent
		// with no action.
		if (intent == null || intent.getAction() != null) {
			// CANCEL was handled in onStartCommand.
			return;
		}
		String url = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		String localPath = intent.getStringExtra("com.braladex.fullholybibleniv.extra.TO_PATH");
		Intent downloaded = result("DOWNLOADED", url).putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath)
				.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false));
		File file = new File(localPath);
		// Without OVERWRITE an existing file counts as done, and DOWNLOADED is sent without a
		// request.
		if (!intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.OVERWRITE", false) && file.exists()) {
			sendBroadcast(downloaded);
			return;
		}
		// Reset per download, so a CANCEL meant for an earlier one does not stop this one.
		cancelled = false;
		downloadingUrl = url;
		// The file is written under another name and renamed when complete, so a file at TO_PATH
		// is always whole.
		File part = new File(localPath + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			String accept = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					broadcastError(url, connection.getResponseCode() + " " + connection.getResponseMessage());
					// The return still runs the finally blocks, so the connection closes and
					// downloadingUrl is cleared.
					return;
				}
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.braladex.fullholybibleniv.extra.UNACCEPTABLE_MIME_TYPES");
				// For example "Audio/MPEG; charset=x" becomes "audio/mpeg", so list entries must
				// be lower case.
				if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
					broadcastError(url, "Unacceptable content type " + type);
					return;
				}
				sendBroadcast(result("DOWNLOADING", url).putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath));
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					// cancelled is checked before each read, so a cancel stops the copy once the
					// current read of up to 8192 bytes returns.
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
				finally {
					out.close();
				}
			}
			finally {
				connection.disconnect();
			}
			// A cancelled .part file is deleted, never renamed, so TO_PATH keeps what it held
			// before.
			if (cancelled) {
				part.delete();
				sendBroadcast(result("CANCELLED", url));
			}
			else if (part.renameTo(file)) {
				sendBroadcast(downloaded);
			}
			else {
				broadcastError(url, "Could not write " + localPath);
			}
		}
		catch (IOException e) {
			part.delete();
			broadcastError(url, e.toString());
		}
		finally {
			downloadingUrl = null;
		}
	}

	/**
	 * CANCEL is handled here on the main thread, because a CANCEL queued for onHandleIntent would
	 * only run after the download it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.braladex.fullholybibleniv.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String url = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			// A CANCEL for a URL not downloading right now is dropped; a queued download of it
			// still runs.
			if (url != null && url.equals(downloadingUrl)) {
				cancelled = true;
			}
		}
		// CANCEL intents still reach super, which queues them; onHandleIntent then drops them.
		return super.onStartCommand(intent, flags, startId);
	}
}
