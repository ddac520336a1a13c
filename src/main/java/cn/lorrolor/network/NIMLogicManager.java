/*
 * Sits between a connection manager and an application callback. The application sets the config
 * and callback, then connects, sends and disconnects through the manager. The manager reports
 * status, send results, incoming messages, offline events, server time and the typing switch back
 * through the listener methods. Nearly all of these are forwarded to the callback, and the last
 * reported connection state is kept so that login status is reported only when it changes.
 */
package cn.lorrolor.network;

import cn.lorrolor.network.connect.IMConnectionListener;
import cn.lorrolor.network.connect.NIMConnectionManager;
import cn.lorrolor.network.imAPI.NIMCallback;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.message.NIMMessage;

import com.lorrolor.nttools.NLogger.NLogger;

public class NIMLogicManager implements IMConnectionListener {

    private NIMConnectionManager nimConnectionManager;
    private NIMClientConfig config;
    private NIMCallback nimCallback;
    /**
     * Starts false, so a first onIMStatus(false) reports nothing.
     */
    public boolean enableConnection;

    /**
     * Must run before connectNIM, sendMessage or disconnectAll, which use nimConnectionManager
     * unguarded; calling it again ends and replaces the manager, and a new session of the same user
     * goes on from the message version the ended one reached.
     */
    public void initManager(NIMClientConfig config, NIMCallback nimCallback) {
        long pullVersion = 0;
        if (nimConnectionManager != null) {
            nimConnectionManager.disconnectAll(1);
            if (config.get_userId().equals(this.config.get_userId())) {
                pullVersion = nimConnectionManager.getMaxMsgVersion();
            }
        }
        this.config = config;
        this.nimCallback = nimCallback;
        nimConnectionManager = new NIMConnectionManager(config, this, pullVersion);
    }

    public void connectNIM() {
        nimConnectionManager.connectIM();
    }

    /**
     * 发送消息
     */
    public void sendMessage(NIMMessage message) {
        nimConnectionManager.sendMessageOuter2Inner(message);
    }

    //断开所有连接
    public void disconnectAll(int byHand) {
        nimConnectionManager.disconnectAll(byHand);
        NLogger.t("IMCC-连接").e("用户断开连接成功... " );
    }

    @Override
    public void onIMStatus(boolean status) {
        //状态不变，不执行回调
        if (enableConnection == status) return;
        //更新网络状态
        enableConnection = status;
        //网络状态回调
        NLogger.t("IMCC-连接").e("反馈IM连接结果: " + status);
        // Because onConnectLost sets the flag to false without a callback, a sequence true, lost,
        // true reports 10 twice with no 11 between them.
        if (status) {
            //连接成功，返回连接成功信息
            nimCallback.onLoginStatus(config.get_appkey(), 10);
        } else {
            //连接失败，返回连接失败信息
            nimCallback.onLoginStatus(config.get_appkey(), 11);
        }
    }

    @Override
    public void onSendMessageResult(String uuid, boolean result, long facetId) {
        if (nimCallback != null) {
            nimCallback.onMessageSendStatus(uuid, result, facetId);
        }
    }

    @Override
    public void onReceiveMessage2out(NIMMessage message) {
        if (nimCallback != null) {
            nimCallback.onMessageArrived(message);
        }
    }

    @Override
    public void onDisconnected(String appKey, int status) {
        if (nimCallback != null) {
            nimCallback.onLoginStatus(appKey, status);
        }
    }

    @Override
    public void onConnectLost() {
        enableConnection = false;
    }

    @Override
    public void onClientOffline() {
        // Goes through this class's disconnectAll, so the manager is closed and the disconnect is
        // logged before the callback hears of the offline state.
        disconnectAll(0);
        if (nimCallback != null) {
            nimCallback.clientOffline();
        }
    }

    @Override
    public void onServerTime(long serverTime) {
        NLogger.t("IMCC").i("服务器时间: " + serverTime);
        if (nimCallback != null) {
            nimCallback.onServerTime(serverTime);
        }
    }

    @Override
    public void onTypingSwitch(boolean switchStatus) {
        NLogger.t("IMCC").i("消息预知开关: " + switchStatus);
        if (nimCallback != null) {
            nimCallback.onTypingSwitch(switchStatus);
        }
    }
}
