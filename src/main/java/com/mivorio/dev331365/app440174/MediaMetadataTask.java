/*
 * Reads tag metadata from one AssetFileDescriptor on a background thread and hands the result, as
 * a TrackInfo, to the listener on the UI thread. Extraction always yields a value: a failure or a
 * null descriptor falls back to TrackInfo.empty(). Cancelling drops the listener, and delivery
 * checks both the cancelled state and the listener.
 */
package com.mivorio.dev331365.app440174;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MediaMetadataTask extends AsyncTask implements TrackInfoTask {
	private MetadataListener listener;

	public MediaMetadataTask(final MetadataListener listener) {
		this.listener = listener;
	}

	private static TrackInfo extractMetadata(final AssetFileDescriptor... assetArr) {
		TrackInfo result = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// Only the first descriptor is used. The offset and length are passed because an asset
		// descriptor can point into a larger packaged file.
		if(assetArr[0] != null) {
			try {
				retriever.setDataSource(assetArr[0].getFileDescriptor(), assetArr[0].getStartOffset(), assetArr[0].getLength());
				String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

				// The artist falls back to the album-artist tag when the track has no artist tag.
				if(artist == null) {
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
				}

				result = new TrackInfoBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(artist)
						.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			} catch (IllegalArgumentException illArgEx) {
				illArgEx.printStackTrace();
			} catch (RuntimeException rtEx) {
				rtEx.printStackTrace();
			} finally {				
				// Each cleanup has its own try, so a failing release still lets the descriptor
				// close. The descriptor is always closed here, so callers must not reuse it.
				try { retriever.release(); } catch (java.io.IOException ioEx) { }
				try { assetArr[0].close(); } catch (java.io.IOException ioEx) { }
			}
		}

		if(result == null) {
			result = TrackInfo.empty();	
		}

		return result;		
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfAssetFds) {
		return MediaMetadataTask.extractMetadata((AssetFileDescriptor) arrayOfAssetFds[0]);		
	}
	
	@Override
	protected final void onCancelled() {
		// Clearing the listener ensures that a result finishing after cancellation cannot reach
		// it.
		this.listener = null;
	}	
	
	@Override
	protected final void onPostExecute(final Object result) {
		final TrackInfo info = (TrackInfo) result;
		
		if(!isCancelled() && this.listener!=null) {
			listener.onTrackInfoLoaded(info);
		}
	}	
}
