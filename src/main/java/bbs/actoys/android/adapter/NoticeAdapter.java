/*
 * Backs a scrolling list of notices. addNotice appends pages of Notice objects to one in-memory
 * list, clear empties it, and getView binds each row from that list. Rows are inflated once and
 * then reused through a ViewHolder kept in the view's tag. A tap marks the notice as read and
 * hands a new NoticeFragment, with the notice as a parcelable argument, to NotificationCenter
 * under the name "add fragment".
 */
package bbs.actoys.android.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.message.NoticeFragment;
import bbs.actoys.android.model.Notice;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.TimeUtil;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    /**
     * Holds every notice added so far, in the order it arrived; duplicates are not filtered out.
     */
    private ArrayList<Notice> notices = new ArrayList<Notice>();
    private LayoutInflater inflater;

    /**
     * Null or empty lists are ignored. Nothing here calls notifyDataSetChanged, so the caller has
     * to do that for new rows to appear.
     */
    public void addNotice(ArrayList<Notice> notices) {
        if (notices != null && notices.size() > 0) {
            this.notices.addAll(notices);
        }
    }

    public void clear() {
        this.notices.clear();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Notice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the list is cleared or
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            // The inflater is created lazily from the first parent's context and reused for later
            // rows.
            if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.layout_notice_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Notice notice = getItem(position);
        holder.title.setText(notice.getTitle());
        holder.time.setText(TimeUtil.formatTime(notice.getPostTime(), AppConstants.TIME_FORMAT));
        Resources r = parent.getResources();

        // Status "0" means read, shown with no dot and a gray title; any other value shows the
        // unread dot. getStatus must not return null here.
        if (notice.getStatus().equals("0")) {
            holder.dot.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(r.getColor(R.color.color_gray));
        } else {
            holder.dot.setVisibility(View.VISIBLE);
            holder.title.setTextColor(r.getColor(R.color.center_text_color));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change is made on the same Notice object the list holds, so the row shows as
                // read the next time it is bound.
                notice.setStatus("0");
                Bundle bundle = new Bundle();
                bundle.putParcelable("notice", notice);
                NoticeFragment f = new NoticeFragment();
                f.setArguments(bundle);
                NotificationCenter.getInstance().postNotification(new Notification("add fragment", f));
            }
        });
        return v;
    }


    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView dot;
        TextView title;
        TextView time;

        public ViewHolder(View view) {
            dot = (ImageView) view.findViewById(R.id.notice_item_dot);
            title = (TextView) view.findViewById(R.id.notice_item_title);
            time = (TextView) view.findViewById(R.id.notice_item_time);
        }
    }
}
