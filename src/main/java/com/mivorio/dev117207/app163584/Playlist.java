/*
 * Keeps a track list together with its identity, play order, repeat mode, playback state and a
 * current index that is either -1 or a valid position. moveToNext and moveToPrevious change that
 * index according to the order and repeat settings. The whole object travels between components as
 * a Parcelable, so the write and read sides must list the fields in the same order. isExpandable
 * is a separate static check over resource arrays.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** An ordered list of tracks with a current index, its play order and repeat mode. */
public final class Playlist implements Parcelable {
    /**
     * Required by Parcelable; rebuilds a Playlist through the private parcel constructor.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * A single generator shared by all playlists for shuffle picks.
     */
    private static final Random random = new Random();

    String id = "";
    String activityClassName = "";
    String title = "";
    String description = "";
    ExpandMode expandMode = ExpandMode.AUTOMATIC;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    long timestamp;
    /**
     * -1 means no track is chosen; moveToNext then picks the first track or a random one.
     */
    int currentIndex = -1;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * PlaylistBuilder adds to this list directly.
     */
    final List<AudioItem> items = new ArrayList<AudioItem>();

    Playlist() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Enums travel as names, so a
     * name that matches no constant makes valueOf throw.
     */
    private Playlist(Parcel in) {
        id = in.readString();
        activityClassName = in.readString();
        title = in.readString();
        description = in.readString();
        expandMode = ExpandMode.valueOf(in.readString());
        playOrder = PlayOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        timestamp = in.readLong();
        currentIndex = in.readInt();
        playbackState = PlaybackState.valueOf(in.readString());
        // Each item is rebuilt through AudioItem.CREATOR.
        in.readTypedList(items, AudioItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(title);
        out.writeString(description);
        out.writeString(expandMode.name());
        out.writeString(playOrder.name());
        out.writeString(repeatMode.name());
        out.writeLong(timestamp);
        out.writeInt(currentIndex);
        out.writeString(playbackState.name());
        out.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** True if some entry is a feed with a file to fetch. */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        try {
            Resources res = context.getResources();
            String[] types = res.getStringArray(typesRes);
            String[] files = res.getStringArray(filesRes);
            // Walks only as far as the shorter array, so extra entries in either array are
            // ignored.
            for (int i = 0; i < Math.min(types.length, files.length); i++) {
                // An entry counts only if its type is expandable and it names a non-empty file.
                if (AudioSourceType.fromCode(types[i], files[i]).isExpandable() && files[i].length() > 0) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException e) {
        }
        // A missing array resource is caught above and counts as not expandable.
        return false;
    }

    public String getId() {
        return id;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The assets folder of the ASSET items: the id up to its first "/". */
    public String getFolder() {
        // For example, the id "talks/ep1" gives "talks", and an id with no slash gives "".
        int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item, or null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        // An invalid index gives "" rather than null.
        return isValidIndex(index) ? items.get(index).getUri() : "";
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses AudioItem.sameItem, not identity, and the first match wins.
            if (AudioItem.sameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Uses an exact string match where the first match wins, and returns -1 when the URI
            // is absent.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Takes a valid index or -1. */
    public void setCurrentIndex(int index) {
        // Any other value is ignored and the old index stays; for example, 5 on a 3-item list
        // changes nothing.
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even while currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track in play order. When a track ends (AUTOMATIC) ONE_TRACK stays on it
     * and OFF stops at the end; the Next button (MANUAL) always moves on and wraps.
     */
    public boolean moveToNext(AdvanceMode mode) {
        int size = items.size();
        // An empty list has nothing to move to, so the index stays unchanged.
        if (size == 0) {
            return false;
        }
        if (currentIndex < 0) {
            // With no current track, the first call picks a starting track and returns true,
            // whatever the mode or repeat setting.
            currentIndex = playOrder == PlayOrder.SHUFFLE ? random.nextInt(size) : 0;
            return true;
        }
        // A one-track repeat holds the index only on automatic advance; a manual press goes on to
        // the checks below.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            // Shuffle always picks a different index and never reports an end, even when repeat is
            // OFF.
            currentIndex = randomOther(size);
            return true;
        }
        // At the end of a sequential list, automatic advance with repeat OFF stops and leaves the
        // index on the last track; any other repeat mode, or a manual press, falls through and
        // wraps.
        if (currentIndex + 1 >= size && mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF) {
            return false;
        }
        // For example, with size 3 and index 2, (2+1) % 3 = 0.
        currentIndex = (currentIndex + 1) % size;
        return true;
    }

    /** Moves to the previous track, wrapping to the last. */
    public boolean moveToPrevious() {
        int size = items.size();
        if (size == 0) {
            return false;
        }
        // Shuffle applies only once a track is current; with index -1 the sequential branch runs.
        if (playOrder == PlayOrder.SHUFFLE && currentIndex >= 0) {
            currentIndex = randomOther(size);
        } else {
            // Index 0 or -1 wraps to the last track; for example, size 4 and index 0 give 3.
            currentIndex = currentIndex <= 0 ? size - 1 : currentIndex - 1;
        }
        return true;
    }

    private int randomOther(int size) {
        // A one-track list can only return to itself.
        if (size == 1) {
            return 0;
        }
        // Draws from size-1 slots and steps over currentIndex, so the result is uniform over the
        // other tracks. For example, with size 4 and current 1, the draws 0, 1 and 2 become 0, 2
        // and 3. Callers reach this only with a valid current index.
        int next = random.nextInt(size - 1);
        return next >= currentIndex ? next + 1 : next;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /** The same list by id; copies made through parcels count as the same. */
    public boolean isSamePlaylist(Playlist other) {
        // Items, index and settings are not compared.
        return other != null && id.equals(other.id);
    }
}
