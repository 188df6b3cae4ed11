/*
 * Holds one reply in a thread: its ids, subject, author, post time, check flag, device tag,
 * portrait and body. Unlike Post it implements neither Parcelable nor Serializable, so it cannot
 * go into a Bundle or Intent as it stands.
 */
package bbs.actoys.android.model;

import java.util.ArrayList;

/**
 * A reply to a thread.
 */
public class Reply {

    private String pid;
    private String tid;
    private String fid;
    private String subject;
    private String authorId;
    private String author;
    private long postDate;
    private boolean ifcheck;
    private String fromMob;
    private String portrait;
    /**
     * Ordered body blocks of the same PostContent type a Post holds. The field is null until
     * setContents runs. The getter and setter pass the list itself, not a copy, so changes made
     * through either side are shared.
     */
    private ArrayList<PostContent> contents;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getPostDate() {
        return postDate;
    }

    public void setPostDate(long postDate) {
        this.postDate = postDate;
    }

    public void setIfcheck(boolean ifcheck) {
        this.ifcheck = ifcheck;
    }

    public String getFromMob() {
        return fromMob;
    }

    public void setFromMob(String fromMob) {
        this.fromMob = fromMob;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public ArrayList<PostContent> getContents() {
        return contents;
    }

    public void setContents(ArrayList<PostContent> contents) {
        this.contents = contents;
    }
}
