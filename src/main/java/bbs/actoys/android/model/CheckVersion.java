/*
 * Result of a version check; latest can be set but has no getter, so readers use version and
 * download.
 */
package bbs.actoys.android.model;

/**
 * Latest app version and its download address.
 */
public class CheckVersion {

    private boolean latest;
    private String version;
    private String download;

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
