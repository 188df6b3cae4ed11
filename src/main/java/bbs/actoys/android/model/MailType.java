/*
 * Two plain constants naming kinds of mail request, with no data.
 */
package bbs.actoys.android.model;

public enum MailType {

    getpsd_reset, authemail_captcha
}
