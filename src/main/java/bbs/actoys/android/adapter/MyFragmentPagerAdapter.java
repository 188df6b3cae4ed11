package bbs.actoys.android.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * FragmentPagerAdapter whose fragment manager and fragment tags are open to subclasses, so they
 * can find the fragment already made for a page.
 */
public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final FragmentManager mFragmentManager;
    /** Id of the pager, taken when it first asks for a page. */
    private int mContainerId;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Recorded before super makes the fragment, because makeFragmentName needs it; until the
        // first page is asked for it is 0.
        mContainerId = container.getId();
        return super.instantiateItem(container, position);
    }

    /** The tag FragmentPagerAdapter gives the fragment of an item. */
    protected String makeFragmentName(long itemId) {
        // Example: pager id 5 and item 2 give "android:switcher:5:2".
        return "android:switcher:" + mContainerId + ":" + itemId;
    }
}
