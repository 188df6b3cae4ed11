/*
 * Shows a remote image and lets a tap retry it after a failure. setUrl stores the url and starts a
 * load, the loader's failure callback sets failed, and onClick starts a new load only while that
 * flag is set.
 */
package bbs.actoys.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import bbs.actoys.android.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * ImageView that loads its url through the image loader; after a failed load a tap loads it again.
 */
public class AutoReloadImageView extends ImageView implements View.OnClickListener {

    /**
     * One options object is shared by every instance. Images are cached in memory and on disk, and
     * EXIF data is taken into account when decoding.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_loading)
            .showImageOnFail(R.drawable.image_load_error)
            .considerExifParams(true).build();

    private String url;
    private boolean failed;

    public AutoReloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
        load();
    }

    private void load() {
        // The flag is cleared before each load, so a tap during a retry does not start another
        // load unless that retry fails too.
        failed = false;
        ImageLoader.getInstance().displayImage(url, this, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                failed = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (failed) {
            load();
        }
    }
}
