/*
 * Runs a background thread that sends a keepalive through the connection manager when the link has
 * been idle. A single isWorking flag controls the thread: startKeepalive sets it and creates the
 * thread if none exists, and stopKeepalive clears it.
 */
package cn.lorrolor.network.scheduleTask;

import cn.lorrolor.network.connect.NIMConnectionManager;

import com.lorrolor.nttools.NLogger.NLogger;

/**
 * Description: class KeepaliveTask
 */

public class KeepaliveTask {
    private KaliveRunnable kaliveRunnable;
    private boolean isWorking;
    private long lastExecuteTime;
    private NIMConnectionManager nimConnectionManager;

    public KeepaliveTask(NIMConnectionManager nimConnectionManager){
        this.nimConnectionManager = nimConnectionManager;
    }

    public void setLastExecuteTime(long lastExecuteTime) {
        this.lastExecuteTime = lastExecuteTime;
    }

    /**
     *  关闭 keepalive
     */
   public void stopKeepalive(){
       if (kaliveRunnable != null){
           isWorking = false;
           NLogger.t("IMCC-keepalive").i("keepalive task is stop!!!");
       }
   }

    public void startKeepalive() {
        // The flag is set before the null check, so a start issued while a stopped thread is still
        // sleeping keeps that thread running instead of creating a second one.
        isWorking = true;
        if (kaliveRunnable != null){
            return;
        }

        kaliveRunnable = new KaliveRunnable();
        Thread task = new Thread(kaliveRunnable);
        task.start();
    }

    /**
     * Wakes every 20 s and sends a keepalive only when more than 90 s have passed since
     * lastExecuteTime, so the actual gap is 90 to 110 s. setLastExecuteTime lets other traffic
     * postpone it.
     */
    class KaliveRunnable implements Runnable{

        @Override
        public void run() {
            try{
                while (isWorking){
                    Thread.sleep(20*1000);
                    long now = System.currentTimeMillis();
                    // lastExecuteTime starts at 0, so the first wake after 20 s always sends a
                    // keepalive.
                    if(now - lastExecuteTime > 90*1000){
                        lastExecuteTime = now;
                        sendKalive();
                    }
                }
                // Clearing the field after a normal exit lets a later startKeepalive create a new
                // thread.
                kaliveRunnable = null;

            }catch (InterruptedException e){
                e.printStackTrace();
            }

        }
    }

    private void sendKalive(){
        nimConnectionManager.sendKalive();
    }

}
