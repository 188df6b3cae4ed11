package bbs.actoys.android.model;

/**
 * Result of one uploaded image; error is "false" on success.
 */
public class ImageUploadResult {

    private String aid;
    /**
     * A string, so test it against "false", not as a boolean.
     */
    private String error;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
