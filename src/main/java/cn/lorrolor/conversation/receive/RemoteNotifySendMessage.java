/*
 * Turns one incoming conversation message JSON into the fields of BaseMsg plus a per-type JSON
 * payload in message, then returns getMsg4DB(). The no-argument parse unwraps "body" and hands it
 * to the overload. The overload reads ids and type, resolves the peer (touser) through the shared
 * converid2userIdMap, builds the payload by msgtype and derives templateId from converid. For live
 * pushed messages carrying a sequId, it then feeds out-of-order, duplicate, loss and delay
 * counters to NStatisticsManager. An exception in the main parse or the template step yields an
 * empty string.
 */
package cn.lorrolor.conversation.receive;

import android.text.TextUtils;

import cn.lorrolor.conversation.msgutil.BaseMsg;
import cn.lorrolor.hypermedia.parser.HyperMsgManager;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.statistics.NStatisticsBean;
import com.lorrolor.statistics.NStatisticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemoteNotifySendMessage extends BaseMsg {
    private JSONObject jo;
    /**
     * When true, only sys 0 messages are parsed and the sequence statistics are skipped.
     */
    private boolean isHistoryMsg;
    /**
     * Fallback for touser when the sender is the current user and no peer is cached for the
     * conversation.
     */
    private String userId;

    /***
     * 消息统计编号
     ***/
    private long lastSeq;
    /**
     * Sequence ids seen per converid, shared by all instances. The statistics block below is the
     * only code that reads or writes it: the first live id starts a list, which grows until a gap of
     * 1000 or more clears it.
     */
    public static Map<String, List<Long>> seqMap = new HashMap<String, List<Long>>();

    /**
     * Stores the inputs only; nothing is parsed until parseSendMessageJson is called.
     */
    public RemoteNotifySendMessage(JSONObject jo, boolean isHistoryMsg, String userId) {
        super();
        this.jo = jo;
        this.isHistoryMsg = isHistoryMsg;
        this.userId = userId;
    }

    /**
     * Returns "" when jo is null, when "body" is missing or JSON null, or when the overload fails;
     * otherwise returns the overload's result.
     */
    public String parseSendMessageJson() {
        if (jo != null) {
            try {
                if (jo.isNull("body")) {
                    return "";
                }
                return parseSendMessageJson(jo.optJSONObject("body"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Fills converid, messageid, createat, msgtype and sys first, because the template and
     * statistics steps below read converid and createat. A missing msgtype is treated as 11 (text)
     * and a missing sys as -1.
     */
    public String parseSendMessageJson(JSONObject body) {

        // Without the global util there are no storage directories for media paths, so nothing is
        // parsed.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        // Starts as the opposite of isHistoryMsg. Only the fallback branch for unknown types
        // forces it false, which keeps those types out of the statistics.
        boolean isPushType = !isHistoryMsg;
        try {
            converid = body.optString("converid", "");
            messageid = body.optString("messageid", "");
            createat = body.optLong("createat", 0);
            msgtype = body.optInt("msgtype", 11);
            sys = body.optInt("sys", -1);

            // History messages with any sys other than 0 are dropped, including the -1 default
            // when sys is absent.
            if (isHistoryMsg && 0 != sys) {
                return "";
            }
            // usertype starts as the client type and is replaced by fromuser.type, which reads as
            // 0 when absent. If fromuser is missing or not an object, getJSONObject throws and
            // usertype becomes 1.
            int usertype = GlobalUtilFactory.clientType;
            JSONObject fromuser = null;
            try {
                fromuser = body.getJSONObject("fromuser");
                if (fromuser.length() != 0) {
                    usertype = fromuser.optInt("type");
                    String from_id = fromuser.optString("userid", "");
                    // A sender other than the current user becomes the peer and is cached for this
                    // converid. For an echo of the user's own message, the peer comes from that
                    // cache, then from userId, and finally falls back to the user's own id.
                    if (!from_id.equals(SDKCoreManager.getInstance().getNtid())) {
                        touser = from_id;
                        GlobalUtilFactory.converid2userIdMap.put(converid, from_id);
                    } else {
                        touser = GlobalUtilFactory.converid2userIdMap.get(converid);
                        if (TextUtils.isEmpty(touser)) {
                            if (!TextUtils.isEmpty(userId)) {
                                touser = userId;
                            } else {
                                touser = from_id;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                usertype = 1;
            }
            // Text payload: message, msgtime, sys and usertype, plus fromuser when present.
            if (11 == msgtype) {// 文本消息类型会话消息
                JSONObject j = new JSONObject();
                String mesStr = body.optString("message", "");
                j.put("message", mesStr);
                j.put("msgtime", createat);
                j.put("sys", sys);
                j.put("usertype", usertype);
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                // sendstatus 1 is added only for sys 0 messages; every branch below follows the
                // same rule.
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                message = j.toString();
            } else if (12 == msgtype) {// 图片
                JSONObject j = new JSONObject();
                String urlStr = body.optString("url");
                j.put("url", urlStr);
                String picName = body.optString("message", "");
                // When the name is empty, or the inherited sourceurl field holds the text "null",
                // the file is named with the MD5 of url plus ".png". If encoding throws, the empty
                // name is kept.
                if (TextUtils.isEmpty(picName) || "null".equalsIgnoreCase(sourceurl)) {
                    try {
                        picName = MD5Util.encode(urlStr) + ".png";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                j.put("message", picName);
                // Thumbnail and full picture share one file name under two directories.
                // localFileName drops any directory part, so a name of "a/b/c.png" is stored as
                // "c.png".
                j.put("picthumbpath", globalUtil.picthumbdir + localFileName(picName));
                j.put("sourceurl", body.optString("sourceurl"));
                j.put("picpath", globalUtil.picdir + localFileName(picName));
                j.put("size", body.optString("size"));
                j.put("extension", body.opt("extension"));
                j.put("sys", sys);
                j.put("msgtime", createat);
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                j.put("usertype", usertype);
                message = j.toString();
            } else if (13 == msgtype) {
                // 音频
                JSONObject j = new JSONObject();
                String fname = body.optString("message", "");
                // sourceurl is preferred; url is used when it is empty or the text "null".
                String url = body.optString("sourceurl");
                if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
                    url = body.optString("url");
                }
                if (TextUtils.isEmpty(fname) || "null".equalsIgnoreCase(url)) {
                    // Unlike the picture branch, an encoding failure here is not caught locally,
                    // so the whole parse returns "".
                    fname = MD5Util.encode(url) + ".mp3";
                }
                j.put("message", fname);
                j.put("msgtime", createat);
                j.put("url", url);
                j.put("path", globalUtil.audiodir + localFileName(fname));
                j.put("size", body.optString("size"));
                j.put("duration", body.optInt("duration"));
                j.put("sys", sys);
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                j.put("usertype", usertype);
                this.message = j.toString();
            } else if (14 == msgtype) {
                // 视频
                JSONObject j = new JSONObject();
                // Video keeps both remote urls and gets no local path.
                j.put("url", body.optString("url"));
                j.put("sourceurl", body.optString("sourceurl"));
                j.put("duration", body.optInt("duration"));
                j.put("sys", sys);
                j.put("msgtime", createat);
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                j.put("usertype", usertype);
                message = j.toString();
                isPushType = !isHistoryMsg;

            } else if (15 == msgtype) {
                // 图文混排
                HyperMsgManager manager = new HyperMsgManager();
                // HyperMsgManager builds the rich payload; this branch adds only fromuser and
                // msgtime, with no sys, usertype or sendstatus.
                JSONObject j = manager.parserHyperMsg(body);
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                j.put("msgtime", createat);
                this.message = j.toString();
                isPushType = !isHistoryMsg;
            } else if (17 == msgtype) {
                JSONObject j = new JSONObject();

                j.put("message", body.optString("message", ""));
                j.put("url", body.optString("url"));
                // The local file path is named after the message text, stripped to its last path
                // segment.
                j.put("filepath", globalUtil.filedir + localFileName(body.optString("message", "")));
                j.put("size", body.optString("size"));
                j.put("extension", body.opt("extension"));
                j.put("sys", sys);
                j.put("usertype", usertype);
                j.put("msgtime", createat);
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                message = j.toString();
                isPushType = !isHistoryMsg;
            } else {
                // Unknown types get a text-like payload and never count toward the statistics.
                JSONObject j = new JSONObject();
                String msg = body.optString("message", "");
                j.put("message", msg);
                if (fromuser != null) {
                    j.put("fromuser", fromuser);
                }
                j.put("msgtime", createat);
                j.put("sys", sys);
                j.put("usertype", usertype);
                if (0 == sys) {
                    j.put("sendstatus", 1);
                }
                message = j.toString();
                isPushType = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // 类别编号处理
        try {
            // Every message parsed here gets superMsgType 2.
            superMsgType = 2;
            try {
                // templateId is converid up to its last underscore, e.g. "kf_1000_abc" gives
                // "kf_1000". Without an underscore, substring(0, -1) throws and the global
                // templateId is used instead.
                templateId = converid.substring(0, converid.lastIndexOf("_"));
                NLogger.t("core层接收到的消息").i("从converid截取的templateId=" + templateId);
            } catch (Exception e) {
                templateId = globalUtil.templateId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        try {
            try {
                // Statistics run only for live, non-history messages of types 11–17 that carry
                // "sequId"; any failure here is swallowed so the message is still returned.
                if (!isHistoryMsg && isPushType && body.has("sequId")) {//不是历史记录，而且为新消息 又包含顺序标识时进行消息统计量判断
                    //添加统计： 计算乱序、丢包、重复率和延迟
                    List<Long> seqIds = seqMap.get(converid);
                    if (seqIds == null) {
                        seqIds = new ArrayList<Long>();
                        seqMap.put(converid, seqIds);
                    }
                    // Sorting makes the first element the smallest stored id and the last the
                    // largest.
                    Collections.sort(seqIds);
                    NStatisticsBean static_bean = new NStatisticsBean();
                    // Counter 4 counts every message that reaches the statistics, before any
                    // checks.
                    NStatisticsManager.getInstance().upDateStatisticsInfo(static_bean, 4);
                    NLogger.t("统计").i("统计乱序消息 =" + body.toString());
                    long sequId = body.optLong("sequId");
                    if (seqIds.size() > 0) {
                        long last_seq = seqIds.get(seqIds.size() - 1);
                        // 与之前最后一条消息的标识比较
                        if (Math.abs(last_seq - sequId) < 1000) {
                            // While lastSeq is 0 it takes the largest stored id; nothing else in
                            // this class changes it afterwards.
                            if (lastSeq == 0) {
                                lastSeq = last_seq;
                            }
                            // Any id other than exactly one past lastSeq counts as out of order.
                            if (lastSeq + 1 != sequId) {
                                //乱序
                                NStatisticsManager.getInstance().upDateStatisticsInfo(static_bean, 5);
                            }
                            // A repeated id counts as a duplicate and is not stored again.
                            if (seqIds.contains(sequId)) {
                                //重复发包
                                NStatisticsManager.getInstance().upDateStatisticsInfo(static_bean, 6);
                                NLogger.t("统计").i("统计重复消息 =" + body.toString());
                            } else {
                                seqIds.add(sequId);//加入库，下次循环中统计
                            }

                            //丢包数 = 首尾标识范围内应有的条数 - 已收到的条数
                            long loseNumber = sequId - seqIds.get(0) + 1 - seqIds.size();
                            if (loseNumber > 0) {
                                static_bean.setReceiveMsg_lose(loseNumber);
                                NStatisticsManager.getInstance().upDateStatisticsInfo(static_bean, 7);
                            }
                            //消息延迟量
                            long currentMsgTime = System.currentTimeMillis();
                            // Delay is the current wall-clock time minus createat, so both must
                            // use the same epoch and unit.
                            static_bean.setReceiveMsg_delay(currentMsgTime - createat);
                            NStatisticsManager.getInstance().upDateStatisticsInfo(static_bean, 8);
                        } else {//标识相差过大时清空记录
                            // The current id is not stored, so the next message in this
                            // conversation starts a fresh list.
                            seqIds.clear();
                        }
                    } else {//首条消息开始记录
                        seqIds.add(sequId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when the statistics fail, so they never block the stored result.
            NLogger.t("core层接收到的消息").json(message);
            return getMsg4DB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //取文件名最后一段，去掉目录部分
    private static String localFileName(String name) {
        // Keeps the part after the last '/' or '\\'. For example, "d\\e/x.mp3" gives "x.mp3", and
        // a trailing separator, ".", ".." or null gives "".
        if (name == null) {
            return "";
        }
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(n) || "..".equals(n)) {
            return "";
        }
        return n;
    }

    //正则替换
    private String replaceReg(String msg, String key, String value) {
        // Replaces each "key=…" run up to the next '&' with key=value, e.g. ("a=1&b=2", "a", "9")
        // gives "a=9&b=2". key is read as a regex and value as replacement text, so characters
        // such as '.' or '$' keep their special meaning.
        return msg.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
    }


}
