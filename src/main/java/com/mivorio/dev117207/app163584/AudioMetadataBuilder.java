/*
 * The chained setters each return the builder, so tags can be set in one expression. build() then
 * copies all six fields into a new AudioMetadata.
 */
package com.mivorio.dev117207.app163584;

/** Builds AudioMetadata; a missing tag (null) is kept as "". */
final class AudioMetadataBuilder {
    String title = "", artist = "", album = "", year = "", duration = "", genre = "";

    private static String text(String s) {
        return s == null ? "" : s;
    }

    AudioMetadataBuilder setTitle(String s) {
        title = text(s);
        return this;
    }

    AudioMetadataBuilder setArtist(String s) {
        artist = text(s);
        return this;
    }

    AudioMetadataBuilder setAlbum(String s) {
        album = text(s);
        return this;
    }

    AudioMetadataBuilder setYear(String s) {
        year = text(s);
        return this;
    }

    AudioMetadataBuilder setDuration(String s) {
        duration = text(s);
        return this;
    }

    AudioMetadataBuilder setGenre(String s) {
        genre = text(s);
        return this;
    }

    /**
     * The builder can be reused. Later settings only affect later builds, because each
     * AudioMetadata copies the field values when it is built.
     */
    AudioMetadata build() {
        return new AudioMetadata(this);
    }
}
