/*
 * Three plain constants naming kinds of SMS captcha request.
 */
package bbs.actoys.android.model;

public enum SmsType {
    reg_captcha, getpsd_captcha, authmobile_captcha
}
