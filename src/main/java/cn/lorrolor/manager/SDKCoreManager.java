/*
 * Acts as the SDK's singleton core and its IM callback sink. login records the user, then connect
 * on the pool posts a form login for a token, builds an NIMClientConfig with it and starts
 * NIMLogicManager. sendHyperText and exitQueue wrap JSON bodies into NIMMessages through
 * MessageCreater and send them only while a session exists. RemoteNotifySendMessage turns each
 * arriving message into the stored form and then into an NMsg, which goes to the open
 * ChatActivity, or else is counted per template and reported to the unread listener. Status
 * callbacks keep isConnected current, and a relogin request reruns connect.
 */
package cn.lorrolor.manager;

import android.text.TextUtils;

import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.network.NIMLogicManager;
import cn.lorrolor.network.connect.NIMConnectionManager;
import cn.lorrolor.network.imAPI.NIMCallback;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.message.MessageCreater;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.network.utils.IMHttpUitls;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.NMsg;

import com.lorrolor.nttools.NLogger.NLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK core: logs the user in over HTTP, keeps the IM connection and turns IM traffic into chat
 * messages for the open chat window, or unread counts when none is open.
 */
public class SDKCoreManager implements NIMCallback {
    private static final SDKCoreManager instance = new SDKCoreManager();

    private final NConversationManager conversationManager = new NConversationManager();
    /**
     * Unread count per template id, cleared when a window for that template opens and on logout; a
     * concurrent map because IM callbacks and setChatActivity both change it.
     */
    private final Map<String, Integer> unreadCounts = new ConcurrentHashMap<>();
    /** Our own messages waiting for the server's ack, by message id. */
    private final Map<String, NMsg> sending = new ConcurrentHashMap<>();
    /**
     * volatile because login and logout write it while pool threads and IM callbacks read it.
     */
    private volatile String ntid;
    private String uname;
    private String userLevel;
    private NIMLogicManager logicManager;
    private MessageCreater creater;
    private OnUnreadNMsgListener onUnreadNMsgListener;
    /**
     * Decides whether an arriving message is shown or counted as unread; readers copy it to a
     * local first so a close in between cannot null it mid-use.
     */
    private volatile ChatActivity chatActivity;
    public volatile boolean isConnected;

    public static SDKCoreManager getInstance() {
        return instance;
    }

    public NConversationManager getConversationManager() {
        return conversationManager;
    }

    public String getNtid() {
        return ntid;
    }

    public void setOnUnreadNMsgListener(OnUnreadNMsgListener listener) {
        onUnreadNMsgListener = listener;
    }

    /** The chat window that opened; its template's unread count starts again. */
    public void setChatActivity(ChatActivity activity, String templateId) {
        // Opening a window replaces any earlier one; only closeChatActivity with the same instance
        // clears it.
        chatActivity = activity;
        if (templateId != null) {
            unreadCounts.remove(templateId);
        }
    }

    public void closeChatActivity(ChatActivity activity) {
        // The identity check keeps an older window that closes late from clearing the reference to
        // a newer one.
        if (chatActivity == activity) {
            chatActivity = null;
        }
    }

    public void login(String uid, String uname, String userLevel) {
        // Tears down any earlier session first, so switching users never keeps the old connection
        // or unread counts.
        logout();
        this.ntid = uid;
        this.uname = uname;
        this.userLevel = userLevel;
        // connect does blocking HTTP, so it runs on the pool and login returns at once.
        NtThreadPools.getInstance().getThread().execute(this::connect);
    }

