/*
 * Push message kinds; PushReceiver picks the notification text from them.
 */
package bbs.actoys.android.model;

public enum PushMessageType {
    msg, fan, reply
}
