/*
 * Holds the logged-in account's id, token, name, mobile number and registration source as plain
 * fields with no checks. LocalDataBuffer keeps the current instance in memory.
 */
package bbs.actoys.android.model;

/**
 * The logged-in session; regfrom "1" marks an account registered by mobile.
 */
public class User {

    private String uid;
    private String token;
    private String username;
    private String mobile;
    /**
     * Compared as text; "1" is the only value the class comment gives a meaning to.
     */
    private String regfrom;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRegfrom() {
        return regfrom;
    }

    public void setRegfrom(String regfrom) {
        this.regfrom = regfrom;
    }
}
