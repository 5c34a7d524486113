/*
 * Immutable snapshot of a live stream's status. parse builds it from one comma-separated line, and
 * TrackInfoCallback reads it through the getters.
 */
package com.mivorio.dev331365.app440174;

/**
 * One SHOUTcast status line: listeners, stream status, peak, maximum, unique listeners, bitrate and
 * the song title. empty() stands for "no status" and is compared by identity.
 */
public final class StreamInfo {
	/**
	 * Shared fallback for malformed input. It holds the same values as a parsed line of zeros with
	 * an empty title, but it is a different object.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public static StreamInfo empty() {
		return EMPTY;
	}

	/**
	 * Parses "current,status,peak,max,unique,bitrate,song title"; the title may hold commas.
	 * Anything else gives empty().
	 */
	public static StreamInfo parse(String line) {
		// The limit of 7 keeps commas inside the title, so 12,1,40,100,9,128,Band, Song yields the
		// title Band, Song. A null line throws NullPointerException at trim.
		String[] parts = line.trim().split(",", 7);
		// Six fields or fewer cannot hold all the values, so the result is EMPTY rather than an
		// exception.
		if (parts.length < 7) {
			return EMPTY;
		}
		try {
			// Spaces around each number are trimmed away. Any field that is not an integer, or is
			// beyond int range, turns the whole line into EMPTY.
			return new StreamInfo(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
					Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()), parts[6].trim());
		} catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
