/*
 * Reads a choice-question template. parseData copies the message text, ad image and link, the
 * options and the callback block from template_data into public fields for the row to show.
 * answerType, optionIndex and optionValue keep their raw JSON values, so each may be a number, a
 * string or null. The callback data is rewrapped under a "cbData" key so it can be carried as
 * text.
 */
package cn.lorrolor.newchatwindow.adapter.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template 22, a choice question: template_data {"message", "adImage", "adUrl",
 * "options":[{"optionName","answerType","optionIndex","optionValue"}], "cbData":{"keys":[...]}}.
 */
public class NTemplate22Bean {
    public String message;
    public String adImage;
    public String adUrl;
    public List<OptionBean> optionList = new ArrayList<>();
    /** {"cbData":{...}} as text, or null when the template has no callback data */
    public String cbData_;

    public static class OptionBean {
        public String optionName;
        public Object answerType;
        public Object optionIndex;
        public Object optionValue;
    }

    public void parseData(String templateData) {
        try {
            JSONObject json = new JSONObject(templateData);
            message = json.optString("message");
            adImage = json.optString("adImage");
            adUrl = json.optString("adUrl");
            JSONArray options = json.optJSONArray("options");
            // Options keep array order. A second call appends to optionList instead of replacing
            // it.
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject o = options.getJSONObject(i);
                OptionBean option = new OptionBean();
                option.optionName = o.optString("optionName");
                option.answerType = o.opt("answerType");
                option.optionIndex = o.opt("optionIndex");
                option.optionValue = o.opt("optionValue");
                optionList.add(option);
            }
            // If cbData isn't an object, getJSONObject throws and the catch leaves cbData_ null.
            if (json.has("cbData")) {
                cbData_ = new JSONObject().put("cbData", json.getJSONObject("cbData")).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
