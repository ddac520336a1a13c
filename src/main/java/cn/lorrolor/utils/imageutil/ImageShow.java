package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a picture from its local cache file, or from its URL when the file is not there.
 */
public class ImageShow {
    private static ImageShow instance;
    private final Context context;

    private ImageShow(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageShow getInstance(Context context) {
        if (instance == null) {
            instance = new ImageShow(context);
        }
        return instance;
    }

    /**
     * @param type 2 thumbnail, 4 logo, 5 local GIF
     */
    public void DisplayImageNoPlace(String localPath, String url, ImageView imageView, int defaultRes, int errorRes, int type) {
        imageView.setImageResource(defaultRes);
        Object source;
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            source = new File(localPath);
        } else if (!TextUtils.isEmpty(url)) {
            source = url;
        } else {
            return;
        }
        // Drawables, not resource ids: Glide's own resource loading needs appcompat.
        Glide.with(context).load(source).placeholder(imageView.getDrawable()).error(context.getDrawable(errorRes)).into(imageView);
    }
}
