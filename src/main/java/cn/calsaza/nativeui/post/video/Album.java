/*
 * An immutable pair of path and duration that can travel in an Intent extra, as the video picker
 * returns it.
 */
package cn.calsaza.nativeui.post.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video picked from the device: its file and its length in milliseconds.
 */
public class Album implements Parcelable {
    private final String path;
    private final long videoDuration;

    public Album(String path, long videoDuration) {
        this.path = path;
        this.videoDuration = videoDuration;
    }

    public String getPath() {
        return path;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, string then long, must match the read order in createFromParcel,
        // or the fields come back scrambled.
        dest.writeString(path);
        dest.writeLong(videoDuration);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in.readString(), in.readLong());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
