/*
 * Two-tab pager for inbox and outbox. Tab titles come from each MessageType's name, and every page
 * is a plain BaseFragment.
 */
package bbs.actoys.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.MessageType;

public class TabMessageAdapter extends FragmentPagerAdapter {
	
	/**
	 * Array order sets both the tab order and the tab count.
	 */
	private MessageType [] title = new MessageType[] {
			MessageType.inbox,
			MessageType.outbox,
    };

	public TabMessageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		return new BaseFragment();
	}

	@Override
	public int getCount() {
		return title.length;
	}
	
	@Override  
	public long getItemId(int position) {
	    // Using the position as the id gives each tab a stable identity for fragment lookup.
	    return position;  
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position].getName();
	}

}
