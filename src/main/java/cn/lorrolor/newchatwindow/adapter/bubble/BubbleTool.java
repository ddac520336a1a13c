package cn.lorrolor.newchatwindow.adapter.bubble;

/** Bubble styling handed to the chat list's MsgTools. */
public interface BubbleTool {
}
