/*
 * Converts IM packets between the protobuf NetworkMessage wire form and a mutable bean:
 * fromNetwork copies nine wire fields in, and toNetwork builds a new wire message from the same
 * nine. connectionType and expire are local only: fromNetwork leaves them at 0 and toNetwork drops
 * them, so a receiver must set them after conversion.
 */
package cn.lorrolor.network.message;

import cn.lorrolor.network.message.protocal.NetWorkMessageProbuf;

/**
 * One network IM packet. Type 5 is an ack whose target id is the acked message id, type 6 a chat
 * message. connectionType is 1 for pushed messages and 0 for pulled ones; expire holds the send time.
 */
public class NIMMessage {
    private int type;
    private int subType;
    /**
     * String fields start as "" rather than null, so a bean filled only partly through the setters
     * still gives the protobuf builder non-null strings in toNetwork.
     */
    private String messageid = "";
    private String targetid = "";
    private String content = "";
    private String contentString = "";
    private long versionid;
    private String siteid = "";
    private long serverMsgTime;
    private int connectionType;
    private long expire;

    /**
     * connectionType and expire stay 0 here; callers that need them set them on the returned bean.
     */
    public static NIMMessage fromNetwork(NetWorkMessageProbuf.NetworkMessage m) {
        NIMMessage msg = new NIMMessage();
        msg.type = m.getType();
        msg.subType = m.getSubType();
        msg.messageid = m.getMessageid();
        msg.targetid = m.getTargetid();
        msg.content = m.getContent();
        msg.contentString = m.getContentString();
        msg.versionid = m.getVersionid();
        msg.siteid = m.getSiteid();
        msg.serverMsgTime = m.getServerMsgTime();
        return msg;
    }

    /**
     * Builds a new wire message on each call, so later changes to this bean do not reach messages
     * already built.
     */
    public NetWorkMessageProbuf.NetworkMessage toNetwork() {
        return NetWorkMessageProbuf.NetworkMessage.newBuilder().setType(type).setSubType(subType)
                .setMessageid(messageid).setTargetid(targetid).setContent(content).setContentString(contentString)
                .setVersionid(versionid).setSiteid(siteid).setServerMsgTime(serverMsgTime).build();
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setSubType(int subType) { this.subType = subType; }
    public String getMessageid() { return messageid; }
    public void setMessageid(String messageid) { this.messageid = messageid; }
    public String getTargetid() { return targetid; }
    public void setTargetid(String targetid) { this.targetid = targetid; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getContentString() { return contentString; }
    public void setContentString(String contentString) { this.contentString = contentString; }
    public long getVersionid() { return versionid; }
    public void setVersionid(long versionid) { this.versionid = versionid; }
    public void setSiteid(String siteid) { this.siteid = siteid; }
    public long getServerMsgTime() { return serverMsgTime; }
    public void setServerMsgTime(long serverMsgTime) { this.serverMsgTime = serverMsgTime; }
    public int getConnectionType() { return connectionType; }
    public void setConnectionType(int connectionType) { this.connectionType = connectionType; }
    public long getExpire() { return expire; }
    public void setExpire(long expire) { this.expire = expire; }

    @Override
    public String toString() {
        // content, siteid, serverMsgTime and expire are left out, so they never appear in this
        // string form.
        return "NIMMessage{type=" + type + ", subType=" + subType + ", messageid=" + messageid + ", targetid=" + targetid
                + ", versionid=" + versionid + ", connectionType=" + connectionType + ", contentString=" + contentString + "}";
    }
}
