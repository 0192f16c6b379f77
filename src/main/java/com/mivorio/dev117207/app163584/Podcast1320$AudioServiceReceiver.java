/*
 * Mirrors audio service broadcasts on the Podcast1320 activity's playback widgets, but only while
 * isPlayingPlaylist reports that the service is playing this activity's playlist, so events about
 * another list are dropped. State changes redraw the list, position changes move the seek bar and
 * the current time label, and errors replace the track title text.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast1320$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast1320 podcast;

	public Podcast1320$AudioServiceReceiver(Podcast1320 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev117207.app163584.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
			else if ("com.mivorio.dev117207.app163584.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar field is nulled in onStop; while it is null, position updates are
				// dropped, the time label included.
				if (podcast.progressSeekBar != null) {
					// A missing position extra counts as 0, which resets the bar and shows the
					// formatted zero time.
					int position = intent.getIntExtra("com.mivorio.dev117207.app163584.extra.SEEK_POSITION", 0);
					podcast.progressSeekBar.setProgress(position);

					String time = TimeFormatter.formatTime(position);
					// The time view is looked up once and cached in the activity field for later
					// updates.
					if (podcast.currentTimeView == null) {
						podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
					}

					if (podcast.currentTimeView != null) {
						podcast.currentTimeView.setText(time);
					}
				}
			}
			else if ("com.mivorio.dev117207.app163584.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // setTrackTitle also stores the text as statusText, so the error survives a
                    // recreation of the activity.
                    podcast.setTrackTitle(errorMessage);
                }
			}
		}
	}

}