    /** HTTP login for a token, then the IM connection with it. */
    private synchronized void connect() {
        // synchronized with logout, create and send, so a logout issued during a connect waits for
        // it and then tears down what it built.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // ntid is read once so the whole attempt uses one id; a logout before this runs leaves it
        // null and the attempt ends quietly.
        String uid = ntid;
        if (globalUtil == null || uid == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", uid);
        params.put("uname", String.valueOf(uname));
        params.put("userlevel", String.valueOf(userLevel));
        JSONObject reply = postToServer(GlobalUtilFactory.siteId, "login", params);
        // The token is "" when the reply is missing, its code is not 200, or it has no token
        // field; each case ends the attempt with a log line and no retry.
        String token = reply == null || reply.optInt("code") != 200 ? "" : reply.optString("token");
        if (token.isEmpty()) {
            NLogger.t("SDK-登录").e("登录失败: " + reply);
            return;
        }
        NIMClientConfig config = new NIMClientConfig(GlobalUtilFactory.siteId, uid, token, globalUtil.httpServer, globalUtil.mqttServer);
        // A new MessageCreater per connect, so messages created afterwards use this session's
        // config.
        creater = new MessageCreater(null, null, config);
        // The logic manager is reused across relogins and only dropped by logout.
        if (logicManager == null) {
            logicManager = new NIMLogicManager();
        }
        // a relogin or a quick second login ends the session it replaces (see initManager)
        logicManager.initManager(config, this);
        logicManager.connectNIM();
    }

    /** POSTs a form to the site's endpoint <http server>/app/<siteId>/<action>; the JSON reply, or null. */
    public JSONObject postToServer(String siteId, String action, Map<String, String> params) {
        // Returns null when there is no GlobalUtil, so any call before initSDK yields null.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return null;
        }
        // Blocking call that must stay off the UI thread. Example: server H, site S and action
        // login post to H/app/S/login.
        String body = IMHttpUitls.getInstance().doPost(globalUtil.httpServer + "/app/" + siteId + "/" + action,
                params, null).get(IMHttpUitls.BODY);
        try {
            // A body that is not JSON also becomes null, so callers only ever see a parsed object
            // or null.
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void logout() {
        if (logicManager != null) {
            // Dropping the manager turns create and send into no-ops until the next connect builds
            // a new one.
            logicManager.disconnectAll(1);
            logicManager = null;
        }
        isConnected = false;
        // A null ntid stops onLoginStatus from starting a relogin and makes a queued connect
        // return early.
        ntid = null;
        unreadCounts.clear();
    }

    /** Leaves the agent waiting queue. */
    public void exitQueue(int type) {
        try {
            // The queue exit goes out as a chat message whose body holds the exitqueue type, the
            // conversation id and the send time; create returns null without a session, and then
            // nothing is sent.
            NIMMessage message = create(new JSONObject().put("body", new JSONObject().put("exitqueue", type)
                    .put("converid", converid()).put("createat", System.currentTimeMillis())).toString());
            if (message != null) {
                send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends our text with the callback JSON and shows it at once, status sending, in the chat window. */
    public void sendHyperText(String text, int type, String cbDataJson) {
        NMsg msg = new NMsg();
        // Type 11 is also written into the outgoing body as msgtype, so the local row and the sent
        // packet agree.
        msg.msgType = 11;
        msg.superMsgType = 1;
        msg.msgContent = text;
        msg.msgTime = System.currentTimeMillis();
        msg.isNewMsg = true;
        msg.sendStatus = NMsg.SEND_SENDING;
        NIMMessage nimMessage = null;
        try {
            JSONObject body = new JSONObject().put("converid", converid()).put("createat", msg.msgTime).put("msgtype", 11)
                    .put("sys", 0).put("message", text).put("type", type)
                    .put("fromuser", new JSONObject().put("userid", ntid).put("username", uname).put("type", 1));
            if (cbDataJson != null) {
                body.put("cbdata", new JSONObject(cbDataJson));
            }
            nimMessage = create(new JSONObject().put("body", body).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a created message, the row gets the id "local" plus msgTime and is shown at once
        // as failed; no ack ever arrives for such an id.
        msg.msgID = nimMessage != null ? nimMessage.getMessageid() : "local" + msg.msgTime;
        if (nimMessage != null) {
            // Registered before send so an ack that arrives quickly still finds its row.
            sending.put(msg.msgID, msg);
            send(nimMessage);
        } else {
            msg.sendStatus = NMsg.SEND_FAIL;
        }
        // Local copy so a window closed on another thread between the check and the call is not
        // nulled mid-use.
        ChatActivity window = chatActivity;
        if (window != null) {
            window.addMessage(msg);
        }
    }

    /** A chat message of this session, or null when not logged in. */
    private synchronized NIMMessage create(String sendMessageJson) {
        // A null logicManager means no session, even though creater keeps the last session's value
        // after logout.
        return logicManager == null ? null : creater.createChatMessage(sendMessageJson);
    }

    private synchronized void send(NIMMessage message) {
        if (logicManager != null) {
            logicManager.sendMessage(message);
        }
    }

    /**
     * The conversation id is templateId + "_" + user id, e.g. template t1 and user u9 give t1_u9;
     * without a GlobalUtil the template part is empty.
     */
    private String converid() {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        return (globalUtil == null ? "" : globalUtil.templateId) + "_" + ntid;
    }

    @Override
    public void onLoginStatus(String appkey, int status) {
        NLogger.t("SDK-连接").i("连接状态: " + status);
        // Statuses 10 and 11 set isConnected; any other status only logs, except the relogin code.
        if (status == 10) {
            isConnected = true;
        } else if (status == 11) {
            isConnected = false;
        } else if (status == NIMConnectionManager.STATUS_NEED_RELOGIN && ntid != null) {
            isConnected = false;
            // A relogin fetches a new token by rerunning connect on the pool, and only while a
            // user is logged in.
            NtThreadPools.getInstance().getThread().execute(this::connect);
        }
    }

    @Override
    public void onMessageSendStatus(String uuid, boolean result, long facetId) {
        // remove makes each ack apply at most once; an unknown uuid finds nothing and changes
        // nothing.
        NMsg msg = sending.remove(uuid);
        ChatActivity window = chatActivity;
        int status = result ? NMsg.SEND_SUCCESS : NMsg.SEND_FAIL;
        // With a window open, the window updates the row; otherwise the status is only stored on
        // the NMsg itself.
        if (msg != null && window != null) {
            window.updateSendStatus(msg, status);
        } else if (msg != null) {
            msg.sendStatus = status;
        }
    }

    @Override
    public void onMessageArrived(NIMMessage message) {
        try {
            // Converts the incoming content to the stored JSON text; an empty result is dropped,
            // neither shown nor counted.
            String stored = new RemoteNotifySendMessage(new JSONObject(message.getContentString()), false, ntid).parseSendMessageJson();
            if (TextUtils.isEmpty(stored)) {
                return;
            }
            JSONObject db = new JSONObject(stored);
            NMsg msg = toNMsg(db);
            ChatActivity window = chatActivity;
            if (window != null) {
                window.addMessage(msg);
                return;
            }
            String templateId = db.optString("templateId");
            // First message for a template gives 1, and each later one adds 1 until a window for
            // that template opens or logout clears the map.
            int count = unreadCounts.containsKey(templateId) ? unreadCounts.get(templateId) + 1 : 1;
            unreadCounts.put(templateId, count);
            // Sender fields come from fromuser inside the stored message text; when it is missing,
            // an empty object makes each field "".
            JSONObject from = new JSONObject(db.optString("message")).optJSONObject("fromuser");
            if (from == null) {
                from = new JSONObject();
            }
            if (onUnreadNMsgListener != null) {
                // The template name is passed as "" and isPlatform as false.
                onUnreadNMsgListener.onUnReadNMsg(templateId, "", from.optString("userid"), from.optString("username"),
                        from.optString("usericon"), msg.msgContent, msg.msgTime, count, false);
            }
        } catch (Exception e) {
            // Any parse failure drops the message after printing the error.
            e.printStackTrace();
        }
    }

    /** The stored form (getMsg4DB) as a chat-list message. */
    static NMsg toNMsg(JSONObject db) throws Exception {
        // Expects db's message field to be a JSON object in text form; otherwise this throws and
        // the caller drops the message.
        JSONObject m = new JSONObject(db.optString("message"));
        NMsg msg = new NMsg();
        msg.msgID = db.optString("messageid");
        msg.msgType = db.optInt("msgtype");
        msg.superMsgType = db.optInt("superMsgType");
        msg.isNewMsg = true;
        // The time comes from the inner message's msgtime, and is 0 when that is missing.
        msg.msgTime = m.optLong("msgtime");
        msg.msgContent = m.optString("message");
        // A row without sendstatus counts as sent.
        msg.sendStatus = m.optInt("sendstatus", NMsg.SEND_SUCCESS);
        JSONObject from = m.optJSONObject("fromuser");
        msg.userName = from == null ? null : from.optString("username");
        switch (msg.msgType) {
            case 12:
                msg.thumbUrl = m.optString("url");
                // For images (12), an empty sourceurl falls back to the thumbnail URL.
                msg.sourceUrl = TextUtils.isEmpty(m.optString("sourceurl")) ? msg.thumbUrl : m.optString("sourceurl");
                msg.thumbPath = m.optString("picthumbpath");
                msg.filePath = m.optString("picpath");
                break;
            case 13:
                msg.sourceUrl = m.optString("url");
                msg.filePath = m.optString("path");
                msg.voiceLength = m.optInt("duration");
                break;
            case 14:
                msg.sourceUrl = m.optString("sourceurl");
                // For type 14, the shown content becomes the source URL and both local paths are
                // set empty.
                msg.msgContent = msg.sourceUrl;
                msg.thumbUrl = m.optString("url");
                msg.picPath = "";
                msg.videoPath = "";
                break;
            case 15:
                msg.hyperhtml = m.optString("hyperhtml");
                msg.hyperurl = m.optString("hyperurl");
                msg.position = m.optInt("position");
                msg.xn_cmtid = m.optInt("xn_cmtid");
                msg.template_data = m.optString("template_data");
                break;
            case 17:
                msg.sourceUrl = m.optString("url");
                msg.filePath = m.optString("filepath");
                msg.filesize = m.optString("size");
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    public void clientOffline() {
        // Being kicked offline only clears the flag; no reconnect starts here.
        isConnected = false;
        NLogger.t("SDK-连接").i("被踢下线");
    }

    @Override
    public void onServerTime(long serverTime) {
    }

    @Override
    public void onTypingSwitch(boolean switchStatus) {
    }
}
