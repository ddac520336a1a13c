/*
 * Queues messages and, once start has run, drains them on one named daemon thread, calling the
 * subclass's handle for each in arrival order. Messages added before start wait in the queue until
 * then.
 */
package cn.lorrolor.network.message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A message buffer whose worker thread, once started, hands each message on in order.
 */
abstract class NMessageBuffer {
    private final BlockingQueue<NIMMessage> queue = new LinkedBlockingQueue<>();
    private final String name;
    private Thread worker;

    NMessageBuffer(String name) {
        this.name = name;
    }

    abstract void handle(NIMMessage message);

    /**
     * synchronized together with the null check means repeated start calls create at most one
     * worker.
     */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            try {
                while (true) {
                    handle(queue.take());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, name);
        worker.setDaemon(true);
        worker.start();
    }

    void add(NIMMessage message) {
        queue.offer(message);
    }
}
