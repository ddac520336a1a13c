package cn.lorrolor.network.message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The incoming buffer: its worker hands each message to the router's receive.
 */
public class NReceiver {
    private final IMMessageRouter router;
    private final BlockingQueue<NIMMessage> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    public NReceiver(IMMessageRouter router) {
        this.router = router;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            try {
                while (true) {
                    router.receive(queue.take());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "NReceiver");
        worker.setDaemon(true);
        worker.start();
    }

    public void receiveMessageAsync(NIMMessage message) {
        queue.offer(message);
    }
}
