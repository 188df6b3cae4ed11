/*
 * Shows the users the current user follows, each with an avatar, a name and an HTML signature,
 * plus a button to stop following. The button hands that user's info to CancelAttentionListener,
 * which makes the actual change. Tapping elsewhere on the row opens OtherUserFragment with the
 * info stored under "otherUserInfo", posted as an "add fragment" notification. Rows are recycled
 * through a holder kept in the tag.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.center.OtherUserFragment;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyAttentionAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<OtherUserInfo> otherUserInfos;
    private CancelAttentionListener cancelAttentionListener;

    public void setOtherUserInfos(ArrayList<OtherUserInfo> otherUserInfos) {
        this.otherUserInfos = otherUserInfos;
    }

    public void setCancelAttentionListener(CancelAttentionListener cancelAttentionListener) {
        this.cancelAttentionListener = cancelAttentionListener;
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
            // Inflated with no parent, so the list does not supply the layout params of the row's
            // root.
            view = inflater.inflate(R.layout.layout_my_attention_item, null);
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
        // 签名
        AppUtils.setHtmlTextView(holder.userSign, otherUserInfo.getSignature(), false);
        // Rebound on every bind so that a recycled row cancels the user it now shows; with no
        // listener set, the tap does nothing.
        holder.attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelAttentionListener != null) {
                    cancelAttentionListener.onCancelClick(otherUserInfo);
                }
            }
        });
        // The row tap and the button tap are separate listeners, so pressing the button does not
        // also open the profile.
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
        TextView userSign;
        ImageView attentionBtn;

        public ViewHolder(View view) {
            userAvatar = (ImageView)view.findViewById(R.id.layout_my_attention_user_avatar);
            userName = (TextView)view.findViewById(R.id.layout_my_attention_user_name);
            userSign = (TextView)view.findViewById(R.id.layout_my_attention_user_sign);
            attentionBtn = (ImageView)view.findViewById(R.id.layout_my_attention_btn);
        }
    }

    /**
     * Receives the followed user whose button was tapped; the owner removes the follow and
     * refreshes the list.
     */
    public interface CancelAttentionListener {
        void onCancelClick(OtherUserInfo otherUserInfo);
    }
}
