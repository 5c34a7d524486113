/*
 * Opens HTTP connections, checks their content type and streams a body to a file, reporting
 * progress through a DownloadTask and deleting the file unless the whole body arrived.
 * openConnection comes first, since it sends the request and rejects error codes; download then
 * reads the connection and closes it.
 */
package com.mivorio.dev331365.app440174;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

final class DownloadHelper {

    private DownloadHelper() {
    }

    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        final URLConnection c = new URL(url).openConnection();
        if (!(c instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP address: " + url);
        }
        final HttpURLConnection connection = (HttpURLConnection) c;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        // Reading the code sends the request; any status of 400 or more disconnects and throws,
        // while other codes return the open connection.
        final int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new FileNotFoundException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    static boolean isUnacceptable(HttpURLConnection connection, Collection<String> mimeTypes) {
        final String type = connection.getContentType();
        // Drops parameters and case, so "Audio/MPEG; charset=x" is looked up as "audio/mpeg"; the
        // set must hold lowercase types, and a missing type gives false.
        return type != null && mimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
    }

    static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        // This is -1 when the server sends no length.
        final long total = connection.getContentLength();
        boolean complete = false;
        final InputStream in = connection.getInputStream();
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                long count = 0;
                long reported = -1;
                int n;
                while (!task.stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    // With a length, progress is reported only when the whole percent changes,
                    // e.g. 8192 of 200000 bytes is 4%; without a length, every read reports.
                    final long percent = total > 0 ? count * 100 / total : count;
                    if (percent != reported) {
                        reported = percent;
                        task.onProgress(count, total);
                    }
                }
                // A stop request leaves complete false even when some bytes were written.
                complete = !task.stopped;
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
            connection.disconnect();
            // The output is already closed here, so a stopped or failed download removes its
            // partial file.
            if (!complete) {
                file.delete();
            }
        }
    }
}
