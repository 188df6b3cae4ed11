/*
 * Shows the current user's fans with an avatar and a name, plus a button whose look and action
 * depend on whether the user already follows that fan. The follow state is read from ActoysDB on
 * each bind, using userId and the fan's uid. The button then calls onDelClick or onAddClick on
 * MyFansOnClickListener, which makes the change. Tapping the rest of the row opens
 * OtherUserFragment for that fan through an "add fragment" notification.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.center.OtherUserFragment;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的粉丝 Adapter
 */
public class MyFansAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<OtherUserInfo> otherUserInfos;
    private MyFansOnClickListener myFansOnClickListener;

    /**
     * The id whose follow records ActoysDB checks each fan against; set it before the list binds
     * rows.
     */
    private String userId;

    public void setOtherUserInfos(ArrayList<OtherUserInfo> otherUserInfos) {
        this.otherUserInfos = otherUserInfos;
    }

    public void setMyFansOnClickListener(MyFansOnClickListener myFansOnClickListener) {
        this.myFansOnClickListener = myFansOnClickListener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getItem from being called on it.
        return otherUserInfos == null ? 0 : otherUserInfos.size();
    }

    @Override
    public OtherUserInfo getItem(int i) {
        return otherUserInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(viewGroup.getContext());
            }
            view = inflater.inflate(R.layout.layout_my_fans_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        final OtherUserInfo otherUserInfo = getItem(i);
        // 设置头像
        ImageLoader.getInstance().displayImage(otherUserInfo.getIcon(), holder.userAvatar);
        // 昵称
        holder.userName.setText(otherUserInfo.getUserName());
        // 是否已关注
        final boolean isAttention = ActoysDB.getInstance(viewGroup.getContext()).hasAttention(
                userId, otherUserInfo.getUid());
        // The state is looked up on each bind rather than stored in the list, so once the listener
        // has changed the database, a redraw shows the new state. A followed fan gets a gray
        // background with the has_attention text, any other fan gets orange with the add_attention
        // text, and both branches set both values because a recycled row may carry the other
        // state.
        if (isAttention) {
            holder.attentionLayout.setBackgroundResource(R.color.color_light_gray);
            holder.attentionText.setText(R.string.my_fans_fragment_has_attention);
        } else {
            holder.attentionLayout.setBackgroundResource(R.color.color_light_orange);
            holder.attentionText.setText(R.string.my_fans_fragment_add_attention);
        }
        holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myFansOnClickListener != null) {
                    // Uses the state captured at bind time: a tap on a followed fan asks to remove
                    // the follow, and any other tap asks to add one. Until the row rebinds, a
                    // second tap repeats the same request.
                    if (isAttention) {
                        myFansOnClickListener.onDelClick(otherUserInfo);
                    } else {
                        myFansOnClickListener.onAddClick(otherUserInfo);
                    }
                }
            }
        });
        // Separate from the button listener, so a tap on the follow button does not also open the
        // profile.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherUserFragment fragment = new OtherUserFragment();
                Bundle args = new Bundle();
                args.putParcelable("otherUserInfo", otherUserInfo);
                fragment.setArguments(args);
                NotificationCenter.getInstance().postNotification(new Notification("add fragment", fragment));
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        LinearLayout attentionLayout;
        TextView attentionText;
        public ViewHolder(View view) {
            userAvatar = (ImageView)view.findViewById(R.id.layout_my_fans_user_avatar);
            userName = (TextView)view.findViewById(R.id.layout_my_fans_user_name);
            attentionLayout = (LinearLayout)view.findViewById(R.id.my_fans_fragment_attention_layout);
            attentionText = (TextView)view.findViewById(R.id.my_fans_fragment_attention_text);
        }
    }

    /**
     * Add and delete requests both carry the fan's info; the adapter changes no data itself.
     */
    public interface MyFansOnClickListener {
        void onAddClick(OtherUserInfo otherUserInfo);
        void onDelClick(OtherUserInfo otherUserInfo);
    }
}
