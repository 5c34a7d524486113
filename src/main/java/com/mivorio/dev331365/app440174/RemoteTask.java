/*
 * Runs a MediaMetadataRetriever off the UI thread on the first URI passed to execute. It builds a
 * TrackInfo from title, artist, album, year, duration and genre. The result reaches the listener
 * in onPostExecute, and cancellation drops the listener so a late result is discarded.
 */
package com.mivorio.dev331365.app440174;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file (or a local path) in the background and hands them to a
 * MetadataListener. Any failure gives TrackInfo.empty().
 */
public final class RemoteTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
	private MetadataListener listener;

	public RemoteTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only uris[0] is read. An empty array or a null URI throws a RuntimeException, which
			// the catch turns into an empty result. http and https go through the header-map
			// overload.
			if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// Example: a file with no ARTIST tag but an ALBUMARTIST of X reports artist X.
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			return new TrackInfoBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist)
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			return TrackInfo.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// Nothing left to free.
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(info);
		}
	}
}
