package com.mivorio.dev117207.app163584;

import java.util.Locale;

/** Where a track comes from, as the *_track_types arrays name it. */
enum AudioSourceType {
    ASSET, FILE, URI, STREAM, FEED;

    /** Parses a track type code; an empty or unknown code is told from the file itself. */
    static AudioSourceType fromCode(String code, String file) {
        String c = code == null ? "" : code.trim().toLowerCase(Locale.US);
        if (c.equals("stream")) return STREAM;
        if (c.equals("feed")) return FEED;
        String f = file == null ? "" : file.trim().toLowerCase(Locale.US);
        if (f.startsWith("http://") || f.startsWith("https://")) return URI;
        return f.startsWith("/") ? FILE : ASSET;
    }

    boolean isAsset() {
        return this == ASSET;
    }

    boolean isLocal() {
        return this == ASSET || this == FILE;
    }

    boolean isRemote() {
        return this == URI || this == STREAM;
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isDownloadable() {
        return this == URI;
    }

    boolean isExpandable() {
        return this == FEED;
    }
}
