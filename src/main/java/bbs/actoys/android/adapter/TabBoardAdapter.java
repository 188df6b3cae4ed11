/*
 * Pager adapter with one tab per top-level Board. Each page is a BoardListFragment that receives
 * that board's child boards under "board list", and the tab title is the forum name. setBoards
 * must be called before pages or titles are requested. updateFragment pushes refreshed children
 * into a page that already exists.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import bbs.actoys.android.fragment.board.BoardListFragment;
import bbs.actoys.android.model.Board;

import java.util.ArrayList;

public class TabBoardAdapter extends MyFragmentPagerAdapter {

	private ArrayList<Board> boards;

	/**
	 * Stores the caller's list as is; getCount reports 0 while it is null.
	 */
	public void setBoards(ArrayList<Board> boards) {
		this.boards = boards;
	}

	public TabBoardAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		BoardListFragment fragment = new BoardListFragment();
		Bundle bundle = new Bundle();
		// The page's arguments are fixed when it is created, so later data reaches it only through
		// updateFragment.
		bundle.putParcelableArrayList("board list",
				boards.get(i).getBoards());
		fragment.setArguments(bundle);
		return fragment;
	}

    public void updateFragment(int position){
        // hand the current boards to the already created fragment, if any
        long itemId=getItemId(position);
        // Finds the live page by the tag that makeFragmentName builds from its item id; if none
        // exists yet, nothing happens and getItem supplies the data later.
        String name=makeFragmentName(itemId);
        Fragment fragment=mFragmentManager.findFragmentByTag(name);
        if(fragment!=null){
            BoardListFragment f=(BoardListFragment)fragment;
            f.updateData(boards.get(position).getBoards());
        }
    }

	@Override
	public int getCount() {
		return boards == null ? 0 : boards.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return boards.get(position).getForumName();
	}

}
