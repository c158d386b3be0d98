package com.braladex.fullholybibleniv;

import android.os.AsyncTask;

/**
 * The info task a book screen holds, to cancel it, while the track info dialog waits: AssetInfoTask
 * or NetworkInfoTask for tags, MetadataFetchTask for a live stream's statistics.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
