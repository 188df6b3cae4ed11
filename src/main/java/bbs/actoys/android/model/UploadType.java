/*
 * Two plain constants naming what an upload is for.
 */
package bbs.actoys.android.model;

public enum UploadType {
    authent, portrait
}
