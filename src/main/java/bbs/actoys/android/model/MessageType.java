/*
 * Inbox and outbox constants, each carrying a numeric index and a display label. valueOf(int) maps
 * a stored index back to a constant and sits beside the valueOf(String) that every enum has.
 */
package bbs.actoys.android.model;

public enum MessageType {

    inbox(1, "收件箱"), outbox(2, "发件箱");
    private int index;
    private String name;

    private MessageType(int index, String name){
        this.index = index;
        this.name  =name;
    }

    public static MessageType valueOf(int index) {
        // Starting from inbox means any index other than 2 returns inbox, for example 0 or 3.
        MessageType type = inbox;
        switch (index) {
            case 1:
                type = inbox;
                break;
            case 2:
                type = outbox;
                break;
            default:
                break;
        }
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
