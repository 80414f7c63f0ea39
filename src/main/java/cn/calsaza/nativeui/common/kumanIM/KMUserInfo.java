/*
 * Carries a chat participant's user id, name and avatar between screens as a Parcelable. The id is
 * fixed, while the name and avatar can change through setters. writeToParcel and the private
 * Parcel constructor must write and read the three strings in the same order (id, name, avatar),
 * because a Parcel is read by position.
 */
package cn.calsaza.nativeui.common.kumanIM;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One side of a chat, handed to the chat screen in its intent.
 */
public class KMUserInfo implements Parcelable {
    private final String userId;
    private String name;
    private String avatar;

    public KMUserInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * CREATOR calls this constructor, and its read order mirrors writeToParcel.
     */
    private KMUserInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        avatar = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    public static final Creator<KMUserInfo> CREATOR = new Creator<KMUserInfo>() {
        @Override
        public KMUserInfo createFromParcel(Parcel in) {
            return new KMUserInfo(in);
        }

        @Override
        public KMUserInfo[] newArray(int size) {
            return new KMUserInfo[size];
        }
    };
}
