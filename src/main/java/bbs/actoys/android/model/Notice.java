/*
 * A notice or private message that is Parcelable, so it can be put in a Bundle. writeToParcel and
 * the private Parcel constructor carry every field in one fixed order. uid has a setter but no
 * getter.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A notice or private message; status "0" means read.
 */
public class Notice implements Parcelable {

    private String mid;
    private String uid;
    private String userName;
    private String title;
    private long postTime;//seconds
    private String status;
    private ArrayList<PostContent> contents;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<PostContent> getContents() {
        return contents;
    }

    public void setContents(ArrayList<PostContent> contents) {
        this.contents = contents;
    }

    /**
     * Used to build a Notice field by field; the Parcel constructor is private and called only
     * through CREATOR.
     */
    public Notice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mid);
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeString(this.title);
        dest.writeLong(this.postTime);
        dest.writeString(this.status);
        // writeList stores each PostContent along with its class, and a null list comes back as
        // null.
        dest.writeList(this.contents);
    }

    /**
     * Must read in the order writeToParcel writes: mid, uid, userName, title, postTime, status,
     * contents.
     */
    private Notice(Parcel in) {
        this.mid = in.readString();
        this.uid = in.readString();
        this.userName = in.readString();
        this.title = in.readString();
        this.postTime = in.readLong();
        this.status = in.readString();
        // PostContent's class loader is passed so readArrayList can rebuild the PostContent items.
        this.contents = in.readArrayList(PostContent.class.getClassLoader());
    }

    public static final Parcelable.Creator<Notice> CREATOR = new Parcelable
            .Creator<Notice>() {
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
