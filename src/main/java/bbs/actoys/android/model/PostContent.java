/*
 * Models one piece of a post, reply or message body; its type decides which of its fields matter.
 * It is parcelled so that lists of blocks can travel inside a Post. The enum type crosses the
 * Parcel as its ordinal, with -1 for null, and the private constructor reverses that mapping.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One block of a post, reply or message: text, quote or image.
 */
public class PostContent implements Parcelable {

    private PostContentType type;
    private String content;
    private String url;
    private String aid;//attachment ID
    private int width;
    private int height;
    private String imagePath;//local file, not yet uploaded

    public PostContentType getType() {
        return type;
    }

    public void setType(PostContentType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public PostContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as its ordinal: a block of the third declared PostContentType goes
        // out as 2, and a null type goes out as -1. Reordering or inserting constants in
        // PostContentType therefore changes which number means which type.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.aid);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.imagePath);
    }

    private PostContent(Parcel in) {
        int tmpType = in.readInt();
        // values()[tmpType] maps the number back, so 2 becomes the third constant again. Only -1
        // turns into null; any other number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : PostContentType.values()[tmpType];
        this.content = in.readString();
        this.url = in.readString();
        this.aid = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imagePath = in.readString();
    }

    public static final Parcelable.Creator<PostContent> CREATOR = new Parcelable
            .Creator<PostContent>() {
        public PostContent createFromParcel(Parcel source) {
            return new PostContent(source);
        }

        public PostContent[] newArray(int size) {
            return new PostContent[size];
        }
    };
}
