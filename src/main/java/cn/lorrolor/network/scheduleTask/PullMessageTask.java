/*
 * Polls the HTTP pullmessage endpoint on a background thread. It turns returned records into
 * NIMMessage objects for the router's receiveMessage and keeps localMaxVersion as the highest
 * version seen, so each request asks for the next one. The thread wakes every 2 s but pulls only
 * when the time since lastMsgTime exceeds getInterval. That interval grows by 3 s per consecutive
 * empty pull, up to 30 s. The router refreshes lastMsgTime on every message, and
 * updateVersionFromReceiveMsg resets count when it sees a version gap so missing messages are
 * fetched soon.
 */
package cn.lorrolor.network.scheduleTask;

import android.text.TextUtils;

import cn.lorrolor.network.connect.NIMConnectionManager;
import cn.lorrolor.network.imAPI.config.NIMClientConfig;
import cn.lorrolor.network.message.IMMessageRouter;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.network.message.protocal.NetWorkMessageProbuf;
import cn.lorrolor.network.utils.IMHttpUitls;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.statistics.NStatisticsBean;
import com.lorrolor.statistics.NStatisticsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 定时拉取消息任务
 */

public class PullMessageTask {
    private boolean isWorking;
    /**
     * Selects the requested format, sent as "fromate", and the parser used; 0 is JSON and 1 is
     * protobuf.
     */
    private int pullType = 0;
    /**
     * 0 means no version is known yet, which makes pullMessage request from versionid 0.
     */
    private long localMaxVersion;
    private NIMClientConfig config;
    private String sessionId;
    private long lastMsgTime;
    private PushTaskRunnable taskRun;
    /**
     * Number of consecutive pulls that delivered no type-5 or type-6 message. It drives
     * getInterval.
     */
    private  int count = 0;
    private NIMConnectionManager nimConnectionManager;
    private IMMessageRouter imMessageRouter;
    /**
     * Gates whether a type-8, subtype-67 record's maxVersion is applied.
     */
    private boolean isSupportLower = false;

    public PullMessageTask(NIMClientConfig nimClientConfig,String sessionId,NIMConnectionManager nimConnectionManager,
                           IMMessageRouter imMessageRouter){
        this.config = nimClientConfig;
        this.sessionId = sessionId;
        this.nimConnectionManager = nimConnectionManager;
        this.imMessageRouter = imMessageRouter;
    }

    public void updatePushVersion(long pullVersion)  {
        // Seeds the version only when none is known, so a version already advanced by pulls or
        // pushes is not overwritten.
        if(localMaxVersion == 0 )
            localMaxVersion = pullVersion;
    }

    public void updateLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    /**
     * Example: count 0 gives 3000 ms, count 2 gives 9000 ms, and count 9 or more is capped at
     * 30000 ms.
     */
    private int getInterval(){
        int interval = (count*3+3)*1000;
        if(interval < 3){
            interval = 3*1000;
        }
        if(interval > 30*1000){
            interval = 30*1000;
        }
        return interval;
    }

    public void setIntervalCount(int i){
        count = i;
    }

    /**
     * isWorking is set before the null check, so a restart while the old thread is finishing its
     * sleep keeps that thread alive instead of spawning another.
     */
    public synchronized void startPushTask() {
        isWorking = true;
        if(taskRun != null ){
            return;
        }
        taskRun = new PushTaskRunnable();
        Thread task = new Thread(taskRun);
        task.start();
    }

    public void stopPushTask() {
        if(taskRun != null){
            isWorking = false;
        }
    }

