/*
 * Persists an ActivityHistoryModel's choice history to the app's private storage. run() first
 * copies historyRecords while holding historyLock. It then serializes that copy as UTF-8 XML to
 * the file named by historyFileName. As a result, the lock is never held during file I/O, and
 * later changes to the live list cannot alter a write already in progress.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's records to its history file as
 * &lt;historical-records&gt;&lt;historical-record activity time weight/&gt;...
 */
final class SaveHistoryTask implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";

    final ActivityHistoryModel model;

    SaveHistoryTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.historyLock) {
            // The copy keeps the model's stored order, so records are written in that same order.
            records = new ArrayList(model.historyRecords);
        }

        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so each run writes the whole history instead
            // of appending to it.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            for (int index = 0; index < records.size(); ++index) {
                HistoryRecord record = (HistoryRecord) records.get(index);
                serializer.startTag(null, TAG_RECORD);
                // The component is stored in flattened package/class form so it can be rebuilt as
                // a ComponentName when read back.
                serializer.attribute(null, ATTR_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException ex) {
        } finally {
            // out stays null when openFileOutput failed, and then there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
