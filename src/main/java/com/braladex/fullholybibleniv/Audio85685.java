/*
 * Activity that lists one fixed playlist, plays its tracks through a bound AudioService, and
 * offers per-row actions: ringtone, share, track info, download, cache and playback. The playlist
 * is either built at once from resource arrays or, when expandable, requested from
 * Audio85685_PlaylistManager by intent. The manager hands lists back through its static
 * current-playlist slot and announces results as broadcasts handled by PlaylistManagerReceiver.
 * onStart binds the audio and cache services and registers four receivers; onStop saves, unbinds
 * and unregisters them, so broadcasts reach this screen only between those two calls. Shuffle and
 * repeat live in one shared preferences file, read back by getShuffleMode and getRepeatMode
 * whenever a list is built or a menu is shown.
 */
package com.braladex.fullholybibleniv;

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
 * The activity is its own click listener for the play, pause, prev, next, shuffle and repeat
 * controls wired up in onCreate; onClick tells them apart by view id.
 */
public class Audio85685 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Non-null only while registered: onStart creates and registers it, and onStop unregisters it
	 * and clears the field, so the null check in onStart prevents a double registration.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Checks the request in a fixed order: external storage mounted, playlist present, index
	 * valid, then item type and device. The first failing check is reported with a long toast.
	 * Only a request passing all checks reaches SetRingtoneService, which receives the item, the
	 * playlist folder and the type as extras. position is a playlist index, already offset by the
	 * caller.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and falls through to the "could not
				// get selected item" message below.
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null) {
					// Live streams cannot be saved as a sound, so the request stops with a
					// message.
					if (item.getType().isLiveStream()) {
    					String msg = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
    					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
    					// The work happens in the service; this activity only learns the outcome
    					// through the broadcasts SetRingtoneReceiver is registered for.
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
    					startService(intent);
					}
				} else {
					String msg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				String msg = getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName also runs on this failure path, so a type other than ringtone,
			// notification or alarm throws here instead of showing the toast.
			String msg = getString(R.string.unable_to_set_no_external_storage,
			        getRingtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist and to accept it only if it is no
	 * older than age milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter makes PlaylistManagerReceiver fall back to expandPlaylist. The
	 * file name matches the one used by savePlaylist and expandPlaylist.
	 */
	private void loadPlaylist(long age) {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.action.LOAD",
                null, this, Audio85685_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                "Audio85685_playlist.json");
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
	}

    /**
     * Points the list at the current playlist, restores the saved scroll position and may start
     * playback. It runs after every load or expansion, and once in onCreate for non-expandable
     * lists. A null listView skips everything, including the pending playback check.
     */
    private void restoreListState(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap in the new playlist, so
            // the adapter object and the list's own state are kept.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio85685));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	// Both values default to 0, so with nothing saved the list starts at its first
            	// row.
            	int listIndex = prefs.getInt("listIndex", 0);
            	int listTop = prefs.getInt("listTop", 0);
                // Restores the scroll position saved by savePlayerState under the same listIndex
                // and listTop keys.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // pendingPlayback is consumed once: it is cleared after the first check with a bound
            // service, whether or not track 0 was started.
            if (pendingPlayback && playlist != null && audioService != null) {
            	// isPlaying is true when the service already holds this same list, so a paused
            	// session of this list is left paused.
            	boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Example: an idle service starts track 0, and so does a service paused on another
            	// screen's list; a service paused on this list is left alone.
            	if (audioService.isIdle() ||
                        (audioService.isPaused() && !isPlaying)) {
            	    playTrack(0);
            	}
            	pendingPlayback = false;
            }
        }
    }

    /**
     * Builds "Title (album, artist, year)" with only the parts present, e.g. "Psalm 1 (NIV, 2011)"
     * when the artist is empty; without a title the URI is used, and an empty URI yields an empty
     * name inside the listening_to text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String songName = "";
        if (item != null) {
            songName = item.getTitle();
            // Only an item with a non-empty title gets the bracketed details. An untitled item
            // skips album, artist and year entirely and falls back to its URI below.
            if (songName != null && songName.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Parts are joined with ", " in the fixed order album, artist, year; for example,
                // only artist "Choir" and year "1999" give "Title (Choir, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    songName += " (";
                    if (hasAlbum) {
                        songName += album;
                        if (hasArtist) {
                            songName += ", " + artist;
                        }
                        if (hasYear) {
                            songName += ", " + year;
                        }
                    } else if (hasArtist) {
                        songName += artist;
                        if (hasYear) {
                            songName += ", " + year;
                        }
                    } else if (hasYear) {
                        songName += year;
                    }
                    songName += ")";
                }
                // The URI is appended only for items that allow sharing their URI, separated by
                // one space.
                if (item.shouldShareUri()) {
                    if (songName.length() > 0) {
                        songName += " ";
                    }
                    songName += item.getUri();
                }
            } else {
                // Without a title the URI is the whole name, and a null URI becomes an empty
                // string, so the format call below never receives null from this branch.
                songName = item.getUri();
                if (songName == null || songName.length() <= 0) {
                    songName = "";
                } else {
                    songName = item.getUri();
                }
            }
        }
        // The name is wrapped in the listening_to format string, so the returned text is that
        // format applied to the name, even when the name is empty.
        String nowPlaying = getString(R.string.listening_to, songName);
        return nowPlaying;
    }

    /**
     * toastText may be null or empty, as it is from the options menu, and then no toast is shown.
     * The indicator and the stored preference are updated either way, even when no playlist exists
     * yet.
     */
    private void setShuffleMode(PlayOrder mode, String toastText) {
        if (playlist != null) {
            // Local list and service list are both updated, then the choice is persisted so
            // getShuffleMode returns it on the next start.
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = null;
        // The service's list is touched only while the service is bound; p may be this same list
        // or another screen's list.
        if (audioService != null)
            p = audioService.getPlaylist();
        if (p != null) {
            p.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's list is reshuffled only if its order differs from the freshly
                // shuffled local list, so that when both are the same list they keep one shared
                // order.
                if (playlist == null || !p.hasSameOrder(playlist))
                    p.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // Stored by enum name in the shared AudioActivity preferences file. getShuffleMode parses
        // it back with valueOf, so the stored text must stay a PlayOrder constant name.
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist,
     * and the local list gets it separately.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            // Repeat mode is pushed to the service and local list and persisted under REPEAT_MODE,
            // the key getRepeatMode reads.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Every mode except SHUFFLE, including unlisted ones, shows the off icon; a missing indicator
     * view is skipped.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (mode) {
            case SEQUENTIAL:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons and any other mode to the off icon; a
     * missing view is skipped.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
            case OFF:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * When both buttons exist, exactly one of them is visible after this call; the buttons are
     * looked up once and cached in fields.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when the service plays this screen's list; playing another list still
        // shows Play here.
        final boolean showPause = (isPlaying && isPlayingPlaylist());
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null string is never new; otherwise any text differing from the last fetched one is.
     */
    boolean isNewTrackHtml(String html) {
        if (html == null)
            return false;
        else if (html.equals(lastTrackInfoHtml))
            return false;
        else
            return true;
    }

    /**
     * Downloaded means the cache service is bound and the cached file for this URI exists.
     */
    boolean isDownloaded(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The current index is set before the service gets the list, so the started track and the
     * highlighted row agree.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        // The row comes from the adapter after the list's current index was already moved, so a
        // null row changes the highlighted index without starting anything.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                // The service gets this list and refreshes from it before the play command is
                // sent, and auto-resume is switched off first as well.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                final Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
                // The command goes through startService, so the track is requested even while the
                // binding below is still being set up; the same intent is then reused for
                // bindService.
                startService(serviceIntent);
    			// Clearing the cached title view lets updateSeekBar set the new track's title.
    			trackTitle = null;
    			// When not yet bound, binding is started here and the seek bar updates once
    			// connected; otherwise it is refreshed at once.
    			if (!serviceConnected) {
    			    serviceBinding = true;
                    bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    			} else {
    				updateSeekBar();
    			}
            }
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager. A fresh
     * descriptor with the stored shuffle and repeat modes goes into the manager's static slot,
     * then the intent carries the array resource ids and asks for the result to be saved. The
     * refresh spinner stays on until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If no
     * descriptor can be built, the current list is shown again and a toast explains why.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio85685_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist p = expander.setName("Audio85685/playlist_513932_530702_85685")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
    	        .setOwnerClass(getClass().getName())
                .build();
        if (p != null) {
            // The descriptor is passed through the manager's static slot rather than in the
            // intent; PlaylistManagerReceiver reads the expanded list back from the same slot.
            Audio85685_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85685_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85685_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio85685_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio85685_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                    "Audio85685_playlist.json");
            // Asks the manager to write the expanded list to the JSON file, so a later
            // loadPlaylist can reuse it without expanding again.
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Writes the current playlist to the JSON file, handing it over through the same static slot.
     * PlaylistManagerReceiver does not act on the PLAYLIST_SAVED broadcast. Called from onStop and
     * right after each load.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.action.SAVE", null,
                this, Audio85685_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                "Audio85685_playlist.json");
        Audio85685_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * One Toast is created lazily and reused, so rapid shuffle or repeat toggles update a single
     * toast rather than creating a new one each time.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Turns a RingtoneManager type into the localised word used in the ringtone error messages.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM :
            return getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_NOTIFICATION :
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_RINGTONE :
            return getString(R.string.ringtone);
        }
        // Only alarm, notification and ringtone types are accepted; any other type throws.
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * The item whose details are being fetched. It is saved under GettingTrackInfo in
     * onSaveInstanceState, and a restored value makes onCreate request a fresh playlist load.
     */
    AudioItem pendingItem;
    /**
     * The running fetch task, kept so onDestroy can cancel it; cleared once results reach
     * showTrackInfo.
     */
    TrackInfoTask infoTask;
    /**
     * Volatile, so a write from any thread is visible to the others. isNewTrackHtml compares
     * stream URIs against it, and it is saved and restored under LastBad7Html.
     */
    volatile String lastTrackInfoHtml;
    /**
     * onPrepareDialog fills dialog 2 only while this is set; it survives recreation through the
     * bundle.
     */
    boolean showingTrackInfo;

    /**
     * Receives fetch results. The parameter pendingItem shadows the field, so the field is cleared
     * while the item itself still travels to the posted task. Posting defers the dialog swap to a
     * later turn of the handler's looper.
     */
    void showTrackInfo(AudioItem pendingItem,
            TrackInfo2 trackInfo) {
        // Clears the task and pending item before posting, so onSaveInstanceState no longer saves
        // a fetch in progress.
        infoTask = null;
        this.pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackLoadedTask(this, pendingItem, trackInfo));
        }
    }

    // Fills the track info dialog texts from the item and its stream metadata.
    void applyTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        // TrackInfo2.empty() is compared by identity, so only that shared instance counts as "no
        // metadata".
        if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
            // Each statistic below goes on its own line, joined with the platform line separator.
            String lineSeparator = System.getProperty("line.separator");
            // With a stream song title the dialog title has two lines, e.g. "Station\n\nSong".
            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero status counts as online), current with
            // unique listeners, peak, maximum and bitrate, each formatted by its own string
            // resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackInfo.getCurrentListeners()),
                            Integer.valueOf(trackInfo.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackInfo.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackInfo.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackInfo.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so those dialog rows stay hidden for this
        // screen.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // A null or empty description hides the description row in onPrepareDialog.
        trackInfoDescription = item.getDescription();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only forwards to the superclass; no request code is handled here.
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
        // The ad manager is told before super.onBackPressed, which may finish the activity.
        AdManager.onActivitySaveInstanceState(this);
	    super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// Each control is matched by its view id; ids not listed fall through without effect.
			final int id = v.getId();
			if (id == R.id.play) {
	            // The list is handed to the service before the command is sent, whichever list the
	            // service held before.
	            if (audioService != null) {
	                // Play resumes from the list's current index, or 0 when there is no list.
	                audioService.setPlaylist(playlist);
	                audioService.updatePlaylist();
	                final Intent serviceIntent = new Intent(audioService.getPlayAction(),
	                        null, this, audioService.getClass());
	                serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
	                        (playlist != null) ? playlist.getCurrentIndex() : 0);
	                // Player type 0 matches the value sent with the START intent in onStart.
	                serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
	                startService(serviceIntent);
	            }
			} else if (id == R.id.pause) {
	            if (audioService != null) {
	                // Pause and stop are sent whatever list the service is playing, unlike prev
	                // and next below.
	                final Intent serviceIntent = new Intent(audioService.getPauseAction(),
	                        null, this, audioService.getClass());
	                startService(serviceIntent);
	            }
			} else if (id == R.id.stop) {
	            if (audioService != null) {
	                final Intent serviceIntent = new Intent(audioService.getStopAction(),
	                        null, this, audioService.getClass());
	                startService(serviceIntent);
	            }
			} else if (id == R.id.prev) {
				// With another list playing, prev and next only move this list's selection and
				// redraw it, leaving the service alone.
				if (isPlayingPlaylist()) {
    	            if (audioService != null) {
    	                final Intent serviceIntent = new Intent(audioService.getPreviousAction(),
    	                        null, this, audioService.getClass());
    	                startService(serviceIntent);
    	            }
    			} else if (playlist != null) {
    				// A local-only move: previous() changes the list's current index, and
    				// notifyDataSetChanged redraws the rows so the highlight follows.
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
					String msg = getString(R.string.error_no_playlist);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    			}
			} else if (id == R.id.next) {
			    if (isPlayingPlaylist()) {
    	            if (audioService != null) {
    	                final Intent serviceIntent = new Intent(audioService.getNextAction(),
    	                        null, this, audioService.getClass());
    	                startService(serviceIntent);
    	            }
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.indicator_shuffle_box) {
			    // Toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, each
			    // with its own toast.
			    PlayOrder mode = getShuffleMode();
			    if (mode == PlayOrder.SEQUENTIAL) {
			        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			    } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			    }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast confirming
                // each step.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
		}
	}

    /**
     * Handles the long-press menu built in onCreateContextMenu: the group id picks the action and
     * the item id carries the row. Every handled group reports success, even when its checks make
     * it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Context menu items carry the adapter row as item id; listOffset turns it back into a
            // playlist index, matching onCreateContextMenu.
            final int position = listOffset + itemId;
            // Menu group ids: 1-4 set ringtone/notification/alarm or share, 6 track info,
            // 11-19 playback and cache actions.
            switch (item.getGroupId()) {
            case 1:
                // The enabled flags are checked again here even though disabled entries are not
                // added to the menu.
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String songName = buildNowPlayingText(selectedItem);
                        	// Falls back to the app title when the built text is empty, the same
                        	// fallback createShareIntent uses.
                        	if (songName.length() == 0) {
        	                    songName = getString(R.string.listening_to,
        	                            ActionBarHelper.getAppTitle(this, themeIndex));
        	                }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, songName);
                        } else {
            				Toast.makeText(this, R.string.error_could_not_get_selected_item,
            				        Toast.LENGTH_LONG).show();
    					}
                    } else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
            	if (playlist != null) {
	            	AudioItem selectedItem = playlist.getItem(position);
	                if (selectedItem != null) {
	                    // The item must be stored before showDialog, because the framework calls
	                    // onPrepareDialog(3) on every show and that method reads this field to
	                    // start the fetch.
	                    pendingItem = selectedItem;
	                    // Dialog 3 is the progress dialog; onPrepareDialog starts the info fetch
	                    // for pendingItem when it is shown.
	                    showDialog(3);
	                }
            	}
            	break;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    // Only cacheable, non-live items are downloaded; any other selection is
                    // ignored without a message.
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Third argument distinguishes group 11 (download and autoplay) from
                            // group 12 (download only), matching the AUTOPLAY extra in the intent
                            // fallback.
                            audioCacheService.download(selectedItem.getUri(), false, true);
                        } else {
                            // Without a bound cache service the download request is sent as a
                            // service intent instead.
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                } break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Same checks as group 11, but autoplay is off in both the direct call
                            // and the intent fallback.
                            audioCacheService.download(selectedItem.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                } break;
            case 13:
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start the selected track.
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
            	// Pause takes effect only for the row the service is currently playing from this
            	// list; any other row is ignored.
            	if (audioService != null && playlist != null) {
            		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                	// Pause, stop and restart act only when the chosen row is the track the
                	// service is currently playing from this list.
                	if (isPlaying && playlist.isCurrentIndex(position)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoResume(false);
                        final Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(serviceIntent);
                	}
            	}
                break;
            case 17:
            	if (audioService != null && playlist != null) {
            		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                	if (isPlaying && playlist.isCurrentIndex(position)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoResume(false);
                        final Intent serviceIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(serviceIntent);
                	}
            	}
                break;
            case 18:
            	// Restart on a row that is not playing only clears that row's stored progress, and
            	// the list is redrawn so the row shows it. If the cache service is not bound and
            	// the row is not playing, nothing changes.
            	if (audioService != null && playlist != null) {
            		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean listChanged = false;
                    if (isPlaying && playlist.isCurrentIndex(position)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoResume(false);
                        // Restart rewinds the playing track and also resets its cached position,
                        // so a later resume does not jump back.
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        listChanged = true;
                	} else if (audioCacheService != null) {
                	    audioCacheService.setProgress(playlist.getUri(position), 0);
                	    listChanged = true;
                	}
                	if (listChanged) {
                		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
                	}
            	}
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            // Deletion uses the bound cache service when present, otherwise a
                            // DELETE intent carrying the same URI.
                            audioCacheService.deleteCached(selectedItem.getUri());
                        } else {
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Returned directly, so success is never set for groups this screen does not know.
                return super.onContextItemSelected(item);
            }
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// audio_list must be set first, because every findViewById below and in later callbacks
    	// searches it.
    	setContentView(R.layout.audio_list);
    	ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    	if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.music_controls);
    		// NO_ID keeps the id the inflated root already has in music_controls instead of
    		// replacing it.
    		controlsStub.setInflatedId(View.NO_ID);
    		View inflated = controlsStub.inflate();
    		if (inflated != null) {
        		TextView titleText = (TextView)inflated.findViewById(R.id.track_title);
    			if (titleText != null) {
					// Controls are inflated into the stub at startup; if inflation gives nothing
					// the stub is hidden.
					try {
						// A color that fails to parse is ignored, and the title keeps its layout
						// color.
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
    			}
    		} else {
    			controlsStub.setVisibility(View.GONE);
    		}
    	}
        
        // Play and pause are cached in fields because updatePlayPauseButtons toggles them later;
        // prev and next only need a listener.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null)
            v.setOnClickListener(this);
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null)
            v.setOnClickListener(this);

        // -1 marks "not read yet", so the theme is looked up once per instance and reused by
        // onStart and the share fallback.
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The share action is not set up through the action bar helper; the options menu
            // handles sharing instead.
            boolean useShareIntent = false;
            ActionBarHelper.setupActionBar(actionBar, useShareIntent,
                    homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // A long press on a row then calls onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
	    }
        final boolean keepStartingPlayback = false;
        boolean needPlaylistDialog = false;
        // Restores what onSaveInstanceState wrote; a restored pendingItem means a track info fetch
        // was under way.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				needPlaylistDialog = true;
			}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is shown at once, before the service reconnects.
            if (statusText != null)
                setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // keepStartingPlayback is always false here, so pendingPlayback always starts false and
        // restoreListState never auto-plays from onCreate.
        pendingPlayback = keepStartingPlayback && !needPlaylistDialog;
        // While the playlist manager is still loading or expanding, no new request is sent; the
        // pending result arrives through PlaylistManagerReceiver.
        boolean getNewPlaylist = !Audio85685_PlaylistManager.isLoadingOrExpanding(this);
        // While a manager job runs, expandability is recomputed only on a fresh start; a recreated
        // instance keeps the bundle value.
        if (!getNewPlaylist) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                            R.array.Audio85685_track_types,
                            R.array.Audio85685_track_files);
                needRefreshAction = playlistExpandable;
            }
            // We're loading or expanding, so keep the progress indicator
            // going until we're done.
            if (Audio85685_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the spinner; a plain load finishes without one.
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Audio85685_track_types,
                    R.array.Audio85685_track_files);
            // Expandable lists get the refresh action and are loaded from the saved file, and the
            // resulting broadcast then fills the screen.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A track info dialog being restored forces a fresh load (max age 0); otherwise a
                // saved playlist up to 24 h old (86,400,000 ms) is reused.
                long age = (showingTrackInfo || needPlaylistDialog) ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(age);
            } else {
                // Non-expandable lists are built synchronously from the track resource arrays and
                // shown at once, without the playlist manager.
                playlist = new PlaylistExpander(this)
                    .setName("Audio85685/playlist_513932_530702_85685")
                    .loadFromResources(this, R.array.Audio85685_track_files,
                            R.array.Audio85685_track_titles,
                            R.array.Audio85685_track_descriptions,
                            R.array.Audio85685_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
            		.setOwnerClass(getClass().getName())
                    .build();
                // restoreListState runs right away here because no manager broadcast will arrive
                // for this list.
                restoreListState(listView);
            }
        }
        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.contentLayout);
        // The ad banner is placed inside the contentLayout container of audio_list.
        AdManager.showBanner(this, contentLayout);
	    ScreenHelper.apply(this);
	    // The display rotation at creation is kept in displayRotation.
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row: the header is the track title and the entries depend
     * on the enabled flags. An index outside the playlist leaves the menu empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info =
    			(AdapterView.AdapterContextMenuInfo)menuInfo;
    	// Item ids below use info.position, not position, because onContextItemSelected adds
    	// listOffset itself; adding it here too would shift the index twice.
    	final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 is the track info entry that onContextItemSelected turns into dialog 3.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
        	// The ringtone entry is offered only on devices with telephony; setAsRingtone repeats
        	// this check for ringtones.
        	if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) {
	                menu.add(2, info.position, 0,
	                        R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
        	}
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0 :
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 3 :
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackLoadOnCancelAlt(this));
			break;
		case 2 :
			LayoutInflater factory = LayoutInflater.from(this);
	    	// The inflated view is kept in trackInfoView because onPrepareDialog and
	    	// onSaveInstanceState look up its rows and scroll view.
	    	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	    		.setPositiveButton(android.R.string.ok, new ClearLoadingOnClickAlt(this))
	    		.setOnCancelListener(new ClearLoadingOnCancelAlt(this));
	    	dialog = builder.create();
	    	break;
	    default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
    /**
     * Two menu resources are inflated into the same menu, and the share and refresh items are then
     * kept or removed according to the flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareItem) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
            	ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            	if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	// The share text is captured when the menu is created, so it reflects the
                	// track playing at that moment.
                	shareProvider.setShareIntent(createShareIntent());
            	}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; otherwise it is removed and
        // refreshMenuItem stays null.
        if (needRefreshAction) {
        	// refreshMenuItem is where showRefreshProgress and hideRefreshProgress swap the
        	// spinner in and out.
        	refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner requested before the menu existed, such as one for an expansion
            // started in onCreate.
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onDestroy() {
    	// The ad manager and the superclass are notified first; then the pending fetch is
    	// cancelled and the references are dropped.
    	AdManager.onActivityDestroyed(this);
    	super.onDestroy();
        if (infoTask != null) {
            // cancel(true) allows the running task to be interrupted.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	    // listOffset converts the adapter row into a playlist index; a negative result is ignored,
	    // but the superclass still sees the click.
	    final int item = listOffset + position;
	    if (item >= 0) {
            playTrack(item);
	    }
	    super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    boolean success = false;
	    switch (menuItem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                final Intent serviceIntent = new Intent(audioService.getStopAction(),
                        null, Audio85685.this, audioService.getClass());
                startService(serviceIntent);
            }
            success = true;
            break;
        case R.id.refresh:
            // Saving first stores the scroll position that restoreListState reapplies after the
            // PLAYLIST_EXPANDED broadcast.
            savePlayerState();
            expandPlaylist();
            success = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            success = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat entries act only once a playlist exists; otherwise success stays false
            // and the item goes on to the fallbacks below.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                success = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                success = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                success = true;
            }
            break;
        // Always shows the "no current track" message.
        case R.id.goto_current_track:
            final String msg = getString(R.string.no_current_track);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            success = true;
            break;
        default:
            break;
	    }
	    // Items not handled above go to the shared menu helper first, then to the superclass.
	    if (!success) {
            if (!ActionBarHelper.handleOptionsItem(this, menuItem)) {
                success = super.onOptionsItemSelected(menuItem);
            } else {
                success = true;
            }
	    }
        return success;
	}

	@Override
	protected void onPause() {
        AdManager.onActivityPaused(this);
		super.onPause();
	    // Scroll position and playback state are written on every pause so that restoreListState
	    // can apply them later.
	    savePlayerState();
        // retainingConfig is set in onRetainNonConfigurationInstance and cleared here.
        retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    // Dialog 2 is refreshed from the trackInfo fields on every show; showing dialog 3 starts a
	    // fetch.
	    if (id == 2) {
	        if (showingTrackInfo && trackInfoView != null) {
	            TextView trackText = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (trackText != null) {
	                // An empty or null title shows the "no title" text rather than a blank row.
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    	                trackText.setText(trackInfoTitle);
                    } else {
                        final String noTitleText = getString(R.string.track_has_no_title);
                        trackText.setText(noTitleText);
                    }
	            }
                // Each of the five sections (artist, album, year, stream statistics, description)
                // is a heading, divider line and text trio. All three are shown when the text is
                // non-empty and all are hidden otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View view = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                view = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                view = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                                // Scrolling is posted so it runs after layout, when the restored
                                // trackInfoScrollY can take effect.
                                scroll.post(new ScrollToLastPositionAlt(this, scroll));
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
	        }
	    } else if (id == 3) {
            // The field is read into a local so it can be cleared on failure while the posted task
            // still gets the item.
            AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getType().isLiveStream()) {
                    // A live stream is refetched only when its URI differs from the last fetched
                    // one; otherwise empty info is shown at once.
                    if (isNewTrackHtml(pendingItem.getUri())) {
                    	this.pendingItem = pendingItem;
                        // The listener receives the metadata result for this item; the task runs
                        // with the stream URI as its only argument.
                        PlaybackTrackListenerAlt listener = new PlaybackTrackListenerAlt(this, pendingItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        String streamUri = pendingItem.getUri();
                        task.execute(streamUri);
                	} else {
                		showTrackInfo(pendingItem, TrackInfo2.empty());
                	}
                } else {
                	this.pendingItem = pendingItem;
                    // Non-stream items are read either from the app's assets or from the network,
                    // and both paths report to the same callback.
                    TrackLoadCallbackImplAlt callback = new TrackLoadCallbackImplAlt(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String fateFile = pendingItem.getUri();
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            String fileName = null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fateFile;
                            } else {
                                fileName = fateFile;
                            }
                            // Asset paths are relative to the playlist folder when it is set, e.g.
                            // folder "a" and file "b.mp3" open "a/b.mp3".
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            // The task receives the opened descriptor; openFd throws IOException
                            // when the path does not exist in the assets.
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            this.pendingItem = null;
                            // On failure the dialog is still closed by posting to the handler, so
                            // the progress dialog does not hang.
                            if (handler != null)
                                handler.post(new ShowTrackInfoTaskAlt(
                                        this, pendingItem));
                        }
                    } else {
                        NetworkInfoTask task = new NetworkInfoTask(callback);
                        infoTask = task;
                        // Network items are fetched directly from their URI.
                        task.execute(pendingItem.getUri());
                    }
                }
	        } else {
	            // Dialog 3 shown with no pending item reports an error through the handler instead
	            // of fetching.
	            if (handler != null)
	                handler.post(new ShowTrackInfoErrorTaskAlt(this));
	        }
	    }
	}

    /**
     * The shuffle and repeat sub-menus are re-checked from the stored preferences every time the
     * menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
            	PlayOrder mode = getShuffleMode();
                // Checks the sub-menu entry matching the stored mode so the menu reflects the
                // persisted choice.
                item = sub.findItem((mode == PlayOrder.SEQUENTIAL) ? 
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                // Defaults to the off entry, so any unlisted mode checks it.
                int index = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    index = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    index = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    index = R.id.repeat_mode_all;
                    break;
                default:
                    index = R.id.repeat_mode_off;
                    break;
                }
                item = sub.findItem(index);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
	    super.onRestart();
        // Non-expandable lists are built in onCreate and need nothing here.
        if (playlistExpandable) {
            // EXPANDED leads to a fresh expansion and SAVED reloads the file; any other status
            // leaves the list as it is.
            PlaylistStatus status = Audio85685_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Same one-day limit as in onCreate: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
        // getParcelable returns null when the key is missing, which onResume treats as nothing to
        // restore.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
        super.onResume();
        // The list state saved in onSaveInstanceState is applied once, then cleared so later
        // resumes do not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that this instance is being retained across a configuration change; onPause clears
		// the mark.
		retainingConfig = true;
	    return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listState is kept in the field and the bundle; onRestoreInstanceState reads it back and
        // onResume applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while a fetch is pending; onCreate reads it back and sets
        // needPlaylistDialog.
        if (pendingItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key names must match those read back in onCreate.
        outState.putString("LastBad7Html", lastTrackInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is shown; otherwise
        // TrackInfoScrollY is not written at all.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
            	trackInfoScrollY = view.getScrollY();
            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
	protected void onStart() {
	    super.onStart();
	    AdManager.onActivityStarted(this);
	    // The theme index chosen in onCreate is reapplied on every start.
	    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        // streamType is refreshed from the podcast preferences on each start.
        streamType = PodcastPreferences.getPlayerType(this);
		// serviceBinding keeps onStart from binding twice while a bind is still pending.
		if (!serviceConnected) {
		    if (!serviceBinding) {
    		    serviceBinding = true;
    		    // Binding uses the START action intent; BIND_AUTO_CREATE creates the service if it
    		    // is not running.
    		    Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
    		            AudioService.class);
    		    intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
    			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		    }
		}
		// The cache service is bound on every start, and serviceBound guards the matching unbind
		// in onStop.
		bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, BIND_AUTO_CREATE);
		// Receivers are registered only if not already present; onStop unregisters and nulls them,
		// so each start registers exactly once.
		if (audioServiceReceiver == null) {
			// Covers state, text, position, track and error broadcasts; AudioServiceReceiver
			// ignores them unless this list is the one playing.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(Audio85685.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(Audio85685.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			// Download results matter only for autoplay requests; AudioCacheServiceReceiver checks
			// the AUTOPLAY extra.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver(Audio85685.this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(
                    Audio85685.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If the service is not connected yet, this leaves the seek bar disabled.
        updateSeekBar();
	}
	
    @Override
	protected void onStop() {
		super.onStop();
		// Saves on stop unless the manager is already loading, saving or expanding, which would overlap
		// with this write.
		if (playlistExpandable && !Audio85685_PlaylistManager.isLoadingOrExpanding(this) && !Audio85685_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
		}
		
        // A pending cache refresh task is cancelled and dropped.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Binding flags are reset together so onStart binds again after the next start.
        if (serviceConnected) {
            unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		// serviceBound guards the unbind of the cache connection.
		if (serviceBound) {
			unbindService(playlistServiceConnection);
			serviceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
	    if (setRingtoneReceiver != null) {
	        unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
	    }
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		// Cached views are dropped because the layout may be recreated before the next start.
		trackTitle = null;
		seekBar = null;
	    // Clears both the visible spinner and any spinner request still waiting for the menu.
	    hideRefreshProgress();
        AdManager.onActivityStopped(this);
	}

    /**
     * True while the cache service connection is bound; onStop unbinds only when it is set.
     */
    boolean serviceBound;
    /**
     * Null until the connection provides the service, and null again after onDestroy.
     */
    AudioService audioService;
    /**
     * Download, cancel, progress reset and delete use this service when it is bound; download and
     * delete fall back to intents otherwise.
     */
    AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * The last text put in the track title. It is saved under StatusText and compared with the
     * no_track string to decide whether a stop may blank the title.
     */
    String statusText;

    /**
     * Example: with nothing stored, the default name "OFF" is parsed, so a fresh install reports
     * RepeatMode.OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws on an unknown stored name; with preferences available the mode is
            // never null, so the fallbacks below apply only when getSharedPreferences returns
            // null.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
        	if (playlist != null) {
        		mode = playlist.getRepeatMode();
        	} else if (audioService != null) {
        		mode = audioService.getRepeatMode();
        	} else {
        		mode = RepeatMode.OFF;
        	}
        }
        return mode;
    }

    /**
     * With nothing stored, "SEQUENTIAL" is parsed and shuffle reads as off.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // Same rule as getRepeatMode: the stored name wins and an unknown name throws.
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
        	if (playlist != null) {
        		mode = playlist.getPlayOrder();
        	} else if (audioService != null) {
        		mode = audioService.getPlayOrder();
        	} else {
        		mode = PlayOrder.SEQUENTIAL;
        	}
        }
        return mode;
    }

    /**
     * The list this screen shows. It is null until built in onCreate or delivered by a
     * PlaylistManagerReceiver broadcast, and it is replaced wholesale on each load or expansion.
     */
    Playlist playlist;
    CacheRefreshTask12 cacheRequest;

    final void hideRefreshProgress() {
        MenuItem item = refreshMenuItem;
        if (item != null) {
            // A null action view puts the plain refresh icon back.
            item.setActionView(null);
        }
        // Also clears a spinner request made before the menu was created.
        progressPending = false;
    }

    /**
     * Lists are compared with isSamePlaylist rather than by identity, so a reloaded copy of this
     * list still counts as the one playing.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE reports that
     * there is no phone.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	result = false;
        }
        return result;
    }

    /**
     * Builds the share text in priority order: first the service's current title (unless it is the
     * "no track" text), plus the item's URI when sharing is allowed; then the playlist's current
     * item through buildNowPlayingText; and finally the app title. Example: a title "Psalm 23"
     * with URI sharing off gives listening_to applied to "Psalm 23".
     */
    private Intent createShareIntent() {
        String songName = "";
    	if (audioService != null && audioService.isTrackLoaded()) {
            String nowPlaying = audioService.getTrackTitle();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
            	songName = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null &&
            	currentItem.shouldShareUri())
            {
            	if (songName.length() > 0) {
                    songName += " ";
            	}
            	songName += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            songName = buildNowPlayingText(playlist.getCurrentItem());
        }
    	if (songName.length() == 0) {
    		songName = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
    	}
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, songName);
        return intent;
    }

    /**
     * Before the menu exists the spinner request is remembered in progressPending and applied in
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        MenuItem item = refreshMenuItem;
        if (item != null) {
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Uses the activity-private preferences from getPreferences, not the shared file that holds
     * the shuffle and repeat modes. It also records the playlist's state name and current index
     * under playerState and currentTrack.
     */
    private void savePlayerState() {
        // listTop is the pixel offset of the first visible row, so restoring with
        // setSelectionFromTop puts the list back at the exact scroll position, not just the row.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no first child, so the offset is stored as 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putInt("listIndex", listIndex);
            	editor.putInt("listTop", listTop);
            	if (playlist != null) {
	            	editor.putString("playerState", playlist.getState().name());
		            editor.putInt("currentTrack", playlist.getCurrentIndex());
            	}
                editor.commit();
            }
		}
    }

    /**
     * The TextView is looked up once and cached; later calls only set the text.
     */
    final void setTimeCurrent(String text) {
        if (timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(text);
    }

    final void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // state.
        statusText = text;
        if (trackTitle == null)
            trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
        	trackTitle.setText(text);
    }

    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop drops the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The seek bar is live only for this screen's list; any other list leaves it disabled.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // Before a track is loaded, the bar is enabled but reset to 0 and the times are
                // left untouched.
                if (audioService.isTrackLoaded()) {
                    // The maximum is the duration, in the same unit as the position, so progress
                    // maps directly onto the bar.
                    seekBar.setMax(audioService.getDuration());
                    // The title is filled from the service only once per view; setTrackTitle
                    // caches the TextView.
                    if (trackTitle == null)
                        setTrackTitle(audioService.getTrackTitle());
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means unknown and shows as 0:00; the same holds for
                    // duration -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String timeCurrent = TimeFormatter.format(position);
                        setTimeCurrent(timeCurrent);
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String totalTime = TimeFormatter.format(duration);
                        setTimeTotal(totalTime);
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Progress refresh is rescheduled every 1000 ms only while playing, so a
                        // paused track stops polling.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh Audio85685ProgressSeekListener replaces any earlier one on each call.
                seekBar.setOnSeekBarChangeListener(new Audio85685ProgressSeekListener(this));
                // Play and pause visibility are synced with the service state on every refresh.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Uses the same lazy lookup as setTimeCurrent, but for the total time view.
     */
    private void setTimeTotal(String text) {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(text);
    }

    TextView timeCurrent;
    private TextView timeTotal;
    private ImageView frostingView;
	/**
	 * These flags gate both the entries added in onCreateContextMenu and their handling in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu wires up the share action provider or removes the share
     * item.
     */
    private boolean showShareItem = true;
	/**
	 * Static, so one helper is shared by all instances of this activity.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * The dialog's scroll offset in pixels, captured in onSaveInstanceState and handed to
	 * ScrollToLastPositionAlt when the dialog is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * The track info texts are filled by applyTrackInfo, shown by onPrepareDialog, and saved and
	 * restored through the bundle.
	 */
	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	private View trackInfoView;
    private CacheRefreshTask12 pendingTask;
    boolean blinkOn = false;
    /**
     * Created with the looper of the thread that constructs the activity, so posted tasks run on
     * that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Null means the title view must be looked up again; updateSeekBar also treats null as the
     * signal to refill the title from the service.
     */
    private TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
	private int displayRotation = -1;

    /**
     * Connection for AudioService; serviceConnected and serviceBinding track its state.
     */
    private ServiceConnection serviceConnection = new Audio85685AudioServiceConnection(this);
    boolean serviceConnected = false;
    /**
     * True from the bindService call until onStop, so onStart does not bind twice while a bind is
     * pending.
     */
    private boolean serviceBinding = false;
    /**
     * The list view state from onSaveInstanceState, applied once in onResume.
     */
    private Parcelable listState;

	private ServiceConnection playlistServiceConnection = new Audio85685CacheServiceConnection(this);
	/**
	 * updateSeekBar posts this after 1000 ms while a track is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTaskAlt(this);
    private Toast toast = null;
	/**
	 * The offset between adapter rows and playlist indices, added when reading clicks and context
	 * menu rows.
	 */
	private int listOffset;	
	/**
	 * Null until onCreateOptionsMenu finds the item, and null when there is no refresh action.
	 */
	private MenuItem refreshMenuItem;
	private PlayerType streamType = PlayerType.STREAM;
    /**
     * When true, restoreListState starts track 0 the first time it sees both a bound service and a
     * playlist.
     */
    boolean pendingPlayback;

    /**
     * Handles the playlist manager's broadcasts on the main thread. Loaded and expanded lists
     * replace the current one, a missing saved file triggers an expansion, and an expansion error
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio85685 activity;
        
        public PlaylistManagerReceiver(Audio85685 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Counts as playing when the service has no list yet or holds this same list; the
                // new list is then handed to the service after loading.
                boolean wasPlaying = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();
                Playlist playlist = Audio85685_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    // The stored modes override whatever the loaded file carried.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);
                    // Must run before restoreListState, which may start playback of track 0 and
                    // would otherwise act on a list whose current index was not yet synced with
                    // the service.
                    activity.syncPlaylists(activity.playlist);
                    activity.restoreListState(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Saves straight after a load so the file on disk reflects the repeat and
                    // shuffle modes just applied.
                    activity.savePlaylist();
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.updateSeekBar();
                    // A paused session of this list restarts the progress indicator, just as the
                    // Paused state broadcast does.
                    if (activity.audioService != null
                            && activity.isPlayingPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressController != null) {
                            activity.progressController.start();
                        }
                    }
                }
            } else if ("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved file, the list is rebuilt from resources, which ends in a
                // PLAYLIST_EXPANDED broadcast.
                activity.expandPlaylist();
            } else if ("com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // As in the loaded branch, wasPlaying is evaluated before activity.playlist is
                // replaced, so it compares the service's list with the previous one.
                boolean wasPlaying = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();
                Playlist playlist = Audio85685_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);
                    activity.syncPlaylists(activity.playlist);
                    activity.restoreListState(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
				}
                // The spinner is stopped even when no playlist was delivered.
                activity.hideRefreshProgress();
            } else if (!"com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.braladex.fullholybibleniv.Audio85685.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this point; its STATUS extra names a
                // PlaylistStatus constant.
                String statusName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING :
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Whether the resource arrays describe a list that must go through the playlist manager. It
     * decides between loading and building in onCreate, saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;

    /**
     * A spinner request made while refreshMenuItem was still null.
     */
    private boolean progressPending;
    
    /**
     * Whether the refresh menu item is kept when the options menu is created.
     */
    private boolean needRefreshAction;
    
    private boolean retainingConfig;
    
    /**
     * Stays -1 until onCreate reads the theme.
     */
    int themeIndex = -1;

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The cached seek bar: refetched by updateSeekBar, nulled in onStop, and used by the receiver
	 * for position updates.
	 */
	SeekBar seekBar;
    /**
     * Started when playback pauses and stopped on the playing, preparing and stopped states.
     */
    ProgressIndicator progressController =
            new ProgressIndicator(new BlinkTaskAlt(this));

    // Carries the service's current track over to a reloaded playlist that matches the one it plays.
    private void syncPlaylists(Playlist newList) {
        // A local copy of the service reference, used for the rest of the method.
        AudioService audioSvc = audioService;
        if (audioSvc != null && newList != null) {
            Playlist oldList = audioSvc.getPlaylist();
            if (oldList != null) {
                // Compares against the activity's current list, not newList: when the service
                // already holds that exact list, only the playback state is copied and the current
                // index is left alone.
                if (!oldList.isSameInstance(playlist)) {
                    // A service playing some other list is left untouched, so reloading this
                    // screen never hijacks unrelated playback.
                    if (!oldList.isSamePlaylist(newList)) {
                        return;
                    }
                    int oldPosition = oldList.getCurrentIndex();
                    // The service's old index is trusted only if it still points at the item the
                    // service is playing; otherwise the item is looked up in the new list, first
                    // by identity and then by URI, so a reordered or reloaded list keeps the same
                    // track selected.
                    if (oldPosition == -1 || !AudioItem.isSame(newList.getItem(oldPosition), audioSvc.getCurrentItem())) {
                        AudioItem newPositionItem = audioSvc.getCurrentItem();
                        if (newPositionItem != null) {
                            // Example: the service plays item B, its old index 2 now holds C in
                            // the new list, and B sits at index 4, so 4 becomes the new current
                            // index.
                            oldPosition = newList.indexOf(newPositionItem);
                            if (oldPosition == -1) {
                                oldPosition = newList.indexOf(newPositionItem.getUri());
                            }
                        } else {
                            oldPosition = -1;
                        }
                    }
                    // An index of -1 or one past the end of the new list leaves newList's own
                    // current index unchanged.
                    if (newList.isValidIndex(oldPosition))
                        newList.setCurrentIndex(oldPosition);
                }
                // The playback state is copied even when the index logic above was skipped because
                // the service already held the current list.
                newList.setPlaybackState(audioSvc.getState());
            }
            // Reached when the service had no list or held this list, so in those cases the
            // service ends up holding newList.
            audioSvc.setPlaylist(newList);
            audioSvc.updatePlaylist();
        }
    }

	/**
	 * Handles DOWNLOADED and ALREADY_IN_CACHE broadcasts: when the request asked for autoplay, the
	 * track with the downloaded URI is played.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio85685 activity;

        public AudioCacheServiceReceiver(Audio85685 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null) {
                // indexOf gives -1 when the URI is not in this list, and then nothing is played.
                int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
                if (index != -1) {
                    activity.playTrack(index);
                }
            }
        }
	}
	
    /**
     * Mirrors the audio service's broadcasts into the seek bar, time labels, title and buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio85685 activity;
        
        public AudioServiceReceiver(Audio85685 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts from the audio service are dropped unless it is playing this screen's
            // list, so controls of another list's player are not disturbed here.
            if (activity.isPlayingPlaylist())
            {
                if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra(
                            "com.braladex.fullholybibleniv.extra.STATE");
                    // valueOf throws if the STATE extra is missing or not a PlaybackState name.
                    final PlaybackState state = PlaybackState.valueOf(stateName);
                    switch (state) {
                    case Playing:
                        activity.updateSeekBar();
                        // Playing shows Pause and stops the indicator, keeping the current time
                        // visible.
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressController != null && activity.timeCurrent != null) {
                            activity.progressController.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Preparing shows the new title and resets the position to 0:00 before
                    // playback starts.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressController != null && activity.timeCurrent != null) {
                            activity.progressController.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeCurrent("0:00");
                        break;
                    case Paused:
                        // Paused shows Play and starts the progress indicator.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressController != null) {
                            activity.progressController.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar may not be cached yet, so it is looked up here before being
                        // reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressController != null && activity.timeCurrent != null) {
                            activity.progressController.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // Don't clear text if it's a "no track" message
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    default:
                        break;
                    }
                    // Every state change redraws the rows so the playing row's appearance follows
                    // the state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while no seek bar is cached.
                    if (activity.seekBar != null) {
                        int seekPosition = intent
                                .getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        String timeStamp = TimeFormatter.format(seekPosition);
                        activity.setTimeCurrent(timeStamp);
                    }
                } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    final String nowPlayingText = intent.getStringExtra(
                            "com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                    String trackTitle = null;
                    if (nowPlayingText != null && nowPlayingText.length() != 0) {
                        trackTitle = nowPlayingText;
                        // While stopped, the title is blanked instead of shown, except when the
                        // status already reads the "no track" message.
                        if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                                trackTitle = "";
                        }
                    } else {
                        // An empty or missing text becomes the "no track" message.
                        trackTitle = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(trackTitle);
                } else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
                        && "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title, and a missing message leaves the title
                    // unchanged; TRACK_CHANGED is received but has no branch here.
                    final String message = intent.getStringExtra(
                            "com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }
    /**
     * Registered in onStart for the SetRingtoneService RINGTONE_SET and ERROR actions, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio85685 activity;
        
        public SetRingtoneReceiver(Audio85685 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
