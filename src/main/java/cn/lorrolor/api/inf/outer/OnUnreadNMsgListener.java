package cn.lorrolor.api.inf.outer;

/**
 * Called when an agent message arrives while no chat window is open.
 */
public interface OnUnreadNMsgListener {
    void onUnReadNMsg(String templateId, String templateName, String kefuId, String kefuName, String kefuIcon,
                      String msgContent, long msgTime, int messageCount, boolean isPlatform);
}
