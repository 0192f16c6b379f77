/*
 * An immutable holder of six tag strings, copied from an AudioMetadataBuilder. empty() returns one
 * shared instance.
 */
package com.mivorio.dev117207.app163584;

/** A file's tags; the duration is the retriever's text in milliseconds. */
final class AudioMetadata {
    /**
     * It is built from a fresh builder, so every field here is "".
     */
    private static final AudioMetadata EMPTY = new AudioMetadataBuilder().build();
    final String title, artist, album, year, duration, genre;

    AudioMetadata(AudioMetadataBuilder b) {
        title = b.title;
        artist = b.artist;
        album = b.album;
        year = b.year;
        duration = b.duration;
        genre = b.genre;
    }

    static AudioMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getDuration() {
        return duration;
    }

    String getGenre() {
        return genre;
    }
}
