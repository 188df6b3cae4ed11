/*
 * A key and value fixed at construction, plus a select flag. It is Parcelable, so items can travel
 * in a Bundle. Nothing shown sets select after the public constructor, which leaves it false.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key/value item of a drop-down list.
 */
public class DropDownContent implements Parcelable {

    private String key;
    private String value;
    private boolean select;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public DropDownContent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        // The flag is written as one byte, 1 or 0, and read back as any non-zero byte meaning
        // true.
        dest.writeByte(select ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the order writeToParcel writes, key, value, flag; changing one order without the
     * other mixes up the fields.
     */
    private DropDownContent(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.select = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DropDownContent> CREATOR = new Parcelable
            .Creator<DropDownContent>() {
        public DropDownContent createFromParcel(Parcel source) {
            return new DropDownContent(source);
        }

        public DropDownContent[] newArray(int size) {
            return new DropDownContent[size];
        }
    };
}
