/*
 * Robolectric tests of AudioCacheService's download, cache and persistence commands against a
 * local HTTP server. Each command goes through onStartCommand. The worker intent the service
 * starts is then run synchronously by FileDownloader, AudioCacheSaver or AudioCacheLoader. The
 * tests check status, file size and the broadcasts sent. Two latches let one test hold the server
 * mid-transfer and release it after cancelling.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by all the actions, extras and broadcasts used here.
     */
    private static final String P = "com.mivorio.dev331365.app440174.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * streaming opens once the slow response has sent its first half; resume lets that response
     * finish.
     */
    private final CountDownLatch streaming = new CountDownLatch(1), resume = new CountDownLatch(1);
    private HttpServer server;
    private AudioCacheService svc;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", x -> send(x, "audio/mpeg", 20000, false));
        server.createContext("/p.html", x -> send(x, "text/html; charset=utf-8", 100, false));
        // a.mp3 serves 20000 bytes of audio. p.html answers with an HTML content type. slow.mp3
        // sends 200000 bytes but stops halfway until it is resumed.
        server.createContext("/slow.mp3", x -> send(x, "audio/mpeg", 200000, true));
        server.start();
        svc = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Releasing resume first keeps a paused handler from waiting out its 10 seconds while the
        // server stops.
        resume.countDown();
        server.stop(0);
    }

    /**
     * Declares the full length, writes the first half, optionally waits, then writes the rest. A
     * client that closes early simply ends the exchange without an error.
     */
    private void send(com.sun.net.httpserver.HttpExchange x, String type, int size, boolean pause) throws java.io.IOException {
        x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(200, size);
        try (OutputStream out = x.getResponseBody()) {
            out.write(new byte[size / 2]);
            out.flush();
            if (pause) {
                streaming.countDown();
                try {
                    resume.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write(new byte[size - size / 2]);
        } catch (java.io.IOException ignored) {
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent command(String action, String extra, String value) {
        // The cache service is driven directly. The intent it starts is read back as the next
        // started service, and null means it started none.
        svc.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
        return shadowOf(app).getNextStartedService();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String download(String path) {
        Intent it = command("DOWNLOAD", "FROM_URI", url(path));
        // handleIntent runs the download on the test thread. The main looper is then drained so
        // queued work is handled before the assertions.
        Robolectric.buildIntentService(FileDownloader.class, it).create().handleIntent();
        idle();
        return url(path);
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + action).equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void downloadStoresTheFileAndMarksItCached() {
        String uri = download("/a.mp3");
        assertTrue(svc.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, svc.getStatus(uri));
        assertEquals(20000, new File(svc.getFilePath(uri)).length());
        assertTrue(sent("AudioCache.broadcast.DOWNLOADED"));
        assertTrue(sent("FileDownloader.broadcast.PROGRESS"));
    }

    @Test
    public void secondDownloadAnswersAlreadyInCache() {
        String uri = download("/a.mp3");
        // A cached URI starts no downloader and reports ALREADY_IN_CACHE, leaving the status
        // READY.
        assertNull(command("DOWNLOAD", "FROM_URI", uri));
        assertTrue(sent("AudioCache.broadcast.ALREADY_IN_CACHE"));
        assertEquals(CacheState.READY, svc.getStatus(uri));
    }

    @Test
    public void downloadWithOverwriteFetchesTheCachedFileAgain() throws Exception {
        String uri = download("/a.mp3");
        File file = new File(svc.getFilePath(uri));
        try (java.io.RandomAccessFile cut = new java.io.RandomAccessFile(file, "rw")) {
            // Cutting the file to 10 bytes proves that the 20000-byte length after the overwrite
            // comes from a fresh download.
            cut.setLength(10);
        }
        // Clearing broadcasts makes the DOWNLOADED check below refer to the second download only.
        shadowOf(app).clearBroadcastIntents();
        svc.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.OVERWRITE", true), 0, 2);
        Robolectric.buildIntentService(FileDownloader.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        idle();
        assertEquals(20000, file.length());
        assertTrue(sent("AudioCache.broadcast.DOWNLOADED"));
    }

    @Test
    public void htmlAnswerAndMissingFileEndInErrorWithNoFileLeft() {
        // An HTML content type and an unmapped path, which the server answers with 404, both end
        // in ERROR with no file left behind.
        for (String path : new String[] {"/p.html", "/missing.mp3"}) {
            String uri = download(path);
            assertEquals(path, CacheState.ERROR, svc.getStatus(uri));
            assertFalse(path, svc.isCached(uri));
            assertFalse(path, new File(svc.getFilePath(uri)).exists());
        }
        assertTrue(sent("AudioCache.broadcast.ERROR"));
    }

    @Test
    public void cancelDuringDownloadEndsCancelled() throws Exception {
        String uri = url("/slow.mp3");
        Intent it = command("DOWNLOAD", "FROM_URI", uri);
        // The downloader is only created here, so onHandleIntent can run on a worker thread while
        // the test sends the cancel.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, it).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(it));
        worker.start();
        // The latch confirms the transfer is in progress, and idling delivers the DOWNLOADING
        // status before it is checked.
        assertTrue(streaming.await(10, TimeUnit.SECONDS));
        idle();
        assertEquals(CacheState.DOWNLOADING, svc.getStatus(uri));
        svc.cancelDownload(uri);
        // cancelDownload starts a cancel intent for the downloader, which is passed straight to
        // the running instance.
        Intent cancel = shadowOf(app).getNextStartedService();
        downloader.onStartCommand(cancel, 0, 2);
        // Releasing the server lets the worker thread finish within the join timeout.
        resume.countDown();
        worker.join(10000);
        idle();
        assertEquals(CacheState.CANCELLED, svc.getStatus(uri));
        assertFalse(svc.isCached(uri));
        assertFalse(new File(svc.getFilePath(uri)).exists());
        // A cancel ends as CANCELLED, not as a download error.
        assertFalse(sent("FileDownloader.broadcast.ERROR"));
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        String uri = download("/a.mp3");
        File file = new File(svc.getFilePath(uri));
        // Running AsyncTasks inline makes the delete finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertNull(command("DELETE", "FROM_URI", uri));
        idle();
        assertFalse(file.exists());
        assertFalse(svc.isCached(uri));
        // The deleted URI reports READY, the same status as after ALREADY_IN_CACHE.
        assertEquals(CacheState.READY, svc.getStatus(uri));
        assertTrue(sent("AudioCache.broadcast.DELETED"));
    }

    @Test
    public void savedCacheLoadsBackInAFreshService() {
        String uri = download("/a.mp3");
        // The saver writes the cache to t_cache.dat. A fresh service then lacks the URI until the
        // loader reads that file back.
        Intent save = command("SAVE_CACHE", "FILENAME", "t_cache.dat");
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        idle();
        assertTrue(sent("AudioCache.broadcast.SAVED"));
        svc = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(svc.contains(uri));
        Intent load = command("LOAD_CACHE", "FILENAME", "t_cache.dat");
        Robolectric.buildIntentService(AudioCacheLoader.class, load).create().handleIntent();
        idle();
        assertEquals("t_cache.dat", svc.loadedFileName);
        assertTrue(svc.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, svc.getStatus(uri));
        assertEquals(20000, new File(svc.getFilePath(uri)).length());
        // A status change now makes STATUS_CHANGE the most recent broadcast.
        svc.setStatus(uri, CacheState.QUEUED);
        java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertEquals(P + "AudioCache.broadcast.STATUS_CHANGE", all.get(all.size() - 1).getAction());
    }
}
