/*
 * Feeds a playlist to a list view with one inflated row per track; setPlaylist redraws the rows
 * through notifyDataSetChanged. A null playlist shows no rows.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a playlist: the title (the uri when untitled), the current row in bold with its
 * playback state.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.getSize() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when tracks move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts and typeface, so both are set on every call.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		TextView title = (TextView) row.findViewById(R.id.audio_row_title);
		TextView state = (TextView) row.findViewById(R.id.audio_row_state);
		// The list asks only for positions below getCount, so playlist is not null here.
		AudioItem item = playlist.getItem(position);
		String text = item.getTitle();
		title.setText(text == null || text.length() == 0 ? item.getUri() : text);
		boolean current = playlist.isCurrentTrack(position);
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		PlaybackState playbackState = playlist.getPlaybackState();
		// Shows the enum name, e.g. "Playing", on the current row only, and leaves it blank when
		// playback is stopped.
		state.setText(current && playbackState != PlaybackState.Stopped ? playbackState.name() : "");
		return row;
	}
}
