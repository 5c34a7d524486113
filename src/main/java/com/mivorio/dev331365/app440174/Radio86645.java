/*
 * Runs a list screen for a radio playlist: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and turns button taps, list clicks and context-menu picks into intents for
 * AudioService, AudioCacheService, SetRingtoneService and Radio86645_PlaylistManager. The activity
 * and its inner receivers share the playlist and audioService fields, and most actions check both
 * for null because the player may not be reachable yet. onStart binds the player and registers
 * three receivers; onStop saves an expandable playlist, unbinds and unregisters them, so each pair
 * must stay balanced. Playlist loads and expansions come back as broadcasts, which swap in the new
 * playlist, merge it with the service's copy and redraw the list. Track details are fetched in a
 * background task behind a progress dialog and then shown in a second dialog.
 */
package com.mivorio.dev331365.app440174;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio86645 extends SherlockListActivity implements View.OnClickListener {
    /**
     * True from onRetainNonConfigurationInstance until the next onPause clears it.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then dropped.
     */
    private Parcelable listState;

    /**
     * Refresh action item, kept only while needRefreshAction is true; it is null until the options
     * menu is built, which is why showRefreshProgress may have to defer the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner was asked for before refreshMenuItem existed;
     * onCreateOptionsMenu shows the spinner once the item is there. Saved and restored across
     * recreation.
     */
    private boolean progressActionPending;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable.
     */
    private boolean needRefreshAction;

    /**
     * Playlist shown in the list and handed to the service; null until onCreate builds it or
     * PlaylistManagerReceiver delivers one, and the receivers replace it directly.
     */
    Playlist playlist;
    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Seek bar looked up lazily by the receiver and dropped in onStop, so it is found again after
     * the next start.
     */
    SeekBar seekBar;
    /**
     * serviceBound and bindingInProgress together guard binding: onStart binds only when both are
     * false, and onStop unbinds when either is true and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * Player service; null whenever it is not reachable and again after onDestroy. Uses check it
     * directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * Cache service; when it is null, the download and delete menu actions start AudioCacheService
     * with an intent instead of calling it, while cancel does nothing.
     */
    AudioCacheService audioCacheService;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistLoadTask playlistLoadTask;
    private PlaylistManagerReceiver playlistReceiver;

    private static boolean initialized = true;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper once.
     */
    int themeStyle = -1;
    private static ActionBarTheme themeHelper = new ActionBarTheme();
    /**
     * Added to each list position in click and context-menu handling to turn it into a playlist
     * index.
     */
    private int listOffset;

    /**
     * Posts the track-info fallback and error runnables from onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();
    /**
     * One Toast reused by showToast, so a quick series of mode changes replaces the text instead
     * of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * True when the track resources have to be expanded by the playlist manager; it decides
     * between loading and saving through the manager and building the playlist inline from
     * resources.
     */
    private boolean playlistExpandable;

    /**
     * Gates for the context-menu sound and share entries; only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;


    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Last text passed to setTrackTitle; it is saved across recreation and compared with the
     * no_track string by the audio receiver.
     */
    String statusText;
    boolean cacheServiceBound;

    private int displayRotation = -1;

    /**
     * When set, the next refreshList may start track 0; refreshList clears it once it has run with
     * both a playlist and a service.
     */
    boolean playlistNeedsRebind;

    boolean timeHidden = false;

    /**
     * Content view of dialog 2, inflated once in onCreateDialog and filled in each time
     * onPrepareDialog runs.
     */
    private View trackInfoView;
    /**
     * Running track-info loader; cancelled in onDestroy and cleared when a lookup ends or fails to
     * open its asset.
     */
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;

    /**
     * Scroll offset of the info dialog, saved so the view can return to it after recreation.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; it is non-null while dialog 3 is loading and is saved, so
     * onCreate can tell that a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Fetched metadata shown by dialog 2; a null or empty value hides that field's heading, line
     * and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio86645CacheServiceConnection(this);

    /**
     * Started while playback is paused and stopped on play, prepare and stop; the stop paths also
     * make currentTimeView visible again.
     */
    PositionTimer progressTicker = new PositionTimer(new ToggleVisibilityRunnable(this));
    /**
     * Posted one second ahead by refreshNowPlaying while the service is playing.
     */
    Runnable nowPlayingUpdater = new ProgressUpdateRunnable(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Reports the back press to ActivityTracker before the default handling runs.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Dispatches the control bar by view id. Play, pause and stop need audioService; prev and next
     * go through the service only when it plays this playlist's tracks, and otherwise they just
     * move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Hands over this playlist first so that the TRACK_INDEX in the play intent refers
                // to it.
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Falls back to index 0 when there is no playlist.
                intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                // Same PLAYER_TYPE value 3 as the bind intent sent in onStart.
                intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // If the service is playing a different track list, prev only moves this list's cursor
            // and leaves playback alone.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // Next moves the local cursor in MANUAL advance mode; the same branch shows the
                // no-playlist toast when the list is missing.
                playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two modes: SEQUENTIAL turns into SHUFFLE, and any other mode
            // goes back to SEQUENTIAL, each with its own toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist counts as
            // OFF, so the first press asks for single-track repeat.
            switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Context-menu items carry the list position as item id and the action as group id; the
     * position is shifted by listOffset into a playlist index. Each known group counts as handled
     * even when its guard fails, and only unknown groups or item id -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean matched;
        int position = menuItem.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound; each flag
                // check repeats the one made when the menu was built.
                case 1:
                    if (ringtoneAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        String description;
                        Intent shareIntent;
                        // Sharing builds a text/plain SEND intent from the item's description; a
                        // missing playlist or item shows a toast and starts nothing.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                description = describeItem(audioItem);
                                // Falls back to a listening-to text that names the activity title.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            description = null;
                            shareIntent = null;
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                // Group 6 stores the item and opens progress dialog 3, whose onPrepareDialog
                // starts the lookup for trackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            trackInfoItem = selectedItem;
                            showDialog(3);
                            break;
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live track into the cache and
                // differ only in the last flag, which matches the AUTOPLAY extra sent when the
                // cache service is not bound: true for 11, false for 12.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent cacheDownloadIntent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheDownloadIntent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", audioItem.getUri());
                            cacheDownloadIntent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", true);
                            startService(cacheDownloadIntent);
                            break;
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent cacheDownloadIntent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheDownloadIntent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", audioItem.getUri());
                            cacheDownloadIntent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
                            startService(cacheDownloadIntent);
                            break;
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it, or without the item, the
                // group does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                            break;
                        }
                    }
                    break;
                // Groups 14 and 15 both start the chosen track.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop act only when the service plays this playlist and the item is its
                // current track; auto-resume is turned off before the intent is sent.
                case 16:
                    if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentTrack(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentTrack(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Group 18 resets progress. For the playing track it rewinds the player and zeroes
                // the cached position; for any other track it zeroes the cached position only if
                // the cache service is bound. The list redraws only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (isPlayingPlaylist() && playlist.isCurrentTrack(position)) {
                            audioService.applyPlaylist();
                            audioService.setAutoResume(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Group 19 deletes the cached file, directly on the bound service or through a
                // DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                                break;
                            }
                            Intent cacheDeleteIntent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheDeleteIntent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", selectedItem.getUri());
                            startService(cacheDeleteIntent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            matched = true;
        } else {
            matched = super.onContextItemSelected(menuItem);
        }

        return matched;
    }

    /**
     * Builds the screen, restores track-info and status state from the bundle, then decides how to
     * get the playlist. If the manager is idle, an expandable playlist is loaded through it and a
     * plain one is built from resources at once; if it is busy, only the flags are set and the
     * spinner is shown while it expands.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // Inflates the controls and wires the buttons right after the content view exists, since
        // the lookups need the inflated layout.
        setupControlsViews();

        // Only resolved once; a value kept from earlier is reused.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio86645_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // Passes an ARGB colour to the frosting view behind the list.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean savedIsShowingTrackInfo = false;

        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            savedIsShowingTrackInfo = this.showingTrackInfo;
            // A saved lookup still in progress counts as showing info too, which changes the
            // maximum age passed to the load below.
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                savedIsShowingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            // Restored so that a spinner asked for before recreation appears once the menu is
            // built again.
            this.progressActionPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        playlistNeedsRebind = false;
        if (!Radio86645_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio86645_track_types, R.array.Radio86645_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Loads with a maximum age of 0 when track info was showing or loading, and with
                // the manager's default age otherwise.
                if (showingTrackInfo || savedIsShowingTrackInfo) {
                    loadPlaylist(0);
                } else {
                    loadPlaylist(Radio86645_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
                }
            } else {
                // A non-expandable list is built at once from the four resource arrays and shown
                // straight away; repeat always starts OFF, while the playlist mode comes from
                // getPlaylistMode.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio86645/radio_playlist_440174_331365_86645")
                        .addTracks(this, R.array.Radio86645_track_files, R.array.Radio86645_track_titles, R.array.Radio86645_track_descriptions, R.array.Radio86645_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // On a fresh start while the manager is already loading, the expandable flag is
            // computed again; after recreation the restored values are kept.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio86645_track_types, R.array.Radio86645_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio86645_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        // Rotation is read once at creation; -1 stays if there is no display.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's id is the raw list position,
     * which onContextItemSelected shifts by listOffset again. The ringtone entry also needs
     * telephony, as checked by hasPhoneService.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int trackIndex = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                // The info entry is added only when the item could be read; otherwise a generic
                // header is used.
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info view with an OK button, 3 is the
     * indeterminate loading dialog. Dialog 2's view is kept in trackInfoView so that
     * onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio86645TrackInfoCloseListener(this))
                        .setOnCancelListener(new Radio86645TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio86645TrackInfoLoadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Merges the radio menu and the default menu. The share provider gets its intent when the menu
     * is built, so the text reflects what was playing at that moment. When refresh is kept, a
     * spinner requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ((ShareActionProvider) shareMenuItem.getActionProvider()).setShareHistoryFileName("share_history.xml");
                ((ShareActionProvider) shareMenuItem.getActionProvider()).setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info lookup, drops the service reference and clears both background-image
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indices after adding the offset are ignored, but the superclass is still told
        // about the click.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * known marks the items handled here; any other item goes to ActionBarHelper and then to the
     * superclass. Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem menuItem) {
        boolean known = true;
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                // Saves the scroll position and playback state first, so refreshList can restore
                // the position once the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.goto_current_track:
                // This item only shows the no-current-track toast here.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                } else {
                    known = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                } else {
                    known = false;
                    break;
                }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                } else {
                    known = false;
                    break;
                }
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                known = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                known = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    break;
                }
                break;
            default:
                known = false;
                break;
        }

        return known || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Persists the scroll position and playback state each time the screen leaves the foreground,
     * and resets retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For dialog 2, copies the fetched fields into the view and hides the heading, line and text
     * of each empty field. For dialog 3, starts the matching loader: RemoteTrackInfoLoader for
     * live streams, RemoteTask for non-asset files, and MediaMetadataTask over an asset file
     * descriptor otherwise.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackInfoTitleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleTextView != null) {
                    // An empty or missing title shows the no-title text instead of hiding the row,
                    // unlike the other fields.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        trackInfoTitleTextView.setText(getString(R.string.track_has_no_title));
                    } else {
                        trackInfoTitleTextView.setText(trackInfoTitle);
                    }
                }

                View trackInfoArtistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (trackInfoArtistHeadingView != null) {
                        trackInfoArtistHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLineView != null) {
                        trackInfoArtistLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistView != null) {
                        trackInfoArtistView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoArtistHeadingView != null) {
                        trackInfoArtistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLineView != null) {
                        trackInfoArtistLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistView != null) {
                        trackInfoArtistView.setText(trackInfoArtist);
                        trackInfoArtistView.setVisibility(View.VISIBLE);
                    }
                }

                View trackInfoAlbumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (trackInfoAlbumHeadingView != null) {
                        trackInfoAlbumHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLineView != null) {
                        trackInfoAlbumLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumView != null) {
                        trackInfoAlbumView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoAlbumHeadingView != null) {
                        trackInfoAlbumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLineView != null) {
                        trackInfoAlbumLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumView != null) {
                        trackInfoAlbumView.setText(trackInfoAlbum);
                        trackInfoAlbumView.setVisibility(View.VISIBLE);
                    }
                }

                View trackInfoYearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (trackInfoYearHeadingView != null) {
                        trackInfoYearHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLineView != null) {
                        trackInfoYearLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoYearView != null) {
                        trackInfoYearView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoYearHeadingView != null) {
                        trackInfoYearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLineView != null) {
                        trackInfoYearLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearView != null) {
                        trackInfoYearView.setText(trackInfoYear);
                        trackInfoYearView.setVisibility(View.VISIBLE);
                    }
                }

                View trackInfoShoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (trackInfoShoutcastHeadingView != null) {
                        trackInfoShoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLineView != null) {
                        trackInfoShoutcastLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastView != null) {
                        trackInfoShoutcastView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoShoutcastHeadingView != null) {
                        trackInfoShoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLineView != null) {
                        trackInfoShoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastView != null) {
                        trackInfoShoutcastView.setText(trackInfoShoutcast);
                        trackInfoShoutcastView.setVisibility(View.VISIBLE);
                    }
                }

                View trackInfoDescriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (trackInfoDescriptionHeadingView != null) {
                        trackInfoDescriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLineView != null) {
                        trackInfoDescriptionLineView.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionView != null) {
                        trackInfoDescriptionView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoDescriptionHeadingView != null) {
                        trackInfoDescriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLineView != null) {
                        trackInfoDescriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionView != null) {
                        trackInfoDescriptionView.setText(trackInfoDescription);
                        trackInfoDescriptionView.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after layout has measured the
                        // text; it is only queued when a description is shown.
                        ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new Radio86645TrackInfoScroller(this, trackInfoScrollView));
                        }
                    }
                }
            }
        } else if (dialogId == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // Live streams are queried by URI through RemoteTrackInfoLoader, with
                    // StreamInfoTrackListener taking the result.
                    StreamInfoTrackListener streamInfoTrackListener = new StreamInfoTrackListener(this, audioItem);
                    RemoteTrackInfoLoader remoteTrackInfoLoader = new RemoteTrackInfoLoader(streamInfoTrackListener);
                    trackInfoTask = remoteTrackInfoLoader;
                    remoteTrackInfoLoader.execute(audioItem.getUri());
                } else {
                    Radio86645TrackInfoCallback trackMetadataDialogListener = new Radio86645TrackInfoCallback(this, audioItem);
                    if (!audioItem.isAsset()) {
                        RemoteTask remoteTask = new RemoteTask(trackMetadataDialogListener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    } else {
                        MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(trackMetadataDialogListener);
                        trackInfoTask = mediaMetadataTask;
                        try {
                            // Asset paths are relative to the playlist folder; for example uri
                            // a.mp3 in folder F opens F/a.mp3. Without a playlist, the folder
                            // string used when building the playlist is assumed.
                            String path = audioItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder()
                                    : "Radio86645/radio_playlist_440174_331365_86645";
                            if (folderName != null && !"".equals(folderName)) {
                                path = folderName + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            mediaMetadataTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Radio86645TrackInfoFallback(this, audioItem));
                            }
                        }
                    }
                }
            } else if (mainHandler != null) {
                // With no item to query, an error notifier is posted instead.
                mainHandler.post(new Radio86645TrackInfoErrorNotifier(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here: an EXPANDED status starts a new expansion, and SAVED
     * reloads the saved copy with the default maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistResult playlistStatus = Radio86645_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistResult.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistResult.SAVED) {
                loadPlaylist(Radio86645_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Only stores the list state; onResume applies it.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here mirror the ones read in onCreate and onRestoreInstanceState; a renamed
     * key must change on both sides.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            // Saved only while a lookup is pending, which lets onCreate treat it as showing info.
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                // Written only while the info dialog is showing; onCreate reads 0 when the key is
                // absent.
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressActionPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a bind is done or pending, registers receivers for player,
     * ringtone and playlist-manager broadcasts, then refreshes the now-playing area. Each receiver
     * is created only when its field is null, so a second onStart cannot register it twice; onStop
     * clears the fields again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!(serviceBound || bindingInProgress)) {
            bindingInProgress = true;
            Intent audioIntent = new Intent("com.mivorio.dev331365.app440174.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; bindingInProgress keeps a
            // second start from binding again.
            bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter stateChangedIntentFilter;

        if (audioReceiver == null) {
            stateChangedIntentFilter = new IntentFilter("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.broadcast.ERROR");
            // Every filter here is given the DEFAULT category as well as its actions.
            stateChangedIntentFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, stateChangedIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            stateChangedIntentFilter = new IntentFilter("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
            stateChangedIntentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, stateChangedIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            stateChangedIntentFilter = new IntentFilter("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_LOADED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_SAVED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            stateChangedIntentFilter.addAction("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.ERROR");
            stateChangedIntentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, stateChangedIntentFilter);
            }
        }

        // Refreshes the now-playing area at once if the service is already known.
        refreshNowPlaying();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels playlistLoadTask,
     * unbinds, unregisters all three receivers and drops the cached title and seek-bar views so
     * they are looked up again. The spinner is hidden, which also resets progressActionPending.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio86645_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceBound || bindingInProgress) {
            // Unbinds even when only a bind is pending, matching how onStart set bindingInProgress
            // before calling bindService.
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (trackTitleView != null) {
            trackTitleView = null;
        }
        if (seekBar != null) {
            seekBar = null;
        }
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share text for an item. With a title it is the title, an optional bracketed list
     * of artist, album and year joined by commas, and then the URI if it is visible; without a
     * title it is the URI alone. Example: title T, artist A, no album and year Y give T (A, Y).
     * The result is always passed through the listening_to string.
     */
    private String describeItem(AudioItem audioItem) {
        String str;
        if (audioItem != null) {
            str = audioItem.getTitle();
            if (str != null && str.length() > 0) {
                String artistName = audioItem.getArtist();
                String albumName = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean artistExists = artistName != null && artistName.length() > 0;
                boolean albumExists = albumName != null && albumName.length() > 0;
                boolean yearExists = year != null && year.length() > 0;
                if (artistExists || albumExists || yearExists) {
                    str = str + " (";
                    if (artistExists) {
                        str = str + artistName;
                        if (albumExists) {
                            str = str + ", " + albumName;
                        }
                        if (yearExists) {
                            str = str + ", " + year;
                        }
                    } else if (albumExists) {
                        str = str + albumName;
                        if (yearExists) {
                            str = str + ", " + year;
                        }
                    } else if (yearExists) {
                        str = str + year;
                    }

                    str = str + ")";
                }
                if (audioItem.isUriVisible()) {
                    // A space separates the URI from any text before it.
                    if (str.length() > 0) {
                        str = str + " ";
                    }
                    str = str + audioItem.getUri();
                }
            } else {
                String urlText = audioItem.getUri();
                if (urlText != null && urlText.length() > 0) {
                    str = audioItem.getUri();
                } else {
                    str = "";
                }
            }
        } else {
            str = "";
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Hands the item, its folder and the sound type to SetRingtoneService after checking that
     * external storage is mounted, the index is valid, the track is not a live stream, and that a
     * ringtone is only set on a device with telephony. Each failed check shows a toast instead.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws, and setAsSound passes only
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getSoundTypeName(int soundType) {
        String name;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * maxAgeMillis is the maximum age in milliseconds passed to the playlist manager.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load Radio86645_playlist.json. PlaylistManagerReceiver handles
        // PLAYLIST_LOADED by showing the new playlist and PLAYLIST_NOT_LOADED by expanding it.
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.action.LOAD",
                null, this, Radio86645_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86645_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list, creating a PlaylistAdapter on first use, restores the
     * scroll position saved by savePlaybackState, and, if playlistNeedsRebind is set, may start
     * the first track.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            int topIndex;
            int topPadding;
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86645));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are the first visible row and its top offset in pixels; for
            // example 5 and -12 put row 5 twelve pixels above the top edge.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                topIndex = preferences.getInt("listIndex", 0);
                topPadding = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(topIndex, topPadding);
            }
            // topIndex doubles as a flag here: 1 when the service is stopped, or paused on a
            // different track list, and 0 otherwise; 1 starts track 0.
            if (playlistNeedsRebind && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.hasSameTracks(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    topIndex = 1;
                } else if (audioService.isPaused() && !playlistMatches) {
                    topIndex = 1;
                } else {
                    topIndex = 0;
                }
                if (topIndex != 0) {
                    playTrack(0);
                }
                playlistNeedsRebind = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, then stores it under
     * PLAYLIST_MODE in the AudioActivity preferences that getPlaylistMode reads first. A null or
     * empty message skips the toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String str) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist sharedPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (sharedPlaylist != null) {
            sharedPlaylist.setPlaylistMode(playlistMode);
        }
        preferences = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    /**
     * Sets repeat on the service and on the local playlist and stores it under REPEAT_MODE.
     * Playlists built or loaded later in this class still start with RepeatMode.OFF.
     */
    private void setRepeatMode(RepeatMode repeatMode, String str) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen.
     */
    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    /**
     * Shows pause instead of play only when playing is true and the service plays this playlist's
     * tracks; otherwise play is visible. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingPlaylist;
        if (!playing || !isPlayingPlaylist()) {
            playingPlaylist = false;
        } else {
            playingPlaylist = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the time view lazily; if it is missing, the text is dropped.
     */
    void setCurrentTime(String str) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(str);
        }
    }

    /**
     * Makes trackIndex current, then, if the adapter has an item there and the service is known,
     * gives the service this playlist and starts it at that index with auto-resume off.
     * trackTitleView is cleared so that refreshNowPlaying writes the title again. If no bind has
     * finished yet, the play intent is also used to bind.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentTrack(trackIndex);
        }
        // The adapter is asked for the item at the same index the playlist just received.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (!(audioItem == null || audioService == null)) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;
            if (serviceBound) {
                refreshNowPlaying();
            } else {
                bindingInProgress = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Whether the given track already has a file in the audio cache.
    boolean isCached(String uri) {
        // The path comes from the cache service; no bound cache or an empty or null URI counts as
        // not cached.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears every fetched field, so dialog 2 hides each row except the title, which shows the
     * no-title text.
     */
    void resetTrackInfo() {
        trackInfoTitle = null;
        trackInfoAlbum = null;
        trackInfoArtist = null;
        trackInfoYear = null;
        trackInfoShoutcast = null;
        trackInfoDescription = null;
    }

    /**
     * Resets the stored scroll offset of the info dialog to 0.
     */
    void refreshTrackInfoView() {
        trackInfoScrollY = 0;
    }

    /**
     * Marks the lookup finished; with trackInfoItem null, onSaveInstanceState stops saving a
     * pending lookup.
     */
    void hideTrackInfoLoading() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /**
     * Gives a freshly loaded playlist to the service while keeping the service's current track and
     * playback state. Example: the service reports index 4, but the item playing is X, which is
     * not its item 4; X is found at index 6 of newPlaylist by identity, so newPlaylist is set to
     * 6.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceShared = audioService.getPlaylist();
            if (serviceShared != null) {
                // If the service already holds this very
                // playlist, the current index is left alone and only the playback state is copied
                // over.
                if (!serviceShared.isSamePlaylist(playlist)) {
                    // A different playlist is left with the service as it is. The method returns
                    // before handing newPlaylist over.
                    if (!serviceShared.hasSameTracks(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when it points at the item actually
                    // playing; otherwise that item is searched in newPlaylist by identity, then by
                    // URI.
                    int serviceIndex = serviceShared.getCurrentTrackIndex();
                    if (serviceIndex == -1 || !AudioItem.isSame(serviceShared.getItem(serviceIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            int target = newPlaylist.indexOfItem(item);
                            if (target == -1) {
                                target = newPlaylist.indexOfUri(item.getUri());
                            }
                            serviceIndex = target;
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // Only a valid index is applied, so -1 or an out-of-range match keeps
                    // newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(serviceIndex)) {
                        newPlaylist.setCurrentTrack(serviceIndex);
                    }
                }
                // Playback state is copied whenever the service has a playlist, whether or not the
                // index was synced.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // With no service playlist at all, newPlaylist is installed directly without copying
            // any state.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Stores the text in statusText even when the view is missing, so it still reaches
     * onSaveInstanceState.
     */
    private void setTrackTitle(String str) {
        statusText = str;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(str);
        }
    }

    /**
     * Inflates radio_controls into the music_controls stub and wires play, pause and stop to
     * onClick. setInflatedId with NO_ID lets the inflated root keep the id from its own layout.
     */
    private void setupControlsViews() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controlsView = viewStub.inflate();
            if (controlsView == null) {
                // If inflation yields nothing, the stub is hidden.
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleTextView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleTextView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on input it cannot parse; the
                        // catch leaves the default colour.
                        trackTitleTextView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Keep the default text color.
                    }
                }
            }
        }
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
    }

    /**
     * Registers a playlist built without tracks as the manager's current one, then asks the
     * manager to expand it from the four resource arrays and to save the result to
     * Radio86645_playlist.json. The spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING
     * broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86645_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setFolder("Radio86645/radio_playlist_440174_331365_86645")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio86645_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86645_track_files);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86645_track_titles);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86645_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86645_track_types);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86645_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast is shown and the current playlist is displayed
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the stored PLAYLIST_MODE, then the local playlist's mode, then the service's, then
     * SEQUENTIAL. valueOf throws if the stored string names no PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            mode = playlist != null ? playlist.getPlaylistMode() :
                    audioService != null && audioService.getPlaylist() != null ? audioService.getPlaylistMode()
                            : PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset for refreshList, plus the playlist's
     * playback-state name and current index, in this activity's private preferences.
     */
    private void savePlaybackState() {
        int topIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int topPosition = itemView == null ? 0 : itemView.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", topIndex);
                editor.putInt("listTop", topPosition);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is known and its playlist has the same tracks as this screen's; used
     * before track-specific commands and by the audio receiver before it reacts to anything.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist());
    }

    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
        // false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain SEND intent. With a current track in the service, it uses the
     * now-playing text, unless that is empty or the no_track string, plus the item URI when
     * visible; otherwise it describes the playlist's current item. Empty text falls back to
     * listening to the activity title.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService == null || !audioService.hasCurrentTrack()) {
            if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
                shareMessage = describeItem(playlist.getCurrentItem());
            }
        } else {
            String nowPlayingText = audioService.getNowPlayingText();
            if (!(nowPlayingText == null || nowPlayingText.length() <= 0 || nowPlayingText.equals(getString(R.string.no_track)))) {
                shareMessage = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriVisible()) {
                if (shareMessage.length() > 0) {
                    shareMessage = shareMessage + " ";
                }
                shareMessage = shareMessage + item.getUri();
            }
        }
        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);

        return shareIntent;
    }

    /**
     * Puts an indeterminate spinner in the refresh action; if the menu is not built yet, it
     * records the request in progressActionPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
            return;
        }
        progressActionPending = true;
    }

    /**
     * Clears the spinner if the item exists and always drops a pending request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    /**
     * Updates title, elapsed time and play/pause buttons, but only when the service plays this
     * playlist. The title is written only when trackTitleView is null, as after playTrack or
     * onStop. A position of -1 shows 0:00, and while playing, nowPlayingUpdater is scheduled 1000
     * ms later on the time view.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormat.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(nowPlayingUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes playlist through setCurrentPlaylist before starting the SAVE action for
     * Radio86645_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.action.SAVE", null, this, Radio86645_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86645_playlist.json");
        Radio86645_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Receives the player broadcasts registered in onStart and ignores every one of them while the
     * service plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio86645 activity;

        public AudioServiceReceiver(Radio86645 audioActivity) {
            activity = audioActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!activity.isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateStr = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.STATE");
                // valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant.
                switch (PlaybackState.valueOf(playbackStateStr)) {
                    // Playing and Preparing stop the ticker and show the time; Paused starts the
                    // ticker; Stopped resets the seek bar and time and blanks the title unless it
                    // already reads no_track.
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // The list redraws after every state-change broadcast that passes the playlist
                // check.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when absent; the seek bar moves only if it was
                // looked up earlier, but the time text is updated either way.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    activity.setCurrentTime(TimeFormat.format(intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while the service is stopped, real text is blanked
                // unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev331365.app440174.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Applies playlist-manager results. LOADED and EXPANDED replace the activity's playlist with
     * the manager's current one, reset repeat to OFF, apply the stored playlist mode, merge it
     * into the service and redraw; LOADED also saves it and refreshes now-playing, while
     * NOT_LOADED starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio86645 activity;

        public PlaylistManagerReceiver(Radio86645 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // needSync is computed before the swap, against the old playlist: true when the
                // service has no playlist or has the same tracks as the one shown so far.
                boolean needSync = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio86645_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playMode);
                    activity.mergePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.savePlaylist();
                    if (needSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.refreshNowPlaying();
                    // Restarts the ticker when the service is already paused on the new playlist.
                    if (activity.audioService != null && activity.isPlayingPlaylist()) {
                        if (activity.audioService.getPlaybackState() == PlaybackState.Paused && activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needSync = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio86645_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playMode);
                    activity.mergePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (needSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to update once the playlist is saved.
            } else {
                if ("com.mivorio.dev331365.app440174.Radio86645.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusString = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // STATUS must name a PlaylistResult constant. Only ERROR_EXPANDING changes the
                        // UI, by stopping the refresh spinner.
                        PlaylistResult errorStatus = PlaylistResult.valueOf(statusString);
                        switch (errorStatus) {
                            case ERROR_EXPANDING:
                                activity.hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's results; both outcomes are accepted without
     * any change on screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio86645 activity;

        public SetRingtoneReceiver(Radio86645 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to update when the sound has been set.
            } else if ("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not shown on this screen.
            }
        }
    }

    /**
     * Has an empty onReceive, so any broadcast delivered to it is dropped.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio86645 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
