/*
 * Relays audio service broadcasts to the radio activity's screen, but only while the service is
 * playing this activity's playlist. Each action goes to one of the activity's static helpers.
 * State changes toggle the play/pause buttons, blinking and status text, then redraw the list.
 * Position changes move the seek bar and time label. Now-playing text and error messages go to the
 * status line.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5604$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio5604 activity;

	public Radio5604$AudioServiceReceiver(Radio5604 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts that arrive while the service holds some other playlist are dropped entirely,
		// so another screen's playback never alters these controls.
		boolean myPlaylistIsPlaying = activity.isPlaylistPlaying();

		if (myPlaylistIsPlaying)
		{
			if ("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.STATE");

				// The extra must hold the exact name of a PlaybackState constant; Enum.valueOf
				// throws for a null or unknown name.
				switch (PlaybackState.valueOf(state)) {
					case Playing:
					{
						activity.refreshPlayback();

						Radio5604.updatePlayPause(activity, true);

						Radio5604.stopBlink(activity);
					}
					break;

					case Paused:
					{
						Radio5604.updatePlayPause(activity, false);

						Radio5604.startBlink(activity);
					}
					break;

					case Stopped:
					{
						Radio5604.resetProgress(activity);
						Radio5604.updatePlayPause(activity, false);
						Radio5604.stopBlink(activity);

						// Clears the status line on stop unless it already shows the no-track
						// string, which is left in place.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							Radio5604.showStatusText(activity, "");
						}
					}
					break;

					case Preparing:
					{
						if (activity.audioService != null)
						{
							Radio5604.showStatusText(activity, activity.audioService.getNowPlayingText());
						}

						Radio5604.updatePlayPause(activity, true);

						Radio5604.stopBlink(activity);

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						Radio5604.showCurrentTime(activity, "0:00");
					}
					break;

					default:
						break;
				}

				// Runs after every STATE_CHANGED, whatever the state, so list rows redraw against
				// the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar is dropped in onStop and only looked up again in resetProgress, so
				// the time label must still be updated without it; a missing position extra reads
				// as 0.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					
					Radio5604.showCurrentTime(activity, Radio5604.formatPosition(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.SEEK_POSITION", 0);

					Radio5604.showCurrentTime(activity, Radio5604.formatPosition(position));
				}

			}
			else if ("com.mivorio.dev117207.app163584.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text becomes the no-track string. Otherwise, when the service
				// is stopped and the status line shows anything else, the text is blanked,
				// matching what the Stopped case does.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped && activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}

				Radio5604.showStatusText(activity, nowPlayingText);
			}
			else if ("com.mivorio.dev117207.app163584.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
				
				// A missing message leaves the current status text unchanged.
				if (error != null) {
					Radio5604.showStatusText(activity, error);
				}
			}
		}

	}
}
