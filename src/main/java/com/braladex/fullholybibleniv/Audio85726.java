/*
 * Shows one playlist of audio tracks and plays it through a bound audio service, with a cache
 * service for downloads. The playlist is either built directly from string-array resources or,
 * when expandable, loaded, expanded and saved through the playlist manager service. The manager's
 * results come back as broadcasts to receiver classes that write this activity's fields. onStart
 * binds the services and registers four receivers; onStop saves, unbinds and unregisters them.
 * Shuffle and repeat modes are kept in shared preferences and pushed to both the local and the
 * service playlist.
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
import android.graphics.drawable.Drawable;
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
 * This activity lists the tracks of a playlist and plays them through the
 * audio service.
 */
public class Audio85726 extends SherlockListActivity
    implements View.OnClickListener {
  /** Used to quickly determine current theme. */
  int themeIndex = -1;
  
  /**
   * Static, so every instance shares one helper; it decides whether the action bar's home icon
   * acts as up.
   */
  private static HomeUpHelper homeUpHelper = new HomeUpHelper();

  // Constants that identify dialogs.
  private static final int DIALOG_ABOUT = 0;
  /**
   * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Bundle key under which showingTrackInfo survives recreation.
   */
  private static final String DIALOG_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
  
  /**
   * Bundle keys for the track info strings, written in onSaveInstanceState and read back in
   * onCreate.
   */
  private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

  // Context menu group IDs.
  private static final int MENU_ITEM_RINGTONE = 1;
  /**
   * These are group ids; each entry's item id carries the raw list position. onContextItemSelected
   * picks the action from the group and finds the track by adding listOffset to the item id.
   */
  private static final int MENU_ITEM_NOTIFICATION = 2;
  private static final int MENU_ITEM_ALARM = 3;
  private static final int MENU_ITEM_SHARE = 4;
  private static final int MENU_ITEM_TRACK_INFO = 6;
  private static final int MENU_ITEM_DOWNLOAD_EPISODE = 11;
  private static final int MENU_ITEM_QUEUE_DOWNLOAD = 12;
  private static final int MENU_ITEM_CLEAR_DOWNLOAD = 13;
  private static final int MENU_ITEM_PLAY_NOW = 14;
  private static final int MENU_ITEM_PLAY = 15;
  private static final int MENU_ITEM_PAUSE = 16;
  private static final int MENU_ITEM_STOP = 17;
  private static final int MENU_ITEM_RESET = 18;
  private static final int MENU_ITEM_DELETE = 19;

  /**
   * These are the values for the technical information related to the track
   * when the TrackInfoDialog is showing (or not).
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the info dialog. It is captured in onSaveInstanceState only while the dialog
   * shows, restored in onCreate, and zeroed by resetTrackInfoScrollY.
   */
  int trackInfoScrollY;
  /**
   * The track whose information is being fetched. It is set before showDialog so onPrepareDialog
   * can read it, and saved in the Bundle. A non-null value after recreation makes onCreate load
   * the playlist with a max age of 0.
   */
  AudioItem trackInfoItem;
  /**
   * The running information fetch; onDestroy cancels it, and postTrackInfo clears it when results
   * are posted.
   */
  TrackInfoTask trackInfoTask;
  BackgroundTask trackInfoLoader;
  /**
   * Restored from the Bundle. When true, onPrepareDialog fills the info dialog and onCreate loads
   * with a max age of 0.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  
  /**
   * This refers to the activity's list of tracks.
   */
  Playlist playlist;

  /**
   * This action bar item is for refreshing the playlist.
   */
  private MenuItem refreshItem;

  /**
   * If true, the progress indicator is shown as soon as the refresh item
   * exists. See showProgress().
   */
  private boolean progressPending;
  
  /**
   * Tells us if we show the refresh item in the action bar. This is "false" 
   * only if the playlist can't be expanded.
   */
  private boolean refreshNeeded;

  /**
   * This indicates if the playlist can be expanded and has to be loaded
   * and saved through the playlist manager.
   */
  private boolean playlistExpandable;

  /**
   * If true, the list adapter update may start playing the first track.
   */
  boolean refreshPending;

  /**
   * We use this variable to track if the configuration changed.
   */
  private boolean retainingConfig;

  /**
   * This is the saved state of the list.
   */
  private Parcelable listState;

  /**
   * This is the offset added to list positions to get playlist indexes.
   */
  private int listOffset;
  
  /**
   * This is what we'll display in the Track Title view.
   */
  String statusText;

  /**
   * Makes the current time blink while the player is paused.
   */
  ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable22(this));

  /** If true, the bind request was made to the audio service. */
  boolean serviceBound = false;

  /** We use this to make sure we don't bind to the service twice. */
  private boolean bindRequested = false;

  /** This is the Android service. */
  AudioService audioService;

  /**
   * May be null; the download and delete menu actions then start the cache service with an intent
   * instead of calling it.
   */
  AudioCacheService cacheService;

  /** This handles communications with the audio service. */
  private Audio85726$AudioServiceReceiver audioServiceReceiver;

  /**
   * Receivers are created and registered in onStart and unregistered and nulled in onStop, so each
   * onStart registers a fresh one.
   */
  private Audio85726$SetRingtoneReceiver ringtoneReceiver;

  /** This handles communications with the Playlist Manager. */
  private Audio85726$PlaylistManagerReceiver playlistManagerReceiver;

  private Audio85726$AudioCacheServiceReceiver cacheServiceReceiver;
  
  /**
   * Cancelled with interruption and nulled in onStop.
   */
  private BackgroundTask loadTask;

  /**
   * Compared with a live stream's URI by isDifferentFromLast, and saved and restored under the
   * "LastBad7Html" key.
   */
  volatile String lastHtml;
  
  /** This view displays information about this track. */
  private TextView trackTitleView;
  
  /**
   * onDestroy detaches both of its drawables and drops the reference.
   */
  private ImageView frostingView;

  /**
   * Looked up lazily and cached; after updatePlayPauseButtons exactly one of the play and pause
   * buttons is visible when both exist.
   */
  private ImageButton playButton;

  private ImageButton pauseButton;

  /** This shows the position of the track currently playing. */
  SeekBar seekBar;

  /**
   *  This is the background runnable updating the seek bar.
   */
  Runnable seekUpdater = new ProgressUpdater2(this);

  /** A TextView showing the seek position in MM:SS format. */
  TextView currentTimeView;

  /** A TextView showing the total track time in MM:SS format. */
  private TextView totalTimeView;

  /**
   * Refreshed from the podcast preferences on every onStart.
   */
  private PlayerType streamType = PlayerType.STREAM;

  /** If this handle is null, it means a Toast was never made. */
  private Toast toast = null;

  /**
   * Gates which context menu entries are added and whether their actions run; all start as true.
   */
  private boolean ringtoneAllowed = true;
  private boolean notificationAllowed = true;
  private boolean alarmAllowed = true;
  private boolean shareAllowed = true;

  /** Used for the Share action item in the action bar. */
  private boolean shareOptionVisible = true;
  
  boolean blinkOn;
  
  private static boolean firstLaunch = true;

  /** This object lets us use the Android handler. */
  private final Handler handler = new Handler();
  
  /**
   * This is the system's rotation when we start the audio player.
   */
  private int displayRotation = -1;
  
  /**
   * onStop unbinds the cache service connection only while this is true, then clears it.
   */
  boolean pendingRestore = false;

  /** Handles communication with the audio service. */
  private ServiceConnection serviceConnection = new AudioServiceConnection22(this);

  /** Handles communication with the cache service. */
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);

  /** Called when first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout must be set first, since every findViewById below depends on it.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The music controls are inflated into the stub. setInflatedId(-1), which is View.NO_ID,
    // leaves the inflated layout's own ids in place, so the lookups for the play, pause, prev and
    // next buttons below can find them.
    ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
    if (musicStub != null) {
      musicStub.setLayoutResource(R.layout.music_controls);
      musicStub.setInflatedId(-1);
      View inflated = musicStub.inflate();
      if (inflated == null) {
        musicStub.setVisibility(View.GONE);
      }
      else {
	// A color parse failure is ignored, leaving the layout's own title color.
	TextView titleWidget = (TextView)inflated.findViewById(R.id.track_title);
	if (titleWidget != null) {
	  try {
	    titleWidget.setTextColor(ColorParser.parseColor("#bebebe"));
	  }
	  catch (IllegalArgumentException iae) {
	    // ignore
	  }
	}
      }
    }

    // enable play and pause buttons.                                           
    if (playButton == null) {
      // The buttons are cached in fields so updatePlayPauseButtons can toggle them later without a
      // lookup.
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    // Prepare the Previous and Next buttons.
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    // Taps on these boxes are handled in onClick, where they toggle shuffle and cycle the repeat
    // mode.
    View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicatorBox != null) {
      shuffleIndicatorBox.setOnClickListener(this);
    }
    View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicatorBox != null) {
      repeatIndicatorBox.setOnClickListener(this);
    }
    
    // -1 means the theme has not been read yet.
    if (themeIndex == -1) {
      themeIndex = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.
          shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    }

    // Register a context menu for the list.
    ListView listView = getListView();
    // Long-presses on rows then call onCreateContextMenu.
    registerForContextMenu(listView);
    
    // Set background colour.
    View backgroundView = findViewById(R.id.background_frosting);
    if (backgroundView != null) {
      // ARGB color: alpha 0x7f, about half opaque, over grey 0x33 in each channel.
      backgroundView.setBackgroundColor(0x7f333333);
    }

    // Restore the track info, status text and refresh flags of the previous instance.
    if (savedInstanceState != null) {
      // We had a TrackInfoDialog showing?
      showingTrackInfo = savedInstanceState.getBoolean(DIALOG_TRACK_INFO_KEY);
      lastHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
      trackInfoDescription = savedInstanceState.getString(
          TRACK_INFO_DESCRIPTION_KEY);
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
	// The restored title is shown at once, before any service broadcast arrives.
	setTrackTitle(statusText);
      }

      progressPending = savedInstanceState.
          getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    
    // Cleared on every creation; updateListAdapter auto-plays only while this is true.
    refreshPending = false;

    // If the manager is idle, choose between a managed, expandable list and a list built directly
    // from resources. Otherwise the work retained from a previous instance is left to finish and
    // report back through the receiver.
    if (!Audio85726_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.
        isExpandable(this, 
	  R.array.Audio85726_track_types, 
          R.array.Audio85726_track_files);

      if (playlistExpandable) {
        refreshNeeded = true;
        // A max age of 0 is passed when a track info dialog was showing or pending.
        long maxAge = 0;
        if (showingTrackInfo || (trackInfoItem != null)) {
          maxAge = 0;
        }
        else {
          // This is the number of milliseconds in 24 hours.
          maxAge = 1000L * 60 * 60 * 24;
        }
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
        // manager receiver turns into a list or an expansion request.
        loadPlaylist(maxAge);
      }
      else {
        // The non-expandable path builds the playlist synchronously from four resource arrays,
        // with modes taken from preferences.
        playlist = new PlaylistExpander(this)
          .setName("Audio85726/playlist_513932_530702_85726")
          .loadFromResources(this, 
            R.array.Audio85726_track_files, 
            R.array.Audio85726_track_titles, 
            R.array.Audio85726_track_descriptions,
            R.array.Audio85726_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setPlayOrder(getPlaylistMode())
          .setRepeatMode(getRepeatMode())
          .setOwnerClass(getClass().getName()).build();
        // Creates the adapter and restores the saved scroll position.
        updateListAdapter(listView);
      }
    }
    else {
      // We retained some kind of processing from when we were recreated.
      if (savedInstanceState == null) {
        // With no saved state, the expandable flag is computed again so the refresh item still
        // appears.
        playlistExpandable = Playlist.
            isExpandable(this, 
                R.array.Audio85726_track_types, 
                R.array.Audio85726_track_files);
        refreshNeeded = playlistExpandable;
      }
      // During an expansion the spinner is shown; if the menu is not built yet, showProgress only
      // sets progressPending.
      if (Audio85726_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    
    // The volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    
    ScreenHelper.apply(this);
    
    // Remember the rotation the activity started with.
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).
        getDefaultDisplay();
    if (display != null) {
      // The rotation at start is recorded; a null display leaves it at -1.
      displayRotation = display.getRotation();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach the
        // dialog's child views.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new OkClickListener2(this))
            .setOnCancelListener(new TrackInfoCancelListener(this))
            .create();
        break;
      case DIALOG_GETTING_TRACK_INFO:
        // Indeterminate progress dialog shown while information is fetched; its cancel listener
        // handles a user abort.
        dialog = new ProgressDialog(this);
        ((ProgressDialog)dialog)
            .setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog)dialog).setIndeterminate(true);
        ((ProgressDialog)dialog).setOnCancelListener(new ProgressCancelListener2(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
      // Each showing of the progress dialog starts a fetch for trackInfoItem.
      case DIALOG_GETTING_TRACK_INFO:
        // Start retrieving the information of the selected track.
        AudioItem infoItem = trackInfoItem;
        if (infoItem != null) {
          // For a live stream, metadata is fetched only when its URI differs from lastHtml.
          // Otherwise, or for a null URI, empty information is posted at once.
          if (infoItem.getType().isLiveStream()) {
            if (isDifferentFromLast(infoItem.getUri())) {
              trackInfoItem = infoItem;
              AudioEventListener2 streamListener = 
                  new AudioEventListener2(this, infoItem);
              MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
              trackInfoTask = streamTask;
              streamTask.execute(new String[] { infoItem.getUri() });
            }
            else {
              // postTrackInfo clears the task and item fields, then posts the result to the
              // handler.
              postTrackInfo(infoItem, TrackInfo2.empty());
            }
          }
          else {
            trackInfoItem = infoItem;
            TrackLoadCallback loadCallback = new TrackLoadCallback(this, infoItem);
            // The asset path is prefixed with the playlist folder when that folder is non-empty:
            // folder "audio" and file "a.mp3" give "audio/a.mp3"; with no folder it is just
            // "a.mp3".
            if (infoItem.isAsset()) {
              AssetInfoTask assetTask = new AssetInfoTask(loadCallback);
              trackInfoTask = assetTask;
              try {
                String fileName = infoItem.getUri();
                String folder = (playlist != null) ? playlist.getFolder() : null;
                String assetPath = ((folder != null) && !"".equals(folder)) ?
                    folder + "/" + fileName : fileName;
                assetTask.execute(new AssetFileDescriptor[] {
                    getAssets().openFd(assetPath) });
              }
              catch (IOException e) {
                // The task and item are cleared so nothing later treats the failed fetch as
                // running, and an error runnable is posted.
                e.printStackTrace();
                trackInfoTask = null;
                trackInfoItem = null;
                if (handler != null) {
                  handler.post(new AssetErrorRunnable2(this, infoItem));
                }
              }
            }
            else {
              // Other items are read by NetworkInfoTask from their URI.
              NetworkInfoTask fileTask = new NetworkInfoTask(loadCallback);
              trackInfoTask = fileTask;
              fileTask.execute(new String[] { infoItem.getUri() });
            }
          }
        }
        else if (handler != null) {
          // With no item to fetch, a runnable is posted to handle the empty case.
          handler.post(new NoTrackInfoRunnable2(this));
        }
        break;
      case DIALOG_TRACK_INFO:
        // The views are filled from the fields each time because the values may have arrived in
        // the background, or been restored, since the dialog was built.
        if ((showingTrackInfo) && (trackInfoView != null)) {
          // We set the track information every time we show the dialog in case
          // it was retrieved in the background.
          TextView titleTextView = (TextView)trackInfoView.
              findViewById(R.id.title_text);
          if (titleTextView != null) {
            // A null or empty title falls back to the no-title string, while the other sections
            // below hide instead.
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              titleTextView.setText(trackInfoTitle);
            }
            else {
              titleTextView.setText(getString(R.string.track_has_no_title));
            }
          }

          // Same idea for the Artist.
          View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
          View artistLineView = trackInfoView.findViewById(R.id.artist_line);
          TextView artistTextView = (TextView)trackInfoView.
              findViewById(R.id.artist_text);
          // For each section, a null or empty value hides the heading, line and text, and any
          // other value shows all three.
          if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
            // If there is no artist, we hide the artist heading, line, and
            // text view.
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
          else {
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
          }

          // Same idea for the Album.
          View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
          View albumLineView = trackInfoView.findViewById(R.id.album_line);
          TextView albumTextView = (TextView)trackInfoView.
              findViewById(R.id.album_text);
          // setTrackInfo sets artist, album and year to empty strings, so after it runs these
          // three sections are hidden.
          if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
            // If there is no album, we hide the album heading, line, and
            // text view.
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
          else {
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
          }
          
          // Now we do the Year.
          View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
          View yearLineView = trackInfoView.findViewById(R.id.year_line);
          TextView yearTextView = (TextView)trackInfoView.
              findViewById(R.id.year_text);
          if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
            // If there is no year, we hide the year heading, line, and
            // text view.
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
          else {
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
          }
          
          // Same idea for the Shoutcast.
          View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTextView = (TextView)trackInfoView.
              findViewById(R.id.shoutcast_text);
          // setTrackInfo fills this with the online status and listener counts for a non-empty
          // result, and sets it to empty otherwise.
          if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
            // If there is no shoutcast, we hide the shoutcast heading, line, and
            // text view.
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
          else {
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
          }
          
          // Same idea for the description.
          View descHeadingView = (View)trackInfoView.
              findViewById(R.id.description_heading);
          View descLineView = (View)trackInfoView.
              findViewById(R.id.description_line);
          TextView descTextView = (TextView)trackInfoView.
              findViewById(R.id.description_text);
          if ((trackInfoDescription == null) ||
              (trackInfoDescription.length() <= 0)) {
            // If there is no description, we hide the description heading, line,
            // and text view.
            if (descHeadingView != null) {
              descHeadingView.setVisibility(View.GONE);
            }
            if (descLineView != null) {
              descLineView.setVisibility(View.GONE);
            }
            if (descTextView != null) {
              descTextView.setVisibility(View.GONE);
            }
          }
          else {
            if (descHeadingView != null) {
              descHeadingView.setVisibility(View.VISIBLE);
            }
            if (descLineView != null) {
              descLineView.setVisibility(View.VISIBLE);
            }
            if (descTextView != null) {
              descTextView.setText(trackInfoDescription);
              descTextView.setVisibility(View.VISIBLE);
              // We scroll *after* the view shows up.
              ScrollView scrollView = (ScrollView)trackInfoView.
                  findViewById(R.id.scrollview);
              if (scrollView != null) {
                // The scroll is posted so it runs after the text has been laid out.
                scrollView.post(new ScrollPositionRunnable(this, scrollView));
              }
            }
          }
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Ads are told about the destruction first, before the superclass call.
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    // A pending fetch is cancelled with interruption, so its result is not posted to a destroyed
    // activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    // Only the reference is dropped here; unbinding happens in onStop.
    audioService = null;
    
    if (frostingView != null) {
      // Both drawables are detached before the view reference is dropped.
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  /** Handle the player button presses here. */
  @Override
  public void onClick(View v) {
    // A null view is ignored.
    if (v == null) {
      return;
    }
    
    int id = v.getId();
    if (id == R.id.play) {
      // If audioService is null at this point, there's not much we can do.
      if (audioService != null) {
        // The service receives this playlist before the play intent, so TRACK_INDEX refers to this
        // list.
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();

        Intent musicIntent = null;
        musicIntent = new Intent(audioService.getPlayAction(), null,
              this, audioService.getClass());
        // Without a playlist, index 0 is sent.
        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
        musicIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
                trackIndex);
        musicIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

        startService(musicIntent);
      }
    }
    else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(),
            null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(),
            null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.prev) {
      // When this list is in the service, the service moves tracks. Otherwise only the local
      // cursor moves and the rows redraw. With no playlist at all, a toast explains.
      if (isPlayingThisPlaylist()) {
        startService(new Intent(audioService.getPreviousAction(),
            null, this, audioService.getClass()));
      }
      else if (playlist != null) {
        // If the Audio85726 list is not being played, then we just need to
        // update its current position.
        playlist.previous();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    }
    else if (id == R.id.next) {
      if (isPlayingThisPlaylist()) {
        startService(new Intent(audioService.getNextAction(),
            null, this, audioService.getClass()));
      }
      else if (playlist != null) {
        // If the Audio85726 list is not being played, then we just need to
        // update its current position.
        playlist.next(AdvanceReason.MANUAL);
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    }
    else if (id == R.id.indicator_shuffle_box) {
      // Shuffle toggles between the two orders; any order other than SEQUENTIAL switches back to
      // SEQUENTIAL.
      PlayOrder mode = getPlaylistMode();
      if (mode == PlayOrder.SEQUENTIAL) {
        setPlaylistMode(PlayOrder.SHUFFLE,
            getString(R.string.audio_shuffle_is_on));
      }
      else {
        setPlaylistMode(PlayOrder.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (id == R.id.indicator_repeat_box) {
      RepeatMode repeatMode = getRepeatMode();
      // Each tap moves one step through the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast
      // naming the new mode.
      switch(repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }

  /**
   * Set up the ringtone context menu.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The menu info is assumed to be the list's adapter info, which holds the row position.
    AdapterView.AdapterContextMenuInfo info = 
        (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Correct the position we're getting.
    final int index = info.position + listOffset;
    // Example: with listOffset 2, a long-press on row 3 uses playlist index 5. The menu items
    // still carry the raw 3, and onContextItemSelected adds the offset again. An invalid index
    // builds no entries.
    if ((playlist != null) && (playlist.isValidIndex(index))) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        // Track info is offered only when an item exists at the index; without one the menu gets a
        // generic title.
        menu.setHeaderTitle(item.getTitle());

        // Add track information.
        menu.add(MENU_ITEM_TRACK_INFO, info.position, 0,
            R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Add ringtone option, if the phone is available and if allowed.
      if (ringtoneAllowed && isPhoneAvailable()) {
        // The ringtone entry also requires telephony, as judged by isPhoneAvailable.
        menu.add(MENU_ITEM_RINGTONE, info.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      // Add notification sound option if allowed.
      if (notificationAllowed) {
        menu.add(MENU_ITEM_NOTIFICATION, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      // Add alarm option if allowed.
      if (alarmAllowed) {
        menu.add(MENU_ITEM_ALARM, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      // Add share option if allowed.
      if (shareAllowed) {
        menu.add(MENU_ITEM_SHARE, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * When the user clicks a list item, we should tell the player
   * to play the track corresponding to that item.
   */
  @Override
  protected void onListItemClick(ListView listView, View v, 
      int position, long id) {
    // A negative index is not played, but the superclass is still notified.
    int index = listOffset + position;
    if (index >= 0) {
      playTrack(index);
    }

    super.onListItemClick(listView, v, position, id);
  }

  /**
   * This method handles selections from the context menu.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;
    int id = item.getItemId();
    // An item id of -1 carries no position and goes straight to the superclass.
    if (id != -1) {
      // Correct the position we're getting.
      int index = listOffset + id;
      // Every handled group returns true, even when its guard prevents any action.
      int groupId = item.getGroupId();
      switch(groupId) {
        case MENU_ITEM_RINGTONE:
          if (ringtoneAllowed) {
            setRingtoneOfType(index, RingtoneManager.TYPE_RINGTONE);
          }
          result = true;
          break;
        case MENU_ITEM_NOTIFICATION:
          if (notificationAllowed) {
            setRingtoneOfType(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          result = true;
          break;
        case MENU_ITEM_ALARM:
          if (alarmAllowed) {
            setRingtoneOfType(index, RingtoneManager.TYPE_ALARM);
          }
          result = true;
          break;
        case MENU_ITEM_SHARE:
          if (shareAllowed) {
            Intent sendIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(index);
              if (audioItem != null) {
                // The share text is built from the selected item, not the one currently playing.
                String listeningTo = getNowPlayingText(audioItem);
                if (listeningTo.length() == 0) {
                  listeningTo = getString(R.string.listening_to,
                      ActionBarHelper.getAppTitle(this, themeIndex));
                }
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null) {
              startActivity(sendIntent);
            }
          }
          result = true;
          break;
        case MENU_ITEM_TRACK_INFO:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              // We cache the item so onPrepareDialog() can use it.
              trackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          result = true;
          break;
        case MENU_ITEM_DOWNLOAD_EPISODE:
          if (playlist != null) {
            AudioItem clickedAudioItem = playlist.getItem(index);
            boolean isSelectedAudioItem = 
                (clickedAudioItem != null) && (clickedAudioItem.isCacheable());
            if (isSelectedAudioItem && 
                (!clickedAudioItem.getType().isLiveStream())) {
              if (cacheService != null) {
                cacheService.download(clickedAudioItem.getUri(), false,
                    true);
              }
              else {
                Intent cacheServiceIntent = new Intent(
                  "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(),
                  AudioCacheService.class);
                cacheServiceIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                    clickedAudioItem.getUri());
                cacheServiceIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                startService(cacheServiceIntent);
              }
            }
          }
          result = true;
          break;
        // Same as the download entry, but with AUTOPLAY false, so the finished download is not
        // played.
        case MENU_ITEM_QUEUE_DOWNLOAD:
          if (playlist != null) {
            AudioItem clickedAudioItem = playlist.getItem(index);
            boolean isSelectedAudioItem = 
                (clickedAudioItem != null) && (clickedAudioItem.isCacheable());
            if (isSelectedAudioItem && 
                (!clickedAudioItem.getType().isLiveStream())) {
              if (cacheService != null) {
                cacheService.download(clickedAudioItem.getUri(), 
                    false, false);
              }
              else {
                Intent cacheServiceIntent = new Intent(
                  "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(),
                  AudioCacheService.class);
                cacheServiceIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                    clickedAudioItem.getUri());
                cacheServiceIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                startService(cacheServiceIntent);
              }
            }
          }
          result = true;
          break;
        case MENU_ITEM_CLEAR_DOWNLOAD:
          // Cancelling needs the bound service; no intent fallback is used.
          if ((playlist != null) && (cacheService != null)) {
            AudioItem clearItem = playlist.getItem(index);
            if (clearItem != null) {
              cacheService.cancelDownload(clearItem.getUri());
            }
          }
          result = true;
          break;
        case MENU_ITEM_PLAY_NOW:
          // Both play entries call playTrack with the corrected index.
          playTrack(index);
          result = true;
          break;
        case MENU_ITEM_PLAY:
          playTrack(index);
          result = true;
          break;
        case MENU_ITEM_PAUSE:
          // Pause and stop act only when this list is in the service and the index is its current
          // track. Auto-resume is turned off before the service intent is sent.
          if ((audioService != null) && (playlist != null) && 
              (playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(index))) {
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getPauseAction(),
                null, this, audioService.getClass()));
          }
          result = true;
          break;
        case MENU_ITEM_STOP:
          if ((audioService != null) && (playlist != null) && 
              (playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(index))) {
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(),
                null, this, audioService.getClass()));
          }
          result = true;
          break;
        case MENU_ITEM_RESET:
          if ((audioService != null) && (playlist != null)) {
            // The current track is rewound and its stored progress set to 0. Any other track only
            // has its stored progress zeroed, which needs the cache service. The rows redraw only
            // when something changed.
            boolean changed;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(index)) {
              audioService.updatePlaylist();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(index), 0);
              }
              changed = true;
            }
            else if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(index), 0);
              changed = true;
            }
            else {
              changed = false;
            }
            if (changed) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          result = true;
          break;
        case MENU_ITEM_DELETE:
          if (playlist != null) {
            AudioItem clickedAudioItem = playlist.getItem(index);
            if (clickedAudioItem != null) {
              // With no bound cache service, a DELETE intent carries the URI instead of a direct
              // call.
              if (cacheService != null) {
                cacheService.deleteCached(
                    clickedAudioItem.getUri());
              }
              else {
                Intent cacheServiceIntent = new Intent(
                  "com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                  null, getApplicationContext(),
                  AudioCacheService.class);
                cacheServiceIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                    clickedAudioItem.getUri());
                startService(cacheServiceIntent);
              }
            }
          }
          result = true;
          break;
        default:
          // Unknown groups fall through to the superclass.
          result = super.onContextItemSelected(item);
      }
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  /**
   * When the user clicks on the menu button, we construct the menu here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    
    // The share provider receives an intent built now, so its text reflects the track at the time
    // the menu is created.
    if (shareOptionVisible) {
      // Add a Share item to the action bar.
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = 
              (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null) {
          // The share provider is given a history file name and the share intent.
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(buildShareIntent());
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // The default menu is inflated after the share check.
    inflater.inflate(R.menu.default_options_menu, menu);

    // refreshItem is stored only when refreshing is possible. A spinner requested before this
    // point is shown now, which also clears progressPending.
    if (refreshNeeded) {
      // Enable the refresh option.
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgress();
      }
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    // The superclass result decides whether the menu is displayed.
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Checks the menu items of the current shuffle and repeat modes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Each time the menu opens, the checked entries are read again from preferences, so they match
    // changes made with the indicator buttons.
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        MenuItem checkedItem = subMenu.findItem(
            (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        // Unknown repeat modes check the "off" entry.
        switch (repeatMode) {
          case OFF:
            checkedId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            checkedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            checkedId = R.id.repeat_mode_all;
            break;
          default:
            checkedId = R.id.repeat_mode_off;
            break;
        }
        MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Called when the user chooses from the menu.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // We return true if we handled the menu item, false otherwise.
    boolean returnValue = false;
    int id = item.getItemId();
    // Stop is sent to whatever the service is playing, whichever list that is.
    if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(),
            null, this, audioService.getClass()));
      }
      returnValue = true;
    }
    else if (id == R.id.refresh) {
      // The user wants to refresh the playlist.
      saveListPosition();
      // The list position is saved first so updateListAdapter can restore it when the expanded
      // list arrives.
      expandPlaylist();
      returnValue = true;
    }
    else if (id == R.id.share) {
      // Create the share intent.
      Intent sendIntent = buildShareIntent();
      // The share intent is rebuilt at the moment of the tap.
      startActivity(sendIntent);
      returnValue = true;
    }
    else if (id == R.id.shuffle_mode_on) {
      // Shuffle mode on
      setPlaylistMode(PlayOrder.SHUFFLE, null);
    }
    else if (id == R.id.shuffle_mode_off) {
      // Shuffle mode off
      setPlaylistMode(PlayOrder.SEQUENTIAL, null);
    }
    else if (id == R.id.repeat_mode_off) {
      // Repeat mode off.
      if (playlist != null) {        
        // With no playlist, returnValue stays false and the item is passed on below.
        setRepeatMode(RepeatMode.OFF, null);
        returnValue = true;
      }
    }
    else if (id == R.id.repeat_mode_single) {
      // Repeat mode single.
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        returnValue = true;
      }
    }
    else if (id == R.id.repeat_mode_all) {
      // Repeat mode all.
      if (playlist != null) {        
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        returnValue = true;
      }
    }
    else if (id == R.id.goto_current_track) {
      // This entry only shows a toast.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
          .show();
      returnValue = true;
    }
    if (!returnValue) {
      // ActionBarHelper is asked first; the superclass runs only when it declines.
      returnValue = ActionBarHelper.handleOptionsItem(this, item) || 
                super.onOptionsItemSelected(item);      
    }

    return returnValue;
  }

  /** We save the list position when the activity goes to the background. */
  @Override
  protected void onPause() {
    AdManager.onActivityPaused(this);
    super.onPause();
    // The scroll position is written to preferences whenever the activity leaves the foreground.
    saveListPosition();
    // Cleared so that only a configuration change between now and destruction sets it again.
    retainingConfig = false;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // The manager's stored status decides the action: EXPANDED starts a new expansion, SAVED
    // reloads with a max age of 1000 × 60 × 60 × 24 = 86,400,000 ms, and other statuses do
    // nothing.
    if (playlistExpandable) {
      PlaylistStatus status = Audio85726_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        // Forget about current playlist and load the saved one.
        loadPlaylist(1000 * 60 * 60 * 24);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume, after the adapter may be in place.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      // Applied once, then cleared so a later resume does not jump back.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    AdManager.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Set when the activity is recreated for a configuration change; onPause clears it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Save our list "now!"
    listState = getListView().onSaveInstanceState();
    // The same list state is also kept in the field.
    state.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      state.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    state.putString("LastBad7Html", lastHtml);
    state.putBoolean(DIALOG_TRACK_INFO_KEY, showingTrackInfo);
    // The scroll offset is captured only while the info dialog shows; otherwise the last value
    // stays in the field and is not written.
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        state.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    // Save current track info.
    state.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
    state.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
    state.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
    state.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
    state.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
    state.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
    
    state.putBoolean("StartProgressWhenActionReady", progressPending);
    state.putBoolean("NeedRefreshAction", refreshNeeded);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    // statusText is saved so onCreate can show the title before any service broadcast arrives.
    state.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AdManager.onActivityStarted(this);

    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

    // Read on every start, so a preference change takes effect the next time the activity returns.
    streamType = PodcastPreferences.getPlayerType(this);

    // We only bind to the service if it's needed.
    if ((!serviceBound) && (!bindRequested)) {
      // bindRequested is set before binding, so a second onStart before the connection completes
      // does not bind again; onStop clears both flags.
      bindRequested = true;
      Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START",
              null, this, AudioService.class);
      intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start, without a guard flag.
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
        Context.BIND_AUTO_CREATE);

    // Set up status receiver.
    if (audioServiceReceiver == null) {
      // The filter lists each action the audio receiver tests, including TRACK_CHANGED.
      IntentFilter filter = new IntentFilter(
          "com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
      filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
      filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
      filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio85726$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
              "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio85726$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio85726$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    if (cacheServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheServiceReceiver = new Audio85726$AudioCacheServiceReceiver(this);
      // Registered for both the downloaded and already-in-cache results; the receiver treats them
      // the same.
      registerReceiver(cacheServiceReceiver, filter);
    }

    // If the player is running, we want to see its current position in 
    // our seek bar.
    setSeekBarState();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The playlist is saved only when the manager is not loading or already saving, so a save
    // never overlaps a load or another save.
    if (playlistExpandable && !Audio85726_PlaylistManager.isLoadingOrExpanding(this) &&
        !Audio85726_PlaylistManager.isSavingOrExpanding(this)) {
      // Saving is skipped for non-expandable lists, which are rebuilt from resources in each
      // onCreate.
      savePlaylist();
    }

    // Cancel updates.
    if (loadTask != null) {
      // Cancelled with interruption so it does not outlive the visible activity.
      loadTask.cancel(true);
      loadTask = null;
    }

    // Unbind from the audio service.
    if (serviceBound) {
      // Clearing both flags lets the next onStart bind again.
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (pendingRestore) {
      // The cache service connection is unbound only when pendingRestore is set.
      unbindService(cacheServiceConnection);
      pendingRestore = false;
    }

    // Kill broadcast receivers.
    if (audioServiceReceiver != null) {
      // Unregistering stops receivers from touching views while the activity is stopped; the
      // fields are nulled so onStart registers fresh ones.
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

    // Release view references.
    trackTitleView = null;
    // setSeekBarState and setTrackTitle look these views up again when needed.
    seekBar = null;
    
    // hideProgress removes the spinner from the action bar and clears progressPending.
    hideProgress();

    AdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
          Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Ads are notified before the default back handling finishes the activity.
    AdManager.onActivitySaveInstanceState(this);
    super.onBackPressed();
  }

  /**
   * Builds "Title (Album, Artist, Year)" with separators only between parts that are present, then
   * adds the URI for shareable items. Example: album empty, artist "A", year "1999" give "T (A,
   * 1999)". Without a title the URI is used, or "" if it is empty. The result is always wrapped in
   * the listening_to format.
   */
  private String getNowPlayingText(AudioItem item) {
    String nowPlayingText = "";
    if (item != null) {
      String title = item.getTitle();
      if ((title != null) && (title.length() > 0)) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean addAlbum = (album != null) &&
                                (album.length() > 0);
        boolean addArtist = (artist != null) &&
                                (artist.length() > 0);
        boolean addYear = (year != null) &&
                                (year.length() > 0);
        boolean addOpenParenthesisSeparator = 
                    addAlbum || addArtist || addYear;
        // We now make a string of this form: "My title (AAA, BBB, CCC) DDD",
        // where AAA = album, BBB = artist, CCC = year, and DDD = the item's
        // URI when the item is a shareable link.
        nowPlayingText = title;
        if (addOpenParenthesisSeparator) {
          nowPlayingText += " (";
        }
        if (addAlbum) {
          nowPlayingText += album;
        }
        if (addArtist) {
          if (addAlbum) {
            nowPlayingText += ", ";
          }
          nowPlayingText += artist;
        }
        if (addYear) {
          if (addAlbum || addArtist) {
            nowPlayingText += ", ";
          }
          nowPlayingText += year;
        }
        if (addOpenParenthesisSeparator) {
          nowPlayingText += ")";
        }
        if (item.shouldShareUri()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText += " ";
          }
          nowPlayingText += item.getUri();
        }
      }
      else {
        // Without a title, the URI stands in; a null or empty URI becomes "".
        nowPlayingText = item.getUri();
        if ((nowPlayingText == null) ||
            (nowPlayingText.length() <= 0)) {
          nowPlayingText = "";
        }
        else {
          nowPlayingText = item.getUri();
        }
      }
    }
    else {
      nowPlayingText = "";
    }
    // Even a null item returns the formatted string with an empty argument.
    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * The checks run in order: external storage mounted, a playlist, a valid index, not a live
   * stream, and for ringtones a phone. Each failure shows a toast. Only when all pass is
   * SetRingtoneService started with the item, folder and type; its result broadcasts go to
   * SetRingtoneReceiver.
   */
  private void setRingtoneOfType(int index, int type) {
    String storageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            String status = getString(R.string.unable_to_set_live_stream,
                          getRingtoneTypeName(type));
            Toast.makeText(this, status, Toast.LENGTH_LONG).show();
          }
          else if ((!isPhoneAvailable() && 
                  (type == RingtoneManager.TYPE_RINGTONE))) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
          }
          else {
            Intent ringtoneServiceIntent = new Intent(this, 
                                      SetRingtoneService.class);
            ringtoneServiceIntent.putExtra(
                "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
            ringtoneServiceIntent.putExtra(
                "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", 
                    playlist.getFolder());
            ringtoneServiceIntent.putExtra(
                "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", 
                type);
            startService(ringtoneServiceIntent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).
          show();
      }
    }
    else {
      String status = getString(
              R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(type));
      Toast.makeText(this, status, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * A freshly built playlist, without resource data, is published as the manager's current
   * playlist. The manager is then asked to expand it from the four resource arrays and save it to
   * the JSON file. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
   */
  final void expandPlaylist() {
    Intent pmIntent = new Intent(
        "com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.EXPAND", null,
        getApplicationContext(),
        Audio85726_PlaylistManager.class);
    Playlist expandedPlaylist = new PlaylistExpander(this)
        .setName("Audio85726/playlist_513932_530702_85726")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClass(getClass().getName()).build();
    if (expandedPlaylist != null) {
      // The receiver later reads the result back through getCurrentPlaylist, so the published
      // instance is what the activity finally shows.
      Audio85726_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio85726_track_files);
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio85726_track_titles);
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio85726_track_descriptions);
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio85726_track_types);
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
          "Audio85726_playlist.json");
      pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	true);
      startService(pmIntent);
      showProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
    	Toast.LENGTH_LONG).show();
      // If the build fails, the adapter is refreshed with whatever playlist the activity already
      // holds.
      updateListAdapter(getListView());
    }
  }

  /**
   * The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist manager receiver.
   */
  private void loadPlaylist(long maxAgeInMilliSecs) {
    Intent pmIntent = new Intent(
        "com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.LOAD", null,
        this, Audio85726_PlaylistManager.class);
    pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
      "Audio85726_playlist.json");
    pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAgeInMilliSecs);
    startService(pmIntent);
  }

  /**
   * The first call creates the adapter; later calls hand the current playlist to the existing
   * adapter. Then the position written by saveListPosition is restored, at 0 and 0 if none was
   * saved.
   */
  private void updateListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85726));
      }
      else {
        // Update the adapter's list of tracks.
        PlaylistAdapter ttAdapter = (PlaylistAdapter)getListAdapter();
        if (ttAdapter != null) {
          ttAdapter.setPlaylist(playlist);
        }
      }
      // Restore the saved list position.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // Auto-play starts only when a refresh asked for it and the service is idle, or paused on a
      // different list. The flag is then cleared so this happens once.
      if (refreshPending && (playlist != null) && (audioService != null)) {
        boolean alreadyLoaded = 
        	playlist.isSamePlaylist(audioService.getPlaylist());
        // Example: if the service is paused on this same list, nothing starts. If it is paused on
        // another list, or idle, track 0 plays.
        if (audioService.isIdle() || 
            (audioService.isPaused() && 
                !alreadyLoaded)) {
          playTrack(0);
        }
        refreshPending = false;
      }
    }
  }

  /**
   * Static entry point that lets the playlist manager receiver refresh the list.
   */
  static void refreshListAdapter(Audio85726 activity, ListView listView) {
    activity.updateListAdapter(listView);
  }

  /**
   * Fills in the track information shown by the track info dialog.
   */
  static void setTrackInfo(Audio85726 activity, AudioItem item,
          TrackInfo2 status) {
    // The status is compared by identity with the empty sentinel. A real status gives a title of
    // the item title, two line separators and the stream's song title, plus a five-line block of
    // status, listeners and bitrate. Artist, album and year are always cleared, and the
    // description comes from the item.
    if ((status != null) && (status != TrackInfo2.empty())) {
      String newline = System.getProperty("line.separator");
      if (status.getSongTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + newline + newline +
            status.getSongTitle();
      }
      else {
        activity.trackInfoTitle = item.getTitle();
      }
      activity.trackInfoShoutcast = new StringBuilder()
          .append((status.getStatus() != 0) ?
              activity.getString(R.string.metadata_status_online) :
              activity.getString(R.string.metadata_status_offline))
          .append(newline)
          .append(activity.getString(R.string.metadata_current_listeners,
              Integer.valueOf(status.getCurrentListeners()),
              Integer.valueOf(status.getUniqueListeners())))
          .append(newline)
          .append(activity.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(status.getPeakListeners())))
          .append(newline)
          .append(activity.getString(R.string.metadata_max_listeners,
              Integer.valueOf(status.getMaxListeners())))
          .append(newline)
          .append(activity.getString(R.string.metadata_bitrate,
              Integer.valueOf(status.getBitrate())))
          .toString();
    }
    else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * Posts the track information. 
   */
  private void postTrackInfo(AudioItem audioItem, 
          TrackInfo2 trackInfo) {
    // The fields are cleared before posting, so a new fetch can start while the posted result is
    // still pending.
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new PlayItemRunnable(this, audioItem, trackInfo));
    }
  }

  /**
   * Static entry point that lets the fetch callbacks hand results to the private postTrackInfo.
   */
  static void dispatchTrackInfo(Audio85726 activity, AudioItem audioItem,
          TrackInfo2 trackInfo) {
    activity.postTrackInfo(audioItem, trackInfo);
  }

  private String getRingtoneTypeName(int type) {
    String returnValue = null;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        returnValue = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        returnValue = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        returnValue = getString(R.string.alarm_sound);
        break;
      default:
        // Any other type throws, so callers must pass one of the three RingtoneManager constants.
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return returnValue;
  }
  
  private boolean isDifferentFromLast(String newHtml) {
    // A null value is never "different"; with lastHtml null, any non-null value is.
    boolean isDifferent = ((newHtml != null) && 
      (!newHtml.equals(lastHtml)));
    return isDifferent;
  }

  static boolean checkDifferentFromLast(Audio85726 activity, String newHtml) {
    return activity.isDifferentFromLast(newHtml);
  }

  /** Returns true if the file of the given URI is in the cache. */
  static boolean isCached(Audio85726 activity, String uri) {
    // Needs a bound cache service and a non-empty URI; then it checks whether the service's file
    // path for that URI exists on disk.
    return (activity.cacheService != null) && (uri != null) &&
        (uri.length() > 0) &&
        new File(activity.cacheService.getFilePath(uri)).exists();
  }
  
  /**
   * The index sets the local cursor and also selects the item through the adapter. The service
   * then receives the playlist, has auto-resume turned off and gets a play intent with
   * TRACK_INDEX. If it is not bound yet, the same intent is used to bind.
   */
  void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.updatePlaylist();
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
      intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
      startService(intent);
      
      // Look the track title view up again.
      trackTitleView = null;

      // Bind if we aren't bound yet.
      if (!serviceBound) {
        // bindRequested is set so onStart does not bind a second time.
        bindRequested = true;
        bindService(intent, serviceConnection, 
                    Context.BIND_AUTO_CREATE);
      }
      else {
        // When already bound, the seek bar is brought up to date at once.
        setSeekBarState();
      }
    }
  }

  static void playFirstTrack(Audio85726 activity) {
    activity.playTrack(0);
  }

  /**
   * Shows a Toast. We use this in occasions like to inform that "repeat
   * mode has been updated".
   */
  private void showToast(String text) {
    // Null or empty text is ignored. One Toast object, created on first use, is reused for every
    // message.
    if ((text != null) && (text.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Static so the service receiver can format seek positions with the same formatter.
   */
  static String formatTime(int time) {
    return TimeFormatter.format(time);
  }

  /**
   * Sets the text of the view showing the current track's total time.
   */
  private void setTotalTimeText(String text) {
    // Looked up lazily and cached after the first successful lookup.
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  final void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  final void setTrackTitle(String text) {
    // statusText is stored even when the view is missing, because receivers compare against it and
    // onSaveInstanceState saves it.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);  
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * The preference value wins, defaulting to OFF. valueOf throws if the stored name is not a
   * RepeatMode constant. The playlist, the service and OFF are tried only when
   * getSharedPreferences returns null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences sp = getSharedPreferences(
        "com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
    if (sp != null) {
      String defaultRepeatMode = RepeatMode.OFF.name();
      String repeatMode = sp.getString("REPEAT_MODE", defaultRepeatMode);
      mode = RepeatMode.valueOf(repeatMode);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        mode = audioService.getRepeatMode();
      }
      else {
        mode = RepeatMode.OFF;
      }
    }
    return mode;
  }

  /**
   * This method saves the repeat mode, and updates the Repeat
   * indicator, the playlist and the audio service.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    // The service, playlist, indicator and preference are all updated, so the next getRepeatMode
    // returns this mode. commit writes synchronously.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences sp = getSharedPreferences(
        "com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * This method changes the audio list's displayed repeat indicator.
   */
  private void updateRepeatIndicator(RepeatMode mode) {
    // Unknown modes show the "off" icon.
    ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatImageView != null) {
      Drawable iconDrawable = null;
      switch (mode) {
        case OFF:
          iconDrawable = getResources().
                  getDrawable(R.drawable.ic_indicator_repeat_off);
          break;
        case ONE_TRACK:
          iconDrawable = getResources().
            getDrawable(R.drawable.ic_indicator_repeat_one);
          break;
        case ALL_TRACKS:
          iconDrawable = getResources().
              getDrawable(R.drawable.ic_indicator_repeat_all);
          break;
        default:
          iconDrawable = getResources().
            getDrawable(R.drawable.ic_indicator_repeat_off);
          break;
      }
      repeatImageView.setImageDrawable(iconDrawable);
    }
  }

  /**
   * Works like getRepeatMode, with SEQUENTIAL as the default and valueOf throwing on an unknown
   * stored name.
   */
  final PlayOrder getPlaylistMode() {
    PlayOrder mode = null;
    SharedPreferences sp = getSharedPreferences(
        "com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
    if (sp != null) {
      String defaultPlaylistMode = PlayOrder.SEQUENTIAL.name();
      String playlistMode = sp.getString("PLAYLIST_MODE", defaultPlaylistMode);
      mode = PlayOrder.valueOf(playlistMode);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      }
      else if (audioService != null) {
        mode = audioService.getPlayOrder();
      }
      else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * This method saves the audio list playback mode, and updates the Shuffle
   * indicator, the playlist and the audio service.
   */
  private void setPlaylistMode(PlayOrder mode, String message) {
    // Turning shuffle on also reshuffles the local list at once.
    if (playlist != null) {
      playlist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        // The service's list is shuffled only when it is a different object, so a list shared by
        // both is not shuffled twice.
        if ((playlist == null) || 
            (!servicePlaylist.isSameInstance(playlist))) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);
    SharedPreferences sp = getSharedPreferences(
        "com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * This method displays the current playlist mode in the audio list.
   */
  private void updateShuffleIndicator(PlayOrder mode) {
    // Unknown orders show the "off" icon.
    ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleImageView != null) {
      Drawable iconDrawable = null;
      switch (mode) {
        case SEQUENTIAL:
          iconDrawable = getResources().
                  getDrawable(R.drawable.ic_indicator_shuffle_off);
          break;
        case SHUFFLE:
          iconDrawable = getResources().
            getDrawable(R.drawable.ic_indicator_shuffle_on);
          break;
        default:
          iconDrawable = getResources().
            getDrawable(R.drawable.ic_indicator_shuffle_off);
          break;
      }
      shuffleImageView.setImageDrawable(iconDrawable);
    }
  }

  /**
   * Static entry point that lets the playlist manager receiver redraw both indicators from
   * preferences.
   */
  static void updateIndicators(Audio85726 activity) {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  /**
   * This method updates the play/pause state of the audio list's Now
   * Playing view. The pause button is only shown when this list is the
   * one being played.
   */
  private void updatePlayPauseButtons(boolean playIsPaused) {
    // True means show pause; this happens only when this list is in the service. Any other case
    // shows play. Both buttons are looked up lazily.
    if (playIsPaused && (isPlayingThisPlaylist())) {
      if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
        playButton.setVisibility(View.GONE);
      }
      if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
        pauseButton.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
        playButton.setVisibility(View.VISIBLE);
      }
      if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Static entry point that lets the receivers toggle the buttons.
   */
  static void showPlayPauseButtons(Audio85726 activity, boolean playing) {
    activity.updatePlayPauseButtons(playing);
  }

  /**
   * Fixed answers: playback and now-playing text are tracked, while position and cache are not.
   */
  static boolean isTrackingPlayback() {
    return true;
  }

  static boolean isTrackingPosition() {
    return false;
  }

  static boolean isTrackingNowPlaying() {
    return true;
  }

  static boolean isTrackingCache() {
    return false;
  }

  /**
   * Each of these helpers clears one field and returns the value it stored.
   */
  static int resetTrackInfoScrollY(Audio85726 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  static AudioItem clearTrackInfoItem(Audio85726 activity) {
    activity.trackInfoItem = null;
    return null;
  }

  static TrackInfoTask clearTrackInfoTask(Audio85726 activity) {
    activity.trackInfoTask = null;
    return null;
  }

  static boolean clearRefreshPending(Audio85726 activity) {
    activity.refreshPending = false;
    return false;
  }

  static BackgroundTask clearTrackInfoLoader(Audio85726 activity) {
    activity.trackInfoLoader = null;
    return null;
  }

  /** Stops the blinking of the current time and shows it. */
  static void stopBlinking(Audio85726 activity) {
    // Blinking is stopped only once the current time view has been looked up; the view is then
    // made visible again.
    if ((activity.progressIndicator != null) &&
        (activity.currentTimeView != null)) {
      activity.progressIndicator.stop();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /** Makes the current time blink. */
  static void startBlinking(Audio85726 activity) {
    if (activity.progressIndicator != null) {
      activity.progressIndicator.start();
    }
  }

  /** Resets the seek bar and the current time. */
  static void resetSeekBar(Audio85726 activity) {
    // The seek bar is found lazily if it has been released.
    if (activity.seekBar == null) {
      activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setCurrentTimeText("0:00");
  }

  /**
   * The current playlist is published to the manager before the SAVE intent starts.
   */
  final void savePlaylist() {
    Intent pmIntent = new Intent(
        "com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.SAVE", null,
            this, Audio85726_PlaylistManager.class);
    pmIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
        "Audio85726_playlist.json");
    Audio85726_PlaylistManager.setCurrentPlaylist(playlist);
    startService(pmIntent);
  }

  /** Saves the list position and the playlist's state. */
  private void saveListPosition() {
    // Records the first visible row and the pixel offset of its top. Example: row 12 scrolled 30
    // px up stores 12 and -30, and setSelectionFromTop(12, -30) restores it. Commit writes
    // synchronously.
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = (firstChild == null) ? 0 : firstChild.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", firstVisiblePosition);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * This resets the audio service's playlist and sets its current track
   * to the new playlist's current track.
   */
  static void adjustAudioServicePlaylist(Audio85726 activity,
          Playlist newPlaylist) {
    // The new list is handed to the service unless the service holds a different instance of a
    // different list; in that case the method returns without change. For another instance of the
    // same list, the current track is kept in step with the service, and the service's playback
    // state is copied when it has a list.
    if ((activity.audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.isSameInstance(activity.playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's index is kept when the new list has the same item there. Otherwise the
          // service's current item is searched by item and then by URI. Example: a track at 4
          // moved to 5 is found at 5. A result of -1 changes nothing.
          int trackIndex = servicePlaylist.getCurrentIndex();
          if ((trackIndex == -1) ||
              !AudioItem.isSame(newPlaylist.getItem(trackIndex),
                  activity.audioService.getCurrentItem())) {
            AudioItem currentItem = activity.audioService.getCurrentItem();
            if (currentItem != null) {
              trackIndex = newPlaylist.indexOf(currentItem);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOf(currentItem.getUri());
              }
            }
            else {
              trackIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(trackIndex)) {
            // Keep the player on the same track.
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        newPlaylist.setPlaybackState(activity.audioService.getState());
      }
      // Also reached when the service has no list, which simply receives the new one.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.updatePlaylist();
    }
  }

  /**
   * The purpose of this method is to tell the user that something is 
   * happening in the background.
   */
  private void showProgress() {
    // If the refresh item does not exist yet, progressPending makes onCreateOptionsMenu show the
    // spinner once the item is created.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }

  /** Hides the progress spinner in the action bar. */
  final void hideProgress() {
    // Clears progressPending even when no refresh item exists, so a pending spinner is never shown
    // later.
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }

  /** Sets the seek bar state according to audio service. */
  final void setSeekBarState() {
    // The seek bar is always looked up again, because onStop nulls it. It is enabled only when
    // this list is in the service.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if ((audioService != null) && (isPlayingThisPlaylist())) {
        seekBar.setEnabled(true);
        // Make sure we actually have a track.
        boolean performUpdates = audioService.isTrackLoaded();
        if (performUpdates) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getTrackTitle());
          }
          int position = audioService.getCurrentPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int total = audioService.getDuration();
          if (total != -1) {
            setTotalTimeText(TimeFormatter.format(total));
          }
          else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // Set up a seek bar updater while playing.
            seekBar.postDelayed(seekUpdater, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        // A new listener is attached on each call, along with the button update.
        seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
        // Show the appropriate buttons.
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }

  final boolean isPlayingThisPlaylist() {
    // Needs both a service and a playlist; the comparison uses isSamePlaylist, not object
    // identity.
    boolean returnValue = (audioService != null) && (playlist != null) &&
        playlist.isSamePlaylist(audioService.getPlaylist());
    return returnValue;
  }

  private boolean isPhoneAvailable() {
    TelephonyManager mTelephonyMgr = 
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    // A missing telephony manager counts as available, so only an explicit PHONE_TYPE_NONE
    // disables phone features.
    return (mTelephonyMgr == null) || 
          (mTelephonyMgr.getPhoneType() != 
          TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Prefers the service's loaded track title, skipping an empty or no-track title, and adds the
   * URI when the item allows it. Without a loaded track it uses the playlist's current item. If
   * the text is still empty, it falls back to the app title.
   */
  private Intent buildShareIntent() {
    Intent sendIntent = null;
    String listeningTo = "";
    
    if ((audioService != null) && (audioService.isTrackLoaded())) {
      String nowPlaying = audioService.getTrackTitle();
      if ((nowPlaying != null) &&
          (!(nowPlaying.length() <= 0)) &&
          (!nowPlaying.equals(getString(R.string.no_track)))) {
        listeningTo = getString(R.string.listening_to, nowPlaying);
      }
      
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.shouldShareUri())) {
        if (listeningTo.length() > 0) {
          listeningTo = listeningTo + " ";
        }
        listeningTo = listeningTo + item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      AudioItem item = playlist.getCurrentItem();
      listeningTo = getNowPlayingText(item);
    }
    
    if (listeningTo.length() == 0) {
      listeningTo = getString(
              R.string.listening_to,
          ActionBarHelper.getAppTitle(this, themeIndex));
    }
    
    sendIntent = new Intent();
    sendIntent.setAction("android.intent.action.SEND");
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
   
    return sendIntent;
  }
}
