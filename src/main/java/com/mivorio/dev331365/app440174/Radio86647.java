/*
 * Runs one radio playlist screen: it shows the track list with transport buttons and a track-info
 * dialog. It forwards play, pause, stop, skip and cache requests to the audio service and the
 * cache service, either as calls on a bound object or as started intents. The playlist comes
 * either straight from resource arrays or, when those arrays make it expandable, from a playlist
 * manager service that loads, expands and saves a JSON file and answers through broadcasts.
 * onStart binds the audio service and registers three receivers; onStop undoes both, saves an
 * expandable playlist and drops view references. Shuffle and repeat modes go to a shared
 * preferences file and to both the screen's and the service's playlist, while the list scroll
 * position and playback state go to the activity's own preferences.
 */
package com.mivorio.dev331365.app440174;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The helper objects built with this activity, such as the service connections, receivers, dialog
 * listeners and runnables, sit in the same package, so they can reach the package-private fields
 * and methods below. Keeping those fields consistent is therefore shared between this class and
 * those helpers.
 */
public class Radio86647 extends SherlockListActivity implements View.OnClickListener {
    // JSON file the playlist manager loads the playlist from and saves it to.
    private static final String PLAYLIST_FILE = "Radio86647_playlist.json";

    // Folder of the playlist's tracks.
    private static final String RADIO_FOLDER = "Radio86647/radio_playlist_440174_331365_86647";

    // Intent extra for playing a specific track.
    private static final String TRACK_INDEX_EXTRA = "com.mivorio.dev331365.app440174.extra.TRACK_INDEX";

    // Keys to the saved instance state.
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    /**
     * Holds the pending AudioItem as a Parcelable and is written only while an info load is
     * running. onCreate treats its presence, or a true SHOWING_TRACK_INFO_KEY, as track info still
     * pending, and that choice changes the max age passed to loadPlaylist.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    /**
     * Written only when the info dialog is showing and its scroll view exists; onCreate reads it
     * with a default of 0.
     */
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    /**
     * Saves refreshPending, so a progress indicator requested before recreation is started again
     * when onCreateOptionsMenu next finds the refresh item.
     */
    private static final String REFRESH_PROGRESS_KEY = "StartProgressWhenActionReady";
    /**
     * These two let onCreate keep the saved values when the playlist manager is busy, because in
     * that branch they are recomputed only on a fresh start.
     */
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    // Context menu group for setting the selected item as the ringtone.
    private static final int SET_RINGTONE = 1;

    // Context menu group for setting the selected item as the notification sound.
    private static final int SET_NOTIFICATION = 2;

    // Context menu group for setting the selected item as the alarm sound.
    private static final int SET_ALARM = 3;

    // Context menu group for sharing.
    private static final int SHARE = 4;

    // Context menu group for track info.
    private static final int TRACK_INFO = 6;

    // Context menu group for downloading a track and playing it.
    private static final int CACHE_DOWNLOAD_NOW = 11;

    // Context menu group for downloading a track.
    private static final int CACHE_DOWNLOAD = 12;

    // Context menu group for cancelling the download of a track.
    private static final int CACHE_CANCEL = 13;

    // Context menu group for playing a track.
    private static final int PLAY = 14;

    // Context menu group for playing a cached track.
    private static final int CACHE_PLAY = 15;

    // Context menu group for pausing the current track.
    private static final int PAUSE = 16;

    // Context menu group for stopping the current track.
    private static final int STOP = 17;

    // Context menu group for starting a track from its beginning.
    private static final int START_AT_BEGINNING = 18;

    // Context menu group for deleting a cached track.
    private static final int CACHE_DELETE = 19;

    // Dialog ids.
    private static final int DIALOG_ERROR_DIALOG = 0;
    /**
     * onCreateDialog builds each dialog for its id, and onPrepareDialog refills the two track-info
     * dialogs every time they are shown.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Ticker for the playback position display.
    PositionTimer progressTicker = new PositionTimer(new Radio86647TimeBlinker(this));

    // Theme for the action bar.
    int themeId = -1;

    // The default play mode from the podcast preferences.
    private SourceType playerType = SourceType.STREAM;

    // The list of tracks to play.
    Playlist playlist;

    // TextView that shows how much of the song has played.
    TextView currentTimeView;

    // TextView that shows the current track title.
    private TextView trackTitleView;

    // Background image.
    private ImageView backgroundImage;

    // The play button.
    private ImageButton playButton;

    // The pause button.
    private ImageButton pauseButton;

    // The stop button.
    private ImageButton stopButton;

    // Status text shown as the track title.
    String statusText;

    // View containing track info.
    private View trackInfoView;

    // Toast used to give brief messages.
    private Toast toast = null;

    // Audio service that is playing the playlist.
    AudioService audioService;

    AudioCacheStore cacheStore;

    boolean timeHidden = false;

    // True if we're currently bound to the audio service.
    boolean serviceBound = false;

    // True if we've requested a bind but haven't received the callback yet.
    private boolean bindRequested = false;

    /**
     * Display rotation read in onCreate; it stays -1 when getDefaultDisplay returns null.
     */
    private int lastRotation = -1;

