/*
 * Sets up and fronts the SDK. initSDK builds a GlobalUtil holding per-type cache directories under
 * the app's files directory, the HTTP and MQTT server addresses from string resources, and the
 * site id, then publishes it through GlobalUtilFactory. login, logout and the unread listener pass
 * straight to the SDKCoreManager singleton. startChat points the shared GlobalUtil at the chosen
 * template and launches ChatActivity. initSDK has to run before login, because the core's connect
 * and HTTP posts return early while GlobalUtilFactory holds no GlobalUtil.
 */
package cn.lorrolor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.xnchatui.R;

import java.io.File;

/**
 * The SDK entry point.
 */
public class Lorrolor {
    private static final Lorrolor instance = new Lorrolor();

    public static Lorrolor getInstance() {
        return instance;
    }

    /** Cache directories under the app's files dir, server settings from resources, the site id. */
    public void initSDK(Context context, String siteid) {
        // A new GlobalUtil on each call, so calling initSDK again also drops any template set by
        // an earlier startChat.
        GlobalUtil globalUtil = new GlobalUtil();
        File base = new File(context.getFilesDir(), "lorrolor");
        globalUtil.picthumbdir = dir(base, "picthumb");
        globalUtil.picdir = dir(base, "pic");
        globalUtil.audiodir = dir(base, "audio");
        globalUtil.filedir = dir(base, "file");
        globalUtil.templateId = siteid;
        globalUtil.httpServer = context.getString(R.string.xn_http_server);
        globalUtil.mqttServer = context.getString(R.string.xn_mqtt_server);
        GlobalUtilFactory.setGlobalUtil(globalUtil);
        GlobalUtilFactory.siteId = siteid;
    }

    /**
     * Creates base/name and any missing parents, ignoring mkdirs' result, and returns the absolute
     * path with a trailing separator so callers can append a file name directly.
     */
    private static String dir(File base, String name) {
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public void login(String uid, String uname, String userLevel) {
        SDKCoreManager.getInstance().login(uid, uname, userLevel);
    }

    public void logout() {
        SDKCoreManager.getInstance().logout();
    }

    public void setOnUnreadNMsgListener(OnUnreadNMsgListener listener) {
        SDKCoreManager.getInstance().setOnUnreadNMsgListener(listener);
    }

    /** Opens the chat window for the template, with a goods card when goodsId is set. */
    public void startChat(Context context, ChatParamsBody body) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            // The core builds the conversation id from this templateId and the user id (see
            // converid), so this update redirects later sends.
            globalUtil.templateId = body.templateId;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("templateId", body.templateId);
        intent.putExtra("goodsId", body.goodsId);
        // A context that is not an Activity, such as the Application, needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
