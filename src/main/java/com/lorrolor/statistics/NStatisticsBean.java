package com.lorrolor.statistics;

/**
 * The values of one statistics event.
 */
public class NStatisticsBean {
    public long receiceMsg_lose;
    public long receiceMsg_delay;

    public void setReceiceMsg_lose(long lose) {
        receiceMsg_lose = lose;
    }

    public void setReceiceMsg_delay(long delay) {
        receiceMsg_delay = delay;
    }
}
