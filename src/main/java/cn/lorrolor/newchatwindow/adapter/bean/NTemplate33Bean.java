/*
 * Reads a goods template. parseData copies the message text, a list of goods entries and the
 * callback block from template_data into public fields. Each entry keeps wareId as its raw JSON
 * value. The URLs, name and price are read as strings, and optString gives an empty string for a
 * missing key.
 */
package cn.lorrolor.newchatwindow.adapter.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template 33, goods: template_data {"message", "data":[{"wareId","wareUrl","imagePath","wareName","price"}],
 * "cbData":{"keys":[...]}}.
 */
public class NTemplate33Bean {
    public String message;
    public List<DataBean> dataBeanList = new ArrayList<>();
    /** {"cbData":{...}} as text, or null when the template has no callback data */
    public String cbData_;

    public static class DataBean {
        public Object wareId;
        public String wareUrl;
        public String imagePath;
        public String wareName;
        public String price;
    }

    public void parseData(String templateData) {
        try {
            JSONObject json = new JSONObject(templateData);
            message = json.optString("message");
            JSONArray data = json.optJSONArray("data");
            // Entries keep array order. A missing "data" array leaves the list empty, and repeated
            // calls append.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                DataBean bean = new DataBean();
                bean.wareId = o.opt("wareId");
                bean.wareUrl = o.optString("wareUrl");
                bean.imagePath = o.optString("imagePath");
                bean.wareName = o.optString("wareName");
                bean.price = o.optString("price");
                dataBeanList.add(bean);
            }
            // The callback object is stored as {"cbData":{...}} text. If it isn't an object, the
            // throw skips this step and cbData_ stays null.
            if (json.has("cbData")) {
                cbData_ = new JSONObject().put("cbData", json.getJSONObject("cbData")).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
