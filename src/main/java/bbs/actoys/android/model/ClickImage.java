package bbs.actoys.android.model;

/**
 * Home carousel item: an image opening a thread.
 */
public class ClickImage {

    private String thumb;
    /**
     * Id of the thread that a tap on the image opens.
     */
    private String tid;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
