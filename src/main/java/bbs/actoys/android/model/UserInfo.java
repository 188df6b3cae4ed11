/*
 * Holds a user's profile as plain fields: the birthday as yyyy-MM-dd text, the address as an area
 * id, and Sex and Level values. Implementing Cloneable is what lets copy() use Object.clone.
 */
package bbs.actoys.android.model;

/**
 * A user's full profile.
 */
public class UserInfo implements Cloneable {

    private String sign;
    private String mobile;
    private String email;
    private String username;
    private String birthday;//yyyy-MM-dd
    private String address;//area ID
    private String alipay;
    private String authent;
    private String avatar;
    private Sex sex;
    private Level level;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAuthent() {
        return authent;
    }

    public void setAuthent(String authent) {
        this.authent = authent;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** A copy to edit, so that the cached profile changes only when the edits are saved. */
    public UserInfo copy() {
        // Object.clone copies every field reference into a new UserInfo. Setters on the copy
        // therefore leave the original's fields alone, while the Sex and Level objects themselves
        // are shared by both.
        try {
            return (UserInfo) clone();
        } catch (CloneNotSupportedException e) {
            // UserInfo implements Cloneable, so Object.clone cannot throw here. The catch only
            // meets the checked exception and turns the impossible case into an error.
            throw new AssertionError(e);
        }
    }
}
