package com.braladex.fullholybibleniv;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the callback whether it is gone.
 */
final class AsyncFileTask extends AsyncTask<String, Void, Boolean> {

	private final FileCompletionCallback callback;

	AsyncFileTask(FileCompletionCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used. False also comes back when the file did not exist.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onComplete(deleted);
	}
}
