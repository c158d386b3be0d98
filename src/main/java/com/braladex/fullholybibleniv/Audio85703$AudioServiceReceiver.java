/*
 * Copies the audio service's broadcasts into the activity's controls. State changes toggle the
 * play and pause buttons, the loading indicator and the seek bar; position updates move the seek
 * bar and the time text; now-playing text and error broadcasts set the track title. Every
 * broadcast is dropped unless isPlayingPlaylist says the service is playing the activity's
 * playlist, so another playlist's playback never changes this screen. The receiver writes straight
 * into the activity's package-visible fields. Android runs receivers registered without a handler
 * on the main thread, so those writes happen on the UI thread.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85703$AudioServiceReceiver extends BroadcastReceiver {

    final Audio85703 audio;

    public Audio85703$AudioServiceReceiver(Audio85703 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (audio.isPlayingPlaylist()) {
            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

                // valueOf throws IllegalArgumentException for a name that isn't a PlaybackState
                // constant, and NullPointerException when the extra is missing, so the sender has
                // to supply a valid state name.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    // A new track is being prepared. The title is taken from the service, the
                    // buttons switch to pause if this playlist is still playing, and the time
                    // shows 0:00 until the first POSITION_CHANGED broadcast arrives.
                    case Preparing:

                    	/**
                    	 * Update the track title
                    	 */
                    	if (audio.audioService != null) {
                    		audio.setTrackTitle(audio.audioService.getTrackTitle());
                    	}

                        audio.updatePlayPauseButtons(true);
                        Audio85703.hideLoadingIndicator(audio);

                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTimeText("0:00");
                        break;

                    case Stopped:

                        /**
                         * Reset the seek bar to zero.
                         */
                        Audio85703.resetSeekBar(audio);

                        audio.updatePlayPauseButtons(false);
                        Audio85703.hideLoadingIndicator(audio);

                        // The title is blanked only when it isn't already the "no track"
                        // placeholder, so that text survives a stop.
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;

                    // syncSeekBar re-reads the duration and position from the service and
                    // schedules the one-second progress updater while playing.
                    case Playing:
                        audio.syncSeekBar();
                        audio.updatePlayPauseButtons(true);
                        Audio85703.hideLoadingIndicator(audio);
                        break;

                    // Paused starts the loading indicator; the other states stop it through
                    // hideLoadingIndicator.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        Audio85703.showLoadingIndicator(audio);
                        break;

                    default:
                        break;
                }

                /**
                 * Change icons in the list
                 */
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                // This runs after every state, so list rows redraw to match the new state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // The position uses the same unit as the seek bar maximum that syncSeekBar
                    // takes from getDuration. It defaults to 0 when the extra is missing.
                    final int secs = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(secs);
                    audio.setCurrentTimeText(TimeFormatter.format(secs));
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the "no track" string. Otherwise, while the
                // service is stopped and the title isn't already that placeholder, the title is
                // cleared. For example, if the service is stopped showing "Song A", any new text
                // becomes "".
                if (text == null || text.length() == 0) {
                    text = audio.getString(R.string.no_track);
                } else if (audio.audioService != null) {
                    if (audio.audioService.getState() == PlaybackState.Stopped) {
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                audio.setTrackTitle(text);
            } else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (error != null) {
                    audio.setTrackTitle(error);
                }
            }
        }
    }
}
