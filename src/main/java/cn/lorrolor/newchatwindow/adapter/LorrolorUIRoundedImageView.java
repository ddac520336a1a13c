/*
 * Clips the image to an oval that fills the view's bounds, so square bounds give a circle.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** A round avatar. */
public class LorrolorUIRoundedImageView extends ImageView {
    public LorrolorUIRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is taken from the view's current width and height, so it matches the
                // view's size rather than a fixed one.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
