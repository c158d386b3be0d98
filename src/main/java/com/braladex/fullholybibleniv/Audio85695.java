/*
 * Lists one fixed audio playlist and drives AudioService from it through intents, a bound
 * connection and broadcasts. The playlist is built straight from the resource arrays or, when
 * those are expandable, comes from Audio85695_PlaylistManager. The manager answers load, expand
 * and save requests by broadcast, and each list it delivers is synced into the service and shown
 * through a PlaylistAdapter. List taps, the control buttons and both menus become play, pause,
 * stop, seek, cache, share and ringtone requests, and service broadcasts flow back into the seek
 * bar, time labels, title and buttons. Track info is fetched by a task started when dialog 3 is
 * prepared, and the result comes back through onTrackInfoLoaded, which posts it to the handler.
 * The repeat and play-order modes live in a shared preferences file and are pushed to both the
 * activity's playlist and the service.
 */
package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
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
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one fixed playlist, with music controls driven by AudioService. The activity
 * holds its own Playlist and hands it to the service, and most UI updates first check
 * isSamePlaylist. The broadcast receivers exist only between onStart and onStop, so no service or
 * manager updates reach the UI while the activity is stopped.
 */
public class Audio85695 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The last text passed to setTrackTitle. It is null until a title is first set and is restored
     * in onCreate from "StatusText".
     */
    String statusText;

    /**
     * The trackInfo fields are filled by setTrackInfo, saved and restored with the instance state,
     * and read when dialog 2 is prepared; an empty value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Captured from the dialog's scroll view only in onSaveInstanceState, and set back to 0 by
     * resetTrackInfoScrollY.
     */
    int trackInfoScrollY; //< saved state for screen rotation, dialog re-creation etc.

    /**
     * Compared with a live stream's URI before fetching stream metadata; when they match, the
     * fetch is skipped and empty info is shown. It is saved and restored under the key
     * "LastBad7Html". It is volatile so that a write from another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * Null until onCreate builds it from the resource arrays or a PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED broadcast delivers it, so callers test it before use.
     */
    Playlist playlist;

    /**
     * Code in this class tests it for null before use, and onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Cleared together with serviceBindRequested in onStop after unbinding, so the next onStart
     * binds again.
     */
    boolean serviceBound = false;
    /**
     * Set before every bindService call so that onStart does not issue a second bind while one is
     * already outstanding.
     */
    private boolean serviceBindRequested = false;

    /**
     * When null, download and delete requests fall back to intents sent to AudioCacheService,
     * while cancelling a download and resetting a position are skipped.
     */
    AudioCacheService cacheService;
    /**
     * onStop unbinds cacheConnection only while this is set, and then clears it.
     */
    boolean trackPending;

    /**
     * True while the track info dialog is meant to be up. onPrepareDialog fills the dialog only
     * when this is set, and onCreate then reloads a cached playlist with a zero maximum age.
     */
    boolean showingTrackInfo;
    /**
     * Set by the track info context entry before dialog 3 is shown, cleared when info arrives or
     * the asset cannot be opened, and saved as "GettingTrackInfo".
     */
    AudioItem pendingItem;       //< AudioItem that may be passed to AssetInfoTask or NetworkInfoTask for metadata retrieval
    TrackInfoTask pendingTask;        //< task retrieving track info for pendingItem; cancelled in onDestroy

    /**
     * These four flags gate both the context menu entries and their handlers, so an entry can
     * neither be shown nor acted on while its flag is off.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * When false, the share item is removed from the options menu instead of being wired to a
     * share intent.
     */
    private boolean showShareAction = true;

    /**
     * List state captured in onSaveInstanceState, applied once in onResume and then cleared, so a
     * later resume does not jump back.
     */
    private Parcelable listState;
    boolean blinkOn = false;

    /**
     * Decides whether the refresh menu item survives onCreateOptionsMenu; it is set only for
     * expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when the menu removes
     * it; showProgress and hideProgress both test it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a showProgress call made before the refresh menu item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean progressWanted;
    /**
     * onCreate recomputes it unless the manager is already loading or expanding for a restored
     * instance, in which case the saved value stays. onRestart and onStop act only when it is
     * true.
     */
    private boolean playlistExpandable;  //< true if playlist should be expanded on demand

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PlayerCacheRefreshTask loadTask;

    PlayerCacheRefreshTask pendingRequest;

    /**
     * When set, the next updateListAdapter may start track 0 and then clears it. onCreate always
     * resets it to false.
     */
    boolean listRefreshPending;

    // Offset added to list positions to get playlist indices
    private int listOffset;

    private static boolean enabled = true;

    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
     */
    int themeStyle = -1;

    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Static so the receiver classes can format a position without an activity instance.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Get the text that describes the specified track item, in the format
     * "<i>track title</i> (<i>artist</i>, <i>album</i>, <i>year</i>)", followed by the
     * track URI if the item asks for it.
     *
     * @param item The {@link com.braladex.fullholybibleniv.AudioItem} to format.
     * @return A String that describes the audio track.
     */
    private String describeTrack(AudioItem item) {
        // Stays empty for a null item, so the result is still the listening_to string with an
        // empty argument, never a bare empty string.
        String text = "";

        if (item != null) {
            boolean useArtist = false;
            boolean useAlbum = false;
            boolean useYear = false;

            // text doubles as the result, so an item with a title starts from that title and grows
            // from there.
            text = item.getTitle();

            String artist;
            String title;
            String album;
            String year;

            // Without a title, only the URI is used; artist, album, year and the shareable-URI
            // suffix apply only when a title exists.
            if (text == null || text.length() <= 0) {
                // Here title holds the URI, not a track title; an empty URI leaves text empty.
                title = item.getUri();
                if (title == null || title.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                artist = item.getArtist();
                if (artist != null && artist.length() > 0) {
                    useArtist = true;
                }

                album = item.getAlbum();
                if (album != null && album.length() > 0) {
                    useAlbum = true;
                }

                year = item.getYear();
                if (year != null && year.length() > 0) {
                    useYear = true;
                }

                // Only non-empty parts go into the parentheses, joined by ", ". For example, title
                // "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
                if (useArtist || useAlbum || useYear) {
                    text += " (";
                    if (useArtist) {
                        text += artist;
                        if (useAlbum) {
                            text += ", " + album;
                        }
                        if (useYear) {
                            text += ", " + year;
                        }
                    } else if (useAlbum) {
                        // Without an artist the album leads, and with neither, the year stands
                        // alone, as in "Song (1999)".
                        text += album;
                        if (useYear) {
                            text += ", " + year;
                        }
                    } else if (useYear) {
                        text += year;
                    }

                    text += ")";
                }

                // Shareable items get their URI appended after a space, as "Song (A) uri".
                if (item.shouldShareUri()) {
                    // In this branch the title was non-empty, so the space is always added before
                    // the URI.
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }
        }

        // listening_to is a format string that takes the assembled text as its only argument.
        return getString(R.string.listening_to, text);
    }

    /**
     * Start {@link SetRingtoneService} to set the ringtone, notification, or alarm.
     *
     * @param position The index of the track to set.
     * @param ringtoneType The type of ringtone to set: {@link android.media.RingtoneManager#TYPE_RINGTONE},
     *                     {@link android.media.RingtoneManager#TYPE_NOTIFICATION},
     *                     or {@link android.media.RingtoneManager#TYPE_ALARM}.
     */
    private void setRingtone(int position, int ringtoneType) {
        // The checks run in this order: external storage mounted, playlist present, index valid,
        // not a live stream, and a telephone for TYPE_RINGTONE. Each failure shows a long toast
        // and starts no service. getRingtoneTypeName throws for any type other than the three
        // RingtoneManager constants.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // item stays null for an index outside the playlist, and a null item from getItem
                // takes the same error path.
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live stream items are refused with a toast that names the requested type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtone may only be set on devices with a telephone.
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist folder and the type. Its
                            // outcome comes back as a RINGTONE_SET or ERROR broadcast to
                            // SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist; the result is reported via broadcast.
     *
     * @param cutoffMillis if a cached playlist exists, the maximum age in milliseconds of the cached playlist.
     */
    private void loadPlaylist(long cutoffMillis) {
        // Uses the same file name as savePlaylist and expandPlaylist, so all three act on one
        // stored playlist.
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.action.LOAD", null, this, Audio85695_PlaylistManager.class);

        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85695_playlist.json");
        // onCreate passes 24 h or 0, and onRestart passes 24 h. The answer arrives as
        // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", cutoffMillis);

        startService(intent);
    }

    /**
     * Update the adapter for the list view.
     *
     * @param listView The ListView to update the adapter for.
     */
    private void updateListAdapter(ListView listView) {
        // do/while(false) lets the null-view check leave the block with break.
        do {
            if (listView == null) {
                break;
            }

            // The first call creates the adapter. Later calls swap the playlist into the existing
            // adapter so the ListView keeps the same adapter instance.
            if (getListAdapter() == null) {
                // playlist may still be null here, as on the failed-expansion path, and the
                // adapter receives it as it is.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85695));
            } else {
                // The cast holds because this method is the only place that sets the list adapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the position written by saveListPosition from the activity's own
            // preferences file, not the shared "AudioActivity" file. The default 0/0 is the top of
            // the list.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Both values come from saveListPosition, which runs on every onPause and before a
                // refresh from the menu.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                // This runs on every adapter update, so each newly delivered list jumps back to
                // the last saved position.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start playback if it was requested before the list was ready.

            if (listRefreshPending && playlist != null && audioService != null) {

                // Track 0 starts only when the service is stopped, or is active on a different
                // playlist. A service paused on this same playlist is left alone.
                boolean asMusicService = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle()) {
                    // playTrack reads the item from the adapter, so the adapter must be set above
                    // before this point.
                    playTrack(0);
                } else if (audioService.isPaused() && !asMusicService) {
                    playTrack(0);
                }

                // Cleared even when neither branch started playback, so the request is honoured at
                // most once.
                listRefreshPending = false;
            }
        } while (false);
    }

    /**
     * The static helpers below let the separate receiver and callback classes reach private
     * members of the activity.
     */
    static void refreshListAdapter(Audio85695 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Fills the track info fields from the item and the retrieved stream metadata.
     */
    static void setTrackInfo(Audio85695 activity, AudioItem item, TrackInfo2 trackInfo) {
        // empty() is compared by identity, as a shared sentinel. Null or empty info leaves only
        // the item title and an empty shoutcast text, which hides that dialog section.
        if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
            // The shoutcast text built below has five lines: online or offline, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            String newline = System.getProperty("line.separator");

            // With item title "News" and song title "Live", the dialog title is "News", two line
            // separators, then "Live"; an empty song title keeps "News" alone.
            if (trackInfo.getSongTitle().length() > 0) {
                // The item title comes first, then a blank line, then the title the stream
                // reports.
                activity.trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any non-zero server status counts as online. Each following line is one localized
            // statistic from the stream info.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackInfo.getCurrentListeners()),
                            Integer.valueOf(trackInfo.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackInfo.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackInfo.getMaxListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackInfo.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows. The
        // description always comes from the item itself.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // item is used in both branches, so callers must pass a non-null item.
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Created when the activity is constructed, so posts run on the thread that built the
     * activity, the UI thread. Task callbacks use it to reach the UI.
     */
    private final Handler handler = new Handler();

    /**
     * Clears the pending request and posts the retrieved track info to the UI thread.
     */
    private void onTrackInfoLoaded(AudioItem trackItem, TrackInfo2 trackInfo) {
        AudioItem currentItem = trackItem;

        // Pending fields are cleared before posting, so a state save after this point no longer
        // records a fetch to restart.
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            // The runnable captures the item and info now and runs later on the handler's thread.
            handler.post(new PrepareTrackRunnable3(this, currentItem, trackInfo));
        }
    }

    /**
     * Shows the shuffle state in the music controls.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        // The indicator is looked up on every call; when it is missing from the layout, nothing
        // changes.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (imageView != null) {
            // Any order other than SHUFFLE shows the "off" image.
            switch (playOrder) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * The order goes to the activity playlist, then the service playlist, then the indicator, then
     * preferences. When shuffling, the service playlist is reshuffled only when it does not
     * already share the activity playlist's order, so the two lists agree.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The activity list is shuffled first, so the service list below is compared
                // against the new order.
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);

        // This is the same preferences file and key that getPlaylistMode reads, so the change
        // applies to every later lookup.
        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name; getPlaylistMode reads it back with valueOf, so renaming a
                // PlayOrder constant breaks saved preferences.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit() writes synchronously, so the value is on disk before the toast.
                editor.commit();
            }
        }

        // Menu callers pass null and get no toast; taps on the indicator pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each RepeatMode to its indicator image; any other value shows the "off" image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView != null) {
            switch (repeatMode) {

                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Service first, then playlist, indicator and preferences. Saved by enum name, which
     * getRepeatMode reads back with valueOf.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // The service gets the mode directly, even while it holds another playlist.
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save for later

        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set the visibility of the Play and Pause buttons in the music controls.
     *
     */
    private void updatePlayPauseButtons(boolean playing) {

        // Pause is shown only when playing and the service holds this activity's playlist. Exactly
        // one of the two buttons is visible.
        boolean showPause = false;

        if (playing && hasPlaylistPlaying()) {
            showPause = true;
        }

        // Buttons are looked up lazily and cached.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean logsControlUpdates() {
        return true;
    }

    /**
     * Returns true if the cache service has a file for the given URI.
     */
    static boolean isCached(Audio85695 activity, String uri) {
        // Short-circuits, so getFilePath is called only with a non-empty URI and a non-null
        // cache service.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Returns true if the given string differs from the last bad HTML value.
     */
    private boolean isDifferentFromLastHtml(String uri) {
        // A null URI counts as not different, so onPrepareDialog shows empty info instead of
        // fetching.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Starts playing the track at the given playlist index.
     *
     */
    void playTrack(int position) {

        // The index is set on the activity playlist first, because the same object is then handed
        // to the service. Without a bound service, only the index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The list adapter must already be set; the item is read only to check that the row exists
        // before the service is told.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // updatePlaylist follows setPlaylist, the same pairing used everywhere the service is
            // handed a list.
            audioService.updatePlaylist();
            // Play-when-ready is turned off before the explicit play intent, which carries the
            // index to start.
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);

            // Starting the service as well as binding it keeps it running after onStop unbinds,
            // since a started service runs until it is stopped.
            startService(intent);

            // Clearing the cached view makes the next refreshPlayerControls reload the title from
            // the service, since it sets the title only when this view is null.
            trackTitleView = null;

            // When unbound, the play intent is also used to bind; otherwise the controls refresh
            // at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }

    /**
     * Entry point for the track info callbacks; it clears the pending fetch and posts the result
     * to the UI thread.
     */
    static void postTrackInfo(Audio85695 activity, AudioItem item, TrackInfo2 trackInfo) {
        activity.onTrackInfoLoaded(item, trackInfo);
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track selected.
     */
    static void syncServicePlaylist(Audio85695 activity, Playlist playlist) {
        // Hands a new playlist object to the service while keeping the service's current track. If
        // the service plays a list that matches neither the activity's playlist nor the new one,
        // this returns without handing anything over.
        if (activity.audioService != null && playlist != null) {
            Playlist sharedPlaylist = activity.audioService.getPlaylist();

            if (sharedPlaylist != null) {
                // When the service already holds this very object, the index search is skipped and
                // only the playback state is copied.
                if (!sharedPlaylist.isSameInstance(activity.playlist)) {
                    if (!sharedPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    int index = sharedPlaylist.getCurrentIndex();

                    // The service's own index is trusted only while it still points at the item
                    // being played. Otherwise the item is looked up in the new playlist, first by
                    // equality and then by URI. With nothing playing the index is -1.
                    if (index == -1
                            || !AudioItem.isSame(playlist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem nowPlaying = activity.audioService.getCurrentItem();

                        if (nowPlaying != null) {
                            // For example, if the service plays item B at index 4 and the new list
                            // holds B at index 2, index 4 fails the isSame check, indexOf finds 2,
                            // and 2 becomes current.
                            index = playlist.indexOf(nowPlaying);

                            if (index == -1) {
                                index = playlist.indexOf(nowPlaying.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index not found (-1) leaves the new playlist's current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Playback state is copied only when the service already has a playlist.
                playlist.setPlaybackState(activity.audioService.getState());
            }

            // The service ends up with the new playlist in every case except the early return
            // above.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.updatePlaylist();
        }
    }

    static void showPlayPauseButtons(Audio85695 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Shows a short toast, reusing a single Toast instance.
     */
    private void showToast(String message) {
        // One Toast is reused, so quick repeated taps replace the text instead of queueing toasts.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    static boolean logsPositionUpdates() {
        return false;
    }

    /**
     * False for a null URI or for one equal to lastBadHtml.
     */
    static boolean isNewHtmlSource(Audio85695 activity, String uri) {
        return activity.isDifferentFromLastHtml(uri);
    }

    /**
     * Get the display name for the specified ringtone type, for user feedback.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        // Throws IllegalArgumentException for any other type; callers pass only the three
        // RingtoneManager constants.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Sets the text for the music controls total time indicator.
     *
     */
    private void setTotalTime(String string) {
        // The view is cached after the first lookup; onStop does not clear it.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(string);
        }
    }

    static boolean logsNowPlayingText() {
        return true;
    }

    /**
     * Returns 0 so a caller can use the reset inside an expression.
     */
    static int resetTrackInfoScrollY(Audio85695 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Sets the text for the music controls current time indicator.
     *
     */
    final void setCurrentTime(String string) {
        // stopProgressIndicator reads this field directly, so it stays null there until the first
        // setCurrentTime call caches it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(string);
        }
    }

    static boolean logsPlaylistEvents() {
        return false;
    }

    /**
     * Returns null so a caller can clear the field and assign in one expression.
     */
    static AudioItem clearPendingItem(Audio85695 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Ask the playlist manager service to expand the playlist and save it.
     */
    final void expandPlaylist() {
        // Uses the application context. The playlist itself goes to the manager through the static
        // setPlaylist, because the intent carries only resource ids and flags.
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85695_PlaylistManager.class);

        // Same URI, owner and modes as the playlist built in onCreate, so the expanded list is
        // recognised by isSamePlaylist.
        Playlist playlist = new PlaylistExpander(this)
                .setName("Audio85695/playlist_513932_530702_85695")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

        // If the build fails, a toast is shown and the current list is rebound.
        if (playlist != null) {
            // Set before startService, so the list is already in place when the manager handles
            // the EXPAND intent.
            Audio85695_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85695_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85695_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85695_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85695_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85695_playlist.json");
            // The result is saved under the shared file name once expanded, so a later
            // loadPlaylist can find it.
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The progress shows until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, hides
            // it.
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Rebinding keeps the list usable with whatever playlist is held, which may still be
            // null.
            updateListAdapter(getListView());
        }
    }

    /**
     * Sets the text for the music controls track title.
     *
     */
    final void setTrackTitle(String string) {
        // statusText keeps the text even when the view is missing. It is saved with the instance
        // state and compared with no_track by the service receiver.
        statusText = string;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(string);
        }
    }

    /**
     * Forgets the task without cancelling it; onDestroy is the only place here that cancels a
     * fetch.
     */
    static TrackInfoTask clearPendingTask(Audio85695 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Get the current repeat mode from the most recent state of the playlist or preferences, or the default.
     *
     * @return The saved {@link com.braladex.fullholybibleniv.RepeatMode}.
     */
    final RepeatMode getRepeatMode() {
        // Preferences decide, with OFF when the key is absent. valueOf throws
        // IllegalArgumentException on an unknown stored name. The playlist and service fallbacks
        // run only if getSharedPreferences returns null.
        RepeatMode repeatMode = null;

        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            String repeatModeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeString);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Get the current {@link com.braladex.fullholybibleniv.PlayOrder} from the most recent state of the
     * playlist or preferences, or the default.
     *
     * @return The saved {@link com.braladex.fullholybibleniv.PlayOrder}.
     */
    final PlayOrder getPlaylistMode() {
        // Same rules as getRepeatMode, with SEQUENTIAL as the default and the PLAYLIST_MODE key.
        PlayOrder playlistMode = null;

        final String key = "com.braladex.fullholybibleniv.AudioActivity";
        final String name = "PLAYLIST_MODE";

        SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        if (preferences != null) {
            String playlistModeString = preferences.getString(name, PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(playlistModeString);
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Save the scroll position using SharedPreferences
     */
    private void saveListPosition() {
        // listTop is the pixel offset of the first visible row, 0 when there are no rows;
        // updateListAdapter passes both values to setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * returns true if the service is playing this activity's playlist.
     *
     * @return true if the service is playing this activity's playlist.
     */

    final boolean hasPlaylistPlaying() {
        // False when unbound or without a playlist. True means the service holds the same
        // playlist, not that audio is actually playing.
        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                return playlist.isSamePlaylist(servicePlaylist);
            }
        }

        return false;
    }

    static void stopProgressIndicator(Audio85695 activity) {
        // The time label is made visible again only when both the animator and the view exist.
        if (activity.progressAnimator != null && activity.timeCurrentView != null) {
            activity.progressAnimator.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks whether the device has a telephone.
     *
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as
        // none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
        // AdManager is told first, before super.onBackPressed, which by default finishes the
        // activity.
        AdManager.onActivitySaveInstanceState(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play, pause and stop do nothing while no service is bound.
            if (id == R.id.play) {
                // If paused, resume playback. If stopped, start playing the selected track.
                if (audioService != null) {
                    // The activity playlist goes to the service first, so play starts or resumes
                    // on this playlist's current index, or on 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The PLAYER_TYPE value is the same one sent with the START intent in onStart.
                    intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // If playing, pause.
                if (audioService != null) {
                    // The pause intent is sent even when the service holds another playlist.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                // Go from playing or paused to stopped.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Jump to the previous track.
                if (hasPlaylistPlaying()) {
                    // Only a service already on this playlist gets the previous action; otherwise
                    // the local current index moves and the rows are redrawn without starting
                    // playback.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Jump to the next track
                if (hasPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffle mode
                PlayOrder playOrder = getPlaylistMode();
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle repeat mode
                RepeatMode repeatMode = getRepeatMode();

                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
                switch (repeatMode) {
                case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int id = menuItem.getItemId();

        // -1 means the item carries no list position, so it goes to super.
        if (id == -1) {
            handled = super.onContextItemSelected(menuItem);
        } else {
            // Item ids are list positions, taken from info.position in onCreateContextMenu, so the
            // offset turns them into playlist indices.
            id += listOffset;

            // Group ids 1 to 4 and 6 match those added in onCreateContextMenu; any other group
            // falls through to super in the default branch.
            switch (menuItem.getGroupId()) {
                // Groups 14 and 15 both start playback at the row's playlist index.
                case 14:
                    playTrack(id);
                    handled = true;
                    break;

                case 15:
                    playTrack(id);
                    handled = true;
                    break;

                case 16:
                    // Pause and stop act only on the row that is the service's current track in
                    // this same playlist.
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                // This is the same preparation playTrack performs before its play
                                // intent.
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);

                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }

                    // handled is true even when nothing was paused, so the menu selection is
                    // consumed either way.
                    handled = true;
                    break;

                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);

                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }

                    handled = true;
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean listChanged = false;

                        // For the current track, the service seeks to 0 and the cached position is
                        // reset. For any other track, only the cached position is reset, which
                        // needs a bound cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            // seekTo acts on the playing track directly, without an intent.
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                // The cached position is keyed by the track URI at this playlist
                                // index.
                                cacheService.setProgress(playlist.getUri(id), 0);
                            }

                            listChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                            listChanged = true;
                        }

                        // Rows are redrawn only when a position actually changed.
                        if (listChanged) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);

                        if (item != null) {
                            // With a bound cache service the delete is direct; otherwise it is
                            // sent to AudioCacheService as an intent.
                            if (cacheService != null) {
                                cacheService.deleteCached(item.getUri());
                            } else {
                                Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;

                case 1:

                    if (ringtoneEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }

                    handled = true;
                    break;

                case 2:

                    if (notificationEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    handled = true;
                    break;

                case 3:

                    if (alarmEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_ALARM);
                    }

                    handled = true;
                    break;

                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(id);

                            if (item != null) {
                                // describeTrack always wraps its text in listening_to, so the
                                // fallback below applies only when that format yields an empty
                                // string.
                                String message = describeTrack(item);

                                // An empty description falls back to the app title.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            // An intent exists only when an item was found, so the error cases
                            // show only their toast.
                            startActivity(intent);
                        }
                    }

                    handled = true;
                }
                break;

                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);

                        if (item != null) {
                            // Only cacheable, non-live items are downloaded. Group 11 asks for
                            // autoplay and group 12 does not.
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    // The last argument matches the AUTOPLAY extra of the intent
                                    // fallback, true here and false for group 12.
                                    cacheService.download(item.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }

                    handled = true;
                }
                break;

                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);

                        if (item != null) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }

                    handled = true;
                }
                break;

                case 13: {
                    // Cancelling needs a bound cache service; unlike download and delete, there is
                    // no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(id);

                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }

                    handled = true;
                }
                break;

                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);

                        if (item != null) {
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to start the fetch.
                            pendingItem = item;
                            showDialog(3);
                        }
                    }

                    handled = true;
                }
                break;

                default:
                    // Returns at once for unknown groups, so handled is never consulted for them.
                    return super.onContextItemSelected(menuItem);
            }
        }

        return handled;
    }

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the ViewStub and buttons below are found inside
        // it.
        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            // View.NO_ID lets the inflated controls keep the id from their own layout.
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            // inflate replaces the stub in the hierarchy, so the stub is hidden only when
            // inflation returns no view.
            View musicControls = viewStub.inflate();

            if (musicControls == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) musicControls.findViewById(R.id.track_title);
                // ColorParser may throw IllegalArgumentException; in that case the layout's text
                // colour stays.
                try {
                    if (textView != null) {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Play and pause are cached in fields for updatePlayPauseButtons, while prev, next and the
        // indicators are only wired to onClick.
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

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Resolved only while still unset.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            boolean up = homeUpHelper.shouldUseHomeAsUp(this, "classic");

            ActionBarHelper.setupActionBar(actionBar, false, up);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // ARGB: alpha 0x7F (about half) over grey 0x333333.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Becomes true when restoring with the track info dialog shown or a fetch pending; the
        // cached playlist is then loaded with a zero maximum age.
        boolean savedSyncingPlaylist = false;

        if (savedInstanceState != null) {
            // Missing keys read back as false or null, so a bundle without these entries restores
            // a closed dialog and no pending fetch.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A restored pendingItem lets onPrepareDialog(3) restart the fetch when the dialog is
            // recreated.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            savedSyncingPlaylist = showingTrackInfo;
            if (pendingItem != null) {
                savedSyncingPlaylist = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle is used instead of a plain assignment, so the title view shows the
                // restored text at once.
                setTrackTitle(statusText);
            }

            // A restored progressWanted is replayed by onCreateOptionsMenu if the refresh item is
            // kept.
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        listRefreshPending = false;

        // Three cases. With no stored playlist and expandable resources, the manager loads it and
        // replies by broadcast. With no stored playlist and nothing to expand, it is built here at
        // once. With a stored playlist, expandability is recomputed only on a fresh start, and
        // progress is shown while an expansion runs.
        if (!Audio85695_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio85695_track_types,
                    R.array.Audio85695_track_files
            );

            if (playlistExpandable) {
                needRefreshAction = true;

                // 86400000 ms is 24 h.
                long maxAge = (!showingTrackInfo && !savedSyncingPlaylist) ? 86400000L : 0L;

                loadPlaylist(maxAge);
            } else {
                // Expansion is not needed; build the playlist from the resource arrays.

                playlist = new PlaylistExpander(this)
                        .setName("Audio85695/playlist_513932_530702_85695")
                        .loadFromResources(
                                this,
                                R.array.Audio85695_track_files,
                                R.array.Audio85695_track_titles,
                                R.array.Audio85695_track_descriptions,
                                R.array.Audio85695_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();

                // Bound at once only in this synchronous path; the other paths bind when the
                // broadcast arrives.
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio85695_track_types,
                        R.array.Audio85695_track_files
                );

                // The refresh action is offered only when the playlist can be expanded.
                needRefreshAction = playlistExpandable;
            }

            if (Audio85695_PlaylistManager.isExpanding(this)) {
                // An expansion is already running in the manager, so the spinner shows until its
                // broadcast hides it.
                showProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner goes into contentLayout, which must be a LinearLayout in audio_list.
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

        // The cast holds because the context menu is registered only on the list view, in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        // The playlist index is used only for the validity check. Items are added with
        // info.position as their id, and onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;

        if (playlist != null) {
            // An index outside the playlist leaves the menu with only what super added.
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);

                // The track info entry is added only for an existing item.
                if (item != null) {
                    contextMenu.setHeaderTitle(item.getTitle());
                    // Group 6 leads to the track info flow through dialog 3 in
                    // onContextItemSelected.
                    contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // If device has a telephone, allow ringtone

                if (ringtoneEnabled) {
                    // The ringtone entry also needs a telephone; the others depend only on their
                    // flags.
                    if (hasTelephony()) {
                        contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationEnabled) {
                    contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }

            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog ids: 0 is the about dialog, 2 the track info dialog, 3 the progress shown
            // while fetching track info.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerConfirmListener(this))
                        .setOnCancelListener(new PlayerDismissListener(this))
                        .create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;

                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new PlayerCancelLoadingListener(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Initializes the Options Menu.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                // The cast requires the share item in audio_list_options_menu to declare a
                // ShareActionProvider.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();

                if (shareActionProvider != null) {
                    // The share intent is built once, when the menu is created, so it reflects the
                    // track at that moment.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default items are inflated after the share item, so they come after it in the menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed, and a progress request made earlier is
        // applied now.
        if (needRefreshAction) {
            // If the item is missing, refreshMenuItem stays null and showProgress only keeps
            // progressWanted set.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * onDestroy cancels a pending track info request and releases references.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        // The pending fetch is cancelled with interruption so its callback does not reach a
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        // Only the reference is dropped; unbinding happens in onStop.
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Handles list view selection.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;

        // A negative index from the offset is ignored.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles Options Menu selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent whenever a service is bound, even if it holds another playlist.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so that updateListAdapter restores it once
                // the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                // Built fresh at tap time, unlike the provider's intent, which was set when the
                // menu was created.
                startActivity(createShareIntent());
                handled = true;
                break;

            // handled stays false for the shuffle items, so ActionBarHelper and super still see
            // them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // Repeat items are ignored, and left unhandled, without a playlist.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // This item always shows the no_current_track toast, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Passed on to ActionBarHelper, then to super, only when no case handled it.
        return handled ? true
                : ActionBarHelper.handleOptionsItem(this, menuItem) ? true
                : super.onOptionsItemSelected(menuItem);
    }

    /**
     * Cleared on every pause and set in onRetainNonConfigurationInstance.
     */
    private boolean retainingConfig; //< true if retaining config with onRetainNonConfigurationInstance

    /**
     * onPause is called:
     * - When the activity is backgrounded
     * - When an activity comes on top of this one
     * - When the screen is turned off
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The position is saved on every pause, so it survives the process being killed.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section (artist, album, year, shoutcast, description) shows its heading, line and
        // text only when its text is non-empty. Everything is refilled on every show, because the
        // dialog instance is reused.
        if (id == 2) {
            // If showingTrackInfo is false, the dialog keeps the texts from its last showing.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // onCreateDialog runs before the first prepare of dialog 2, so trackInfoView
                    // is normally set by now.
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            // An empty title shows the placeholder string instead of a blank line.
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }

                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }

                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }

                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }

                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }

                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }

                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }

                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }

                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            // Only a shown description triggers the scroll restore; without one,
                            // the saved offset is not applied.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // Posted so the saved scroll offset is applied after the new text
                                // has been laid out.
                                scrollView.post(new PlayerScrollRunnable2(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }

                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Starts the fetch for pendingItem. Live streams use MetadataFetchTask unless the URI
            // equals lastBadHtml; assets are opened relative to the playlist folder; other items
            // use NetworkInfoTask. pendingTask is set before execute so that onDestroy can cancel
            // it.
            final AudioItem trackItem = pendingItem;

            if (trackItem != null) {
                if (trackItem.getType().isLiveStream()) {
                    if (isDifferentFromLastHtml(trackItem.getUri())) {
                        // pendingItem already holds trackItem; setting it again keeps it in place
                        // for onSaveInstanceState while the task runs.
                        pendingItem = trackItem;

                        TrackCallbackAdapter accessor = new TrackCallbackAdapter(this, trackItem);
                        MetadataFetchTask task = new MetadataFetchTask(accessor);

                        pendingTask = task;

                        task.execute(new String[]{trackItem.getUri()});
                    } else {
                        // The URI matched lastBadHtml, so the empty sentinel goes straight to
                        // onTrackInfoLoaded and no request is made.
                        onTrackInfoLoaded(trackItem, TrackInfo2.empty());
                    }
                } else {
                    pendingItem = trackItem;

                    TrackInfoCallback12 accessor = new TrackInfoCallback12(this, trackItem);
                    if (trackItem.isAsset()) {
                        // pendingTask is set before the asset is opened and cleared again if
                        // opening fails.
                        AssetInfoTask task = new AssetInfoTask(accessor);
                        pendingTask = task;

                        try {
                            String filename = trackItem.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;

                            // Folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null or empty
                            // folder leaves the URI unchanged.
                            if (path != null && !"".equals(path)) {
                                filename = path + "/" + filename;
                            }

                            // openFd throws an IOException when the asset is missing or stored
                            // compressed.
                            AssetFileDescriptor desc = getAssets().openFd(filename);

                            task.execute(new AssetFileDescriptor[]{desc});
                        } catch (IOException ioe) {
                            // When opening fails, the pending state is cleared and the error is
                            // shown through the handler on the UI thread.
                            ioe.printStackTrace();

                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoRunnable4(this, trackItem));
                            }
                        }
                    } else {
                        NetworkInfoTask task = new NetworkInfoTask(accessor);
                        pendingTask = task;
                        task.execute(new String[]{trackItem.getUri()});
                    }
                }
            } else {
                // Without an item, the no-info message is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new TrackLoadErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check marks follow the saved modes every time the menu is prepared; an unknown
        // repeat mode checks "off".
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                PlayOrder playOrder = getPlaylistMode();

                // Any order other than SEQUENTIAL checks the shuffle-on item.
                int id = (playOrder == PlayOrder.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                MenuItem check = subMenu.findItem(id);

                if (check != null) {
                    check.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();

                int id;

                switch (repeatMode) {
                    case OFF: id = R.id.repeat_mode_off;    break;
                    case ONE_TRACK: id = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: id = R.id.repeat_mode_all;    break;
                    default: id = R.id.repeat_mode_off;    break;
                }

                MenuItem check = subMenu.findItem(id);

                if (check != null) {
                    check.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * onRestart reloads or re-expands an expandable playlist, depending on the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. EXPANDED status re-expands, SAVED reloads with a 24 h
        // cutoff, and any other status does nothing.
        if (playlistExpandable) {
            PlaylistStatus state = Audio85695_PlaylistManager.loadStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * onRestoreInstanceState is called when the activity is being restored from an
     * earlier bundle.  if possible, we want to restore the list view's state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; it is applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * onResume is called when a stopped or paused activity is returned to.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //
        // See if we need to remember the scroll position.
        //
        if (listState != null) {
            // This restores the ListView state captured by onSaveInstanceState, such as scroll and
            // selection.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets the flag back to false, so it is true only after this call.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * onSaveInstanceState saves the list view's state and the track info state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in the field, so onResume restores it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only while a fetch is pending; without the key, restore yields null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // This is saved even when null, and restore then reads null back.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is updated only while the dialog is showing and its view exists;
        // otherwise the key is absent and restore uses 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Restored in onCreate through setTrackTitle.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        //
        // See if we need to bind the service and listen for broadcast messages.
        //

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already binding; onStop resets both flags.
        if (serviceBound == false && serviceBindRequested == false) {
            serviceBindRequested = true;

            // The START action and PLAYER_TYPE travel with the bind intent, which the service
            // receives in onBind.
            Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on every start, with no flag check like the one for the
        // player service.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // clears the field, so one start registers each receiver once.
        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");

            filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            // An intent with no categories still matches, because every category the intent
            // carries must be in the filter, not the other way round.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio85695$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio85695$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio85695$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Audio85695$AudioCacheServiceReceiver(this);
            registerReceiver(cacheServiceReceiver, filter);
        }

        // With no service bound yet, this disables the seek bar; the controls fill in later, when
        // the service broadcasts.
        refreshPlayerControls();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saved only for expandable playlists that the manager has not already saved.
        if (playlistExpandable) {
            if (!Audio85695_PlaylistManager.isLoadingOrExpanding(this) && !Audio85695_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only when bound and resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);

            serviceBound = false;
            serviceBindRequested = false;
        }

        if (trackPending) {
            unbindService(cacheConnection);
            trackPending = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        // Cleared views are looked up again on the next refresh; a null title view also makes
        // refreshPlayerControls reload the title.
        trackTitleView = null;

        seekBar = null;

        // Also clears progressWanted, so a restart does not bring back a stale spinner.
        hideProgress();

        AdManager.onActivityStopped(this);
    }

    /**
     * Create a share intent for the current track or the playlist's current track for the options menu.
     * @return A sharing Intent.
     */
    private Intent createShareIntent() {
        String message = "";

        // The service's text is used while it is prepared, except when it equals the no_track
        // text. Otherwise the playlist's current track is described, and the app title is the last
        // fallback.
        if (audioService != null && audioService.isTrackLoaded()) {
            // If the audio track is known, relay it.

            String trackName = audioService.getTrackTitle();

            // Do nothing if no track name is available

            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                // For example, a title "Psalm 23" gives listening_to formatted with "Psalm 23",
                // while a no_track title leaves the message empty.
                message = getString(R.string.listening_to, trackName);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.shouldShareUri()) {
                // Append the track URI if the item asks for it.

                if (message.length() > 0) {
                    message += " ";
                }
                // With no usable title, the message becomes the bare URI.
                message += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Otherwise describe the playlist's current track.

            message = describeTrack(playlist.getCurrentItem());
        }

        // describeTrack always returns the listening_to text, so this fallback mainly catches a
        // service track with no usable title and no shared URI.
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Shows a progress indicator for the title bar.
     */
    private void showProgress() {
        // Before the menu exists, the request is remembered in progressWanted and replayed in
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            // The refresh item's action view becomes the indeterminate progress layout until
            // hideProgress clears it.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    static void resetSeekBar(Audio85695 activity) {
        // Looked up lazily, because onStop clears the cached seek bar.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    /**
     * Hides the progress indicator for the title bar.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // This is cleared even without a menu item, so a later onCreateOptionsMenu does not show
        // progress.
        progressWanted = false;
    }

    /**
     * Refreshes the seek bar, time labels and play/pause buttons from the service state.
     */
    final void refreshPlayerControls() {
        // Looked up again on every call, because onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Enable the seek bar if playing
            AudioService svc = audioService;
            // Disabled while unbound or while the service plays another playlist.
            if (svc == null || !hasPlaylistPlaying()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (svc.isTrackLoaded()) {
                    int duration = svc.getDuration();

                    // The bar's maximum is the duration and its progress is the position, so a
                    // position of 60000 in a 180000 track puts the thumb a third of the way along.
                    seekBar.setMax(duration);

                    if (trackTitleView == null) {
                        // The title is reloaded only when the title view is not cached, as after
                        // onStop or playTrack cleared it.
                        setTrackTitle(svc.getTrackTitle());
                    }

                    // Get the seek indicator too
                    int seekPosition = svc.getCurrentPosition();

                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    duration = svc.getDuration();

                    // A duration of -1 shows as "0:00", like a position of -1.
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // The progress updater is posted on the seek bar, so it runs on the UI thread.
                    if (svc.isPlaying()) {
                        // The next progress update is scheduled 1000 ms ahead, and only while
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // A service with no loaded track leaves the bar enabled at 0, and the time
                    // labels keep their old text.
                    seekBar.setProgress(0);
                }

                // Watch for user changes
                seekBar.setOnSeekBarChangeListener(
                    new ProgressSeekListener6(this)
                );

                // Enable or disable the play and pause buttons
                boolean playing = svc.isPlaying();
                // Reached only on the bound branch; while the bar is disabled, the buttons keep
                // their previous visibility.
                updatePlayPauseButtons(playing);
            }
        }
    }

    /**
     * Sends whatever playlist the activity holds, possibly still null, to the manager to be saved
     * under the shared file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85695.PlaylistManager.action.SAVE", null, this, Audio85695_PlaylistManager.class);

        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85695_playlist.json");

        // The playlist reaches the manager through a static field, because the intent carries only
        // the file name.
        Audio85695_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressIndicator(Audio85695 activity) {
        if (activity.progressAnimator != null) {
            activity.progressAnimator.start();
        }
    }

    static void updateModeIndicators(Audio85695 activity) {
        // Both indicators follow the saved preferences, not the modes carried by the playlist.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio85695 activity) {
        // Same as tapping the first row when listOffset is 0.
        activity.playTrack(0);
    }

    static boolean clearListRefreshPending(Audio85695 activity) {
        activity.listRefreshPending = false;
        return false;
    }

    static PlayerCacheRefreshTask clearPendingRequest(Audio85695 activity) {
        activity.pendingRequest = null;
        return null;
    }

    /**
     * Non-null exactly while registered, from onStart to onStop.
     */
    private Audio85695$AudioServiceReceiver audioServiceReceiver;
    /**
     * The ringtone, playlist manager and cache receivers follow the same rule as the service
     * receiver above.
     */
    private Audio85695$SetRingtoneReceiver ringtoneReceiver;
    private Audio85695$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio85695$AudioCacheServiceReceiver cacheServiceReceiver;

    /**
     * Cached by onCreate and updatePlayPauseButtons, and not cleared in onStop.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Package-visible so the receivers can move it directly; onStop clears it.
     */
    SeekBar seekBar;
    private TextView timeTotalView;
    TextView timeCurrentView;
    /**
     * Clearing it makes refreshPlayerControls and setTrackTitle look it up again.
     */
    private TextView trackTitleView;
    private View trackInfoView; //< content view of the track info dialog
    private ImageView frostingView;

    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Shared by the binds in onStart and playTrack, and unbound in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection5(this);  //< connection to AudioService

    /**
     * Bound in every onStart, while onStop unbinds it only when trackPending is set.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

    /**
     * Started by the receivers for the paused state and stopped for the other states.
     */
    ProgressIndicator progressAnimator = new ProgressIndicator(new DotBlinkRunnable(this));

    /**
     * Posted on the seek bar one second ahead while playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable12(this);

}
