/*
 * Three plain constants for kinds of post content, with no data.
 */
package bbs.actoys.android.model;

public enum PostContentType {
    text, images, quote
}
