package cn.lorrolor.network.imAPI;

import cn.lorrolor.network.message.NIMMessage;

/**
 * The IM callbacks that NIMLogicManager hands outward. onLoginStatus: 10 connected, 11 not connected,
 * NIMConnectionManager.STATUS_NEED_RELOGIN when the token is no longer accepted.
 */
public interface NIMCallback {
    void onLoginStatus(String appkey, int status);

    void onMessageSendStatus(String uuid, boolean result, long facetId);

    void onMessageArrived(NIMMessage message);

    void clientOffline();

    void onServerTime(long serverTime);

    void onTypingSwitch(boolean switchStatus);
}
