package cn.lorrolor.network.scheduleTask;

import cn.lorrolor.network.connect.NIMConnectionManager;

import com.lorrolor.nttools.NLogger.NLogger;

public class ReConnectTask {

    class ReConnectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Sleeps before each attempt, so the first retry happens one full interval after
                // start. The loop ends only once isWorking is cleared, at the next check after the
                // current sleep and retry.
                while (isWorking) {
                    long interval = getTryLongConnectionInterval();
                    Thread.sleep(interval);
                    NLogger.t("IMCC-恢复").i("恢复长连接执行中...interval : " + interval);
                    nimConnectionManager.reTryLongConnection(true);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Resetting count restarts the back-off at 20 s, and clearing reConnectRunnable
                // lets the next start create a new thread, also after a failed retry. A start that
                // came while this thread was leaving found it still set, so it is taken up here.
                count = 0;
                reConnectRunnable = null;
                if (isWorking) {
                    startReConnectTask();
                }
            }
        }
    }
     /* ********************************************** Long Connection ************************************************ */

    /**
     * 长链接重新连接 功能
     */
    private volatile boolean isWorking;
    private volatile ReConnectRunnable reConnectRunnable;
    private NIMConnectionManager nimConnectionManager;

    /**
     * 恢复长连接相关
     */
    //失败后下次重连间隔
    private long tryLongInterval = 20 * 1000;

    /**
     * 开启监控
     */
    private CheckLongConnectionRunnable checkLongConnectionRunnable;
    private volatile Thread checkLongConnectionThread;
    private volatile boolean isCheckingLongConnection;
    //必须有个开始时间，只有在开始时间有效的时候，判断 判断监控时间间隔是否超出，超出 则在继续连接恢复连接
    private volatile long checkLongConnectionAvailableStartTime = 0;
    private int count;

    /**
     * 下次重连的时间间隔，每次重试后递增
     */
    private long getTryLongConnectionInterval() {
        // Grows by 20 s per completed retry: count 0 gives 20000 ms, count 2 gives 20000 + 40000 =
        // 60000 ms.
        return tryLongInterval + 20 * 1000 * count;
    }

    public ReConnectTask(NIMConnectionManager manager){
        nimConnectionManager =manager;

        checkLongConnectionRunnable =new CheckLongConnectionRunnable();
    }

    /**
     * * 恢复长连接 方法开始
     */
    private synchronized void startReConnectTask() {
        // Set before the null check, so a start while the thread is still alive keeps that thread
        // looping instead of spawning a second one.
        isWorking = true;
        if (reConnectRunnable != null) {
            return;
        } else {
            reConnectRunnable = new ReConnectRunnable();
            Thread thread =new Thread(reConnectRunnable);
            thread.start();
        }
    }

    /**
     * **恢复长连接 方法结束
     */
    private void stopReconnectTask() {
        // Only clears the flag; the running thread notices it after its current sleep and retry.
        if (reConnectRunnable != null) {
            isWorking = false;
        }
    }

    public void updateReConnectStatus(boolean status) {
        if (status) {
            startReConnectTask();
        } else {
            stopReconnectTask();
        }
    }


    private class CheckLongConnectionRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // A thread left behind by a quick disable and enable stops at its next check.
                while (isCheckingLongConnection && checkLongConnectionThread == Thread.currentThread()) {
                    // More than 60 s since monitoring began: mark the connection failed and hand
                    // over to the retry loop. The loop polls every 2 s; a start time reset by a
                    // disable is no longer valid.
                    long startTime = checkLongConnectionAvailableStartTime;
                    if (startTime > 0 && (System.currentTimeMillis() - startTime) > 60 * 1000) {
                        nimConnectionManager.mqttConnectionSuccess = false;
                        startReConnectTask();
                        break;
                    }
                    Thread.sleep(2 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkLongConnectionAvailable(boolean status) {
        // A repeated status is ignored, so enabling twice does not start a second check thread.
        if (isCheckingLongConnection == status) {
            return;
        } else {
            isCheckingLongConnection = status;
        }
        if (status) {
            checkLongConnectionAvailableStartTime = System.currentTimeMillis();

            checkLongConnectionThread = new Thread(checkLongConnectionRunnable);
            checkLongConnectionThread.start();

        } else {
            // Disabling resets the start time; the check thread exits at its next loop test.
            checkLongConnectionAvailableStartTime = 0;

        }
    }
}
