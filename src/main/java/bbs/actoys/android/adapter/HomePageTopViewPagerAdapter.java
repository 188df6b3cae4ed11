package bbs.actoys.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the home banner, one given view per page.
 */
public class HomePageTopViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    /**
     * The list is held by reference; call notifyDataSetChanged after changing it.
     */
    public void setViews(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Before setViews, or after setting null, the pager shows zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is the page key, which isViewFromObject compares by identity.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached here; it stays in the list for reuse.
        container.removeView((View) object);
    }

    /**
     * The views are rebuilt on every refresh, so every page is made again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
