/*
 * Runs a 200 ms value animation and, when it ends, calls the one registered OnNextListener, so a
 * holder can put off its work until the animation has played. The listener is read at end time, so
 * setting it after startAnimal but before the end still takes effect.
 */
package cn.lorrolor.newchatwindow.adapter.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

/**
 * The chat-bubble animation: startAnimal plays it and calls OnNextListener.onNext at its end.
 */
public class Bubble {

    public interface OnNextListener {
        void onNext();
    }

    protected final Context context;
    private OnNextListener onNextListener;

    public Bubble(Context context) {
        this.context = context;
    }

    public void setOnNextListener(OnNextListener listener) {
        onNextListener = listener;
    }

    public void startAnimal() {
        // No update listener is added, so the animator drives no property; only its end callback
        // matters.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onNextListener != null) {
                    onNextListener.onNext();
                }
            }
        });
        animator.start();
    }
}
