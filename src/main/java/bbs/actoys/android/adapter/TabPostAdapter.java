/*
 * Four-tab pager for one forum's posts. Tab 0 is a PostAllListFragment; tabs 1 to 3 are
 * PostTypeListFragments that receive their index as "post type". Every page gets the forum id
 * under "fid", so setFid must run before pages are created.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import bbs.actoys.android.fragment.post.PostAllListFragment;
import bbs.actoys.android.fragment.post.PostTypeListFragment;
import bbs.actoys.android.model.PostType;

public class TabPostAdapter extends FragmentPagerAdapter {
	
	/**
	 * Array position sets the "post type" value passed to the pages: last is 1, hot 2, essence 3.
	 */
	private static final String [] title = new String[] {
			PostType.all.getName(), 
			PostType.last.getName(),
			PostType.hot.getName(),
			PostType.essence.getName(),
	};
	
	private String fid;

	public TabPostAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void setFid(String fid){
		this.fid = fid;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
		Bundle bundle=new Bundle();
		// fid is read when getItem runs, so pages that already exist keep the fid they were built
		// with.
		bundle.putString("fid", fid);
		if (i == 0) { //0: 所有的帖子
			fragment = new PostAllListFragment();
			fragment.setArguments(bundle);
		} else { 
			fragment = new PostTypeListFragment(); 
			// Here i is 1, 2 or 3, matching the title index.
			bundle.putInt("post type", i);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}

}
