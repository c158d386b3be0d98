package com.braladex.fullholybibleniv;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the owner's history file, puts its records ahead of those added since, and posts a
 * ServiceRefreshRunnable to trim and re-rank on the owner's handler.
 */
final class ReadHistoryTask implements Runnable {

	final ChooserHistory owner;

	/**
	 * marker is never read; only the owner is kept.
	 */
	ReadHistoryTask(ChooserHistory owner, byte marker) {
		this.owner = owner;
	}

	@Override
	public void run() {
		FileInputStream in;
		try {
			in = this.owner.context.openFileInput(this.owner.historyFileName);
		} catch (FileNotFoundException e) {
			// Nothing chosen yet.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the file itself.
			parser.setInput(in, null);
			List<ComponentTimeWeight> records = new ArrayList<ComponentTimeWeight>();
			// Only historical-record start tags are read; other elements and text are skipped.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
					// A malformed time or weight throws NumberFormatException, which is logged,
					// and nothing from the file is merged.
					records.add(new ComponentTimeWeight(XmlParserUtils.readAttribute(parser, "activity"),
							Long.parseLong(XmlParserUtils.readAttribute(parser, "time")),
							Float.parseFloat(XmlParserUtils.readAttribute(parser, "weight"))));
				}
			}
			// The history is cleared and refilled while dataLock is held, so code that locks it
			// never sees a half-built list.
			synchronized (this.owner.dataLock) {
				// Records equal in activity, time and weight are the same record read twice.
				Set<ComponentTimeWeight> merged = new LinkedHashSet<ComponentTimeWeight>(records);
				// addAll keeps the first occurrence, so an in-memory record already read from the
				// file stays at its file position.
				merged.addAll(this.owner.history);
				this.owner.history.clear();
				this.owner.history.addAll(merged);
			}
			// This is posted only after a complete read, and it runs on the owner's handler rather
			// than on this thread.
			this.owner.handler.post(new ServiceRefreshRunnable(this));
		} catch (XmlPullParserException | IOException | NumberFormatException e) {
			Log.e(ChooserHistory.TAG, "Error reading historical record file: " + this.owner.historyFileName, e);
		} finally {
			try {
				// The stream is closed on success and after a parse failure alike.
				in.close();
			} catch (IOException e) {
				// already read
			}
		}
	}
}
