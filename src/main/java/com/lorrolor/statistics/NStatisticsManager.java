/*
 * Keeps message-delivery statistics in memory as lists of records per event code. Records are only
 * appended and never cleared, so counts grow for the life of the process. Both methods are
 * synchronized over a plain HashMap.
 */
package com.lorrolor.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message-delivery statistics, kept in memory per event code.
 */
public class NStatisticsManager {

    private static final NStatisticsManager instance = new NStatisticsManager();
    private final Map<Integer, List<NStatisticsBean>> events = new HashMap<>();

    public static NStatisticsManager getInstance() {
        return instance;
    }

    public synchronized void upDateStatisticsInfo(NStatisticsBean bean, int code) {
        List<NStatisticsBean> list = events.get(code);
        if (list == null) {
            list = new ArrayList<>();
            events.put(code, list);
        }
        list.add(bean);
    }

    public synchronized List<NStatisticsBean> getEvents(int code) {
        List<NStatisticsBean> list = events.get(code);
        // Returns a copy, so callers can iterate it while records are added. An unknown code gives
        // an empty list.
        return list == null ? new ArrayList<NStatisticsBean>() : new ArrayList<>(list);
    }
}
