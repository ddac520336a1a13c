/*
 * Shows the animated typing indicator in a received-message row. setData loads nt_anim_msg_preview
 * into the preview image and starts it as an AnimationDrawable. stop halts that animation, then
 * fades the whole row from opaque to transparent over 600 ms and hides it, so it only has an
 * effect after setData has started the animation.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.uiview.XNCustomImageView;

import com.lorrolor.xnchatui.R;

/**
 * 正在撰写
 */

public class LeftPreviewHolder extends BaseHolder {

    private View layout;
    private TextView tvUname;
    private XNCustomImageView div_userhead;
    private ImageView iv_chatting_preview;
    /**
     * Set by setData; stop uses it to tell whether the indicator is still running.
     */
    private AnimationDrawable anim;

    public LeftPreviewHolder(View view, MsgTools msgTools) {
        super(view, msgTools);
        layout = view;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        tvUname = view.findViewById(R.id.l_text_uname);
        div_userhead = view.findViewById(R.id.div_userhead);
        iv_chatting_preview = view.findViewById(R.id.iv_chatting_preview);
    }

    public void setData() {
        try {
            // If the drawable is not an AnimationDrawable, the cast throws, the exception is
            // ignored, and anim keeps its earlier value.
            iv_chatting_preview.setImageResource(R.drawable.nt_anim_msg_preview);
            anim = (AnimationDrawable) iv_chatting_preview.getDrawable();
            anim.start();
        } catch (Exception e) {

        }
    }

    public void stop() {
        // Returns early when setData never ran or the animation has already stopped, so one start
        // leads to at most one fade.
        if(anim == null || !anim.isRunning()){
            return;
        }
        anim.stop();
        startAnimal();
    }

    private void startAnimal() {
        // Fades the alpha property of the whole row root from 1 to 0, not just the preview image.
        PropertyValuesHolder colorHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(layout, colorHolder);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the fade ends, GONE stops the transparent row from taking space in the
                // list.
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(600).start();
    }

}
