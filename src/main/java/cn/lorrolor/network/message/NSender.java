package cn.lorrolor.network.message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The outgoing buffer: its worker hands each message to the router's sendMsg.
 */
public class NSender {
    private final IMMessageRouter router;
    private final BlockingQueue<NIMMessage> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    public NSender(IMMessageRouter router) {
        this.router = router;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            try {
                while (true) {
                    router.sendMsg(queue.take());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "NSender");
        worker.setDaemon(true);
        worker.start();
    }

    public void sendMessageAsync(NIMMessage message) {
        queue.offer(message);
    }
}
