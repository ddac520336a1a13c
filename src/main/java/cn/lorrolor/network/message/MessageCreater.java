package cn.lorrolor.network.message;

import cn.lorrolor.network.imAPI.config.NIMClientConfig;

import java.util.UUID;

/**
 * Builds the outgoing packets of one session.
 */
public class MessageCreater {
    private final NIMClientConfig config;

    public MessageCreater(IMMessageRouter router, String sessionId, NIMClientConfig config) {
        this.config = config;
    }

    /** A chat message (type 6) whose content is the "send message" JSON. */
    public NIMMessage createChatMessage(String sendMessageJson) {
        NIMMessage msg = create(6);
        msg.setMessageid(UUID.randomUUID().toString());
        msg.setContentString(sendMessageJson);
        return msg;
    }

    /** A keepalive (type 1); its id carries "pre" so the router never waits for an ack of it. */
    public NIMMessage createKeepalive() {
        NIMMessage msg = create(1);
        msg.setMessageid("pre" + System.currentTimeMillis());
        return msg;
    }

    private NIMMessage create(int type) {
        NIMMessage msg = new NIMMessage();
        msg.setType(type);
        msg.setSiteid(config.get_appkey());
        msg.setTargetid(config.get_userId());
        return msg;
    }
}
