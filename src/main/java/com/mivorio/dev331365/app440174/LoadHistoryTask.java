/*
 * Parses the model's XML history file into records, merges them under the model's history lock,
 * then posts trimming and a listener notice to the model's handler. Any parse, I/O or runtime
 * error drops the whole read and leaves the held history as it was.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file and merges its records in front of those already held. A missing
 * file means no history yet.
 */
final class LoadHistoryTask implements Runnable {
    final ActivityHistoryModel model;

    LoadHistoryTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException ex) {
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in, null);
            int type = parser.next();
            // Skips the prolog, comments and whitespace to reach the root element.
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }

            if (!SaveHistoryTask.TAG_RECORDS.equals(parser.getName())) {
                throw new XmlPullParserException("History file does not start with " + SaveHistoryTask.TAG_RECORDS);
            }

            List read = new ArrayList();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                // Any other element below the root aborts the whole load, so one bad record
                // discards every record read.
                if (!SaveHistoryTask.TAG_RECORD.equals(parser.getName())) {
                    throw new XmlPullParserException("History file not well-formed");
                }

                // A missing or malformed time or weight throws NumberFormatException, which is
                // caught below like the XML errors.
                read.add(new HistoryRecord(
                        ComponentName.unflattenFromString(parser.getAttributeValue(null, SaveHistoryTask.ATTR_ACTIVITY)),
                        Long.parseLong(parser.getAttributeValue(null, SaveHistoryTask.ATTR_TIME)),
                        Float.parseFloat(parser.getAttributeValue(null, SaveHistoryTask.ATTR_WEIGHT))));
            }

            synchronized (model.historyLock) {
                // File records go first, and a record already held is kept once at its file
                // position; e.g. file [r1, r2] and held [r2, r3] give [r1, r2, r3].
                Set merged = new LinkedHashSet(read);
                merged.addAll(model.historyRecords);
                // The same size means every read record was already held, so nothing changed and
                // no notice is posted.
                if (merged.size() == model.historyRecords.size()) return;
                model.historyRecords.clear();
                model.historyRecords.addAll(merged);
            }

            // Trimming and notification run on the handler's thread and take the lock again, since
            // the list may have changed in between.
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (model.historyLock) {
                        model.trimHistory();
                    }
                    model.notifyListener();
                }
            });
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } catch (RuntimeException ex) {
        } finally {
            // Closes the stream in all cases, including the early return from inside the lock.
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
    }
}
