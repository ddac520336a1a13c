package cn.lorrolor.manager.bean;

/**
 * What a chat is opened for: its template and, optionally, a goods id.
 */
public class ChatParamsBody {
    public String templateId;
    public String goodsId;
}
