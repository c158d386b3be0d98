package com.braladex.fullholybibleniv;

import java.util.List;

/**
 * Ranks a chooser's activities (AppWeight) by its history records (ComponentTimeWeight).
 */
public interface ListsCallback {
	public void onListsReady(List<String> urls, List<String> paths);
}
