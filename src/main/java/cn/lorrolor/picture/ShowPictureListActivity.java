/*
 * A tap-to-advance picture viewer. startActivity turns the conversation's picture messages into
 * one ordered list of sources, each a local file when present or else the remote URL, and passes
 * that list and the start index as extras. onCreate reads both back, and each tap moves to the
 * next picture, wrapping to the first after the last.
 */
package cn.lorrolor.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.xnchatui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation's pictures, opened at the picture of one message; a tap shows the next one.
 */
public class ShowPictureListActivity extends Activity {
    private ArrayList<String> pictures;
    private int index;
    private ImageView imageView;

    public static void startActivity(View from, Context context, List<NMsg> pictures, String msgID) {
        ArrayList<String> sources = new ArrayList<>();
        // Set before the add, so sources.size() is this message's own position, for example 2 for
        // the third picture. It stays 0 when no id matches, and when several match, the last one
        // wins.
        int index = 0;
        for (NMsg msg : pictures) {
            if (msg.msgID != null && msg.msgID.equals(msgID)) {
                index = sources.size();
            }
            // A file path counts only if it is non-empty and the file still exists on disk.
            boolean local = !TextUtils.isEmpty(msg.filePath) && new File(msg.filePath).exists();
            sources.add(local ? msg.filePath : msg.sourceUrl);
        }
        Intent intent = new Intent(context, ShowPictureListActivity.class);
        intent.putStringArrayListExtra("pictures", sources);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictures = getIntent().getStringArrayListExtra("pictures");
        index = getIntent().getIntExtra("index", 0);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: with 3 pictures, index 2 goes back to 0.
                index = (index + 1) % pictures.size();
                show();
            }
        });
        setContentView(imageView);
        if (pictures != null && !pictures.isEmpty()) {
            show();
        }
    }

    private void show() {
        String source = pictures.get(index);
        ImageShow.getInstance(this).DisplayImageNoPlace(source, source, imageView,
                R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, 2);
    }
}