    /**
     * 拉取消息
     */
    private void pullMessage(){
        // The request asks for the version after the highest one held. Example: with
        // localMaxVersion 40 it sends versionid 41; with nothing known it sends 0. Any exception
        // is printed and the pull is abandoned.
        try {
            JSONObject param = new JSONObject();
            param.put("userid",config.get_userId());
            if(localMaxVersion ==0) {
                param.put("versionid",0);
            }else {
                param.put("versionid",localMaxVersion+1);
            }
            param.put("fromate",pullType);//0代表json  1代表pb
            param.put("from","ard");
            param.put("sessionid",sessionId);
            param.put("protocolversion",2);
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的params：%s ",param.toString());
            String content = executePullTask(param);
            if(pullType == 0){
                parseMsgFromJson(content);

            }else if(1 == pullType ){
                parseMsgFromPB(content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  拉取历史消息
     *
     */
    private String executePullTask(JSONObject params) {
        try{
            // The JSON parameters travel as one string under "param", and the token goes in a
            // separate map passed to doPost. Any exception yields null, which the JSON parser then
            // treats as an empty reply.
            String pullTaskUrl = config.get_http_serverUrl() + "/app/" + config.get_appkey() + "/pullmessage";
            Map<String,String> queryParams = new HashMap<>();
            queryParams.put("action","json");
            queryParams.put("param",params.toString());
            Map<String,String> map = new HashMap<>();
            map.put("token",config.get_token());
            Map<String,String> backMap = IMHttpUitls.getInstance().doPost(pullTaskUrl,queryParams,map);
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的URL：%s ",pullTaskUrl);
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的content ：%s ",backMap.toString());
            return backMap.get(IMHttpUitls.BODY);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析json数据
     * @param content json串
     */
    private void parseMsgFromJson(String content){
        try{
            boolean hasData = false;//本次是否拉取到数据
            // A reply that is empty or has no "code" marks the HTTP connection as failed and
            // leaves count unchanged.
            if(!TextUtils.isEmpty(content) && content.contains("code")){
                JSONObject contentobj = new JSONObject(content);
                int code = contentobj.optInt("code");
                // Re-login and code 2003 end the parse before count is touched, so the polling
                // interval stays as it was.
                if(NIMConnectionManager.STATUS_NEED_RELOGIN == code) {
                    nimConnectionManager.onNeedRelogin(-1,null,null);
                    return;
                }else if(2003 == code){
                    nimConnectionManager.onClientOfflineByshort();
                    return;
                }

                JSONArray msgArray = contentobj.optJSONArray("data");
                if (msgArray == null){
                    return;
                }
                int size = msgArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = msgArray.getJSONObject(i);
                    int type = obj.optInt("type");
                    // Type 5 records become acknowledgements: targetid is set, so the router's
                    // receive confirms that pending send. The message id is derived from the
                    // version; for example, version 57 gives "57ardo".
                    if(5 == type){//order
                        JSONObject orderObj = obj.optJSONObject("orderMessage");
                        // A record missing its body ends the whole parse, so later records in the
                        // batch and the count update are skipped.
                        if(orderObj == null ) {
                            return;
                        }
                        NIMMessage nimMessage = new NIMMessage();
                        nimMessage.setContent(orderObj.optString("content", ""));
                        nimMessage.setTargetid(orderObj.optString("targetid", ""));
                        nimMessage.setType(5);
                        nimMessage.setSubType(orderObj.optInt("type", 0));
                        long version = orderObj.optLong("versionid", 0);
                        nimMessage.setVersionid(version);
                        try {
                            nimMessage.setServerMsgTime(orderObj.optLong("reviceMsgTime"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        updateVersionFromPullMessage(version);
                        // connectionType 0 keeps the router from applying the version a second
                        // time; it is applied here instead.
                        nimMessage.setConnectionType(0);
                        nimMessage.setMessageid(version+"ardo");
                        imMessageRouter.receiveMessage(nimMessage);

                        hasData = true;
                    }else if (6 == type){// document
                        JSONObject dObj = obj.optJSONObject("documentMessage");
                        if(dObj == null ) {
                            return;
                        }
                        int subType = dObj.optInt("type");
                        NIMMessage nimMessage = new NIMMessage();
                        nimMessage.setType(6);
                        nimMessage.setContentString(dObj.optString("contentString", ""));
                        nimMessage.setMessageid(obj.optString("messageid", ""));
                        nimMessage.setSubType(subType);
                        long version = dObj.optLong("versionid", 0);
                        nimMessage.setVersionid(version);
                        nimMessage.setSiteid(config.get_appkey());
                        nimMessage.setConnectionType(0);
                        imMessageRouter.receiveMessage(nimMessage);
                        updateVersionFromPullMessage(version);
                        // optString defaults to an empty string, so this check cannot meet a null
                        // content.
                        if (nimMessage.getContentString().contains("sequId")){
                            NStatisticsManager.getInstance().upDateStatisticsInfo(new NStatisticsBean(),26);
                        }
                        hasData = true;
                    }else if (8 == type) {// result
                        JSONObject resultObj = obj.optJSONObject("resultMessage");
                        if(resultObj == null) {
                            return ;
                        }
                        int sub_type = resultObj.optInt("type");
                        if(67 == sub_type) {
                            if(isSupportLower){
                                JSONObject contentObj = new JSONObject(resultObj.optString("content"));
                                long maxVersion = contentObj.optLong("maxVersion",0);
                                updateVersionFromPullMessage(maxVersion);
                            }
                        }else if(90 == sub_type){
                            // Subtype 90 advances the version straight to endPlaceholdeVersion. A
                            // malformed content string throws into the outer catch, which skips
                            // the remaining records.
                            JSONObject contentObj = new JSONObject(resultObj.optString("content"));
                            long currentId = contentObj.optLong("endPlaceholdeVersion");
                            updateVersionFromPullMessage(currentId);
                            NLogger.t("IMCC-拉取消息").i("更新本地版本号-来源于占位符:  "+contentObj.optLong("startPlaceholdeVersion")+" -- "+localMaxVersion);
                        }
                    }
                    // An interrupt during this pause lands in the outer catch and ends the parse
                    // of the batch.
                    Thread.sleep(50);//休眠50毫秒
                }

                // Any delivered message resets the backoff to 3 s; otherwise the next interval
                // grows by 3 s.
                if(hasData){
                    count = 0;
                }else{
                    count++;
                }
            }else {
                nimConnectionManager.httpConnectSuccess = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 解析PB数据
     * @param content PB 串
     */
    private void parseMsgFromPB(String content) {
        if(TextUtils.isEmpty(content)){
            return ;
        }
        try {
            // The string is converted with the platform default charset. The parsed fields are
            // only logged; no messages are delivered from this path.
            NetWorkMessageProbuf.NetworkMessage msg = NetWorkMessageProbuf.NetworkMessage.parseFrom(content.getBytes());
            NLogger.t("IMCC-拉取消息").i("拉取pb消息: " + msg.getAllFields());

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取消息更新本地版本号
     * @param version 服务端版本号
     */
    private void updateVersionFromPullMessage(long version) {

        // Keeps the version as a running maximum; equal or lower values are ignored.
        if(localMaxVersion < version){
            localMaxVersion = version;
            NLogger.t("IMCC-拉取消息").i("更新本地版本号-来源于拉取消息:  "+localMaxVersion);
        }
    }

    public long getLocalMaxVersion() {
        return localMaxVersion;
    }

    /**
     *  接收消息更新本地版本号
     * @param version
     */
    public void updateVersionFromReceiveMsg(long version) {

        // Example with localMaxVersion 40: version 41 is contiguous and is adopted. Version 45
        // leaves a gap, so the version stays at 40 and count is reset, and the next pull after 3 s
        // asks from 41 to fetch the missing messages. Versions of 40 or less change nothing.
        if(localMaxVersion == 0){
            localMaxVersion = version;
        }else if(localMaxVersion +1 < version){
            count = 0;//下次立即拉取
        }else if(localMaxVersion +1 == version){
            localMaxVersion = version;
        }
        NLogger.t("IMCC-拉取消息").i("更新本地版本号-来源于接收消息:  "+localMaxVersion);
    }

    /**
     * Example: with count 1 the interval is 6000 ms. If the last message or pull was 5 s ago this
     * wake skips; two seconds later, at 7 s, it pulls.
     */
    private class PushTaskRunnable implements Runnable{

        @Override
        public void run() {
            while (isWorking){
                try {
                    long currentTime = System.currentTimeMillis();
                    boolean isExec = (currentTime-lastMsgTime)>  getInterval();
                    if(isExec){
                       NLogger.t("IMCC-拉取消息").i("拉取消息 task is working!!!"+Thread.currentThread().getName());
                       NLogger.t("IMCC-拉取消息").i("拉取消息do  版本号: "+localMaxVersion+" 拉取间隔: "+getInterval() +"  时差: "+(currentTime-lastMsgTime));
                       pullMessage();
                       // lastMsgTime is reset after the pull, so the next interval is measured
                       // from the end of this request.
                       lastMsgTime = System.currentTimeMillis();
                    }
                    Thread.sleep(2000);//固定间隔2秒 选择执行
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Clearing the field once the loop ends lets a later startPushTask create a fresh
            // thread.
            taskRun = null;
            NLogger.t("IMCC-拉取消息").i("拉取消息 task is stop!!!");
        }

    }
}
