/*
 * Four verification flags held as strings; alipay can be set but not read. Compare them with
 * "1".equals(...), since any of them may be null.
 */
package bbs.actoys.android.model;

/**
 * Verification state of the account; "1" means done.
 */
public class AuthStatus {

    private String mobile;
    private String email;
    private String authent;
    private String alipay;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthent() {
        return authent;
    }

    public void setAuthent(String authent) {
        this.authent = authent;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }
}
