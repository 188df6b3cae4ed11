package bbs.actoys.android.model;

/**
 * Holds the message of a message detail reply.
 */
public class MsgWrap {
    /**
     * Null until setMsg is called.
     */
    private Msg msg;

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
