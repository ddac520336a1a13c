/*
 * Shows an image view clipped to 8dp rounded corners. Each time a drawable with a known width is
 * set, the view sizes its layout params to the image's intrinsic size. It then lets an
 * OnLimitListener shrink them within a 160dp side and a 2 MiB limit before applying them.
 */
package cn.lorrolor.utils.common;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image view with rounded corners. When it gets an image it reports its size limits and its
 * layout params (sized to the image) so that the listener can constrain them.
 */
public class RoundedImageView extends ImageView {

    public interface OnLimitListener {
        void onLimit(int maxSize, int maxBytes, ViewGroup.LayoutParams lp);
    }

    private static final int MAX_BYTES = 2 * 1024 * 1024;
    private OnLimitListener onLimitListener;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is converted from dp to pixels. For example, at density 2 it is 16px.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size, so the rounding follows the view when its layout
                // changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setOnLimitListener(OnLimitListener listener) {
        onLimitListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Skips the resize when no listener is set, when the view has no layout params yet (before
        // it is attached), or when the drawable has no intrinsic width, which is reported as -1 or
        // 0.
        if (onLimitListener != null && drawable != null && lp != null && drawable.getIntrinsicWidth() > 0) {
            lp.width = drawable.getIntrinsicWidth();
            lp.height = drawable.getIntrinsicHeight();
            // The limit passed is 160dp in pixels; at density 3 that is 480. The listener may
            // change lp in place.
            onLimitListener.onLimit((int) (160 * getResources().getDisplayMetrics().density), MAX_BYTES, lp);
            // Reapplies the params after the listener has edited them, so that its limits take
            // effect and a new layout is requested.
            setLayoutParams(lp);
        }
    }
}
