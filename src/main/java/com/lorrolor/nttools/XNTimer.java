package com.lorrolor.nttools;

import android.os.Handler;
import android.os.Looper;

/**
 * A debounce timer on the main looper: each doLastTimeEnd re-arms it, so only the last call fires.
 */
public class XNTimer {

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void doLastTimeEnd(long delayMs, final OnTimeEndListener listener) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                listener.onTimeEnd();
            }
        };
        handler.postDelayed(pending, delayMs);
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
