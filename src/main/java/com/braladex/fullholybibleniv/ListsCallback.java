package com.braladex.fullholybibleniv;

import java.util.List;

/**
 * Callback that receives matching lists of URLs and local paths when ready.
 */
public interface ListsCallback {
	public void onListsReady(List<String> urls, List<String> paths);
}
