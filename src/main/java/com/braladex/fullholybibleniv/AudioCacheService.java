/*
 * Owns the app's audio cache map and coordinates three helper services through intents: a saver
 * and a loader that persist the map under a filename, and a downloader that fetches audio into the
 * cache directory. Requests arrive through onStartCommand or a bound ServiceBinder. Results come
 * back as broadcasts to the three receivers registered in onCreate; these update the
 * package-visible fields here and re-emit AudioCache broadcasts. One load and one save are tracked
 * at a time, and a load requested while another file is loaded waits in pendingFile until that
 * file's save ends. The PlaylistPresenter methods forward to cache and return neutral values once
 * it is null.
 */
package com.braladex.fullholybibleniv;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistPresenter {

	/**
	 * These are created and registered once in onCreate, then unregistered and nulled in
	 * onDestroy. The null checks in onCreate prevent double registration.
	 */
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	/**
	 * This is the cache file whose contents are in cache, and it is empty until a matching LOADED
	 * broadcast sets it. It is the file saved before switching to another one, and again on
	 * destroy.
	 */
	String loadedFile = "";
	/**
	 * Set by loadCache and cleared by the loader receiver. loadingFile stays null until onCreate
	 * sets it to empty.
	 */
	boolean loading;
	String loadingFile;
	boolean saving;
	String savingFile;
	/**
	 * This is the file to load once the current save ends; empty means nothing is waiting.
	 */
	String pendingFile = "";

	CacheListener listener;
	/**
	 * Starts as a new AudioCacheMap, is replaced by each loaded map, and is null after onDestroy.
	 * Each method below that uses it checks for null first.
	 */
	PlaylistPresenter cache = new AudioCacheMap();

	private final Handler handler = new Handler();

	/**
	 * From Android 13 the receivers are registered as not exported, so only broadcasts from this
	 * app reach them. Older versions use the two-argument registration.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Passes the cache map, which must be an AudioCacheMap, and the filename to AudioCacheSaver. A
	 * repeat request for the file already being saved is ignored until the saver receiver clears
	 * savingFile. A request for a different file overwrites savingFile, so the receiver then
	 * ignores the earlier file's result.
	 */
	private void startSaving(String filename) {
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
			Intent saver = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			saver.putExtra("com.braladex.fullholybibleniv.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			saver.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
			saving = true;
			savingFile = filename;
			startService(saver);
		}

	}

	/**
	 * The read methods fall back to neutral values when cache is null: an empty CacheItem, an
	 * empty string, false or CacheState.NONE.
	 */
	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final String getCachePath() {
		return cache != null ? cache.getCachePath() : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress(String key, int p) {
		if (cache != null) {
			cache.setProgress(key, p);
		}
	}

	@Override
	public final void setProgressStatus(String key, int p, CacheState status) {
		if (cache != null) {
			cache.setProgressStatus(key, p, status);
		}
	}

	@Override
	public final void setStatus(String key, CacheState status) {
		if (cache != null) {
			cache.setStatus(key, status);
		}
	}

	@Override
	public final void setFilePath(String key, String path) {
		if (cache != null) {
			cache.setFilePath(key, path);
		}
	}

	final void broadcastDownloaded(String url, String localPath, boolean autoplay) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
		intent.putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath);
		intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	@Override
	public final void setDownloaded(String key, boolean value) {
		if (cache != null) {
			cache.setDownloaded(key, value);
		}
	}

	/**
	 * Returns true when the file is already in place or a download was started. Returns false for
	 * a null cache, a null or empty URL, or no network. Example: with overwrite false and a cached
	 * URL whose file exists, it sends ALREADY_IN_CACHE and sets READY without downloading. If that
	 * file was removed from disk, the method falls through and downloads it again.
	 */
	public final boolean download(String url, boolean overwrite, boolean autoplay) {
		boolean started = true;
		if (cache != null && url != null && url.length() > 0) {
			String localPath;
			if (!overwrite && cache.isCached(url)) {
				localPath = cache.getFilePath(url);
				File f = new File(localPath);
				if (f.exists()) {
					cache.setStatus(url, CacheState.READY);
					Intent intent= new Intent();
					intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
					intent.putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath);
					intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return started;
				}
			}
			if (NetworkUtils.isOnline()) {
				cache.setStatus(url, CacheState.QUEUED);
				File dir = new File(cache.getCachePath());
				dir.mkdirs();
				// A fresh path is stored in the entry before the intent reads it back, so the
				// entry and the downloader name the same target.
				localPath = cache.createFilePath(url);
				cache.setFilePath(url, localPath);
				Intent downloader = new Intent(this, FileDownloader.class);
				downloader.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
				downloader.putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", cache.getFilePath(url));
				downloader.putExtra("com.braladex.fullholybibleniv.extra.ACCEPT_HEADER", "audio/*");
				downloader.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", autoplay);
				// The downloader is always told not to overwrite. The overwrite argument only
				// decides whether the cache check above is skipped.
				downloader.putExtra("com.braladex.fullholybibleniv.extra.OVERWRITE", false);
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				downloader.putStringArrayListExtra("com.braladex.fullholybibleniv.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
				startService(downloader);
			}
			else {
				started = false;
			}
		}
		else {
			started = false;
		}
		return started;
	}

	/**
	 * This is the generic error: FILE is empty and no ERROR_MESSAGE is set, unlike
	 * broadcastErrorMessage.
	 */
	final void broadcastError() {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String key, CacheState status) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.STATUS", status.name());
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILE", key);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String url, String localPath) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
		intent.putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean hasItem(String key) {
		return cache != null ? cache.hasItem(key) : false;
	}

	final void broadcastDeleted(String url, String localPath) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
		intent.putExtra("com.braladex.fullholybibleniv.extra.TO_PATH", localPath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean isCached(String key) {
		return cache != null ? cache.isCached(key) : false;
	}

	@Override
	public final CacheState getStatus(String key) {
		return cache != null ? cache.getStatus(key) : CacheState.NONE;
	}

	final void broadcastErrorMessage(String file, String message) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILE", file);
		sendBroadcast(intent);
	}

	@Override
	public final String getFilePath(String key) {
		return cache != null ? cache.getFilePath(key) : "";
	}

	@Override
	public final String getFileName(String key) {
		return cache != null ? cache.getFileName(key) : "";
	}

	@Override
	public final String createFilePath(String fileName) {
		return cache != null ? cache.createFilePath(fileName) : "";
	}

	/**
	 * Starts AudioCacheLoader for the file and records it as loading. A repeat request for the
	 * file already loading does nothing. Requesting a different file mid-load switches
	 * loadingFile, so the loader receiver then ignores the earlier load's result.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
			Intent loader = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			loader.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			startService(loader);
			if (filename.equals(pendingFile)) {
				pendingFile = "";
			}
		}
	}

	// If another cache file is loaded, it is saved first; the requested file is loaded once saving ends.
	public final void requestLoad(String filename) {
		if (filename != null && filename.length() > 0) {
			if (loadedFile == null || loadedFile.length() == 0) {
				loadCache(filename);
			}
			else if (!filename.equals(loadedFile)) {
				pendingFile = filename;
				startSaving(loadedFile);
			}
			else {
				pendingFile = "";
			}
		}
	}

	/**
	 * Only an entry in DOWNLOADING state gets a CANCEL intent to FileDownloader. QUEUED entries
	 * and all other states are left unchanged.
	 */
	public final void cancelDownload(String url) {
		if (cache != null && url != null && url.length() > 0) {
			CacheState status = cache.getStatus(url);
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
					Intent cancel= new Intent("com.braladex.fullholybibleniv.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					cancel.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", url);
					startService(cancel);
				}
			}
		}
	}

	/**
	 * Returns false unless cache exists, the URL is non-empty, the device is online and the entry
	 * is cached. If the file is missing, the entry is only reset to not downloaded and READY. An
	 * existing file is handed to an AsyncFileTask, with the URL and path given to
	 * FileCompletionCallback. An empty stored path still returns true, though nothing is done.
	 */
	public final boolean deleteCached(String url) {
		boolean started = true;
		if (cache != null && url != null && url.length() > 0 && NetworkUtils.isOnline() && cache.isCached(url)) {
			final String localPath = cache.getFilePath(url);
			final String file = url;
			if (localPath != null && localPath.length() > 0) {
				File f = new File(localPath);
				if (f.exists()) {
					new AsyncFileTask(new FileCompletionCallback(this, file, localPath)).execute(localPath);
				}
				else {
					cache.setDownloaded(file, false);
					cache.setStatus(file, CacheState.READY);
				}
			}
		}
		else {
			started = false;
		}
		return started;
	}

	final void broadcastSaved(String filename) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * The argument goes into the FILE extra; the downloader receiver passes error message text
	 * here.
	 */
	final void broadcastFileError(String file) {
		Intent intent= new Intent();
		intent.setAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.extra.FILE", file);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder binder = null;
		binder = new ServiceBinder(this);
		return binder;
	}

	/**
	 * Returning true asks Android to call onRebind when clients bind again after all have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		boolean result = true;
		return result;
	}

	/**
	 * After this check cache is neither null nor the shared EMPTY instance, so the listener set
	 * next is never attached to EMPTY.
	 */
	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheServiceListener(this));
		if (this.downloaderReceiver == null) {
			IntentFilter intent = new IntentFilter("com.braladex.fullholybibleniv.FileDownloader.broadcast.DOWNLOADED");
			intent.addAction("com.braladex.fullholybibleniv.FileDownloader.broadcast.DOWNLOADING");
			intent.addAction("com.braladex.fullholybibleniv.FileDownloader.broadcast.CANCELLED");
			intent.addAction("com.braladex.fullholybibleniv.FileDownloader.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, intent);
			}
		}
		if (this.saverReceiver == null) {
			IntentFilter intent = new IntentFilter("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.SAVED");
			intent.addAction("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.CANCELLED");
			intent.addAction("com.braladex.fullholybibleniv.AudioCacheSaver.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, intent);
				this.saving = false;
				this.savingFile = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter intent = new IntentFilter("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.LOADED");
			intent.addAction("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.CANCELLED");
			intent.addAction("com.braladex.fullholybibleniv.AudioCacheLoader.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, intent);
				this.loading = false;
				this.loadingFile = "";
			}
		}
	}

	/**
	 * Receivers are unregistered first, so later helper broadcasts no longer touch this instance.
	 * The final startSaving must run before cache is nulled, because it checks cache and puts it
	 * into the saver intent. Its outcome is not handled here, since the saver receiver is already
	 * gone.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}
		this.startSaving(loadedFile);
		if (cache != null) {
			cache.setListener((CacheListener)null);
		}
        cache = null;
	}

	/**
	 * Dispatches on the action. SAVE_CACHE and LOAD_CACHE fall back to a default filename when
	 * none is given. DOWNLOAD and DELETE forward FROM_URI and the flags, and their boolean results
	 * are not used. START and SET_ITEM do nothing beyond starting the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.START")) {
		}
		else if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.braladex.fullholybibleniv_cache.dat";
			}
			this.startSaving(filename);
		}
		else if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.braladex.fullholybibleniv_cache.dat";
			}
			this.loadCache(filename);
		}
		else if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.SET_ITEM")) {
		}
		else if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD")) {
			String url = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
			download(url, overwrite, autoplay);
		}
		else if (action.equals("com.braladex.fullholybibleniv.AudioCache.action.DELETE")) {
			String url = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			deleteCached(url);
		}
		// With START_NOT_STICKY, Android does not recreate the service after its process is killed
		// unless new start intents are pending.
		return START_NOT_STICKY;
	}
}
