/*
 * Three sex options, each pairing the string code stored as data with a display label. getValueOf
 * maps a code back to a constant.
 */
package bbs.actoys.android.model;

public enum Sex {

    secrecy("0", "保密"), male("1", "男"), female("2", "女");
    private String name;
    private String index;

    private Sex(String index, String name) {
        this.index = index;
        this.name = name;
    }

    /**
     * Any unknown code, such as "3", returns secrecy; a null index throws NullPointerException
     * from the String switch.
     */
    public static Sex getValueOf(String index) {
        switch (index) {
            case "0":
                return secrecy;
            case "1":
                return male;
            case "2":
                return female;
            default:
                return secrecy;
        }
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }
}
