/*
 * A process-wide singleton that talks to the server through SDKCoreManager.postToServer.
 * getSummaryEntire fetches a site's summary tree and turns each top-level node into an
 * NConversationSummary. uploadSummary posts a user's chosen summary ids for the global site id.
 */
package cn.lorrolor.settings.sum;

import android.text.TextUtils;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The site's conversation summaries, from the server.
 */
public class NSumCoreMananger {
    private static final NSumCoreMananger instance = new NSumCoreMananger();

    public static NSumCoreMananger getInstance() {
        return instance;
    }

    /** The summary tree of the site, or null when the server can't be reached. */
    public List<NConversationSummary> getSummaryEntire(String siteId) {
        JSONObject reply = SDKCoreManager.getInstance().postToServer(siteId, "summary", new HashMap<String, String>());
        JSONArray data = reply == null ? null : reply.optJSONArray("data");
        if (data == null) {
            return null;
        }
        List<NConversationSummary> list = new ArrayList<>();
        // Only top-level nodes become entries. Each node's children stay as raw JSON array text,
        // or null when absent.
        for (int i = 0; i < data.length(); i++) {
            JSONObject node = data.optJSONObject(i);
            NConversationSummary summary = new NConversationSummary();
            summary.summaryid = node.optString("summaryid");
            summary.content = node.optString("content");
            JSONArray children = node.optJSONArray("children");
            summary.children = children == null ? null : children.toString();
            list.add(summary);
        }
        return list;
    }

    /** Posts the picked summary ids of the conversation; true when the server kept them. */
    public boolean uploadSummary(String userId, List<String> summaryIds) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        // Ids are joined with commas, for example ["3","7"] becomes "3,7".
        params.put("summaryids", TextUtils.join(",", summaryIds));
        JSONObject reply = SDKCoreManager.getInstance().postToServer(GlobalUtilFactory.siteId, "summaryupload", params);
        // Success needs a reply whose code is 200. A null reply, or a missing code (optInt gives
        // 0), counts as failure.
        return reply != null && reply.optInt("code") == 200;
    }
}
