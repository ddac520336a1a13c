package cn.lorrolor.settings.sum;

/**
 * One node of the site's summary tag tree; children is the JSON array text of its child nodes.
 */
public class NConversationSummary {
    public String summaryid;
    public String content;
    public String children;
}
