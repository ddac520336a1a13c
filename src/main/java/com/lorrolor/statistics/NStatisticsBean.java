/*
 * Holds one statistics record: counts of lost and delayed received messages.
 */
package com.lorrolor.statistics;

/**
 * The values of one statistics event.
 */
public class NStatisticsBean {
    public long receiveMsg_lose;
    public long receiveMsg_delay;

    public void setReceiveMsg_lose(long lose) {
        receiveMsg_lose = lose;
    }

    public void setReceiveMsg_delay(long delay) {
        receiveMsg_delay = delay;
    }
}
