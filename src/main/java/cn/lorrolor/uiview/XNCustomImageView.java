/*
 * A plain ImageView subclass with only the XML constructor, so it is created from layouts.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view for avatars. */
public class XNCustomImageView extends ImageView {
    public XNCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
