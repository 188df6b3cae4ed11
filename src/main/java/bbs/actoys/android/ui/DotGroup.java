/*
 * Draws a row of page indicator dots and highlights one of them. setDotCount rebuilds the row and
 * must come before setCurrentDot, which only restyles the dots that already exist.
 */
package bbs.actoys.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bbs.actoys.android.R;

import java.util.ArrayList;

public class DotGroup extends LinearLayout {

    private ArrayList<ImageView> dots;

    public DotGroup(Context context) {
        super(context);
        init();
    }

    public DotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dots = new ArrayList<ImageView>();
    }

    /**
     * Old dots are always cleared first; for a cnt of 0 or 1 the group is left empty, so a single
     * page shows no indicator.
     */
    public void setDotCount(int cnt) {
        removeAllViews();
        dots.clear();
        if (cnt > 1) {
            int margin = getResources().getDimensionPixelSize(R.dimen.padding_tiny);
            // One params object is shared by every dot, giving each the same tiny margin on both
            // sides.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            for (int i = 0; i < cnt; i++) {
            	ImageView view = new ImageView(getContext());
                view.setImageResource(R.drawable.lock_pattern_node_normal);
                addView(view, params);
                dots.add(view);
            }
        }
    }

    /**
     * With one or no dots nothing changes; an idx outside 0..count-1 leaves every dot drawn as
     * unselected.
     */
    public void setCurrentDot(int idx) {
        if (!(dots.size() <= 1)) {
        	int cnt = dots.size();
            for (int i = 0; i < cnt; i++) {
                if (i == idx)
                    dots.get(i).setImageResource(R.drawable.icon_home_page_view_select);
                else
                    dots.get(i).setImageResource(R.drawable.icon_home_page_view_unselect);
            }
        }
    }
}
