/*
 * Base screen that gets the shared notification center and builds one reusable loading dialog in
 * onCreate. Subclasses must call super.onCreate before they use mCenter or the dialog helpers.
 * showLoadingDialog reads an optional message and cancelable flag from a Bundle.
 * dismissLoadingDialog hides the dialog, but only while it is showing.
 */
package bbs.actoys.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import bbs.actoys.android.R;
import bbs.actoys.android.dialog.LoadingDialog;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppUtils;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 加载对话框 */
	private LoadingDialog loadingDialog;
	
	/** 通知中心 */
	protected NotificationCenter mCenter;
	
	/** 是否正在进行操作 */
	protected boolean isProcess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCenter = NotificationCenter.getInstance();
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * Empty default so subclasses can call super.onClick with no effect.
	 */
	@Override
	public void onClick(View v) {}
	
	/**
	 * 显示加载对话框
	 * @param data 配置参数
	 */
	protected void showLoadingDialog(Bundle data) {
		String message  = null;
		boolean cancelable = false;
		// A null Bundle gives the default loading text and a dialog that cannot be cancelled.
		if(data != null) {
			message = data.getString("loading dialog message");
			// The explicit false default means a missing key keeps the dialog non-cancelable.
			cancelable = data.getBoolean("loading dialog cancelable", false);
		}
		if(!AppUtils.isEmpty(message)) {
			loadingDialog.setMessage(message);
		} else {
			loadingDialog.setMessage(getString(R.string.base_loading));
		}
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}
	
	/** 隐藏加载对话框 */
	protected void dismissLoadingDialog() {
		// The null check covers a call made before onCreate has built the dialog.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
