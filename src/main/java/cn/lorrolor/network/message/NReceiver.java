package cn.lorrolor.network.message;

/**
 * The incoming buffer: its worker hands each message to the router's receive.
 */
public class NReceiver extends NMessageBuffer {
    private final IMMessageRouter router;

    public NReceiver(IMMessageRouter router) {
        super("NReceiver");
        this.router = router;
    }

    @Override
    void handle(NIMMessage message) {
        router.receive(message);
    }

    public void receiveMessageAsync(NIMMessage message) {
        add(message);
    }
}
