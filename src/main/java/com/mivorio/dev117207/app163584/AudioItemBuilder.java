/*
 * Holds every AudioItem field in mutable form for building a new item. Fields default to blank
 * strings, a URI source and zero duration. Callers copy an existing item, overwrite fields such as
 * uri or title, and call build for a replacement.
 */
package com.mivorio.dev117207.app163584;

public final class AudioItemBuilder {
    String title = "";
    String uri = "";
    String artist = "";
    AudioSourceType sourceType = AudioSourceType.URI;
    String album = "";
    String artworkUrl = "";
    String genre = "";
    int durationSeconds = 0;
    String year = "";
    String description = "";

    public AudioItemBuilder() {
    }

    /**
     * Copies every field of item, so item must not be null.
     */
    public AudioItemBuilder(AudioItem item) {
        this.title = item.title;
        this.uri = item.uri;
        this.artist = item.artist;
        this.sourceType = item.sourceType;
        this.album = item.album;
        this.artworkUrl = item.artworkUrl;
        this.genre = item.genre;
        this.durationSeconds = item.durationSeconds;
        this.year = item.year;
        this.description = item.description;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
