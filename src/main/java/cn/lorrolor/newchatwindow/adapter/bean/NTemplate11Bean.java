/*
 * Parses a message's template_data into an ordered list of typed entries, one per element of its
 * "data" array. parseMsg fills listData on this instance and returns it, so the call can be
 * chained after construction.
 */
package cn.lorrolor.newchatwindow.adapter.bean;

import cn.lorrolor.utils.entity.NMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template 11, a custom layout: template_data {"data":[{"type":1,"content":"<html title>"},{"type":2,"content":"<image url>"}]}.
 */
public class NTemplate11Bean {
    public List<DataMode> listData = new ArrayList<>();

    public static class DataMode {
        /** 1 HTML text, 2 image URL */
        public int type;
        public String content;
    }

    public NTemplate11Bean parseMsg(NMsg msg) {
        try {
            JSONArray data = new JSONObject(msg.template_data).optJSONArray("data");
            // A missing "data" leaves listData empty. An element that isn't an object throws, and
            // the entries added before it stay in the list. A missing "type" reads as 0.
            for (int i = 0; data != null && i < data.length(); i++) {
                DataMode mode = new DataMode();
                mode.type = data.getJSONObject(i).optInt("type");
                mode.content = data.getJSONObject(i).optString("content");
                listData.add(mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
