/*
 * Carries calls from NIMConnectionManager up to its owner: connection state changes, send results
 * keyed by uuid, delivered messages, and server time and typing switches taken from control
 * packets.
 */
package cn.lorrolor.network.connect;

import cn.lorrolor.network.message.NIMMessage;

/**
 * Callbacks from the connection layer up to the logic manager.
 */
public interface IMConnectionListener {
    void onIMStatus(boolean status);

    void onSendMessageResult(String uuid, boolean result, long facetId);

    void onReceiveMessage2out(NIMMessage message);

    void onDisconnected(String appKey, int status);

    void onConnectLost();

    void onClientOffline();

    void onServerTime(long serverTime);

    void onTypingSwitch(boolean switchStatus);
}
