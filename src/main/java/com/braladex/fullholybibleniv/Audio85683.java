/*
 * Activity that lists one fixed playlist and controls its playback through the bound AudioService
 * and AudioCacheService. On creation it either asks the playlist manager service to load or expand
 * the playlist, whose reply arrives through PlaylistManagerReceiver, or builds the list directly
 * from resource arrays. User actions go to the services as command intents, and the services'
 * broadcasts come back through the receivers to update the seek bar, buttons and title. Receivers
 * are registered and services bound in onStart and released in onStop. Repeat and shuffle modes
 * live in shared preferences and are pushed to both the activity's playlist and the service's.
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

public class Audio85683 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Created and registered in onStart and set to null in onStop, so the null check in onStart
	 * registers it again after each restart.
	 */
	private Audio85683$PlaylistManagerReceiver playlistManagerReceiver;

	private PlaylistLoadTask pendingTask;

	/**
	 * Inflated once when dialog 2 is created. onPrepareDialog fills and shows or hides its
	 * sections each time the dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is saved to instance state only while the dialog
	 * is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched. It is set before showDialog(3), cleared by
	 * updateTrackInfo, and carried across recreation as a Parcelable.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * hasNewHtml compares a stream uri with this value to decide whether metadata is fetched
	 * again. It is saved under "LastBad7Html", which onCreate must read back under the same key.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;

	SeekBar seekBar;
	TextView currentTimeView;

	/**
	 * The playlist shown in the list. It can differ from the service's playlist, and
	 * isPlayingThisPlaylist tells the two apart.
	 */
	Playlist playlist;

	boolean blinkOn = false;

	private final Handler handler = new Handler();

	/**
	 * When true, setupList starts track 0 if the player is idle or paused on another playlist. It
	 * is set to false in onCreate and after each such check.
	 */
	boolean mustSyncPlayer;
	private boolean retainingConfig;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio85683$AudioServiceReceiver audioServiceReceiver;
	private Audio85683$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85683$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private ServiceConnection cacheServiceConnection = new Audio85683CacheServiceConnection(this);

	/**
	 * -1 means the theme is not yet resolved. onCreate resolves it once through ActionBarHelper.
	 */
	int themeId = -1;

	private static boolean startupPending = true;

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private Parcelable listState;
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to turn them into playlist indices in the context menu and on
	 * list clicks.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	/**
	 * Remembers a refresh-spinner request made before the refresh menu item existed.
	 * onCreateOptionsMenu applies it, and it survives recreation through instance state.
	 */
	private boolean progressPendingOnReady;
	private MenuItem refreshMenuItem;

	/**
	 * Last text passed to setTrackTitle. It is saved and restored, and the receivers compare it
	 * with the no_track string before clearing the title.
	 */
	String statusText;

	PlaylistLoadTask playlistLoader;

	private PlayerType playerType = PlayerType.STREAM;

	ProgressIndicator progressIndicator;

	Runnable positionUpdater;

	private TextView trackTitleView;

	private Toast statusToastMessage = null;

	AudioService audioService;

	/**
	 * onStop unbinds cacheServiceConnection only while this is true, then clears it.
	 */
	boolean bindingPending;

	/**
	 * Together with serviceBindRequested this prevents a second bind: onStart binds only when both
	 * are false, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;

	private boolean serviceBindRequested = false;

	private ServiceConnection audioServiceConnection = new Audio85683AudioServiceConnection(this);

	private ImageView frostingView;

	private TextView totalTimeView;

	AudioCacheService audioCacheService;

	/**
	 * The four menu flags below gate both adding the context menu entries and acting on them.
	 */
	private boolean ringtoneMenuEnabled = true;

	private boolean notificationMenuEnabled = true;

	private boolean alarmMenuEnabled = true;

	private boolean shareMenuEnabled = true;

	private boolean shareActionEnabled = true;

	private int displayRotation = -1;


	/**
	 * The indicator and the position updater are created once per instance, before onCreate, and
	 * are given this activity as their callback target.
	 */
	public Audio85683()
	{
		progressIndicator = new ProgressIndicator(new ProgressCallback(this));
		positionUpdater = new PositionUpdater(this);
	}


	/**
	 * Builds the "listening to" sentence from an item. For example, title "Song", artist "A", no
	 * year and album "B" give "Song (A, B)", followed by a space and the uri when the item asks
	 * for its uri to be shared.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";

		if (item != null)
		{
			nowPlayingText = item.getTitle();

			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
				String artist = item.getArtist();
				String year = item.getYear();
				String album = item.getAlbum();

				boolean haveArtist = false;
				boolean haveYear = false;
				boolean haveAlbum = false;

				haveArtist = artist != null && artist.length() > 0;
				haveYear = year != null && year.length() > 0;
				haveAlbum = album != null && album.length() > 0;
				// The parenthesised part appears only when at least one of artist, year or album
				// is non-empty. The present ones are joined with ", " in that order.
				if (haveArtist || haveYear || haveAlbum)
				{
					nowPlayingText += " (";
					if (haveArtist)
					{
						nowPlayingText += artist;
						if (haveYear)
						{
							nowPlayingText += ", " + year;
						}
						if (haveAlbum)
						{
							nowPlayingText += ", " + album;
						}
					}
					else if (haveYear)
					{
						nowPlayingText += year;
						if (haveAlbum)
						{
							nowPlayingText += ", " + album;
						}
					}
					else if (haveAlbum)
					{
						nowPlayingText += album;
					}
					nowPlayingText += ")";
				}

				if (item.shouldShareUri())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			}
			else
			{
				// Without a title the text is just the uri, or empty when there is none, and no
				// artist details or shared uri are added.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					nowPlayingText = item.getUri();
				}
				else
				{
					nowPlayingText = "";
				}
			}
		}

		// Every path, including a null item, goes through the listening_to format string.
		String listeningTo = getString(R.string.listening_to, nowPlayingText);
		return listeningTo;
	}


	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and phone service exists when rt is TYPE_RINGTONE. Each failure
	 * shows a long toast. rt must be one of the three RingtoneManager types, or
	 * getRingtoneTypeName throws.
	 */
	private void setAsRingtone(int position, int rt)
	{
		// if external storage is available
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						String status = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(rt));
						Toast.makeText(this, status, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only TYPE_RINGTONE needs phone service. Notification and alarm sounds
						// can still be set on devices without it.
						boolean canSetRingtone = hasPhoneService();
						if (!canSetRingtone && rt == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The service receives the item, the playlist folder and the sound
							// type. Its result broadcasts go to SetRingtoneReceiver.
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", rt);
							startService(setRingtoneIntent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String status = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(rt));
			Toast.makeText(this, status, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * age is the maximum accepted age of the saved playlist, in milliseconds. The manager's
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast is handled in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long age)
	{
		Intent manager;
		manager = new Intent("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.action.LOAD", null, this, Audio85683_PlaylistManager.class);
		manager.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85683_playlist.json");
		manager.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(manager);
	}

	/**
	 * The first call creates the adapter. Later calls swap the new playlist into the existing
	 * adapter, so the list view keeps its adapter.
	 */
	final void setupList(ListView lv)
	{
		if (lv != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85683);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			// The scroll position comes from listIndex and listTop, written by
			// savePlaybackPosition. A missing entry gives 0 and 0, which is the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView listView = getListView();

				listView.setSelectionFromTop(idx, top);
			}

			// The player is synced at most once per mustSyncPlayer request. It starts track 0 only
			// when the service is idle, or paused on a playlist other than this one.
			if (mustSyncPlayer && this.playlist != null && this.audioService != null)
			{
				Playlist p = this.audioService.getPlaylist();
				boolean same = this.playlist.isSamePlaylist(p);
				if (this.audioService.isIdle() || (this.audioService.isPaused() && !same))
				{
					playTrack(0);
				}
				mustSyncPlayer = false;
			}
		}
	}


	/**
	 * Fills the track-info dialog fields. Artist, album and year are always cleared, so their rows
	 * are hidden by onPrepareDialog. Identity with TrackInfo2.empty() is compared by reference.
	 */
	final void applyTrackInfo(AudioItem item, TrackInfo2 info)
	{
		if (info != null && info != TrackInfo2.empty())
		{
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// With title "Live" and song title "Now" this gives "Live", two line separators,
				// then "Now".
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines are built: online or offline, depending on whether getStatus is non-zero,
			// then current and unique listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}


	final boolean isCached(String uri)
	{
		// True only when the cache service is bound, the uri is non-empty and the file at the
		// cache path for that uri exists.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * Returns true for any non-null uri that differs from lastBadHtml. A null uri returns false,
	 * so onPrepareDialog shows empty info instead of fetching.
	 */
	boolean hasNewHtml(String uri)
	{
		boolean hasNewHtml = false;

		if (uri != null && !uri.equals(this.lastBadHtml))
		{
			hasNewHtml = true;
		}

		return hasNewHtml;
	}


	/**
	 * The current index is set before anything else, so the list shows the selection even when the
	 * service is not yet bound. getListAdapter must be set, because the item is read from it.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null)
		{
			// The service is given this playlist and autoresume is turned off before the play
			// command. The TRACK_INDEX extra tells it which entry to start.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			Intent playItem = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playItem.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
			startService(playItem);

			// Clearing the cached view makes the next updateSeekBar set the title from the service
			// again.
			trackTitleView = null;
			if (serviceBound == false)
			{
				serviceBindRequested = true;
				// When not yet bound, the same play intent is used to bind, and the seek bar is
				// updated once the connection arrives.
				bindService(playItem, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}


	/**
	 * Hands newPlaylist to the service, keeping the track the service was on. If the service holds
	 * a different instance of the same playlist, the old index is kept when that entry still
	 * matches the service's current item. Otherwise the item, then its uri, is searched for. For
	 * example, old index 4 with a mismatch and the item found at 6 sets index 6.
	 */
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				if (!oldPlaylist.isSameInstance(playlist))
				{
					// A service playing some other playlist is left alone, and neither its list
					// nor its state is touched.
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					int trackNumber = oldPlaylist.getCurrentIndex();
					if (trackNumber == -1 || !AudioItem.isSame(newPlaylist.getItem(trackNumber), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							trackNumber = newPlaylist.indexOf(item);
							if (trackNumber == -1)
							{
								trackNumber = newPlaylist.indexOf(item.getUri());
							}
						}
						else
						{
							trackNumber = -1;
						}
					}

					// A search result of -1 is not a valid index, so the new list then keeps its
					// own current index.
					if (newPlaylist.isValidIndex(trackNumber))
					{
						newPlaylist.setCurrentIndex(trackNumber);
					}
				}
				// The service's playback state is copied into the new list whenever the service
				// already had a playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}


	final void updatePlayPauseButtons(boolean forPlaying)
	{
		boolean showPause = false;

		// The pause button is shown only while playing this activity's playlist. In every other
		// case the play button is shown.
		if (forPlaying && isPlayingThisPlaylist())
		{
			showPause = true;
		}

		// Both buttons are looked up lazily and cached, so the method works before and after the
		// controls are inflated.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	private void updateShuffleIndicator(PlayOrder order)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (order)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}


	/**
	 * Applies the order to both the activity's playlist and the service's playlist, then saves it
	 * as PLAYLIST_MODE, which getPlaylistMode reads. A null or empty message shows no toast, as
	 * used by the options menu.
	 */
	private void setPlaylistMode(PlayOrder order, String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist playing = null;

		if (audioService != null)
		{
			playing = audioService.getPlaylist();
		}
		if (playing != null)
		{
			playing.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
			{
				boolean reshuffle = true;
				if (playlist != null)
				{
					// The service's list is shuffled again only when it does not match the
					// activity's list, which was just shuffled. With no activity playlist it is
					// always reshuffled.
					reshuffle = !playing.matches(playlist);
				}
				if (reshuffle)
				{
					playing.shuffle();
				}
			}
		}

		updateShuffleIndicator(order);

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}


	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}


	final void updateModeIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}


	/**
	 * The mode goes to the service, the activity playlist, the indicator and the REPEAT_MODE
	 * preference. A null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private String getRingtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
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
				// Any value other than the three RingtoneManager types is rejected, so
				// setAsRingtone must only be called with those.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String formattedTime)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(formattedTime);
		}
	}

	/**
	 * A single Toast is reused and its text replaced, so quick successive messages update one
	 * toast.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToastMessage == null)
			{
				statusToastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToastMessage != null)
			{
				statusToastMessage.setText(message);
				statusToastMessage.show();
			}
		}
	}


	final void setCurrentTime(String formattedTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(formattedTime);
		}
	}


	/**
	 * Registers a fresh playlist built with the current modes as the manager's current playlist,
	 * then asks the manager to fill it from the track resource arrays and save it. The refresh
	 * spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING broadcast or onStop hides it.
	 */
	final void expandPlaylist()
	{
		Intent expander = new Intent("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85683_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this).setName("Audio85683/playlist_513932_530702_85683").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (list != null)
		{
			Audio85683_PlaylistManager.setCurrentPlaylist(list);

			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85683_track_files);
			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85683_track_titles);
			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85683_track_descriptions);
			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85683_track_types);
			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85683_playlist.json");
			expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expander);
			showRefreshProgress();
		}
		else
		{
			// If the builder returns null, the list is rebound to the existing playlist after the
			// toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}


	/**
	 * Stops the indicator and makes the time label visible again. It does nothing until
	 * currentTimeView has been looked up by setCurrentTime.
	 */
	final void stopProgressIndicator()
	{
		if (progressIndicator != null && currentTimeView != null)
		{
			progressIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}


	final void startProgressIndicator()
	{
		if (progressIndicator != null)
		{
			progressIndicator.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed()
	{
		// Ad state is saved before the superclass finishes the activity.
		AdManager.onActivitySaveInstanceState(this);

		super.onBackPressed();
	}


	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play always re-sends this playlist to the service first, then starts at its
					// current index, or at 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent playerPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playerPlay.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ?
							playlist.getCurrentIndex() :
							0);
					playerPlay.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

					startService(playerPlay);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent playerPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(playerPause);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent playerStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(playerStop);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this playlist, it moves the track. Otherwise only the
				// activity playlist's cursor moves and the list is redrawn, with no playback.
				// isPlayingThisPlaylist also guarantees audioService is non-null here.
				if (isPlayingThisPlaylist())
				{
					Intent playerPrev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(playerPrev);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent playerNext = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(playerNext);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE. Any other order also
				// switches to SEQUENTIAL.
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode mode = getRepeatMode();
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode)
				{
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


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		// The menu item id carries the adapter position, and listOffset is added to get the
		// playlist index. The group id selects the action.
		int position = item.getItemId();
		if (position != -1)
		{
			position += listOffset;
			int group = item.getGroupId();
			switch (group)
			{
				case 1:
					if (ringtoneMenuEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationMenuEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmMenuEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					if (shareMenuEnabled)
					{
						Intent share = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								String nowPlayingText = buildNowPlayingText(audioItem);

								if (nowPlayingText.length() == 0)
								{
									nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}

								share = new Intent(android.content.Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (share != null)
						{
							startActivity(share);
						}
					}
					handled = true;
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// The item is recorded before showing progress dialog 3, whose
							// onPrepareDialog starts the fetch for it.
							gettingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioItem.isCacheable() && !audioItem.getType().isLiveStream())
							{
								// With the cache service bound it is called directly. Otherwise
								// the download is requested by intent with AUTOPLAY true, and
								// AudioCacheServiceReceiver plays the track when the download is
								// reported.
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else
								{
									Intent downloadIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioItem.isCacheable() && !audioItem.getType().isLiveStream())
							{
								// Same as the download-and-play case, but with autoplay false the
								// finished download is not played.
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else
								{
									Intent downloadIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					handled = true;
					break;
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;
				case 14:
					playTrack(position);
					handled = true;
					break;
				case 15:
					playTrack(position);
					handled = true;
					break;
				case 16:
					if (audioService != null && playlist != null)
					{
						// Pause and stop act only on the track the service is currently playing
						// from this playlist. For any other row, nothing is sent.
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent playerPlay = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(playerPlay);
						}
					}
					handled = true;
					break;
				case 17:
					if (audioService != null && playlist != null)
					{
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent playerPlay = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(playerPlay);
						}
					}
					handled = true;
					break;
				case 18:
					if (audioService != null && playlist != null)
					{
						// The saved position is reset to 0. For the playing track the player also
						// seeks to 0, and the list is redrawn only when something was reset.
						boolean handledDelete = false;
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(position))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							handledDelete = true;
							if (audioCacheService != null)
							{
								// Resetting the saved position to 0 is what the adapter redraw shows.
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
							handledDelete = true;
						}
						if (handledDelete)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					handled = true;
					break;
			}
		}

		// Every group listed above counts as handled even when nothing was done, so only unknown
		// groups reach the superclass.
		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The music controls are inflated from a stub. If inflation returns no view, the stub is
		// hidden so no empty space remains.
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null)
			{
				musicControlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// A colour the parser rejects is ignored and the title keeps its default
						// colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ile)
					{
						/* ignore */
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton button;

		button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}

		View view;

		view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		// Registering the list enables long-press context menus, which are built in
		// onCreateContextMenu.
		registerForContextMenu(lv);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is pending if a fetch was under way or the dialog was open before
			// recreation.
			trackInfoPending = gettingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// The title from before recreation is shown again before the services are bound.
				setTrackTitle(statusText);
			}

			progressPendingOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}


		mustSyncPlayer = false;

		// While the manager is already loading or expanding, no new request is sent. The result
		// still arrives through the playlist manager broadcast registered in onStart.
		if (!Audio85683_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85683_track_types, R.array.Audio85683_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// a saved playlist of any age is accepted while track info is being restored
				long age = 0L;
				if (!showingTrackInfo && !trackInfoPending)
				{
					// 24 hours, which is 86,400,000 milliseconds, is the maximum age of a saved
					// playlist on a normal start.
					age = 24L * 3600 * 1000;
				}

				loadPlaylist(age);
			}
			else
			{
				// A playlist that cannot be expanded is built directly from the resource arrays
				// and bound to the list right away, without a broadcast round trip.
				playlist = new PlaylistExpander(this)
						.setName("Audio85683/playlist_513932_530702_85683")
						.loadFromResources(this, R.array.Audio85683_track_files, R.array.Audio85683_track_titles, R.array.Audio85683_track_descriptions, R.array.Audio85683_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

				setupList(lv);
			}
		}
		else
		{
			// After recreation the saved flags are kept. Only on a fresh start are they computed
			// from the resource arrays.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85683_track_types, R.array.Audio85683_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85683_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);

		ScreenHelper.apply(this);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Rows are checked against the playlist with listOffset added, but menu items store the
		// raw adapter position. onContextItemSelected adds the offset back.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on devices with phone service, matching the check
			// in setAsRingtone.
			if (ringtoneMenuEnabled && hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		// Id 0 is the about dialog, id 2 the track info dialog and id 3 the indeterminate progress
		// dialog shown while info is fetched.
		switch (id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new Audio85683DialogCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new ProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// The share intent is built when the menu is created, so it carries the track
				// known at that moment.
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed is applied here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPendingOnReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		if (trackInfoTask != null)
		{
			// Any running track-info task is cancelled, so its result is not applied to a
			// destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;

		audioService = null;

		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int track = position + listOffset;
		// Only non-negative playlist indices are played. The superclass handler still runs for
		// every click.
		if (track >= 0)
		{
			playTrack(track);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent playerStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(playerStop);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list scroll position is saved before refreshing, so setupList can restore it
				// when the expanded list arrives.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent share = createShareIntent();
				startActivity(share);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat entries count as handled only when a playlist exists. Otherwise the
				// item falls through to ActionBarHelper and the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
		}

		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);

		super.onPause();

		// The list scroll and track state are saved on every pause, so setupList restores them on
		// the next load.
		savePlaybackPosition();

		retainingConfig = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			// Each section (artist, album, year, stream status and description) is shown with its
			// heading and rule only when its text is non-empty, and is hidden otherwise.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View container = null;
					View horizontalRule = null;
					TextView textView = null;
					container = trackInfoView.findViewById(R.id.artist_heading);
					horizontalRule = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (container != null)
						{
							container.setVisibility(View.VISIBLE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (container != null)
						{
							container.setVisibility(View.GONE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					container = trackInfoView.findViewById(R.id.album_heading);
					horizontalRule = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (container != null)
						{
							container.setVisibility(View.VISIBLE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (container != null)
						{
							container.setVisibility(View.GONE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					container = trackInfoView.findViewById(R.id.year_heading);
					horizontalRule = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (container != null)
						{
							container.setVisibility(View.VISIBLE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (container != null)
						{
							container.setVisibility(View.GONE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					container = trackInfoView.findViewById(R.id.shoutcast_heading);
					horizontalRule = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (container != null)
						{
							container.setVisibility(View.VISIBLE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (container != null)
						{
							container.setVisibility(View.GONE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}

					container = trackInfoView.findViewById(R.id.description_heading);
					horizontalRule = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (container != null)
						{
							container.setVisibility(View.VISIBLE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null)
							{
								// Scrolling is posted rather than done now, so it happens after
								// the dialog has laid out its text.
								sv.post(new ScrollToBottom(this, sv));
							}
						}
					}
					else
					{
						if (container != null)
						{
							container.setVisibility(View.GONE);
						}
						if (horizontalRule != null)
						{
							horizontalRule.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			final AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null)
			{
				// Live streams fetch stream metadata only when hasNewHtml allows it. Otherwise
				// empty info is shown at once.
				if (audioItem.getType().isLiveStream())
				{
					String uri = audioItem.getUri();
					boolean freshHtml = hasNewHtml(uri);
					if (freshHtml)
					{
						gettingTrackInfoItem = audioItem;
						MetadataCallback callback = new MetadataCallback(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(uri);
					}
					else
					{
						updateTrackInfo(audioItem, TrackInfo2.empty());
					}
				}
				else
				{
					gettingTrackInfoItem = audioItem;
					final Audio85683AudioInfoCallback callback = new Audio85683AudioInfoCallback(this, audioItem);
					if (audioItem.isAsset())
					{
						final AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;

						try
						{
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								// A playlist folder is prefixed to the asset name. For example,
								// folder "audio" and uri "a.mp3" open "audio/a.mp3".
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(filename);
							task.execute(assetFd);
						}
						catch (IOException ioe)
						{
							// If the asset cannot be opened, the pending state is cleared and the
							// error is posted to the handler, not shown during dialog preparation.
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null)
							{
								Runnable errorPoster = new Audio85683TrackInfoErrorRunnable(this, audioItem);
								handler.post(errorPoster);
							}
						}
					}
					else
					{
						final NetworkInfoTask task = new NetworkInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else
			{
				// With no item to look up, a no-track message is posted instead.
				if (handler != null)
				{
					Runnable errorPoster = new NoTrackRunnable(this);
					handler.post(errorPoster);
				}
			}
		}
	}


	/**
	 * Clears the task and pending item first, so onSaveInstanceState no longer records a fetch in
	 * progress. It then posts the dialog update through the activity's Handler.
	 */
	void updateTrackInfo(final AudioItem item, final TrackInfo2 info)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (handler != null)
		{
			Runnable updater = new Audio85683TrackInfoRunnable(this, item, info);
			handler.post(updater);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The submenu entries that match the current shuffle and repeat modes are checked each
		// time the menu is prepared.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null)
			{
				PlayOrder mode = getPlaylistMode();
				boolean playInOrder = mode == PlayOrder.SEQUENTIAL;
				MenuItem checkableItem = shuffleSubmenu.findItem(playInOrder ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);
				if (checkableItem != null)
				{
					checkableItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int checkableId = R.id.repeat_mode_off;
				switch (mode)
				{
					case OFF:
						checkableId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkableId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkableId = R.id.repeat_mode_all;
						break;
					default:
						break;

				}
				MenuItem checkableItem = repeatSubmenu.findItem(checkableId);
				if (checkableItem != null)
				{
					checkableItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On return, the manager's last status decides the action: an EXPANDED playlist is
		// expanded again, and a SAVED one is reloaded if it is under 24 hours old.
		if (playlistExpandable)
		{
			PlaylistStatus status = Audio85683_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24L * 3600 * 1000);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is kept here and applied in onResume, once the list is ready, then
		// cleared so it is applied only once.
		this.listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		if (this.listState != null)
		{
			getListView().onRestoreInstanceState(this.listState);

			listState = null;
		}

		AdManager.onActivityResumed(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object playerCache = null;

		// The flag is set when a configuration change retains the instance, and onPause clears it.
		retainingConfig = true;

		playerCache = super.onRetainNonConfigurationInstance();

		return playerCache;
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Every key written here must match the key onCreate reads back.
		if (gettingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null)
				{
					trackInfoScrollY = sv.getScrollY();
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
		outState.putBoolean("StartProgressWhenActionReady", progressPendingOnReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only when not bound and no bind is pending. The cache service
		// is bound on every start.
		if (serviceBound == false && serviceBindRequested == false)
		{
			serviceBindRequested = true;
			Intent playerStart = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			playerStart.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(playerStart, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		// Each receiver is created and registered only when null. onStop unregisters them and sets
		// them back to null.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85683$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85683$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85683$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85683$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The seek bar is refreshed once at start. Broadcasts keep it current afterwards.
		updateSeekBar();
	}


	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable)
		{
			boolean saving = Audio85683_PlaylistManager.isSavingOrExpanding(this);
			// The playlist is saved only when the manager is not already saving, loading or
			// expanding, so no save overlaps another operation.
			if (!saving && !Audio85683_PlaylistManager.isLoadingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound == true)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (bindingPending)
		{
			unbindService(cacheServiceConnection);
			bindingPending = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so they are looked up again after restart. updateSeekBar
		// also uses the null title view as a cue to reset the title.
		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}


	@Override
	protected void onUserLeaveHint()
	{
	}


	/**
	 * statusText is updated even when the title view is missing, so the saved instance state keeps
	 * the latest text.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}


	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			// The preference defaults to OFF. A stored name that is not a RepeatMode makes valueOf
			// throw. The fallbacks below apply only when no preferences object is returned.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}


	final PlayOrder getPlaylistMode()
	{
		PlayOrder playlistMode = null;

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			// The preference defaults to SEQUENTIAL. A stored name that is not a PlayOrder makes
			// valueOf throw.
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlayOrder();
			}
			else
			{
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}


	/**
	 * Saves the list scroll, not the audio position: the first visible row and the pixel offset of
	 * its top. For example, row 12 scrolled 30 pixels above the top stores 12 and -30, which
	 * setupList passes to setSelectionFromTop. The playlist state and current index are also
	 * stored.
	 */
	private void savePlaybackPosition()
	{
		int idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : (v.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}


	final boolean isPlayingThisPlaylist()
	{
		boolean playingThisPlaylist = false;

		// False when either the service or the playlist is missing. Otherwise the two playlists
		// are compared with isSamePlaylist.
		if (audioService != null && playlist != null)
		{
			Playlist current = audioService.getPlaylist();
			playingThisPlaylist = playlist.isSamePlaylist(current);
		}
		return playingThisPlaylist;
	}


	private boolean hasPhoneService()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
		// false.
		boolean hasPhoneService = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasPhoneService;
	}


	private Intent createShareIntent()
	{
		String nowPlayingText = "";

		// The service's loaded track takes priority: its title, unless it is the no_track text,
		// plus the uri when the item shares it. Without a loaded track, the activity playlist's
		// current item is used. If both give nothing, the app title is used.
		if (audioService != null && audioService.isTrackLoaded())
		{
			String name = audioService.getTrackTitle();
			if (name != null && name.length() > 0)
			{
				if (!(name.equals(getString(R.string.no_track))))
				{
					nowPlayingText = getString(R.string.listening_to, name);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shouldShareUri())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(item);
			}
		}

		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return share;
	}


	/**
	 * If the refresh item does not exist yet, the request is remembered in progressPendingOnReady
	 * and applied when the menu is created.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPendingOnReady = false;
		}
		else
		{
			progressPendingOnReady = true;
		}
	}


	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		progressPendingOnReady = false;
	}


	final void updateSeekBar()
	{
		// The seek bar is looked up again on every call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only while the service plays this playlist. Its maximum is the
			// track duration, and a position or duration of -1 shows as "0:00".
			boolean canEnable = audioService != null && isPlayingThisPlaylist();
			if (canEnable)
			{
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded())
				{
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getTrackTitle());
					}

					int pos = audioService.getCurrentPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}

					boolean playing = audioService.isPlaying();
					if (playing)
					{
						// While playing, the position updater is scheduled one second, 1000
						// milliseconds, ahead.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio85683SeekBarListener(this));

				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}


	final void savePlaylist()
	{
		Intent manager = new Intent("com.braladex.fullholybibleniv.Audio85683.PlaylistManager.action.SAVE", null, this, Audio85683_PlaylistManager.class);
		manager.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85683_playlist.json");
		// The save intent carries only the file name. The playlist itself is handed over through
		// the static current playlist, set just before the service is started.
		Audio85683_PlaylistManager.setCurrentPlaylist(playlist);
		startService(manager);
	}

}
