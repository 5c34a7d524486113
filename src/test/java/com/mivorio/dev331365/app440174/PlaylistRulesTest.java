/*
 * Unit tests of Playlist navigation, shuffle and identity, of AudioItem parcelling, and of the
 * rows that PlaylistAdapter draws. The list helper builds remote tracks whose file URLs also serve
 * as their descriptions and whose second title is empty, so the row test can see the adapter fall
 * back to the URI.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Track order, identity, parcelling and list rows. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
	final Application app = RuntimeEnvironment.getApplication();

	Playlist list(int size) {
		String[] files = new String[size], titles = new String[size], types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "http://127.0.0.1/" + i + ".mp3";
			// The empty title at index 1 is what makes that row show its URI.
			titles[i] = i == 1 ? "" : "Track " + i;
			types[i] = "remote";
		}
		// files is passed twice, once as the file paths and once as the descriptions.
		return new PlaylistBuilder("id", "dir").addTracks(files, titles, files, types).build();
	}

	@Test
	public void nextAndPreviousFollowRepeatMode() {
		Playlist p = list(3);
		p.setCurrentTrack(2);
		// At the last track with the default repeat mode, next fails and the index stays at 2.
		assertFalse(p.moveToNext(AdvanceMode.MANUAL));
		assertEquals(2, p.getCurrentTrackIndex());
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK still lets a manual next move on, wrapping from 2 to 0.
		assertTrue(p.moveToNext(AdvanceMode.MANUAL));
		assertEquals(0, p.getCurrentTrackIndex());
		p.setRepeatMode(RepeatMode.OFF);
		// With repeat OFF, previous from the first track fails and the index stays at 0.
		assertFalse(p.moveToPrevious());
		assertEquals(0, p.getCurrentTrackIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps previous from 0 to the last index, 2, and next from 2 back to 0.
		assertTrue(p.moveToPrevious());
		assertEquals(2, p.getCurrentTrackIndex());
		assertTrue(p.moveToNext(AdvanceMode.MANUAL));
		assertEquals(0, p.getCurrentTrackIndex());
		assertTrue(p.moveToNext(AdvanceMode.MANUAL));
		assertEquals(1, p.getCurrentTrackIndex());
		// An empty list never advances.
		assertFalse(list(0).moveToNext(AdvanceMode.MANUAL));
	}

	@Test
	public void shuffleMovesToAnotherTrackAndReachesAll() {
		Playlist p = list(4);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		Set<Integer> seen = new HashSet<Integer>();
		// 200 moves over 4 tracks: each must land on a different valid index, and all four should
		// appear, which random choice makes practically certain.
		for (int i = 0; i < 200; i++) {
			int before = p.getCurrentTrackIndex();
			assertTrue(p.moveToNext(AdvanceMode.MANUAL));
			assertNotEquals(before, p.getCurrentTrackIndex());
			assertTrue(p.isValidIndex(p.getCurrentTrackIndex()));
			seen.add(p.getCurrentTrackIndex());
		}
		assertEquals(4, seen.size());
	}

	@Test
	public void identityAndSameTracksAreDifferentTests() {
		Playlist a = list(3), b = list(3);
		// isSamePlaylist is true only for the same instance, while hasSameTracks compares content,
		// so two lists built alike fail the first test and pass the second.
		assertTrue(a.isSamePlaylist(a));
		assertFalse(a.isSamePlaylist(b));
		assertTrue(a.hasSameTracks(b));
		assertFalse(a.hasSameTracks(list(2)));
		assertFalse(a.hasSameTracks(null));
		// b's item is found in a, so indexOfItem matches by content rather than by instance.
		assertEquals(1, a.indexOfItem(b.getItem(1)));
		assertEquals(2, a.indexOfUri("http://127.0.0.1/2.mp3"));
		assertEquals(-1, a.indexOfItem(AudioItem.empty()));
		assertFalse(AudioItem.isSame(AudioItem.empty(), a.getItem(0)));
		// An out-of-range index gives null, and an empty list reports -1 as its current index.
		assertNull(a.getItem(3));
		assertEquals(-1, list(0).getCurrentTrackIndex());
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = new AudioItem("a.mp3", "A", "About A", TrackType.ASSET);
		item.setTags("Artist", "Album", "2024");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// Rewinding to position 0 is needed before reading, or readParcelable would start after
		// the written data.
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		parcel.recycle();
		assertTrue(back.isSameAs(item));
		assertEquals("A", back.getTitle());
		assertEquals("About A", back.getDescription());
		assertEquals("Artist", back.getArtist());
		assertEquals("Album", back.getAlbum());
		assertEquals("2024", back.getYear());
		assertTrue(back.isAsset());
		// An asset's URI is not shown to the user.
		assertFalse(back.isUriVisible());
	}

	@Test
	public void adapterRowsShowTitleOrUriAndMarkTheCurrentTrack() {
		Playlist p = list(3);
		p.setCurrentTrack(1);
		p.setPlaybackState(PlaybackState.Paused);
		// Built with a null playlist, the adapter reports zero rows until setPlaylist is called.
		PlaylistAdapter adapter = new PlaylistAdapter(app, null, R.layout.audio_list_row_radio86644);
		assertEquals(0, adapter.getCount());
		adapter.setPlaylist(p);
		assertEquals(3, adapter.getCount());
		assertSame(p.getItem(2), adapter.getItem(2));
		FrameLayout parent = new FrameLayout(app);
		View row0 = adapter.getView(0, null, parent);
		View row1 = adapter.getView(1, null, parent);
		TextView title0 = (TextView) row0.findViewById(R.id.audio_row_title);
		TextView title1 = (TextView) row1.findViewById(R.id.audio_row_title);
		assertEquals("Track 0", title0.getText().toString());
		// Row 1 has an empty title, so it shows its URI; as the current track it is bold and shows
		// the Paused state.
		assertEquals("http://127.0.0.1/1.mp3", title1.getText().toString());
		assertEquals(Typeface.BOLD, title1.getTypeface().getStyle());
		assertEquals("Paused", ((TextView) row1.findViewById(R.id.audio_row_state)).getText().toString());
		assertEquals("", ((TextView) row0.findViewById(R.id.audio_row_state)).getText().toString());
		// Rows other than the current one have either no typeface or a normal style.
		assertTrue(title0.getTypeface() == null || title0.getTypeface().getStyle() == Typeface.NORMAL);
	}
}
