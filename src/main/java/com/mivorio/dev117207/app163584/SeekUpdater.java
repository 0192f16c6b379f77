/*
 * Copies the service's playback position to the episode's seek bar and time label, and re-posts
 * itself every second while playing.
 */
package com.mivorio.dev117207.app163584;

/** Moves the episode's seek bar and time along while its track plays. */
final class SeekUpdater implements Runnable {
    private final Podcast1320_Episode episode;

    SeekUpdater(Podcast1320_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService service = episode.audioService;
        if (service != null && episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
                && service.getTrackIndex() == episode.trackIndex && episode.seekBar != null) {
            int position = service.getPosition();
            episode.seekBar.setProgress(position);
            episode.setCurrentTime(TimeFormatter.formatTime(position));
            // Stops when playback pauses, the track changes or the seek bar is gone, so something
            // else must post it again to resume.
            if (service.isPlaying()) {
                episode.seekBar.postDelayed(this, 1000);
            }
        }
    }
}
