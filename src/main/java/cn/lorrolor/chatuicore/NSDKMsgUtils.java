package cn.lorrolor.chatuicore;

import android.view.View;

import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.manager.SDKCoreManager;

/**
 * The chat UI core: the conversation state, the app's custom-message renderer and sending replies.
 */
public class NSDKMsgUtils {

    /** Fills the view of a custom message (subType = subMsgType % 100) with its lines. */
    public interface OnShowCustomMsgListener {
        void onShowCustomMsgListener(View view, int subType, String... data);
    }

    private static final NSDKMsgUtils instance = new NSDKMsgUtils();
    public OnShowCustomMsgListener _onShowCustomMsgListener;

    public static NSDKMsgUtils getInstance() {
        return instance;
    }

    public NConversationManager getConversationManager() {
        return SDKCoreManager.getInstance().getConversationManager();
    }

    /** Sends text (with the template's callback JSON, or null) and shows it at once as our own row. */
    public void sendHyperText(String text, int type, String cbDataJson) {
        SDKCoreManager.getInstance().sendHyperText(text, type, cbDataJson);
    }
}
