package cn.lorrolor.conversation;

/**
 * The state of the conversation.
 */
public class NConversationManager {
    /** 1 when leaving a message is enabled */
    public int leaveuseable = 1;
}