    // Connection to the audio service.
    private ServiceConnection audioConnection = new Radio86647AudioServiceConnection(this);

    /**
     * The bound cache service, or null. Each cache action in onContextItemSelected calls it
     * directly when it is present and otherwise starts AudioCacheService with an intent. While it
     * is null, isFileCached returns false.
     */
    AudioCacheService audioCacheService;

    boolean cacheServiceBound;

    private ServiceConnection cacheConnection = new Radio86647CacheServiceConnection(this);

    /**
     * The three receivers are created and registered in onStart only while null, and they are
     * unregistered and set back to null in onStop. A second onStart without an onStop in between
     * therefore never registers a second copy.
     */
    private Radio86647AudioServiceReceiver audioServiceReceiver;

    private Radio86647SetRingtoneReceiver setRingtoneReceiver;

    private Radio86647PlaylistManagerReceiver playlistManagerReceiver;

    // True if the track can be set as the ringtone.
    private boolean ringtoneAllowed = false;

    // True if the track can be set as the notification sound.
    private boolean notificationSoundAllowed = false;

    // True if the track can be set as an alarm sound.
    private boolean alarmSoundAllowed = false;

    // True if the track can be shared.
    private boolean shareAllowed = true;

    // True if the playlist can be expanded.
    private boolean playlistExpandable;

    // True if the list needs to be refreshed when the playlist is available.
    boolean needsListRefresh;

    // Offset from list positions to playlist indices.
    private int listOffset;

    // History file used by ShareActionProvider.
    private static final String ACTIVITY_CHOOSER_SHARE_HISTORY_FILE = "share_history.xml";

    // True if the share action is shown.
    private boolean shareProviderShown = false;

    // The refresh action item, stored so a progress indicator can be put in it.
    private MenuItem refreshMenuItem;

    // True if we should start the progress indicator when the refresh item is
    // available.
    private boolean refreshPending;

    // True if we should show the refresh action.
    private boolean needRefreshAction;

    // Source of the action bar settings.
    private static ActionBarTheme themeHelper = new ActionBarTheme();

    // True while the activity is retained across a configuration change.
    private boolean retainingConfig;

    // The cached list state.
    private Parcelable listState;

    private static boolean allowRefresh = true;

    // True if and only if the track info dialog is showing.
    boolean showingTrackInfo;

    // Position to restore the track info scrollview to.
    int trackInfoScrollY;

    // Track info to show in the dialog.
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // The track whose info is being loaded.
    AudioItem pendingTrackItem;

    // The task that loads the track info.
    TrackInfoTask loadTask;

    // Background task cancelled when the activity stops.
    private android.os.AsyncTask trackInfoTask;

    // Runnable that updates the position display.
    Runnable progressUpdater = new Radio86647ProgressUpdater(this);

    // Handler for posting to the UI thread.
    private final Handler handler = new Handler();

    // SeekBar that displays the playback position.
    SeekBar seekBar;

