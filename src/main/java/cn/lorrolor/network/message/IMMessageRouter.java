/*
 * Routes IM traffic between the connection manager, the NSender/NReceiver helpers and the history
 * pull task. sendMessage and receiveMessage hand messages to the sender and receiver helpers.
 * sendMsg puts a message on the connection and tracks it in sendingMsgMap until a type-5 message
 * whose targetid matches confirms it. A timer-driven checker resends unconfirmed messages and
 * reports failure after 60 s. Every processed message also refreshes the pull task's last-message
 * time and may advance its version. isUserDisconnect blocks sending and makes the checker shut
 * itself down.
 */
package cn.lorrolor.network.message;

import android.text.TextUtils;

import cn.lorrolor.network.connect.NIMConnectionManager;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.scheduleTask.PullMessageTask;
import cn.lorrolor.network.utils.GlobalTimer;

import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.statistics.NStatisticsBean;
import com.lorrolor.statistics.NStatisticsManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 网络消息收发路由类
 */

public class IMMessageRouter {
    private NIMConnectionManager nimConnectionManager;
    public PullMessageTask pullMessageTask;
    public MessageCreater creater;
    private NSender nSender;
    private NReceiver nReceiver;
    /**
     * Pending messages keyed by message id. It is written by sendMsg, emptied by acknowledgements
     * and iterated by the timer checker. ConcurrentHashMap lets the checker remove entries while
     * iterating without a ConcurrentModificationException.
     */
    private Map<String, NIMMessage> sendingMsgMap = new ConcurrentHashMap<String, NIMMessage>();
    private boolean isUserDisconnect;
    private CheckSendMsgStatusRunnable checkSendMsgStatusRunnable;

    public IMMessageRouter(NIMClientConfig config, NIMConnectionManager nimConnectionManager){
        this.nimConnectionManager = nimConnectionManager;
        String sessionId = nimConnectionManager.sessionId;
        this.creater = new MessageCreater(this,sessionId,config);
        nSender = new NSender(this);
        nReceiver = new NReceiver(this);
        pullMessageTask = new PullMessageTask(config,sessionId,nimConnectionManager,this);
    }

    /**
     * Order matters. Both helpers are started before the pull thread runs. The version is seeded
     * first, and only if the pull task has none yet, so the first pull asks from that version.
     */
    public void setIMConnectSuccessed(long pullVersion){
        nSender.start();
        nReceiver.start();
        pullMessageTask.updatePushVersion(pullVersion);
        startPushMsg();//启动拉取历史消息
    }

    /**
     *
     * @param nimMessage 接收到的消息
     */
    public void receiveMessage(NIMMessage nimMessage){
        NLogger.t("IMCC-消息").i("接收消息, 加入缓存池, 消息内容: %s ",nimMessage.toString());
        nReceiver.receiveMessageAsync(nimMessage);
    }

    protected void receive(NIMMessage nimMessage){
        // Every message, of any type, pushes back the next history pull, because PushTaskRunnable
        // measures its interval from lastMsgTime.
        pullMessageTask.updateLastMsgTime(System.currentTimeMillis());
        NLogger.t("IMCC-消息").i("接收消息,消息内容: %s",nimMessage.toString());
        // Type 5 is treated as a send acknowledgement naming the confirmed message in targetid.
        // Type 6 is forwarded to the listener. Any other type only feeds checkMessageVersion.
        if(nimMessage.getType() == 5){
            sendMessageResult(nimMessage.getTargetid(), nimMessage.getServerMsgTime());
        }else if(nimMessage.getType() == 6){
            nimConnectionManager.imConnectionListener.onReceiveMessage2out(nimMessage);
        }
        checkMessageVersion(nimMessage);
    }

