/*
 * Carries a push payload between components as a Parcelable. The message type decides which of
 * mid, tid, pid, uid and username are filled, and the rest stay null. The type enum crosses the
 * Parcel as its ordinal, with -1 for null, and all six fields are written and read in one fixed
 * order.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pass-through push payload; which fields are set depends on the message type.
 */
public class PushMessage implements Parcelable {

    private PushMessageType messageType;
    private String mid;
    private String tid;
    private String pid;
    private String uid;
    private String username;

    public PushMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(PushMessageType messageType) {
        this.messageType = messageType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PushMessageType goes out as its declaration index, so the constants' order fixes the
        // encoding. A missing type is written as -1, which no ordinal can be.
        dest.writeInt(this.messageType == null ? -1 : this.messageType.ordinal());
        dest.writeString(this.mid);
        dest.writeString(this.tid);
        dest.writeString(this.pid);
        dest.writeString(this.uid);
        dest.writeString(this.username);
    }

    private PushMessage(Parcel in) {
        int tmpMessageType = in.readInt();
        // Reads the fields in the order writeToParcel wrote them: first the type index, mapped
        // back through values() with -1 giving null, then the five Strings.
        this.messageType = tmpMessageType == -1 ? null : PushMessageType.values()[tmpMessageType];
        this.mid = in.readString();
        this.tid = in.readString();
        this.pid = in.readString();
        this.uid = in.readString();
        this.username = in.readString();
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable
            .Creator<PushMessage>() {
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
