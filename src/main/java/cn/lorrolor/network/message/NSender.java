package cn.lorrolor.network.message;

/**
 * The outgoing buffer: its worker hands each message to the router's sendMsg.
 */
public class NSender extends NMessageBuffer {
    private final IMMessageRouter router;

    public NSender(IMMessageRouter router) {
        super("NSender");
        this.router = router;
    }

    @Override
    void handle(NIMMessage message) {
        router.sendMsg(message);
    }

    public void sendMessageAsync(NIMMessage message) {
        add(message);
    }
}
