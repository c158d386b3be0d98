package com.braladex.fullholybibleniv;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Reconciles cache state with current playback state.
final class CacheStateTask extends AsyncTask {
	Audio85703 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set only by a branch that wrote new state to the cache service, so the list refreshes
		// only when something changed.
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
			boolean keepPending = CacheSettings.a();
			boolean queueMode = CacheSettings.b();
			if (activity.audioService != null) {
				boolean inPlaylist = activity.playlist.b(activity.audioService.t());
				AudioItem currentTrack = inPlaylist ? activity.audioService.z() : AudioItem.a();
				int count = activity.playlist.c();
				// Checked on every pass so a cancelled task stops walking the playlist early.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.b(i);
					// A null entry is skipped rather than ending the loop, so later items are
					// still reconciled.
					if (item == null) continue;
					String path = item.b();
					boolean isCurrent = item.a(currentTrack);
					if (activity.cacheService.b(path)) {
						CacheItem cacheItem = activity.cacheService.a(path);
						if (cacheItem.c()) {
							// With keepPending on, items isPendingItem reports keep their flag;
							// otherwise every flagged item is cleared.
							boolean pending = keepPending && Audio85703.isPendingItem(activity, path);
							if (!pending) { activity.cacheService.a(path, false); changed = true; }
						}
						CacheState state = cacheItem.b();
						if (queueMode && state == CacheState.QUEUED) {
							if (item.l() && !item.e().b()) activity.cacheService.a(item.b(), false, false);
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !isCurrent)) {
							activity.cacheService.a(path, CacheState.STOPPED); changed = true;
						}
					}
					// Runs after the stop step, so the current track's state is written last
					// within this pass.
					if (inPlaylist && isCurrent) {
						if (activity.audioService.B()) {
							if (activity.audioService.F()) { activity.cacheService.a(path, CacheState.STREAMING); changed = true; }
							else { activity.cacheService.a(path, CacheState.PLAYING); changed = true; }
						} else if (activity.audioService.C()) {
							activity.cacheService.a(path, CacheState.PAUSED); changed = true;
						}
					}
				}
			} else {
				// Without a playback service no track counts as current, so only the flag-clearing
				// pass runs.
				int count = activity.playlist.c();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = activity.playlist.b(i);
					if (item == null) continue;
					String path = item.b();
					if (activity.cacheService.b(path) && activity.cacheService.a(path).c()) {
						boolean pending = keepPending && Audio85703.isPendingItem(activity, path);
						if (!pending) { activity.cacheService.a(path, false); changed = true; }
					}
				}
			}
		} else {
			if (activity.playlist != null) { AudioCacheService service = activity.cacheService; }
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Relies on doInBackground always returning a non-null Boolean, so unboxing cannot throw.
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
