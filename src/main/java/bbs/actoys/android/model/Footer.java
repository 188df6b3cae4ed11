/*
 * Four footer identifiers as plain constants with no attached data.
 */
package bbs.actoys.android.model;

public enum Footer {
    home, board, msg, center
}
