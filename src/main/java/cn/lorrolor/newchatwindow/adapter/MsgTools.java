/*
 * Gives the chat list its per-row behaviour: refreshData replaces a private copy of the messages,
 * and row-binding code calls the other methods to fill timestamps, text, pictures, voice bubbles
 * and send status and to attach tap and long-press handlers. The timestamp rule and the picture
 * gallery read that copy, so it has to be refreshed whenever the shown data changes. Voice
 * playback is shared: tapping goes through stopVoice before playVoice, so at most one player and
 * one animating icon exist.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.newchatwindow.adapter.bubble.BubbleTool;
import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPicTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.picture.ShowPictureActivity;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.xnchatui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat list's helper: keeps a copy of the message list and fills the holders' views.
 */
public class MsgTools {

    public interface OnToolListener {
        void T_NotifyDataSetChanged();
    }

    /** A time line is shown above a message sent more than 5 minutes after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;
    private final Context context;
    /**
     * Holds references copied in by refreshData; later changes to the source list show up here
     * only after the next refreshData.
     */
    private final List<NMsg> msgList = new ArrayList<>();
    private OnToolListener onToolListener;
    private BubbleTool bubbleTool;
    boolean isCustomMsg;
    /**
     * Non-null only while a voice loads or plays; playingAnim is that voice's icon, and comparing
     * against it tells a tap on the playing row from a tap on another row.
     */
    private MediaPlayer mediaPlayer;
    private ImageView playingAnim;

    public MsgTools(Context context) {
        this.context = context;
    }

    void setOnToolListener(OnToolListener listener) {
        onToolListener = listener;
    }

    void refreshData(List<NMsg> list) {
        msgList.clear();
        msgList.addAll(list);
    }

    void setBubbleTool(BubbleTool bubbleTool) {
        this.bubbleTool = bubbleTool;
    }

