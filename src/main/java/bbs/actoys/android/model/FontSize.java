/*
 * Three font-size choices, each pairing a display label with a point size, plus two lookups that
 * turn a stored size or label back into a constant; any unrecognized value maps to middle.
 */
package bbs.actoys.android.model;

public enum FontSize {

    small("小", 12), middle("中", 16), large("大", 20);
    private String name;
    private int size;

    private FontSize(String name, int size) {
        this.name = name;
        this.size = size;
    }

    /**
     * For example, 16 returns middle and 14 also returns middle through the default.
     */
    public static FontSize getValueOf(int size) {
        switch (size) {
            case 12:
                return small;
            case 16:
                return middle;
            case 20:
                return large;
            default:
                return middle;
        }
    }

    /**
     * A switch on a String throws NullPointerException when name is null; any other unknown label
     * returns middle.
     */
    public static FontSize getValueOf(String name) {
        switch (name) {
            case "小":
                return small;
            case "中":
                return middle;
            case "大":
                return large;
            default:
                return middle;
        }
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
