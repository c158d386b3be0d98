/*
 * Saves a snapshot of a ChooserHistory's records to its private file as XML, one element per
 * record with activity, time and weight. The list is copied under the owner's dataLock, so the
 * slow file write works on the copy while the history can change. The file is then opened,
 * serialized and closed; failures are logged, not thrown.
 */
package com.braladex.fullholybibleniv;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the owner's history to its file as
 * {@code <historical-records><historical-record activity="pkg/cls" time="ms" weight="f"/>...}.
 */
final class PersistHistoryTask implements Runnable {

	final ChooserHistory owner;

	PersistHistoryTask(ChooserHistory owner, byte marker) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List<ComponentTimeWeight> records;
		synchronized (this.owner.dataLock) {
			records = new ArrayList<ComponentTimeWeight>(this.owner.history);
		}
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending; if it can't be opened,
			// the error is logged and nothing is written.
			out = this.owner.context.openFileOutput(this.owner.historyFileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			Log.e(ChooserHistory.TAG, "Error writing historical record file: " + this.owner.historyFileName, e);
			return;
		}
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, null);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "historical-records");
			for (ComponentTimeWeight record : records) {
				serializer.startTag(null, "historical-record");
				serializer.attribute(null, "activity", record.component.flattenToString());
				serializer.attribute(null, "time", String.valueOf(record.time));
				serializer.attribute(null, "weight", String.valueOf(record.weight));
				serializer.endTag(null, "historical-record");
			}
			serializer.endTag(null, "historical-records");
			serializer.endDocument();
		} catch (IOException e) {
			// A serializer error is logged, not rethrown, and the finally still closes the stream.
			Log.e(ChooserHistory.TAG, "Error writing historical record file: " + this.owner.historyFileName, e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// nothing more to write
			}
		}
	}
}