    /**
     * The listener gets a success result for any non-empty id, whether or not the id was still in
     * sendingMsgMap.
     */
    private void sendMessageResult(String messageID, long serverTime){
        if(TextUtils.isEmpty(messageID)){
            return;
        }
        NLogger.t("IMCC-消息").i("发送消息结果: true ,  messageID: %s",messageID);
        try{
            NIMMessage msg = sendingMsgMap.get(messageID);
            if(msg != null ){
                NLogger.t("IMCC-消息").i("发送消息结果: true ,  messageContent: %s",msg.getContentString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sendingMsgMap.remove(messageID);
        nimConnectionManager.imConnectionListener.onSendMessageResult(messageID, true, serverTime);
    }

    /**
     * Only messages with a non-zero version and connectionType 1 update the pull version. Pulled
     * messages are built with connectionType 0 and update the version inside PullMessageTask
     * instead.
     */
    private void checkMessageVersion(NIMMessage nimMessage){

        long version = nimMessage.getVersionid();
        int type = nimMessage.getConnectionType();
        if(version == 0 || type != 1){
            return;
        }
        pullMessageTask.updateVersionFromReceiveMsg(version);

    }

    public long getMaxMsgVersion(){
        return pullMessageTask.getLocalMaxVersion();
    }

    /**
     * 是否用户主动退出
     * @param userDisconnect
     */
    public void setIsUserDisconnect(boolean userDisconnect){
        isUserDisconnect = userDisconnect;
    }

    /**
     *
     * @param nimMessage 发送消息一概走缓存池
     */
    public void sendMessage(NIMMessage nimMessage){

        // The message is logged even when it is then dropped because the user disconnected.
        NLogger.t("IMCC-消息").i("发送消息, 加入缓存池, 消息内容: %s ",nimMessage.toString());
        if(isUserDisconnect){
            return;
        }
        nSender.sendMessageAsync(nimMessage);
    }

    void sendMsg(NIMMessage nimMessage){
        if(nimMessage == null){
            return;
        }
        if(isUserDisconnect){
            return;
        }
        // The send time is stored as the message's expire value, and the checker measures each
        // message's age from it. Checker resends call the connection manager directly and do not
        // pass through here.
        nimMessage.setExpire(System.currentTimeMillis());
        nimConnectionManager.sendMessage(nimMessage);
        String messageid = nimMessage.getMessageid();
        //记录待确认的消息，用于超时重发检查
        if(!messageid.contains("pre")){
            sendingMsgMap.put(messageid, nimMessage);
        }

        // Called after every tracked or untracked send, so a checker is scheduled whenever a
        // message might be pending.
        checkSendMsgStatusTask();
    }

    /**
     * One runnable instance is kept so that removeRunnable cancels the same object that was
     * scheduled.
     */
    private synchronized void checkSendMsgStatusTask(){
        if(isUserDisconnect){
            return;
        }

        if(checkSendMsgStatusRunnable == null){
            checkSendMsgStatusRunnable = new CheckSendMsgStatusRunnable();
        }

        //开启监听sendingMsgMap延时器
        GlobalTimer.addRunnable(checkSendMsgStatusRunnable,3000);
    }

    /**
     * Pending messages are discarded here without any onSendMessageResult callback. If no checker
     * exists, the map is left untouched.
     */
    private void stopCheckMsgStatusRun(){
        if(checkSendMsgStatusRunnable != null){
            GlobalTimer.removeRunnable(checkSendMsgStatusRunnable);
            checkSendMsgStatusRunnable =null;
            sendingMsgMap.clear();//清空发送队列
        }
    }

    public void destroy(){
        if(pullMessageTask != null)
            pullMessageTask.stopPushTask();

        // Stopping the pull task only clears its working flag, so its thread ends after its
        // current 2 s sleep.
        stopCheckMsgStatusRun();
    }

    private void startPushMsg(){
       pullMessageTask.startPushTask();
    }

    /**
     * Sorts each pending message by age into 10 s windows starting at 5 s. Example: a message sent
     * at t=0 and checked at t=7 s has diffTime 7000, falls in [5000, 10000) and is resent with the
     * two-argument overload. At t=12 s it is resent again with the one-argument overload. At t=61
     * s it is reported as failed and removed. Messages younger than 5 s are left alone.
     */
    private class CheckSendMsgStatusRunnable implements Runnable  {

        @Override
        public void run() {
            // After a user disconnect the checker cancels itself and drops all pending messages.
            if(isUserDisconnect){
                stopCheckMsgStatusRun();
                return;
            }
            if(sendingMsgMap.size()!=0){
                Iterator<Map.Entry<String, NIMMessage>> iterator = sendingMsgMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, NIMMessage> entry = iterator.next();
                    long expireTime = entry.getValue().getExpire();

                    long currentTime = System.currentTimeMillis();
                    long diffTime = currentTime - expireTime;
                    if(diffTime<10*1000&&diffTime>=5*1000){// 5秒到10秒 无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 5秒无响应");
                        nimConnectionManager.sendMessage(entry.getValue(), 0);
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),23);
                    }else if(diffTime>=10*1000&&diffTime<20*1000){// 10秒到20秒 无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 十秒无响应",1);
                        nimConnectionManager.sendMessage(entry.getValue());
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),34);
                    }else if(diffTime>=20*1000&&diffTime<30*1000){// 20秒到30秒 无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 二十秒无响应",0);
                        nimConnectionManager.sendMessage(entry.getValue());
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),23);
                    }else if(diffTime>=30*1000&&diffTime<40*1000){//30秒到40秒 无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 三十秒无响应",1);
                        nimConnectionManager.sendMessage(entry.getValue());
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),34);
                    }else if(diffTime>=40*1000&&diffTime<50*1000){// 40秒到50秒无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 四十秒无响应",0);
                        nimConnectionManager.sendMessage(entry.getValue());
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),23);
                    }else if(diffTime>=50*1000&&diffTime<60*1000){// 50秒到60秒无响应，重发
                        NLogger.t("IMCC-消息检查").i("发送消息, 四十秒无响应",1);
                        nimConnectionManager.sendMessage(entry.getValue());
                        NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),34);
                    }else if(diffTime >= 1000*60){// 60秒后算作失败
                        nimConnectionManager.imConnectionListener.onSendMessageResult(entry.getKey(),false,0);
                        NLogger.t("IMCC-消息检查").i("发送消息结果: false ,  messageID: %s",entry.getKey());
                        sendingMsgMap.remove(entry.getKey());
                    }
                }
            }else{//队列为空，则终止延时检测
                // With nothing pending, the runnable is cancelled and dropped, and the next
                // sendMsg creates and schedules a new one. The check is made again under the
                // lock of checkSendMsgStatusTask, so a message tracked meanwhile keeps its checker.
                synchronized (IMMessageRouter.this) {
                    if (sendingMsgMap.isEmpty()) {
                        GlobalTimer.removeRunnable(checkSendMsgStatusRunnable);
                        checkSendMsgStatusRunnable = null;
                    }
                }
            }
        }
    }

}
