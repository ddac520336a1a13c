/*
 * A full-screen viewer for a single picture. It makes a fit-centered ImageView the whole content
 * and hands both intent paths, the local one first, to ImageShow to load into it.
 */
package cn.lorrolor.picture;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.xnchatui.R;

/**
 * One picture full screen: the local file "picturelocal" when it exists, else "picturesource".
 */
public class ShowPictureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // getStringExtra returns null for either extra the caller left out.
        ImageShow.getInstance(this).DisplayImageNoPlace(getIntent().getStringExtra("picturelocal"),
                getIntent().getStringExtra("picturesource"), imageView, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, 2);
    }
}
