/*
 * Carries one other user's public profile between Android components as a Parcelable: id, icon,
 * name, two long timestamps and signature. writeToParcel and the private Parcel constructor move
 * the six fields in one fixed order, and CREATOR rebuilds instances by calling that constructor.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another user as a follow or fan list shows it.
 */
public class OtherUserInfo implements Parcelable {

    private String uid;
    private String icon;
    private String userName;
    private long joinDate;
    private long lastLoginTime;
    private String signature;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public OtherUserInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. The private constructor reads the same
        // fields in the same order, so a field added, removed or moved must change in both places,
        // or every later value is read into the wrong field.
        dest.writeString(this.uid);
        dest.writeString(this.icon);
        dest.writeString(this.userName);
        dest.writeLong(this.joinDate);
        dest.writeLong(this.lastLoginTime);
        dest.writeString(this.signature);
    }

    private OtherUserInfo(Parcel in) {
        this.uid = in.readString();
        this.icon = in.readString();
        this.userName = in.readString();
        this.joinDate = in.readLong();
        this.lastLoginTime = in.readLong();
        this.signature = in.readString();
    }

    /**
     * Android finds this field by reflection when unparcelling, so it must stay public, static and
     * named CREATOR; newArray backs typed arrays of the class.
     */
    public static final Parcelable.Creator<OtherUserInfo> CREATOR = new Parcelable
            .Creator<OtherUserInfo>() {
        public OtherUserInfo createFromParcel(Parcel source) {
            return new OtherUserInfo(source);
        }

        public OtherUserInfo[] newArray(int size) {
            return new OtherUserInfo[size];
        }
    };
}
