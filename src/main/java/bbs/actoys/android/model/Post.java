/*
 * Holds a forum thread's summary and, when loaded, its content blocks, and passes it between
 * screens as a Parcelable. A caller may fill only some fields; a tap on a home banner builds a
 * Post with just tid, and every unset String and the list then travel as null. writeToParcel and
 * the private Parcel constructor share one field order, and CREATOR relies on it to rebuild the
 * object.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A thread.
 */
public class Post implements Parcelable {

    private String fid;
    private String tid;
    private String subject;
    private String portrait;
    private String author;
    private String authorId;
    private String forumName;
    private String type;//topic type ID
    private String topicType;//topic type name
    /**
     * Reply and view counts are stored as text, so any arithmetic or comparison on them needs a
     * parse first.
     */
    private String replies;
    private String hits;
    private String fromMob;
    /**
     * Ordered blocks of the thread body; null in a Post built only from a tid.
     */
    private ArrayList<PostContent> contents;
    private long postDate;//seconds

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getFromMob() {
        return fromMob;
    }

    public void setFromMob(String fromMob) {
        this.fromMob = fromMob;
    }

    public ArrayList<PostContent> getContents() {
        return contents;
    }

    public void setContents(ArrayList<PostContent> contents) {
        this.contents = contents;
    }

    public long getPostDate() {
        return postDate;
    }

    public void setPostDate(long postDate) {
        this.postDate = postDate;
    }

    public Post() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the private constructor reads them. The two lists
        // must change together, or every value after the change lands in the wrong field.
        dest.writeString(this.fid);
        dest.writeString(this.tid);
        dest.writeString(this.subject);
        dest.writeString(this.portrait);
        dest.writeString(this.author);
        dest.writeString(this.authorId);
        dest.writeString(this.forumName);
        dest.writeString(this.type);
        dest.writeString(this.topicType);
        dest.writeString(this.replies);
        dest.writeString(this.hits);
        dest.writeString(this.fromMob);
        // writeList stores each PostContent through its own Parcelable code and records a null
        // list as a marker, so a missing body comes back as null rather than as an empty list.
        dest.writeList(this.contents);
        dest.writeLong(this.postDate);
    }

    private Post(Parcel in) {
        this.fid = in.readString();
        this.tid = in.readString();
        this.subject = in.readString();
        this.portrait = in.readString();
        this.author = in.readString();
        this.authorId = in.readString();
        this.forumName = in.readString();
        this.type = in.readString();
        this.topicType = in.readString();
        this.replies = in.readString();
        this.hits = in.readString();
        this.fromMob = in.readString();
        // PostContent's class loader is passed so the Parcel can resolve that class when
        // rebuilding the list's elements; the untyped ArrayList that comes back is assigned to the
        // typed field.
        this.contents = in.readArrayList(PostContent.class.getClassLoader());
        this.postDate = in.readLong();
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable
            .Creator<Post>() {
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
