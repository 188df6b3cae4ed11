/*
 * Shows one home banner picture and turns a tap into a request to open that thread. onClick builds
 * a PostDetailFragment whose arguments hold a Post carrying only the banner's tid. It then posts
 * the fragment under the name "add fragment" to whatever listeners NotificationCenter holds for
 * that name.
 */
package bbs.actoys.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.model.ClickImage;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Home banner page: shows a ClickImage's picture and opens its thread when tapped.
 */
public class ClickImageView extends ImageView implements View.OnClickListener {

    /**
     * The banner drawable stands in while the image loads, when the load fails and when the url is
     * empty, so the page never shows blank.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.img_index_banner)
            .showImageOnLoading(R.drawable.img_index_banner)
            .showImageOnFail(R.drawable.img_index_banner).build();

    private ClickImage clickImage;

    public ClickImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    public void setClickImage(ClickImage clickImage) {
        this.clickImage = clickImage;
        ImageLoader.getInstance().displayImage(clickImage.getThumb(), this, OPTIONS);
    }

    @Override
    public void onClick(View v) {
        // setClickImage must have run before a tap, since clickImage is read here with no null
        // check.
        PostDetailFragment fragment = new PostDetailFragment();
        Post post = new Post();
        post.setTid(clickImage.getTid());
        Bundle bundle = new Bundle();
        bundle.putParcelable("post", post);
        fragment.setArguments(bundle);
        NotificationCenter.getInstance().postNotification(new Notification("add fragment", fragment));
    }
}
