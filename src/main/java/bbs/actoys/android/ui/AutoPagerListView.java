/*
 * Adds a progress footer to a list and fires a callback when a scroll comes to rest with the last
 * row, the footer included, on screen. A flag blocks further callbacks until dismissFooterProgress
 * is called, so the loader must call it after each load, whatever the outcome, or the list never
 * asks for more again.
 */
package bbs.actoys.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import bbs.actoys.android.R;

/**
 * 处理加载更多的ListView
 * 
 */
public class AutoPagerListView extends ListView {

	public interface OnScrollToBottomListener {
		public void onScrollToBottom();
	}

	/**
	 * Set when the callback fires and cleared only by dismissFooterProgress; it stays false when
	 * no listener is registered.
	 */
	private boolean isLoadingMore = false;
	private View mProgress;
	private OnScrollToBottomListener listener;
	
	public AutoPagerListView(Context context) {
		super(context);
		initListView();
	}

	public AutoPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView();
	}

	public AutoPagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListView();
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
		this.listener = listener;
	}

	private void initListView(){
		createProgressView();
		// The footer is added as not selectable; getCount includes it, so the bottom check
		// compares against the footer's position.
		addFooterView(mProgress, null, false);
		setCacheColorHint(Color.TRANSPARENT);
		setBackgroundColor(Color.WHITE);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// For example, 20 items plus the footer give a count of 21, so this holds once
				// position 20, the footer itself, is visible.
				if (!isLoadingMore && scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (listener != null) {
						isLoadingMore = true;
						showFooterProgress();
						listener.onScrollToBottom();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// do nothing
			}
		});
	}
	
	public void showFooterProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void dismissFooterProgress() {
		mProgress.setVisibility(View.GONE);
		isLoadingMore = false;
	}
	
	public void setNoMoreData(String defaultStr) {
		
	}

	private void createProgressView(){
		mProgress = View.inflate(getContext(), R.layout.layout_footer_more, null);
		mProgress.setBackgroundColor(Color.TRANSPARENT);
		mProgress.setVisibility(View.VISIBLE);
	}

}
