/*
 * Shows a message's hypermedia HTML in a new SafeWebView inside ll_left_webview, and posts message
 * 1002 with the msgID to the chat adapter's observer. Two paths arm the shared XNTimer with this
 * holder as listener. A layout change of the container arms it with 1000 ms. Observer message 1005
 * carrying a new size for this msgID's LeftHyperMediaView arms it with 500 ms. When the timer
 * calls onTimeEnd, it is cancelled, the layout listener is removed and 1002 is posted, while a
 * bubble onNext posts 1002 at once.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.hypermedia.configs.NHyperMsg;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.bubble.Bubble;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.nttools.XNTimer;
import com.lorrolor.xnchatui.R;

/**
 * @DESC: 超媒体holder
 */
public class RightHyperMediaHolder extends BaseHolder implements ObserverTools.OnObserverToolListener,
        XNTimer.OnTimeEndListener, Bubble.OnNextListener, View.OnLayoutChangeListener {

    /**
     * 超媒体相关
     */
    public LinearLayout ll_left_webview;
    /**
     * The preview is hidden on every setData, since this holder always shows the web view.
     */
    private RightPreviewView preview;
    private SafeWebView wv_left;
    private NMsg rightHyperEntity;

    /**
     * 上次记录的宽高
     */
    private int lastW = 0;
    /**
     * lastW and lastH start at 0 and are kept across binds. onNext compares reported sizes against
     * them.
     */
    private int lastH = 0;
    /**
     * The timer is created once in initView and shared by onNext and onLayoutChange.
     */
    private XNTimer xnTimer;
    private TextView tvUname;
    private View layout;

    public RightHyperMediaHolder(View itemView, MsgTools msgTools) {
        super(itemView,msgTools);
        layout = itemView;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View view) {
        //超媒体相关
        tvUname = view.findViewById(R.id.l_text_uname);
        preview = view.findViewById(R.id.preview_right);
        ll_left_webview = view.findViewById(R.id.ll_left_webview);
        xnTimer = new XNTimer();
    }

    /**
     * Each call replaces the SafeWebView of the message bound before with a new one, listens to
     * ll_left_webview's layout, and returns the view just added. HTML is loaded only when
     * hyperhtml is non-empty.
     */
    public WebView setData(NMsg rightHyperEntity ) {
        this.rightHyperEntity = rightHyperEntity;
        if (wv_left != null) {
            ll_left_webview.removeView(wv_left);
            wv_left.destroy();
        }
        wv_left = new SafeWebView(context);
        ll_left_webview.addView(wv_left);
        // The layout listener is added on every bind, and onTimeEnd removes it.
        ll_left_webview.addOnLayoutChangeListener(this);
        ll_left_webview.setVisibility(View.VISIBLE);
        preview.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(rightHyperEntity.hyperhtml)) {
            // NHyperMsg is built with the web view, URL and HTML, and the object itself is not
            // kept.
            new NHyperMsg(wv_left, rightHyperEntity.hyperurl,rightHyperEntity.hyperhtml);
        }
        return wv_left;
    }

    @Override
    public void onNext(int key, Object... args) {
        // Only key 1005 is handled. args[0] is compared with this message's msgID, and args[1] is
        // read as the LeftHyperMediaView whose size is reported.
        if (key == 1005) {
            if (args[0].equals(rightHyperEntity.msgID)) {
                LeftHyperMediaView leftHyperMediaView = (LeftHyperMediaView) args[1];
                int w = leftHyperMediaView.getWidth();
                int h = leftHyperMediaView.getHeight();
                // For example, a first report of 300x200 against the stored 0x0 saves the new size
                // and arms the timer for 500 ms. A repeat of 300x200 then does nothing.
                if (w != lastW || h != lastH) {//高度变化时
                    lastW = w;
                    lastH = h;
                    xnTimer.doLastTimeEnd(500, this);
                }
            }
        }
    }

    @Override
    public void onTimeEnd() {
        // Removing the layout listener stops later layout passes from re-arming the timer until
        // the next setData adds it again.
        xnTimer.cancel();
        ll_left_webview.removeOnLayoutChangeListener(this);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, rightHyperEntity.msgID);
    }

    @Override
    public void onNext() {
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, rightHyperEntity.msgID);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change arms the 1000 ms timer, except one whose new right edge is exactly 1.
        if (right != 1) {
            xnTimer.doLastTimeEnd(1000, this);
        }
    }
}
