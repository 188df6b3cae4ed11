/*
 * One plain constant naming a system configuration entry, with no data.
 */
package bbs.actoys.android.model;

public enum SysConfig {
    image
}
