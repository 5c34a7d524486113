/*
 * Downloads one URL per intent to a file or directory path on the IntentService worker thread,
 * announcing each stage with broadcasts that carry the source URI. onHandleIntent reads the
 * extras, calls downloadFile, and then broadcasts either CANCELLED or DOWNLOADED. Cancel requests
 * arrive through onStartCommand on the main thread and are never queued; they set the shared
 * volatile cancelled flag and the current task's stopped flag. The sourceUri, cancelled and task
 * fields are shared between the main thread and the worker thread.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
  
  /**
   * Task for the download in progress, replaced on each download; the main thread sets its stopped
   * flag to cancel.
   */
  DownloadTask task;
  /**
   * Written by the worker before each download and read by onStartCommand to decide whether a
   * cancel request targets it.
   */
  private volatile String sourceUri;
  /**
   * Set by a matching cancel or by onDestroy; onHandleIntent checks it after the download to
   * choose CANCELLED over DOWNLOADED.
   */
  private volatile boolean cancelled;

  public FileDownloader() {
    super("FileDownloader");
  }
  
  /**
   * Returns null for null arguments or after an IOException, which also sends an ERROR broadcast;
   * otherwise returns the target file. It throws IllegalArgumentException when a directory target
   * yields no filename.
   */
  private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
    if(fromUri == null || toPath == null) return null;

    File file = new File(toPath);
    if(file.isDirectory()) {
      // Target is a directory: name the file after the source URL
      String filename = URLUtil.guessFileName(fromUri, null, null);
      if (filename != null) {
        file = new File(file, filename);
      }
      else {
        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
      }
    }

    // For example, with overwrite false and an existing target file, the file is returned at once,
    // with no network access and no DOWNLOADING broadcast.
    if(!overwrite && file.exists()) {
      return file;
    }

    WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiManager.WifiLock wl = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

    try {
      try {
        if(wl != null) {
          // Without reference counting, the single release in the finally block frees the lock.
          wl.setReferenceCounted(false);
          try {
            wl.acquire();
          } 
          catch (UnsupportedOperationException e) {
            e.printStackTrace();
          }
        }

        String toFile = file.getAbsolutePath();

        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", toFile);
        sendBroadcast(intent);

        task = new DownloadTask(this, fromUri);
        DownloadTask currentTask = task;
        // A cancel that arrived before this task existed stopped only the previous one.
        if (cancelled) {
          currentTask.stopped = true;
        }

        if (fromUri == null) {
          throw new IllegalArgumentException("spec cannot be null");
        }

        HttpURLConnection connection = DownloadHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
        
        // With a null connection nothing is downloaded, yet the file is still returned.
        if (connection != null) {
          
          // Reject responses with an unacceptable Content-Type
          if (unacceptableMimeTypes != null && DownloadHelper.isUnacceptable(connection, unacceptableMimeTypes)) {
            connection.disconnect();
            throw new FileNotFoundException("Unacceptable content-type.");
          }
          
          // Download
          DownloadHelper.download(connection, file, currentTask);
          
        }
      } 
      catch (IOException e) {
        e.printStackTrace();
        sendErrorBroadcast(fromUri, e.getMessage());
        return null;
      }

    } 
    finally {
      // This runs on every exit, including the early return in the catch and any thrown exception,
      // so the lock is never left held.
      if(wl != null && wl.isHeld()) {
        wl.release();
      }
    }

    return file;
  }

  private void sendCancelledBroadcast(String fromUri) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void sendErrorBroadcast(String fromUri, String message) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE", message);
    sendBroadcast(intent);
  }

  /**
   * Package-private so that download code can report progress, given as bytes so far and total
   * bytes.
   */
  final void sendProgressBroadcast(String fromUri, long progressBytes, long totalBytes) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev331365.app440174.extra.PROGRESS_BYTES", progressBytes);
    intent.putExtra("com.mivorio.dev331365.app440174.extra.TOTAL_BYTES", totalBytes);
    sendBroadcast(intent);
  }

  @Override
  public void onDestroy() {
    // Marks the download cancelled and stops the task, so that a running worker can end.
    cancelled = true;
    if(task != null) {
      task.stopped = true;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    sourceUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
    String toPath = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.TO_PATH");
    String acceptHeader = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ACCEPT_HEADER");
    ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev331365.app440174.extra.UNACCEPTABLE_MIME_TYPES");
    // Overwrite defaults to true when the extra is absent.
    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.OVERWRITE", true);
    
    if(sourceUri == null || toPath == null) {
      sendErrorBroadcast(sourceUri, getString(R.string.error_invalid_parameters));
      return;
    }

    File file = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

    // Checked first, so a stopped download reports CANCELLED even when downloadFile returned a
    // file.
    if (cancelled) {
      sendCancelledBroadcast(sourceUri);
    } else if(file != null) {
      
      boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
      
      // Let everyone know we are finished downloading
      String filePath = file.getAbsolutePath();
      
      Intent messageIntent = new Intent();
      messageIntent.setAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADED");
      messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
      messageIntent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", sourceUri); 
      messageIntent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", filePath);
      messageIntent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", autoplay);
      sendBroadcast(messageIntent);
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    if (intent != null) {
      String action = intent.getAction();
      if (action != null && action.equals("com.mivorio.dev331365.app440174.FileDownloader.action.CANCEL")) {
        String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
        // A null FROM_URI cancels whatever is running, and a non-empty one must equal the current
        // sourceUri. An empty string matches nothing, so the request is ignored.
        if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri))) {
          cancelled = true;
          if (task != null) {
            task.stopped = true;
          }
          sendCancelledBroadcast(sourceUri);
          stopSelf();
        }
        // Cancel intents return here without reaching super, so they never enter the queue that
        // feeds onHandleIntent.
        return START_NOT_STICKY;
      }
    }
    
    // Any other intent is queued by IntentService and later handled in onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

}
