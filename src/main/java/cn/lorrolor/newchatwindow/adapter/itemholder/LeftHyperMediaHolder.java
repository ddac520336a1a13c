/*
 * Shows a received hypermedia message in a SafeWebView that setData creates, appends to
 * ll_left_webview and returns; addWebView moves an existing web view in instead. Size changes
 * reach the holder two ways: layout changes of the container, and calls to the varargs onNext with
 * code 1005, a message id and a LeftHyperMediaView. Both ask xnTimer to call onTimeEnd later,
 * after 1000 or 500 ms. onTimeEnd then posts 1002 with the message id to the CHAT_ADAPTER
 * observer. The no-argument onNext posts the same message at once.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.hypermedia.configs.NHyperMsg;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.bubble.Bubble;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.nttools.XNTimer;
import com.lorrolor.xnchatui.R;

public class LeftHyperMediaHolder extends BaseHolder implements ObserverTools.OnObserverToolListener, XNTimer.OnTimeEndListener, Bubble.OnNextListener, View.OnLayoutChangeListener {

    /**
     * onLayoutChange ignores layout changes whose right edge equals this value.
     */
    private static final int RIGHT_TEXT = 1;
    private TextView tvUname;
    private View layout;

    private LeftPreviewView preview;
    public LinearLayout ll_left_webview;
    private NMsg leftHyperEntity;
    private Bubble bubble;
    private boolean isNewMsg;
    private LeftPreviewHolder leftPreviewHolder;
    private XNTimer xnTimer;
    private SafeWebView wv_left;
    /**
     * Last size reported through onNext for this message. Both start at 0, so the first non-zero
     * size schedules the timer.
     */
    private int lastH;
    private int lastW;

    public LeftHyperMediaHolder(View layout, MsgTools msgTools) {

        super(layout, msgTools);
        this.layout = layout;

    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        tvUname = view.findViewById(R.id.l_text_uname);
        preview = view.findViewById(R.id.preview);
        leftPreviewHolder = new LeftPreviewHolder(preview, msgTools);
        ll_left_webview = view.findViewById(R.id.ll_left_webview);
        bubble = new Bubble(context);
        xnTimer = new XNTimer();
    }

    public WebView setData(NMsg msgItem) {

        leftHyperEntity = msgItem;
        isNewMsg = msgItem.isNewMsg;
        wv_left = new SafeWebView(context);
        ll_left_webview.addView(wv_left);
        // The listener goes on the container, not on the web view, and it is added again on every
        // setData.
        ll_left_webview.addOnLayoutChangeListener(this);
        ll_left_webview.setVisibility(View.VISIBLE);

        preview.setVisibility(View.GONE);

        // With an empty hyperhtml no NHyperMsg is made, so the new web view gets no content even
        // when hyperurl is set.
        if (!TextUtils.isEmpty(msgItem.hyperhtml)) {
            new NHyperMsg(wv_left, msgItem.hyperurl, msgItem.hyperhtml);
        }
        return wv_left;
    }

    public void addWebView(WebView webView) {
        isNewMsg = false;
        preview.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ll_left_webview.addView(webView);
    }

    @Override
    public void onNext(int where, Object... msg) {
        if (where == 1005) {
            // msg[0] must be non-null, leftHyperEntity must already be set by setData, and msg[1]
            // must be a LeftHyperMediaView; otherwise this throws.
            if (msg[0].equals(leftHyperEntity.msgID)) {
                LeftHyperMediaView lhmView = ((LeftHyperMediaView) msg[1]);
                int width = lhmView.getWidth();
                int height = lhmView.getHeight();
                // For example, with a last size of 0x0, a report of 300x200 stores that size and
                // starts the 500 ms timer. A second 300x200 report then does nothing.
                if (width != lastW || height != lastH) {
                    lastW = width;
                    lastH = height;
                    xnTimer.doLastTimeEnd(500, this);
                }
            }
        }
    }
    @Override
    public void onTimeEnd() {
        // Cancelling the timer and removing the listener stop later layout changes from scheduling
        // another notice. The 1002 message carries this message's id.
        xnTimer.cancel();
        ll_left_webview.removeOnLayoutChangeListener(this);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, leftHyperEntity.msgID);

    }

    @Override
    public void onNext() {
        // The no-argument onNext posts the same 1002 notice at once, without waiting for the
        // timer.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, leftHyperEntity.msgID);

    }


    //监听webview的高度变化 来滚动listview
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (right != RIGHT_TEXT) {
            xnTimer.doLastTimeEnd(1000, this);
        }
    }
}
