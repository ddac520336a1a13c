/*
 * Shows a centred hypermedia message inside a SafeWebView placed in ll_center_webview. setData
 * builds a new web view, loads the message's hyperurl and hyperhtml through NHyperMsg, and returns
 * the view. addWebView instead moves an already built web view into this row and marks it
 * rendered. For a new message a LeftPreviewHolder placeholder runs while the web view waits.
 * onTimeEnd stops the placeholder, reveals the web view and, for new messages, posts 1002 with
 * true to the CHAT_ADAPTER observer.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.lorrolor.hypermedia.configs.NHyperMsg;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.nttools.XNTimer;
import com.lorrolor.xnchatui.R;

public class CenterHyperMediaHolder extends BaseHolder implements XNTimer.OnTimeEndListener, View.OnLayoutChangeListener {

    private View layout;


    public LinearLayout ll_center_webview;
    private NHyperMsg nHyperMsg;
    private LeftPreviewView preview;
    private LeftPreviewHolder leftPreviewHolder;
    private XNTimer xnTimer;
    private boolean isNewMsg;
    private NMsg centerHyperEntity;
    private SafeWebView wv_center;
    public CenterHyperMediaHolder(View layout,MsgTools msgTools) {
        super(layout,msgTools);
        this.layout = layout;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        ll_center_webview = view.findViewById(R.id.ll_center_webview);
        preview = view.findViewById(R.id.preview);
        leftPreviewHolder = new LeftPreviewHolder(preview, msgTools);
        xnTimer = new XNTimer();
    }

    /**
     * Static, so it is shared by every CenterHyperMediaHolder. setData on any holder clears it,
     * addWebView on any holder sets it, and onTimeEnd reads it to choose between animating and
     * showing at once.
     */
    private static volatile boolean isRender;

    /**
     * Each call creates a new SafeWebView, appends it to ll_center_webview and returns it, so the
     * caller can later pass it to addWebView.
     */
    public WebView setData(NMsg msgItem) {
        isRender = false;
        centerHyperEntity = msgItem;
        wv_center = new SafeWebView(context);
        ll_center_webview.addView(wv_center);
        isNewMsg = msgItem.isNewMsg;
        // For a new message the web view stays INVISIBLE behind the preview until a layout change
        // starts the timer. onTimeEnd then fades it in, or shows it.
        if (isNewMsg) {
            wv_center.setVisibility(View.INVISIBLE);
            wv_center.addOnLayoutChangeListener(this);
            leftPreviewHolder.setData();
            preview.setVisibility(View.VISIBLE);
        } else {
            wv_center.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
        }
        // If NHyperMsg throws, the stack trace is printed and the web view is still returned
        // without loaded content.
        try {
            nHyperMsg = new NHyperMsg(wv_center, msgItem.hyperurl, msgItem.hyperhtml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wv_center;
    }

    /**
     * A view can have only one parent, so its current parent is emptied first; without this,
     * addView throws IllegalStateException. removeAllViews also drops any other children of that
     * parent.
     */
    public void addWebView(WebView webView) {
        isRender = true;
        // With isNewMsg false, a later onTimeEnd does not post the 1002 message.
        isNewMsg = false;
        preview.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ll_center_webview.addView(webView);
    }

    @Override
    public void onTimeEnd() {
        try {
            if (leftPreviewHolder != null) {
                leftPreviewHolder.stop();
            }
            // Animate only if no holder has called addWebView since the last setData; else the web
            // view is shown at once.
            if (!isRender) {
                startAnimal();
            } else {
                wv_center.setVisibility(View.VISIBLE);
            }
            if (isNewMsg)
                ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, true);
            // Removing the listener and cancelling the timer keeps later layout changes from
            // scheduling onTimeEnd again.
            wv_center.removeOnLayoutChangeListener(this);
            xnTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change whose right edge is not 1 asks xnTimer to call onTimeEnd after 1000
        // ms.
        if (right != 1)
            xnTimer.doLastTimeEnd(1000, this);
    }


    private void startAnimal() {
        // The view slides up from a quarter of its height using int division, so a height of 402
        // starts at translationY 100. Alpha meanwhile passes 0, 0.2, 0.4 and 1 at evenly spaced
        // points of the 400 ms run.
        PropertyValuesHolder holder0 = PropertyValuesHolder.ofFloat("translationY", wv_center.getHeight() / 4, 0);
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("alpha", 0, 0.2f, 0.4f, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(wv_center, holder0, holder1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // For a new message the web view is still INVISIBLE here, so it is made visible as
                // the animation starts from alpha 0.
                wv_center.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(400).start();
    }

}
