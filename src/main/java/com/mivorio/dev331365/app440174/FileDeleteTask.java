/*
 * Deletes the given paths on a background thread without checking whether each delete succeeded,
 * then runs the callback on the main thread once all are done.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;

import java.io.File;

public class FileDeleteTask extends AsyncTask<String, Void, Void> {

    private final DeleteCompleteCallback callback;

    public FileDeleteTask(DeleteCompleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... paths) {
        for (String path : paths) {
            // A missing file only makes delete return false, and the loop goes on.
            new File(path).delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onDeleteComplete();
    }
}
