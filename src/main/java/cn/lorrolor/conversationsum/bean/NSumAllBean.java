/*
 * Holds one summary tag: an id, its display text, an optional list of child tags of the same type,
 * and a picked flag that the tag adapters read to choose text color and background. The setters
 * store references as given, so the child list is shared with whoever passed it in.
 */
package cn.lorrolor.conversationsum.bean;

import java.util.List;

/**
 * One summary tag: id, text, child tags and whether it is picked.
 */
public class NSumAllBean {
    private String summaryid;
    private String content;
    /**
     * Null until setDetailList is called.
     */
    private List<NSumAllBean> detailList;
    private boolean selected;

    public String getSummaryid() {
        return summaryid;
    }

    public void setSummaryid(String summaryid) {
        this.summaryid = summaryid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<NSumAllBean> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<NSumAllBean> detailList) {
        this.detailList = detailList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
