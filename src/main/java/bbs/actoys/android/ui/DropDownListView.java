/*
 * Turns a text view into a picker: a click opens a dialog listing key/value entries with a radio
 * mark on the current one. Tapping a row stores it, shows its value as the text and notifies the
 * listener with fromUser true. Entries come from setData, and setSelectedContent picks one by key
 * and notifies with fromUser false. The selection is held in selectedContent, the text and mIndex,
 * which clearSelected resets together. The dialog and adapter are built on the first click with
 * data and reused afterwards.
 */
package bbs.actoys.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.DropDownContent;
import bbs.actoys.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表（Dialog实现）
 * 
 */
public class DropDownListView extends TextView {
	
	/**
	 * 改变选择项监听接口
	 */
	public interface OnItemUpdateListener {
		public abstract void onItemUpdate(DropDownContent content, boolean fromUser);
	}

	/**
	 * Position of the selection in contents, or -1 for none; the adapter checks the radio button
	 * of this row.
	 */
	private int mIndex = -1;
	private OnItemUpdateListener mListener;
	private ArrayList<DropDownContent> contents;
	private Dialog mDialog;
	private DropDownListAdapter mAdapter;
	private String title;
	/**
	 * Listener supplied by callers, kept apart so the built-in click handler stays registered with
	 * the view.
	 */
	private View.OnClickListener mCustomizeClickListener;
	private DropDownContent selectedContent;
	private View view;
	
	/**
	 * 检测是否已为列表设置数据
	 * @return
	 */
	public boolean isDataSetted() {
		return contents != null && contents.size() > 0;
	}
	
	/**
	 * Empties the list in place, so a list handed to setData(ArrayList) is cleared for the caller
	 * as well.
	 */
	public void clearData() {
		if (contents != null) {
			contents.clear();
		}
		clearSelected();
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void clearSelected() {
		this.selectedContent = null;
		setText(null);
		mIndex = -1;
	}
	
	/**
	 * 获取选择的DropDownContent内容
	 * @return 如果没有选择，则为null
	 */
	public DropDownContent getSelectedContent() {
		return selectedContent;
	}
	
	/**
	 * 设定选择的项
	 * @param key
	 */
	public void setSelectedContent(String key) {
		// Takes the first entry whose key equals the given one; with no match, or no data, the
		// selection stays as it was and no listener fires.
		if (contents != null) {
			for (int i = 0, len = contents.size(); i < len; i++) {
				DropDownContent downContent = contents.get(i);
				if (downContent.getKey().equals(key)) {
					selectedContent = downContent;
					setText(downContent.getValue());
					mIndex = i;
					if (mListener != null) {
						mListener.onItemUpdate(downContent, false);
					}
					break;
				}
			}
		}
	}

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("RtlHardcoded")
	private void init() {
		// In the layout editor no gravity or click handling is set up.
		if (!isInEditMode()) {
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Passes the built-in handler, which the override below forwards to the parent class.
			setOnClickListener(click);
		}
	}

	/**
	 * 设置DropdownListView的内容
	 * 
	 * @param datas collection
	 */
	public void setData(String[] datas) {
		ArrayList<DropDownContent> downContents = new ArrayList<DropDownContent>();
		// Each string becomes both key and value; the current selection is not touched.
		for (int i = 0; i < datas.length; i++) {
			DropDownContent content = new DropDownContent(datas[i], datas[i]);
			downContents.add(content);
		}
		contents = downContents;
	}
	
	/**
	 * 设置DropdownListView的内容
	 * 
	 * @param datas collection
	 */
	public void setData(List<String> datas) {
		setData(datas.toArray(new String[datas.size()]));
	}

	/**
	 * 设置DropdownListView的内容
	 * 
	 * @param contents collection
	 */
	public void setData(ArrayList<DropDownContent> contents) {
		// The list is kept by reference, not copied.
		this.contents = contents;
		
		int size = contents.size();
		// The first entry flagged as selected becomes the selection and notifies the listener with
		// fromUser false; with none flagged, the previous selection stays.
		for(int i=0; i<size; i++) {
			DropDownContent content = contents.get(i);
			if(content.isSelect()){
				
				setSelectedContent(content.getKey());
				mIndex = i;
				break;
			}
		}
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog only opens when data exists, while the caller's listener only runs when
			// it doesn't, e.g. so it can load data on demand.
			showDropDownListDialog();
			if(mCustomizeClickListener != null && !isDataSetted()){
				mCustomizeClickListener.onClick(v);
			}
		}
	};

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only the internal handler reaches the view; any other listener is stored and called from
		// that handler when there is no data.
		if(l == click){
			super.setOnClickListener(l);
		}else{
			mCustomizeClickListener = l;
		}
	}

	@SuppressLint("InflateParams")
	public void showDropDownListDialog() {
		if (contents == null || contents.size() == 0)
			return;
		// The adapter is created once; later openings refresh it so the radio marks follow the
		// current mIndex and contents.
		if(mAdapter == null){
			mAdapter = new DropDownListAdapter();
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// The dialog is built once, so a title set after the first opening is not shown.
		if(mDialog == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.layout_dropdown_dialog, null);
			if(!AppUtils.isEmpty(title)){
				TextView textView = (TextView) view.findViewById(R.id.dropdown_list_title);
				textView.setText(title);
			}
			ListView listView = (ListView) view.findViewById(R.id.dropdown_list);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// mIndex is updated before the range check, so the radio marks move even when
					// the position is then rejected.
					mIndex = position;
					mAdapter.notifyDataSetChanged();
					
					// An out of range position leaves the selection and text unchanged and keeps the
					// dialog open.
					if(mIndex < 0 || mIndex >= contents.size()) {
						return;
					}
					
					selectedContent = contents.get(mIndex);
					if (mListener != null) {
						mListener.onItemUpdate(contents.get(mIndex), true);
					}
					if(mIndex != -1) {
						setText(contents.get(mIndex).getValue());
					}
					
					// The dialog is dismissed only after a valid pick.
					mDialog.dismiss();
				}
			});
			mDialog = new Dialog(getContext());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mDialog.show();
	}

	public void setOnItemSelectedListener(OnItemUpdateListener listener) {
		mListener = listener;
	}

	/**
	 * Reads contents and mIndex straight from the enclosing view, so each refresh reflects their
	 * current values.
	 */
	private class DropDownListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			DropDownContent downListContent = contents.get(position);
			// Recycled rows reuse the holder stored in their tag; only new rows are inflated and
			// looked up.
			if (convertView == null) {
				if (inflater == null) {
					inflater = LayoutInflater.from(parent.getContext());
				}
				convertView = inflater.inflate(R.layout.layout_dropdown_dialog_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.dropdown_list_item_name);
				holder.radio = (RadioButton) convertView.findViewById(R.id.dropdown_list_item_radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(mIndex == position){
				holder.radio.setChecked(true);
			}else{
				holder.radio.setChecked(false);
			}
			holder.name.setText(downListContent.getValue());
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			RadioButton radio;
		}
	}
}
