/*
 * Copies the display fields of a rich media body into a new JSON object without throwing; a
 * failure is printed and the partly filled object is returned.
 */
package cn.lorrolor.hypermedia.parser;

import org.json.JSONObject;

/**
 * Turns a rich media (msgtype 15) body into the message JSON kept for display.
 */
public class HyperMsgManager {

    public JSONObject parserHyperMsg(JSONObject body) {
        JSONObject json = new JSONObject();
        try {
            // hyperhtml falls back to the body's message text, then to "", so a body with neither
            // still yields a page to load.
            json.put("hyperhtml", body.optString("hyperhtml", body.optString("message", "")));
            json.put("hyperurl", body.optString("hyperurl", ""));
            json.put("position", body.optInt("position"));
            // Both template fields are written only when xn_cmtid is present; otherwise they are
            // absent and readers get their optInt/optString defaults.
            if (body.has("xn_cmtid")) {
                json.put("xn_cmtid", body.optInt("xn_cmtid"));
                json.put("template_data", body.optString("template_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
