/*
 * Holds the fields of one chat message record and writes them as a flat JSON object whose keys
 * match those SDKCoreManager.toNMsg reads back (messageid, msgtype, superMsgType, message).
 */
package cn.lorrolor.conversation.msgutil;

import org.json.JSONObject;

/**
 * The base message record; getMsg4DB gives its fields as the JSON text that is stored.
 */
public class BaseMsg {
    protected String converid;
    protected String messageid;
    protected long createat;
    protected int msgtype;
    protected int sys;
    protected String touser;
    protected String sourceurl;
    protected String message;
    protected int superMsgType;
    protected String templateId;

    public String getMsg4DB() {
        try {
            // JSONObject.put with a null value removes the key, so unset string fields are absent
            // from the text instead of stored as null.
            return new JSONObject().put("converid", converid).put("messageid", messageid).put("createat", createat)
                    .put("msgtype", msgtype).put("sys", sys).put("touser", touser).put("message", message)
                    .put("superMsgType", superMsgType).put("templateId", templateId).toString();
        } catch (Exception e) {
            // An empty string signals failure, so readers should test for it before parsing.
            return "";
        }
    }
}