    /**
     * Builds the share text for one item. With a title, whichever of artist, album and year are
     * present follow in that order inside parentheses, separated by commas. The URI then follows
     * after a space when the item marks it as visible. For example, title "Song", no artist, album
     * "Live" and year "2001" give "Song (Live, 2001)". Without a title, the URI alone is used; a
     * null item or an empty URI gives an empty track. The result always goes through the
     * listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String track;
        if (item != null) {
            track = item.getTitle();
            if ((track != null) && (track.length() > 0)) {
                // We have a track title.
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                // The nested branches keep the comma list free of leading or doubled commas
                // whichever fields are missing; for example, year alone gives "(2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    // It has at least one of artist, album and year.
                    track = track + " (";
                    if (hasArtist) {
                        track = track + artist;
                        if (hasAlbum) {
                            track = track + ", " + album;
                        }
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    } else if (hasAlbum) {
                        track = track + album;
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    } else if (hasYear) {
                        track = track + year;
                    }
                    track = track + ")";
                }
                // This check runs after the parenthesised part, so the source always ends the
                // text. It applies only to titled items, because untitled ones already use the
                // URI.
                if (item.isUriVisible()) {
                    // It's a remote track, so append its source.
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            } else {
                // We don't have a title, so use the source name, whatever that
                // is.
                String source = item.getUri();
                if ((source != null) && (source.length() > 0)) {
                    track = item.getUri();
                } else {
                    track = "";
                }
            }
        } else {
            track = "";
        }
        String prefix = getString(R.string.listening_to, track);
        return prefix;
    }

    /**
     * Checks run in a fixed order: external storage mounted, playlist present, a valid index with
     * an item, the item not a live stream, and, for the ringtone type only, a phone radio present.
     * SetRingtoneService is started with the item, the playlist folder and the type only when all
     * of these pass; each failure shows a long toast instead. type must be one of the three
     * RingtoneManager types, because getRingtoneTypeName throws for any other value whenever a
     * message needs the name.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // External storage is mounted.
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which ends in the same toast as a null item.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Live streams can't be set.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if ((!isPhoneAvailable()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // There is no phone, so we can't set the ringtone.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The receiver registered in onStart listens for this service's
                        // RINGTONE_SET and ERROR actions, so the outcome arrives as a broadcast
                        // rather than here.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage isn't available, so the ringtone can't be
            // saved.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load PLAYLIST_FILE and passes maxAge in milliseconds;
     * onCreate and onRestart pass 86400000 (one day) or 0. Nothing is returned here: the outcome
     * comes back through the PLAYLIST_LOADED, PLAYLIST_NOT_LOADED and ERROR broadcasts that
     * playlistManagerReceiver listens for.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.LOAD",
                null, this, Radio86647_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Re-populate the list view.
     */
    void refreshListView(ListView listView) {
        // The first call creates a PlaylistAdapter over the current playlist, and later calls only
        // swap in the new playlist. The method then restores the scroll position and, when asked
        // through needsListRefresh, may start playback. A null list view makes the whole call a
        // no-op, including the auto-start.
        if (listView != null) {
            if (getListAdapter() == null) {
                // Build the list.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86647));
            } else {
                // Just refresh the data.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the index and top coordinate of the current row.
            SharedPreferences perf = getPreferences(MODE_PRIVATE);
            // getPreferences is this activity's own file and is separate from the shared
            // AudioActivity file that holds the modes. The index and top read here are the pair
            // savePlaybackState stored, or 0 and 0 if none were saved.
            if (perf != null) {
                int index = perf.getInt("listIndex", 0);
                int top = perf.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsListRefresh is cleared only once both the playlist and the service exist. A
            // call made before the service connects therefore keeps the request for a later call.
            if (needsListRefresh) {
                if ((playlist != null) && (audioService != null)) {
                    boolean playingThis = playlist.hasSameTracks(audioService.getPlaylist());
                    // Track 0 starts when the service is stopped, or is paused on a different set
                    // of tracks. A service that is playing, or paused on these same tracks, is
                    // left alone.
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playingThis)) {
                        // Start the playlist from the beginning.
                        playTrackAt(0);
                    }
                    needsListRefresh = false;
                }
            }

        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, each only if
     * present. It then stores the enum name under PLAYLIST_MODE, so getPlaylistMode can read it
     * back even before any playlist exists. A null or empty message skips the toast; the options
     * menu items pass null to change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev331365.app440174.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Works like setPlaylistMode, but the service is told directly through setRepeatMode rather
     * than through its playlist, and the name is stored under REPEAT_MODE. onClick reads the
     * current repeat mode from the playlist, not from these preferences.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev331365.app440174.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * One Toast is created on first use and kept in the toast field. Each later message replaces
     * the text of that same object instead of making a new Toast.
     */
    private void showMessage(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * When both buttons exist, exactly one of them is visible. Pause shows only when isPlaying is
     * true and this screen's playlist has the same tracks as the service's; otherwise play shows,
     * even while the service plays a different playlist. The buttons are looked up on demand when
     * the fields are still null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks index as current in the playlist. Then, if the adapter has an item there and the
     * service is bound, it hands the playlist to the service and starts the play action with
     * TRACK_INDEX_EXTRA, after turning auto-resume off. trackTitleView is cleared so that the next
     * refreshPlaybackState rewrites the title from the service. Without serviceBound the same
     * intent is also used to bind; otherwise the controls are refreshed at once.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(TRACK_INDEX_EXTRA, index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                // The service is already running, so refresh the play state and
                // button.
                refreshPlaybackState();
            }
        }
    }

    static void applyPlaylist(Radio86647 radio, Playlist playlist) {
        // Hands a newly arrived playlist to the service while keeping the service's place in it.
        // Nothing happens when the service is unbound or the new playlist is null.
        if ((radio.audioService != null) && (playlist != null)) {
            Playlist audioServicePlaylist = radio.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // The index is carried over only when the service's playlist is a different object
                // from radio.playlist. When it is the same, the method goes straight to copying
                // the state.
                if (!audioServicePlaylist.isSamePlaylist(radio.playlist)) {
                    // The playlist has changed, so update it with changes from
                    // the current playlist.
                    if (audioServicePlaylist.hasSameTracks(playlist)) {
                        // Example: the service's playlist is on index 3 and item 3 is what the
                        // service is playing, so 3 is kept and set on the new playlist below.
                        int index = audioServicePlaylist.getCurrentTrackIndex();
                        // An index of -1, or one whose item no longer matches the service's
                        // current item, is not trusted and is looked up again.
                        if ((index == -1) || !AudioItem.isSame(
                                audioServicePlaylist.getItem(index),
                                radio.audioService.getCurrentItem())) {
                            // Try using the position of the currently active
                            // track.
                            AudioItem activeItem = radio.audioService.getCurrentItem();
                            if (activeItem != null) {
                                // A URI match is tried only after the item match fails. If both
                                // return -1, the index stays invalid and the new playlist's
                                // current track is left unchanged.
                                index = playlist.indexOfItem(activeItem);
                                if (index == -1) {
                                    // Try using the track source to locate it.
                                    index = playlist.indexOfUri(activeItem.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }
                        if (playlist.isValidIndex(index)) {
                            playlist.setCurrentTrack(index);
                        }
                    } else {
                        // When the tracks differ, the service keeps its own playlist and the new
                        // one is not handed over.
                        return;
                    }
                }
                // The service's playback state is copied onto the new playlist before the
                // handover, so both agree on what is playing.
                playlist.setPlaybackState(radio.audioService.getPlaybackState());
            }
            // Also reached when the service has no playlist yet; then the new playlist is handed
            // over without any index or state copied.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.applyPlaylist();
        }
    }

    /**
     * Displays the player time.
     * 
     * @param text
     *            the text to display
     */
    void setTimeText(String text) {
        // Show current time in the TextView.
        if (currentTimeView == null) {
            // Looked up once and kept; when no time view exists, the call does nothing.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Converts a ringtone type code to a string name.
     * 
     * @param ringtoneType an integer type based on RingtoneManager.TYPE_* constants
     * @return a String containing the name
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        // Throws IllegalArgumentException for any value other than the three RingtoneManager
        // types, including when it is reached from a toast message.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return typeName;
    }

    /**
     * Shows a string on the player.
     * 
     * @param title
     *            the string to show
     */
    void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so onSaveInstanceState can save it
        // and onCreate can show it again after recreation.
        statusText = title;
        // Show the title in the TextView.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Checks whether the cache holds a file for the given source.
     */
    boolean isFileCached(String uri) {
        // Asks the cache service for the local path of uri and checks that a file exists there.
        // The result is false without touching the file system when the service is not bound or
        // uri is null or empty.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears all six dialog fields. onPrepareDialog hides the row of any null field and shows the
     * no-title text for a null title.
     */
    void resetTrackInfo() {
        trackInfoTitle = null;
        trackInfoArtist = null;
        trackInfoAlbum = null;
        trackInfoYear = null;
        trackInfoShoutcast = null;
        trackInfoDescription = null;
    }

    void refreshTrackInfoView() {
        // Sets the stored dialog scroll position back to 0, the same value onCreate uses when none
        // was saved.
        trackInfoScrollY = 0;
    }

    void hideTrackInfoLoading() {
        // Forgets the running loader and the item being loaded. After this, onSaveInstanceState no
        // longer writes a pending item and onDestroy has no task to cancel.
        loadTask = null;
        pendingTrackItem = null;
    }

    /**
     * Expand the playlist from an array.
     */
    final void expandPlaylist() {
        // Starts the manager's EXPAND action with the ids of the four track resource arrays and
        // asks it to save the result to PLAYLIST_FILE. The starting playlist carries only
        // settings: folder, load mode, the current playlist mode and repeat off. It is placed in
        // the manager's static slot before startService, the same order savePlaylist keeps. The
        // refresh indicator then stays until hideRefreshIndicator is called.
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio86647_PlaylistManager.class);

        Playlist startingPlaylist = new PlaylistBuilder(this).
                setFolder(RADIO_FOLDER).
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setActivityName(getClass().getName()).build();

        if (startingPlaylist != null) {
            Radio86647_PlaylistManager.setCurrentPlaylist(startingPlaylist);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86647_track_files);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86647_track_titles);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86647_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86647_track_types);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshIndicator();
        } else {
            // Something broke badly.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If the builder returned null, the list is redrawn from whatever playlist is already
            // loaded.
            refreshListView(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The saved preference wins, then this screen's playlist, then the service's playlist,
        // then SEQUENTIAL. The stored string must be a PlaylistMode constant name, as
        // setPlaylistMode writes it; valueOf throws IllegalArgumentException for any other string.
        // Because a saved value wins, a mode chosen once carries over to new playlists built in
        // onCreate and expandPlaylist.
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null && audioService.getPlaylist() != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Save the player state and list position in preferences.
     */
    private void savePlaybackState() {
        // Saves the first visible row and its top pixel offset (0 if the list has no children),
        // the pair refreshListView later passes to setSelectionFromTop. For example, row 5
        // scrolled 12 pixels up is stored as 5 and -12.
        int index = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int top = (listItem != null) ? listItem.getTop() : 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Save the current view and scroll position.
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The playback state name and current index are written only when a playlist is
                // present; otherwise older values stay in the file.
                if (playlist != null) {
                    // Save the playback state.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist holds the same tracks as this screen's;
     * the play state is not checked. Most control paths use it to choose between sending a service
     * intent and changing only the local playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.hasSameTracks(audioService.getPlaylist());
    }

    /**
     * Stops the time blink and shows the current time.
     */
    void stopTimeBlink() {
        // Does nothing while the time view has not been looked up yet, even if the ticker is
        // running. Otherwise it stops the ticker and makes the time view visible.
        if ((progressTicker != null) && (currentTimeView != null)) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks for the phone (GSM or CDMA) radio. This is used to determine if
     * the device can handle ringtones.
     * 
     * @return {@code true} if there is a phone radio, {@code false} if it is
     *         just a data device
     */
    private boolean isPhoneAvailable() {
        // A missing TelephonyManager counts as having a phone. Only a device that reports
        // PHONE_TYPE_NONE is treated as having none, which blocks the ringtone option.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean available = (manager == null)
                || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return available;
    }

    /**
     * The text comes from the service's current track when it has one, else from this playlist's
     * current item through buildNowPlayingText, else from the activity title.
     */
    private Intent buildShareIntent() {
        // Compose the now playing text.
        String nowPlayingText = "";
        // Service text that is empty or equals the no_track string is skipped, but a visible URI
        // is still appended. The result can therefore be a bare URI.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && 
                    !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if ((track != null) && (track.isUriVisible())) {
                // It's a remote track, so append its source.
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += track.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentTrackIndex() != -1)) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Only when neither source gave any text does the activity title from ActionBarHelper fill
        // it in.
        if (nowPlayingText.length() == 0) {
            // We don't have a track title, so use the app name.
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }
        Intent result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return result;
    }

    /**
     * When the menu item exists, an indeterminate progress layout goes into its action view.
     * Otherwise refreshPending is recorded: onCreateOptionsMenu checks it to start the indicator
     * once the refresh item exists, and onSaveInstanceState keeps it across recreation.
     */
    private void showRefreshIndicator() {
        if (refreshMenuItem != null) {
          refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
          refreshPending = false;
        } else {
            // Set refreshPending so we start the indicator when we 
            // get the menu action item.
            refreshPending = true;
        }
    }

    /**
     * Resets the seek bar and the time display to the start.
     */
    void resetSeekBar() {
        // Moves the seek bar to 0 and shows 0:00. The bar is looked up again when null, because
        // onStop clears the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also clears refreshPending, so an indicator hidden here is not restarted by a later
     * onCreateOptionsMenu.
     */
    final void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
          refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Updates the player controls. We only want to update the player if this
     * playlist is the active one, so we check if it's playing.
     */
    final void refreshPlaybackState() {
        // Acts only when the service is bound and plays this playlist. The title is written only
        // when trackTitleView is null, which playTrackAt and onStop arrange. A position of -1 from
        // the service shows 0:00; otherwise TimeFormat formats it. While playing, progressUpdater
        // is posted on the time view to run after 1000 ms.
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormat.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // If it's playing, schedule the time update.
                    if (audioService.isPlaying() && (currentTimeView != null)) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Saves the playlist.
     */
    final void savePlaylist() {
        // The playlist goes into the manager's static slot before the SAVE intent starts.
        // playlistManagerReceiver listens for the PLAYLIST_SAVED and ERROR broadcasts. onStop
        // calls this only for expandable playlists and only while the manager is neither saving
        // nor expanding.
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.SAVE",
                null, this, Radio86647_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Radio86647_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the time blink while the service is paused.
     */
    void startTimeBlink() {
        // Starts the ticker built in the field initializer; stopTimeBlink stops it and shows the
        // time again.
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result straight to the superclass; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles back, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Dispatches on the ids of the controls layout buttons; an unknown id does nothing.
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play hands the playlist to the service and starts at the playlist's current
                // index, or at 0 without a playlist. Nothing happens while the service is unbound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra(TRACK_INDEX_EXTRA,
                            (playlist != null) ? playlist.getCurrentTrackIndex() : 0);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop go to the service whatever playlist it is playing, unlike the
                // skip buttons below.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Skip buttons reach the service only when it plays these tracks. Otherwise only
                // the local current track moves and the list redraws to show it, and without a
                // playlist a toast appears.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The toggle is based on the effective mode from getPlaylistMode, so any mode
                // other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // OFF when there is no playlist.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each context item carries its action as the group id and the row position as the item
        // id, as onCreateContextMenu adds them. Ringtone, notification, alarm and share run only
        // while their allowed flags are set, and unknown groups go to the superclass.
        boolean processed = true;

        // The menu item id is the list position; the offset turns it into a
        // playlist index.
        int index = item.getItemId();
        // An id of -1 is not a list position, so the item goes to the superclass unchanged.
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case SET_RINGTONE: {
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case SET_NOTIFICATION: {
                    if (notificationSoundAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case SET_ALARM: {
                    if (alarmSoundAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case SHARE: {
                    if (shareAllowed) {
                        Intent intent = null;
                        // Share builds its text for the chosen row through buildNowPlayingText,
                        // not for the service's current track as buildShareIntent does.
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(index);

                            if (trackItem != null) {
                                // Compose the now playing text.
                                String nowPlayingText = buildNowPlayingText(trackItem);
                                if (nowPlayingText.length() == 0) {
                                    // We don't have a track title, so use the
                                    // app name.
                                    nowPlayingText = getString(R.string.listening_to, 
                                            ActionBarHelper.getActivityTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // The item is stored in pendingTrackItem before showDialog, because
                            // onPrepareDialog reads it to start the matching loader.
                            pendingTrackItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case CACHE_DOWNLOAD_NOW: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped without any
                        // message.
                        if (trackItem != null && trackItem.isDownloadable() && 
                                !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The intent fallback sends AUTOPLAY true here and false for
                                // CACHE_DOWNLOAD; the bound call differs between the two only in
                                // its third argument.
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CACHE_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable() && 
                                !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CACHE_CANCEL: {
                    if (playlist != null) {
                        // Cancelling needs the bound service; unlike downloading and deleting, it
                        // has no intent fallback.
                        if (audioCacheService != null) {
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                audioCacheService.cancelDownload(trackItem.getUri());
                            }
                        }
                    }
                    break;
                }
                case PLAY:
                // Both play groups take the same path through playTrackAt, which does not check
                // whether the file is cached.
                case CACHE_PLAY: {
                    playTrackAt(index);
                    break;
                }
                case PAUSE: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean activePlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                            // Pause and stop act only when the chosen row is the current track of
                            // the playlist the service is playing; for any other row they do
                            // nothing.
                            if (activePlaylist && playlist.isCurrentTrack(index)) {
                                audioService.applyPlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getPauseAction(), 
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case STOP: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean activePlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                            if (activePlaylist && playlist.isCurrentTrack(index)) {
                                audioService.applyPlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getStopAction(), 
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case START_AT_BEGINNING: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean updated;
                        boolean activePlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                        // For the current track of the active playlist, the service rewinds and
                        // the cached progress resets to 0. For any other row only the cache
                        // progress resets, and only while the cache service is bound.
                        if (activePlaylist && playlist.isCurrentTrack(index)) {
                            audioService.applyPlaylist();
                            audioService.setAutoResume(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(index), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            // Update the progress indicator to show it
                            // starting at 0.
                            audioCacheService.setProgress(playlist.getTrackUri(index), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }
                        // The list redraws only when one of the branches above changed something.
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case CACHE_DELETE: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    processed = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controls layout goes into the music_controls stub before any button lookup, because
        // findViewById finds those buttons only after inflation.
        setContentView(R.layout.audio_list);

        // Inflate the view stub that holds the radio controls.
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated root keep the id from its own layout instead of taking one
            // from the stub.
            placeholder.setInflatedId(View.NO_ID);
            View view = placeholder.inflate();
            if (view != null) {
                // Set the track title color.
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // The color string is invalid. 
                    }
                }
            }
            else {
                // Nothing was inflated, so hide the stub.
                placeholder.setVisibility(View.GONE);
            }
        }

        // Listen to the play, pause and stop buttons.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Reads the theme only while themeId is still -1, keeping any value already set.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));

            // Set the colors.
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(listView);

        // Set the background image.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio86647_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        // The alpha byte 0x7F makes the frosting about half opaque over the background image.
        if (view != null) {
            // Translucent frosting over the background.
            view.setBackgroundColor(0x7F333333);
        }

        // True if the track info was showing or being loaded.
        boolean trackInfoPending;
        // On recreation, the dialog state, status text and refresh flags come back from the
        // bundle. trackInfoPending becomes true when a load was running or the dialog was up.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            trackInfoPending = (pendingTrackItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean(REFRESH_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        } else {
            trackInfoPending = false;
        }

        needsListRefresh = false;
        // A new load or build starts only while the manager is neither loading nor expanding.
        // Otherwise the playlist arrives through the receiver registered in onStart.
        if (!Radio86647_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Radio86647_track_types, 
                    R.array.Radio86647_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info neither showing nor pending, the max age is one day; otherwise 0
                // is passed.
                if (!showingTrackInfo && !trackInfoPending) {
                    // Act like a daily update.
                    loadPlaylist(86400000L);
                } else {
                    loadPlaylist(0L);
                }
            } else {
                // This playlist is not expandable, so build it from the
                // resources.
                playlist = new PlaylistBuilder(this).
                        setFolder(RADIO_FOLDER).
                        addTracks(this, R.array.Radio86647_track_files, 
                        R.array.Radio86647_track_titles, 
                        R.array.Radio86647_track_descriptions, 
                        R.array.Radio86647_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setActivityName(getClass().getName()).build();
                // A non-expandable playlist is ready at once, so the list is built immediately
                // instead of waiting for a broadcast.
                refreshListView(listView);
            }
        } else {
            // After recreation, playlistExpandable and needRefreshAction already came from the
            // bundle, so they are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                            R.array.Radio86647_track_types,
                            R.array.Radio86647_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only expanding shows the indicator here; a plain load in progress does not.
            if (Radio86647_PlaylistManager.isExpanding(this)) {
                // The manager is busy with the playlist, so show the progress
                // indicator.
                showRefreshIndicator();
            }
        }

        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        // Remember the screen rotation.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Records the rotation of the default display; lastRotation stays -1 when no display is
        // returned.
        Display dm = wm.getDefaultDisplay();
        if (dm != null) {
            lastRotation = dm.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The title for the context menu dialog is the name of the selected
        // row's item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items get the raw list position as their id, and onContextItemSelected adds listOffset
        // again. Rows outside the playlist get no items at all.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
                // Track info is offered only when the row has an item; a null item still gets the
                // generic title and the remaining items.
                menu.setHeaderTitle(trackItem.getTitle());

                // Add the track info item.
                menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs a phone radio; setAsRingtone checks that again before
            // starting the service.
            if (ringtoneAllowed && isPhoneAvailable()) {
                // Add the ringtone item.
                menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundAllowed) {
                // Add the notification sound item.
                menu.add(SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundAllowed) {
                // Add the alarm sound item.
                menu.add(SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                // Add the share item.
                menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Managed dialogs are created once per id and reused. Their contents are filled in
        // onPrepareDialog, which runs on each showing.
        switch (id) {
            case DIALOG_ERROR_DIALOG: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept in a field so that onPrepareDialog and onSaveInstanceState
                // can reach its child views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                // Create the dialog.
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                .setOnCancelListener(new InfoCancelListener(this))
                .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // The progress dialog only shows a message. The load itself starts in
                // onPrepareDialog, and cancelling the dialog goes to
                // Radio86647TrackInfoLoadCancelListener.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio86647TrackInfoLoadCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menus are inflated in two steps, first the radio menu and then the default menu. The
        // share item stays only while shareProviderShown is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderShown) {
            // Set up the share action provider.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider gets its intent once, when the menu is built, using the text
                // buildShareIntent composes at that moment.
                ShareActionProvider shareActionProvider = (ShareActionProvider) 
                        shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName(ACTIVITY_CHOOSER_SHARE_HISTORY_FILE);
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. An indicator requested
        // while no menu existed is started here from refreshPending.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                // Start the indicator that was requested before the menu
                // existed.
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The tracker is told first, then the superclass runs, then local cleanup follows.
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        // Cancel any pending track info request.
        if (loadTask != null) {
            // The running loader is cancelled with interruption allowed, and the service reference
            // is dropped; unbinding already happened in onStop.
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingTrackItem = null;

        this.audioService = null;

        if (backgroundImage != null) {
             // Both drawables are cleared so the destroyed view no longer references the
             // background image.
             backgroundImage.setImageDrawable(null);
             backgroundImage.setBackgroundDrawable(null);
             backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The row position becomes a playlist index through listOffset; a negative result is
        // ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        // Any id that leaves processed false falls through to ActionBarHelper and then to the
        // superclass.
        switch (item.getItemId()) {
          // Stop counts as handled even when the service is not bound.
          case R.id.stop: {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
            processed = true;
            break;
          }
          case R.id.repeat_mode_all: {
            // Repeat items count as handled only while a playlist is present.
            if (playlist != null) {
              setRepeatMode(RepeatMode.ALL_TRACKS, null);
              processed = true;
            }
            break;
          }
          case R.id.repeat_mode_off: {
            if (playlist != null) {
              setRepeatMode(RepeatMode.OFF, null);
              processed = true;
            }
            break;
          }
          case R.id.repeat_mode_single: {
            if (playlist != null) {
              setRepeatMode(RepeatMode.ONE_TRACK, null);
              processed = true;
            }
            break;
          }
          case R.id.goto_current_track: {
            // Go-to-current-track shows the no_current_track toast whatever the playback state.
            Toast.makeText(this,
                R.string.no_current_track,
                Toast.LENGTH_LONG).show();
            processed = true;
            break;
          }
          case R.id.shuffle_mode_on: {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
          }
          case R.id.shuffle_mode_off: {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
          }
          // The scroll position is saved before expanding, so the next refreshListView call can
          // restore it.
          case R.id.refresh: {
            // Expand the playlist.
            savePlaybackState();
            expandPlaylist();
            processed = true;
            break;
          }
          case R.id.share: {
            // Shares the same text the action-bar share provider would use, composed at the time
            // of the tap.
            Intent sendIntent = buildShareIntent();

            // Share the now playing text.
            startActivity(sendIntent);
            processed = true;
            break;
          }
        }
        if (!processed) {
            processed = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onPause() {
        // savePlaybackState runs on every pause, so the list position and playback state are
        // written through commit before the activity can be stopped.
        ActivityTracker.onActivityPaused(this);

        super.onPause();
        savePlaybackState();
        // Cleared here and set again by onRetainNonConfigurationInstance during a configuration
        // change.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The info dialog is refilled only while showingTrackInfo is set. Artist, album, year,
            // shoutcast and description each have a heading, a line and a text view that are shown
            // together with the text, or hidden together when the field is null or empty.
            if (showingTrackInfo && (trackInfoView != null)) {
                // Set the title.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string rather than
                    // hiding the row.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // If the track has an artist, show it.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No artist, hide it.
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // If the track has an album, show it.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No album, hide it.
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                // If the track has a year, show it.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No year, hide it.
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                // If the track has shoutcast info, show it.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No shoutcast info, hide it.
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                // If the track has a description, show it.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the view has been
                        // laid out.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRestorer(this, scrollView));
                        }
                    }
                } else {
                    // No description, hide it.
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Three loaders: live streams go by URI through RemoteTrackInfoLoader, assets
            // through an asset file descriptor, and anything else by URI through RemoteTask.
            // loadTask holds whichever one runs, so onDestroy can cancel it.
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.getTrackType().isLiveStream()) {
                    // It's a live stream, so we have to get it remotely.
                    pendingTrackItem = trackItem;
                    Radio86647StreamInfoCallback streamCallback = new Radio86647StreamInfoCallback(this, trackItem);
                    RemoteTrackInfoLoader streamTask = new RemoteTrackInfoLoader(streamCallback);
                    loadTask = streamTask;
                    streamTask.execute(trackItem.getUri());
                } else {
                    pendingTrackItem = trackItem;
                    TrackCallback callback = new TrackCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        // It's an asset.
                        MediaMetadataTask assetTask = new MediaMetadataTask(callback);
                        loadTask = assetTask;
                        try {
                            // Open the asset in the playlist's folder.
                            String radioProgramFile = trackItem.getUri();
                            // Before a loading playlist arrives, this screen's own folder is used.
                            // Example: folder "a/b" and file "x.mp3" open asset "a/b/x.mp3". A
                            // null or empty folder opens the file name alone.
                            String radio86647Folder = playlist != null ? playlist.getFolder() : RADIO_FOLDER;
                            String source;
                            if ((radio86647Folder != null) && !"".equals(radio86647Folder)) {
                                source = radio86647Folder + "/" + radioProgramFile;
                            } else {
                                source = radioProgramFile;
                            }
                            assetTask.execute(getAssets().openFd(source));
                        } catch (IOException e) {
                            // An IOException from openFd clears the loader state and posts
                            // Radio86647TrackInfoFallback on the handler, so it runs after
                            // onPrepareDialog returns.
                            e.printStackTrace();
                            loadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio86647TrackInfoFallback(this, trackItem));
                            }
                        }
                    } else {
                        // It's not an asset, so read it from its source.
                        RemoteTask fileTask = new RemoteTask(callback);
                        loadTask = fileTask;
                        fileTask.execute(trackItem.getUri());
                    }
                }
            } else {
                // Without a pending item, NoTrackInfoRunnable is posted rather than run inline, so
                // it runs after the dialog finishes preparing.
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react here. A manager status of EXPANDED starts another
        // expansion and SAVED starts a load with a one-day max age; any other status does nothing.
        if (playlistExpandable) {
            // Expand or reload the playlist according to the manager's status.
            ActivityTracker.onActivityRestarted();
            PlaylistResult status = Radio86647_PlaylistManager.readStatus(this);
            if (status == PlaylistResult.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistResult.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the list state.
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume, when the list is ready again, and is then applied
        // once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use so that a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change; onPause clears the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is saved both in the bundle and in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while an info load is running, so onCreate's getParcelable returns null
        // otherwise.
        if (pendingTrackItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
        } 
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll position is taken from the live dialog view only while it shows; otherwise no
        // value is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Remember the scroll position of the track info.
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(REFRESH_PROGRESS_KEY, refreshPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // playerType is read from the podcast preferences on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
          // bindRequested blocks a second bind before the connection callback arrives; onStop
          // resets both flags.
          bindRequested = true;
          Intent serviceIntent = new Intent(
                  "com.mivorio.dev331365.app440174.audio.action.START",
                  null,
                  this,
                  AudioService.class);
          serviceIntent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
          bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Listens for state, now-playing text, position, track and error broadcasts from the audio
        // service.
        if (audioServiceReceiver == null) {
          IntentFilter audioServiceReceiverFilter =
              new IntentFilter("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED");
          audioServiceReceiverFilter.addAction("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED");
          audioServiceReceiverFilter.addAction("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED");
          audioServiceReceiverFilter.addAction("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED");
          audioServiceReceiverFilter.addAction("com.mivorio.dev331365.app440174.broadcast.ERROR");
          audioServiceReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
          audioServiceReceiver = new Radio86647AudioServiceReceiver(this);
          if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, audioServiceReceiverFilter);
          }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter =
                new IntentFilter("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio86647SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter =
                new IntentFilter("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio86647PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // refreshPlaybackState does nothing while audioService is null, as on a first start before
        // the connection arrives.
        refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Radio86647_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancels the background task with interruption allowed and forgets it.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds whether the bind completed or is still pending. Both flags reset so that the
        // next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clear these view pointers so we don't leak memory.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshPending, so no indicator restarts from an older request.
        hideRefreshIndicator();

        ActivityTracker.onActivityStopped(this);
    }

    /**
     * Overridden with an empty body, so the superclass is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
