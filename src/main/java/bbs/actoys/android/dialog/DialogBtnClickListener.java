package bbs.actoys.android.dialog;

/**
 * dialog按钮点击监听接口
 */
public interface DialogBtnClickListener {
    /**
     * 按确定按钮
     */
    void onOKBtnClick();

    /**
     * 按取消按钮
     */
    void onCancelBtnClick();
}
