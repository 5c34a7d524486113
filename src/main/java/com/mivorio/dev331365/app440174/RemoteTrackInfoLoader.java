/*
 * Builds the status-page URL from the stream URL's protocol, host and port. It fetches the page
 * with a browser-like User-Agent and 10-second connect and read timeouts, strips tags from the
 * body and parses the rest with StreamInfo.parse. onCancelled drops the callback, so a cancelled
 * fetch reports nothing.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast status page (/7.html on the stream's host and port) in the
 * background and hands the parsed StreamInfo to a MetadataCallback. Any failure gives
 * StreamInfo.empty().
 */
public final class RemoteTrackInfoLoader extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask {
	private MetadataCallback callback;

	public RemoteTrackInfoLoader(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(uris[0]);
			URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			connection = (HttpURLConnection) status.openConnection();
			// SHOUTcast v1 servers answer the page instead of audio only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The cap is checked before each write, so the body can pass 8192 bytes by up to one
			// 1024-byte buffer, at most 9215 bytes.
			while ((n = in.read(buffer)) != -1 && out.size() < 8192) {
				out.write(buffer, 0, n);
			}
			in.close();
			return StreamInfo.parse(out.toString("UTF-8").replaceAll("<[^>]*>", ""));
		} catch (IOException e) {
			return StreamInfo.empty();
		} catch (RuntimeException e) {
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback = null;
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		if (!isCancelled() && callback != null) {
			callback.onStreamInfoLoaded(info);
		}
	}
}