    /** A long press copies the message text. */
    public void initCopyFunction(NListView listView, View view, int side, int pos, final NMsg msg) {
        // Returning true consumes the long press, so the view's click handler does not also fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", msg.msgContent));
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void initTimeStampShow(TextView tvTime, NMsg msg, int pos) {
        // Position 0, or a position past the copy's end, counts as having no previous message, so
        // the time is shown.
        NMsg previous = pos > 0 && pos <= msgList.size() ? msgList.get(pos - 1) : null;
        // With TIME_GAP at 300000 ms, a message exactly 5:00 after the previous one gets no time
        // line, one at 5:01 does; a msgTime of 0 or less never shows one.
        if (msg.msgTime > 0 && (previous == null || msg.msgTime - previous.msgTime > TIME_GAP)) {
            tvTime.setText(DateFormat.format("MM-dd HH:mm", msg.msgTime));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
    }

    /** Text rows get their text with links; picture-text rows render their HTML. */
    public void setTextContent(BaseHolder holder, NMsg msg, int side) {
        // Only these three holder types have a content view here; any other holder, or a null
        // message, leaves the row unchanged.
        TextView tv = holder instanceof LeftTextHolder ? ((LeftTextHolder) holder).tvContent
                : holder instanceof LeftPicTextHolder ? ((LeftPicTextHolder) holder).tvContent
                : holder instanceof RightTextHolder ? ((RightTextHolder) holder).sdk_tvContent : null;
        if (tv == null || msg == null) {
            return;
        }
        String content = msg.msgContent == null ? "" : msg.msgContent;
        if (msg.isPicText) {
            tv.setText(Html.fromHtml(content));
        } else {
            // Linkify runs after setText because it marks links in the text already set; HTML rows
            // skip it.
            tv.setText(content);
            Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        }
    }

    /**
     * @param type 2 thumbnail, 4 logo, 5 local GIF
     */
    public void loadPicture(int type, String localPath, String url, ImageView imageView, int defaultRes) {
        ImageShow.getInstance(context).DisplayImageNoPlace(localPath, url, imageView, defaultRes, defaultRes, type);
    }

    /** The picture messages of the list, in order. */
    public List<NMsg> getImgList() {
        List<NMsg> pictures = new ArrayList<>();
        for (NMsg msg : msgList) {
            // Type 12 marks a picture; the list is built anew on each call and keeps chat order.
            if (msg.msgType == 12) {
                pictures.add(msg);
            }
        }
        return pictures;
    }

    public void showBigPicture(ImageView imageView, final NMsg msg) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery list is built at tap time, so pictures that arrived after binding
                // are included, along with the tapped message's id.
                ShowPictureListActivity.startActivity(v, context, getImgList(), msg.msgID);
            }
        });
    }

    /** Scales the picture's size down, keeping its shape, so that neither side exceeds maxSize. */
    public void limitWidthHeight(int maxSize, int maxBytes, ViewGroup.LayoutParams lp) {
        // 800 by 400 with maxSize 400 gives longest 800, so width 800*400/800 = 400 and height
        // 400*400/800 = 200.
        int longest = Math.max(lp.width, lp.height);
        if (longest > maxSize) {
            lp.width = lp.width * maxSize / longest;
            lp.height = lp.height * maxSize / longest;
        }
    }

    public void playVideo(Context context, String sourceUrl, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A non-empty sourceUrl wins; otherwise the local path is parsed as the URI.
        intent.setDataAndType(Uri.parse(TextUtils.isEmpty(sourceUrl) ? String.valueOf(videoPath) : sourceUrl), "video/*");
        context.startActivity(intent);
    }

    /** Shows the voice length in seconds; the bubble grows with it. */
    public void setVoiceLength2UI(RelativeLayout voiceLayout, TextView tvLength, NMsg msg) {
        tvLength.setText(msg.voiceLength + "\"");
        ViewGroup.LayoutParams lp = voiceLayout.getLayoutParams();
        if (lp != null) {
            // 60 dp plus 2 per second, capped at 60 s: 10 s gives 80 dp, 90 s gives 180 dp, then
            // times density (80 at 3.0 is 240 px).
            lp.width = (int) ((60 + 2 * Math.min(msg.voiceLength, 60)) * context.getResources().getDisplayMetrics().density);
            voiceLayout.setLayoutParams(lp);
        }
    }

    /** A tap plays the voice (the local file when there is one) and a second tap stops it. */
    public void clickToPlayVoice(int side, RelativeLayout voiceLayout, final ImageView anim, final NMsg msg, int pos) {
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before stopVoice clears it: a tap on the playing row only stops it, while a
                // tap on another row stops the old voice and starts the new one.
                boolean wasPlaying = playingAnim == anim;
                stopVoice();
                if (!wasPlaying) {
                    playVoice(anim, msg);
                }
            }
        });
    }

    private void playVoice(ImageView anim, NMsg msg) {
        try {
            mediaPlayer = new MediaPlayer();
            boolean local = !TextUtils.isEmpty(msg.filePath) && new File(msg.filePath).exists();
            mediaPlayer.setDataSource(local ? msg.filePath : msg.sourceUrl);
            // prepareAsync returns at once and start runs in onPrepared, so the UI thread does not
            // wait while the source loads.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            mediaPlayer.prepareAsync();
            playingAnim = anim;
            anim.setImageResource(R.drawable.nt_anim_msg_preview);
            ((AnimationDrawable) anim.getDrawable()).start();
        } catch (Exception e) {
            // Any failure, such as a bad source, goes through stopVoice so the next tap starts
            // from no player.
            e.printStackTrace();
            stopVoice();
        }
    }

    /**
     * Does nothing when no voice is active; otherwise releases the player and restores the idle
     * icon.
     */
    void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingAnim != null) {
            playingAnim.setImageResource(R.drawable.nt_voice);
            playingAnim = null;
        }
    }

    /** A tap on the agent's avatar shows it full size. */
    public void setUserIconClickListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                // The avatar URL is read when the avatar is tapped; with no util or an empty URL
                // the tap does nothing.
                if (globalUtil != null && !TextUtils.isEmpty(globalUtil.waiterIcon4KF)) {
                    context.startActivity(new Intent(context, ShowPictureActivity.class)
                            .putExtra("picturesource", globalUtil.waiterIcon4KF));
                }
            }
        });
    }

    public void showSendStatus(NMsg msg, ProgressBar progressBar, LinearLayout sendFail) {
        // Only SEND_SENDING shows the spinner and only SEND_FAIL shows the failure layout; any
        // other status hides both.
        progressBar.setVisibility(msg.sendStatus == NMsg.SEND_SENDING ? View.VISIBLE : View.GONE);
        sendFail.setVisibility(msg.sendStatus == NMsg.SEND_FAIL ? View.VISIBLE : View.GONE);
    }
}
