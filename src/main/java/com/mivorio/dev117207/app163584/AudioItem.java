/*
 * Holds one track's tags, URI and source type. The source checks all delegate to AudioSourceType.
 * Equality compares every field except artworkUrl, and the hash uses only uri and title, so equal
 * items always hash alike. The parcel form also leaves out artworkUrl, which comes back as "".
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist; immutable, built by AudioItemBuilder. */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    final String title;
    final String uri;
    final String artist;
    final AudioSourceType sourceType;
    final String album;
    final String artworkUrl;
    final String genre;
    final int durationSeconds;
    final String year;
    final String description;

    AudioItem(AudioItemBuilder b) {
        title = b.title;
        uri = b.uri;
        artist = b.artist;
        sourceType = b.sourceType;
        album = b.album;
        artworkUrl = b.artworkUrl;
        genre = b.genre;
        durationSeconds = b.durationSeconds;
        year = b.year;
        description = b.description;
    }

    AudioItem(Parcel in) {
        title = in.readString();
        uri = in.readString();
        artist = in.readString();
        // The source type travels as its enum name. valueOf throws IllegalArgumentException if the
        // name is unknown on the reading side.
        sourceType = AudioSourceType.valueOf(in.readString());
        album = in.readString();
        // artworkUrl is not written to the parcel. The remaining reads must follow writeToParcel's
        // order exactly.
        artworkUrl = "";
        genre = in.readString();
        durationSeconds = in.readInt();
        year = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must stay in step with the Parcel constructor above.
        out.writeString(title);
        out.writeString(uri);
        out.writeString(artist);
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(genre);
        out.writeInt(durationSeconds);
        out.writeString(year);
        out.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** A year, or the raw publication date of a feed episode. */
    public String getYear() {
        return year;
    }

    /** The description, or null when the item has none. */
    public String getDescription() {
        return description.length() > 0 ? description : null;
    }

    public String getGenre() {
        return genre;
    }

    /** Seconds. */
    public int getDuration() {
        return durationSeconds;
    }

    public boolean isAsset() {
        return sourceType.isAsset();
    }

    public boolean isLocal() {
        return sourceType.isLocal();
    }

    public boolean isRemote() {
        return sourceType.isRemote();
    }

    public boolean isLiveStream() {
        return sourceType.isLiveStream();
    }

    public boolean isDownloadable() {
        return sourceType.isDownloadable();
    }

    /** True when both are null or all their fields are equal. */
    static boolean sameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem i = (AudioItem) o;
        // Every String field must be non-null here, because equals is called on it. Two items that
        // differ only in artworkUrl compare as equal.
        return title.equals(i.title) && uri.equals(i.uri) && artist.equals(i.artist) && sourceType == i.sourceType
                && album.equals(i.album) && genre.equals(i.genre)
                && durationSeconds == i.durationSeconds && year.equals(i.year) && description.equals(i.description);
    }

    @Override
    public int hashCode() {
        // Only uri and title are hashed. Items that are equal share both, so the hash stays
        // consistent with equals.
        return uri.hashCode() * 31 + title.hashCode();
    }

    @Override
    public String toString() {
        return title + " <" + uri + ">";
    }
}
