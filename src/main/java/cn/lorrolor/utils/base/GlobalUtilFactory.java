/*
 * Holds the process-wide SDK settings and the chat state shared through static fields. Whatever
 * calls setGlobalUtil owns the settings, and getGlobalUtil returns null until that call.
 */
package cn.lorrolor.utils.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalUtilFactory {
    private static GlobalUtil globalUtil;
    // 1: the visitor's side of the chat, 2: the agent's side
    public static int clientType = 1;
    /**
     * Maps a conversation id to the agent's user id. It is concurrent because pushed messages may
     * fill it while other threads read it.
     */
    public static Map<String, String> converid2userIdMap = new ConcurrentHashMap<>();
    public static String siteId;

    public static GlobalUtil getGlobalUtil() {
        return globalUtil;
    }

    public static void setGlobalUtil(GlobalUtil util) {
        globalUtil = util;
    }
}
