/*
 * Seeks Audio85707's player only on user drags; programmatic setProgress calls, such as
 * ProgressUpdateRunnable16's, arrive with fromUser false and are ignored.
 */
package com.braladex.fullholybibleniv;

import android.widget.SeekBar;

final class PrimarySeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio85707 activity;
	PrimarySeekBarListener( Audio85707 thisActivity )
	{
		activity = thisActivity;
	}
	
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		if( fromUser && activity.audioService != null )
		{
			// The time text follows the drag even when no playlist is playing; only the seek is
			// skipped.
			if( activity.isPlayingPlaylist() )
			{
				activity.audioService.seekTo( progress );
			}
			activity.setCurrentTimeText( TimeFormatter.format( progress ) );
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}
}
