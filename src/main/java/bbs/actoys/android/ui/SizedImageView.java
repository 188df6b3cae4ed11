/*
 * An image view that can be given a fixed pixel size, which overrides the normal measurement and
 * is shrunk to fit a bounded width while keeping its aspect ratio. setViewWidth stores both values
 * and requests a new layout.
 */
package bbs.actoys.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SizedImageView extends ImageView {
    public SizedImageView(Context context) {
        super(context);
    }

    public SizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SizedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int viewWidth;

    private int viewHeight;

    /**
     * A value of zero or below for either one switches the fixed size off and leaves measurement
     * to the image view.
     */
    public void setViewWidth(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent class measures first so a size is always set, and it is then replaced when a
        // fixed size is active.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewWidth > 0 && viewHeight > 0) {
            // An UNSPECIFIED spec offers no width to scale down to.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a fixed 800x600 under an AT_MOST or EXACTLY width of 400 gives 400 by
            // 600*400/800, i.e. 400x300, with integer division rounding the height down. A width
            // that fits, or an UNSPECIFIED spec, keeps the fixed size as is.
            if (viewWidth > width && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                // scale down to the available width, keeping the aspect ratio
                setMeasuredDimension(width, viewHeight * width / viewWidth);
            } else {
                setMeasuredDimension(viewWidth, viewHeight);
            }

        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
