/*
 * Models one row in the chat list. Equality and hashing use only msgID, so copies of one message
 * match in sets and lists.
 */
package cn.lorrolor.utils.entity;

/**
 * One chat-list message (UI model). Equality is by msgID.
 */
public class NMsg {
    public static final int SEND_SENDING = 0;
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAIL = 2;

    public String msgID;
    public boolean isNewMsg;
    public int msgType;
    public int superMsgType;
    public int position;
    public int subMsgType;
    public boolean isPicText;
    public String userName;
    public String msgContent;
    public String sourceUrl;
    public String filePath;
    public String thumbPath;
    public int isemotion;
    public String picPath;
    public String thumbUrl;
    public String videoPath;
    public String hyperhtml;
    public String hyperurl;
    public String filesize;
    public int customResId;
    public int xn_cmtid;
    public String template_data;
    public long msgTime;
    /**
     * Defaults to delivered; a message that is still sending must set SEND_SENDING explicitly.
     */
    public int sendStatus = SEND_SUCCESS;
    public int voiceLength;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NMsg)) return false;
        // Two messages that both have a null msgID count as equal.
        return msgID == null ? ((NMsg) o).msgID == null : msgID.equals(((NMsg) o).msgID);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which keeps it consistent with equals.
        return msgID == null ? 0 : msgID.hashCode();
    }
}
