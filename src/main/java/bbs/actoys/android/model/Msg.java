/*
 * Message fields with setters only, so a Msg can be filled from a reply but none of its fields can
 * be read back here.
 */
package bbs.actoys.android.model;

/**
 * A private message as the detail reply gives it.
 */
public class Msg {

    private String mid;
    private String posterId;
    private String poster;
    private String title;
    private long postTime;
    private String status;
    private String content;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
