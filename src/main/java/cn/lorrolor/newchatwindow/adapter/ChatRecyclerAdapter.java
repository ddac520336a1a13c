/*
 * Turns a list of NMsg chat messages into RecyclerView rows. getUiType reads each message's type
 * fields, msgID, position and template id, and returns a view-type code. onCreateViewHolder builds
 * the matching view and holder, and setBindViewContent casts the holder back to that class and
 * fills it. Every holder shares one MsgTools, which gets the current list after setData and after
 * an insert in addData, and can ask for a full redraw through ToolListener. WebViews for left and
 * centred rich media are cached by msgID in a static map, so a row scrolled back into view reuses
 * the same WebView.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorrolor.newchatwindow.adapter.bubble.BubbleTool;
import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.CenterHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.CustomGoodsMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPicTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPreviewHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.NSystemMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightCustomHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.UnknownHolder;
import cn.lorrolor.newchatwindow.adapter.itemview.CenterHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.CustomGoodsMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPicTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.NSystemMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalHypeView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightCustomView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.UnknownView;
import cn.lorrolor.uiview.recyclerview.XNPullRecyclerView;
import cn.lorrolor.utils.entity.NMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * RecyclerView 的Adapter
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Static, so all adapter instances share it, and keyed by msgID. Because WeakHashMap keys are
     * weak, an entry can disappear once nothing else strongly holds that msgID string; the next
     * bind then builds a new WebView.
     */
    private static final Map<String, WebView> hyper2map = new WeakHashMap<>(21);
    /**
     * Template bubbles handed to every left and right text holder on a full bind; they stay null
     * until setLeftBubble and setRightBubble are called.
     */
    private LeftTextView leftBubble;
    /**
     * Optional; while null, setData notifies at once without checking scroll or layout state.
     */
    private XNPullRecyclerView mXNPullRecyclerView;
    private RightTextView rightBubble;
    /**
     * View type codes returned by getItemViewType. UNKNOWN is also what getUiType returns for
     * unmatched messages.
     */
    private final int UNKNOWN = -1;
    private final int LEFT_TEXT = 0;
    private final int RIGHT_TEXT = 1;
    private final int LEFT_PICTURE = 2;
    private final int RIGHT_PICTURE = 3;
    private final int LEFT_VOICE = 4;
    private final int RIGHT_VOICE = 5;
    /**
     * Codes 6 and 7 have no constant here; any code without a case in onCreateViewHolder gets an
     * UnknownHolder.
     */
    private final int SYSTEM = 8;
    private final int LEFT_VIDEO = 9;
    private final int RIGHT_VIDEO = 10;
    private final int LEFT_GIF = 11;
    private final int RIGHT_GIF = 12;
    private final int LEFT_FILE = 13;
    private final int RIGHT_FILE = 14;
    private final int CENTER_HYPETEXT = 15;
    private final int LEFT_HYPETEXT = 16;
    private final int LEFT_MSG_PREDICT = 17;
    private final int PIC_TEXT = 18;
    private final int CUSTOMMSG_RIGHT = 19;
    private final int CUSTOMMSG_GOODS = 20;
    private final int RIGHT_HYPETEXT = 21;
    private final int ORIGINAL_HYPE = 22;
    /**
     * Backing list whose indexes are the adapter positions. contains and indexOf on it use
     * NMsg.equals, so duplicate detection in addData and getItemPosition depend on how that method
     * compares messages.
     */
    private final List<NMsg> _coll = new ArrayList<>();
    private final Context _context;
    private final MsgTools msgTools;

    /**
     * MsgTools is created once per adapter with the same Context, and the listener is registered
     * so that MsgTools can trigger a full redraw.
     */
    public ChatRecyclerAdapter(Context context) {
        _context = context;
        msgTools = new MsgTools(_context);
        msgTools.setOnToolListener(new ToolListener());
    }

    private class ToolListener implements MsgTools.OnToolListener{
        @Override
        public void T_NotifyDataSetChanged() {
            // Callback through which MsgTools asks for every row to be rebound.
            notifyDataSetChanged();
        }
    }
/**
 * 更新所有的消息列表内容
 * @param data
 */
    public void setData(List<NMsg> data) {
        // Copies the caller's messages into the adapter's own list, so later changes to the passed
        // list do not change the rows until setData is called again.
        _coll.clear();
        _coll.addAll(data);
        // MsgTools gets the adapter's list, not the caller's.
        msgTools.refreshData(_coll);
        // RecyclerView throws if notified while computing layout, so then the notify is posted to
        // run after it.
        if (mXNPullRecyclerView == null || !mXNPullRecyclerView.isScrolling() && !mXNPullRecyclerView.getRecyclerView().isComputingLayout()) {
            // Because && binds tighter than ||, this branch runs when there is no pull view, or
            // when it is neither scrolling nor in a layout pass.
            notifyDataSetChanged();
        } else {
            // Posting to the inner RecyclerView defers the full refresh until its current work on
            // the main thread has finished.
            mXNPullRecyclerView.getRecyclerView().post(this::notifyDataSetChanged);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case builds a new view from the parent's context and passes the shared msgTools, so
        // the holder class always matches the code that getUiType gives for the same message.
        BaseHolder holder = null;
        switch (viewType) {
            case UNKNOWN:
                holder = new UnknownHolder(new UnknownView(parent.getContext()), msgTools);
                break;
            case LEFT_TEXT:
                holder = new LeftTextHolder(new LeftTextView(parent.getContext()), msgTools);
                break;
            case RIGHT_TEXT:
                holder = new RightTextHolder(new RightTextView(parent.getContext()), msgTools);
                break;
            case LEFT_PICTURE:
                holder = new LeftImageHolder(new LeftImageView(parent.getContext()), msgTools);
                break;
            case RIGHT_PICTURE:
                holder = new RightImageHolder(new RightImageView(parent.getContext()), msgTools);
                break;
            case LEFT_VOICE:
                holder = new LeftVoiceHolder(new LeftVoiceView(parent.getContext()), msgTools);
                break;
            case RIGHT_VOICE:
                holder = new RightVoiceHolder(new RightVoiceView(parent.getContext()), msgTools);
                break;
            case SYSTEM:
                holder = new NSystemMsgHolder(new NSystemMsgView(parent.getContext()), msgTools);
                break;
            case LEFT_VIDEO:
                holder = new LeftVideoHolder(new LeftVideoView(parent.getContext()), msgTools);
                break;
            case RIGHT_VIDEO:
                holder = new RightVideoHolder(new RightVideoView(parent.getContext()), msgTools);
                break;
            case LEFT_GIF:
                holder = new LeftGifHolder(new LeftGifView(parent.getContext()), msgTools);
                break;
            case RIGHT_GIF:
                holder = new RightGifHolder(new RightGifView(parent.getContext()), msgTools);
                break;
            case LEFT_FILE:
                holder = new LeftFileHolder(new LeftFileView(parent.getContext()), msgTools);
                break;
            case RIGHT_FILE:
                holder = new RightFileHolder(new RightFileView(parent.getContext()), msgTools);
                break;
            case CENTER_HYPETEXT:
                holder = new CenterHyperMediaHolder(new CenterHyperMediaView(parent.getContext()), msgTools);
                break;
            case LEFT_HYPETEXT:
                holder = new LeftHyperMediaHolder(new LeftHyperMediaView(parent.getContext()), msgTools);
                break;
            case LEFT_MSG_PREDICT:
                holder = new LeftPreviewHolder(new LeftPreviewView(parent.getContext()), msgTools);
                break;
            case PIC_TEXT:
                holder = new LeftPicTextHolder(new LeftPicTextView(parent.getContext()), msgTools);
                break;
            case CUSTOMMSG_RIGHT:
                // Creating a custom row sets the shared msgTools.isCustomMsg flag; this class
                // never clears it.
                msgTools.isCustomMsg =true;
                holder = new RightCustomHolder(new RightCustomView(parent.getContext()), msgTools);
                break;
            case CUSTOMMSG_GOODS:
                holder = new CustomGoodsMsgHolder(new CustomGoodsMsgView(parent.getContext()), msgTools);
                break;
            case RIGHT_HYPETEXT:
                holder = new RightHyperMediaHolder(new RightHyperMediaView(parent.getContext()), msgTools);
                break;
            case ORIGINAL_HYPE:
                holder = new OriginalHypeHolder(new OriginalHypeView(parent.getContext()), msgTools);
                break;
            default:
                holder = new UnknownHolder(new UnknownView(parent.getContext()), msgTools);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // A plain bind, with no payload, always does the full fill (refresh false).
        setBindViewContent(holder, position, false);
    }

    /**
     * The row type is worked out again from the item rather than read from the holder. The cast
     * holds because getItemViewType used the same getUiType for this position. refresh is true
     * only on the payload path; just RIGHT_TEXT and CUSTOMMSG_RIGHT treat it differently, and
     * every other type binds in full either way.
     */
    private void setBindViewContent(final BaseHolder holder, final int position, boolean refresh) {

        final NMsg item = _coll.get(position);
        switch (getUiType(item)) {
            case UNKNOWN:
                ((UnknownHolder)holder).setData(position, item);
                break;

            case LEFT_TEXT:
                LeftTextHolder viewHolder = (LeftTextHolder)holder;
                viewHolder.tvContent.setText("");
                viewHolder.setLeftBubble(leftBubble, item.isNewMsg);
                viewHolder.setData(null, position, item);

                viewHolder.refreshKFName();
                break;

            case RIGHT_TEXT:
                RightTextHolder rightHolder = (RightTextHolder)holder;
                // A payload update from upData only refreshes the send status and keeps the
                // content that is already laid out.
                if (refresh) {
                    rightHolder.refreshStatus(item);
                } else {
                    rightHolder.sdk_tvContent.setText("");
                    rightHolder.setRightBubble(rightBubble, item.isNewMsg);
                    rightHolder.setData(null, position, item);
                }
                break;

            case LEFT_PICTURE:
                ((LeftImageHolder)holder).setData(position, item);
                break;

            case RIGHT_PICTURE:
                ((RightImageHolder)holder).setData(position, item);
                break;

            case LEFT_VOICE:
                ((LeftVoiceHolder)holder).setData(position, item);
                break;

            case RIGHT_VOICE:
                ((RightVoiceHolder)holder).setData(position, item);
                break;

            case SYSTEM:
                ((NSystemMsgHolder)holder).setData(position, item);
                break;

            case LEFT_VIDEO:
                ((LeftVideoHolder)holder).setData(position, item);
                break;

            case RIGHT_VIDEO:
                ((RightVideoHolder)holder).setData(position, item);

                break;

            case LEFT_GIF:
                ((LeftGifHolder)holder).setData(position, item);
                break;

            case RIGHT_GIF:
                ((RightGifHolder)holder).setData(position, item);
                break;

            case LEFT_FILE:
                ((LeftFileHolder)holder).setData(position, item);
                break;

            case RIGHT_FILE:
                ((RightFileHolder)holder).setData(position, item);
                break;

            case CENTER_HYPETEXT:
                CenterHyperMediaHolder viewHolder_center = (CenterHyperMediaHolder)holder;
                // On the first bind for a msgID the holder builds a WebView and it is cached.
                // Later binds, even after the holder was recycled, put the same WebView back in,
                // so its loaded page is kept.
                if (!hyper2map.containsKey(item.msgID)) {
                    WebView webView = viewHolder_center.setData(item);
                    hyper2map.put(item.msgID, webView);
                } else {
                    viewHolder_center.addWebView(hyper2map.get(item.msgID));
                }
                break;

            case LEFT_HYPETEXT:
                LeftHyperMediaHolder viewHolder_hyperMedia = (LeftHyperMediaHolder)holder;
                if (!hyper2map.containsKey(item.msgID)) {
                    WebView webView = viewHolder_hyperMedia.setData(item);
                    hyper2map.put(item.msgID, webView);
                } else {
                    viewHolder_hyperMedia.addWebView(hyper2map.get(item.msgID));
                }
                break;
            // Prediction rows take no position or message; the holder fills itself.
            case LEFT_MSG_PREDICT:
                ((LeftPreviewHolder)holder).setData();
                break;
            case PIC_TEXT:
                LeftPicTextHolder viewHolderPicText = (LeftPicTextHolder)holder;
                viewHolderPicText.setData(null, position, item);
                viewHolderPicText.refreshKFName();
                break;
            case CUSTOMMSG_RIGHT:
                RightCustomHolder viewHolderCustom = (RightCustomHolder)holder;
                if (refresh) {
                    viewHolderCustom.refreshStatus(item);
                } else {
                    // The container is emptied before setData so that views from a previous
                    // message are not left behind in a reused holder.
                    viewHolderCustom.sdk_content.removeAllViews();
                    viewHolderCustom.setData(position, item);
                }
                break;
            case CUSTOMMSG_GOODS:
                ((CustomGoodsMsgHolder)holder).setData(position, item);
                break;
            // Right-side and template rich media are not cached, so each bind calls setData again.
            case RIGHT_HYPETEXT:
                ((RightHyperMediaHolder)holder).setData(item);
                break;
            case ORIGINAL_HYPE:
                ((OriginalHypeHolder)holder).setData(item);
                break;

            default:
                break;
        }

        // Cleared after every bind, whatever the type, so a later rebind of the same message draws
        // it as already seen.
        item.isNewMsg = false;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position, List<Object> payloads) {
        // With no payload, the base class passes the call on to the two-argument onBindViewHolder
        // for a full fill. A non-empty list comes from upData and takes the status-only path.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            setBindViewContent(holder, position, true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        // Only defers to the base class; nothing is released when a row leaves the window.
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        super.onViewRecycled(holder);
        // Removing the cached WebView from the recycled holder's container frees it from its
        // parent, because an Android View can have only one parent and addWebView may later attach
        // it to another holder.
        if (holder instanceof CenterHyperMediaHolder) {
            ((CenterHyperMediaHolder)holder).ll_center_webview.removeAllViews();
        }
        if (holder instanceof LeftHyperMediaHolder) {
            ((LeftHyperMediaHolder)holder).ll_left_webview.removeAllViews();
        }
    }

    @Override
    public int getItemCount() {
        // Counts every message, including system, tip and prediction rows.
        return _coll.size();
    }

    /**
     * Returns 0 for a null or empty id and if the lookup throws, and returns -1 from indexOf when
     * no message matches. The probe NMsg has only msgID set, so a match depends on NMsg.equals
     * comparing that field.
     */
    public int getItemPosition(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return 0;
        }
        try {
            NMsg message = new NMsg();
            message.msgID = msgId;
            return _coll.indexOf(message);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Called by RecyclerView before onCreateViewHolder; position must be within _coll.
        return getUiType(_coll.get(position));
    }

    /**
     * Chooses first by msgType, then by superMsgType. For example, msgType 11 with superMsgType 1
     * and subMsgType 102 gives CUSTOMMSG_RIGHT (19), while the same message with subMsgType 100
     * gives RIGHT_TEXT (1). Anything unmatched gives UNKNOWN.
     */
    private int getUiType(NMsg msg) {
        int msgType = msg.msgType;        //消息类别
        int superMsgType = msg.superMsgType; //消息的父类型
        int position = msg.position; //消息的位置
        int subMsgType = msg.subMsgType; //消息的子类型
        switch (msgType) {
            case 11: //文本
                // For text, msgID must not be null, since equals is called on it. The history tip
                // is shown as a system row before any superMsgType check.
                if (msg.msgID.equals("historytip")) {
                    return SYSTEM;
                }
                if (superMsgType == 1) {
                    if (subMsgType == 101 || subMsgType == 102 || subMsgType == 103) {
                        return CUSTOMMSG_RIGHT;
                    } else {
                        return RIGHT_TEXT;
                    }
                } else if (superMsgType == 0) {
                    // With superMsgType 0, the goods card is singled out by msgID; every other
                    // message of that kind becomes a SYSTEM row.
                    if ("goodsinfo".equals(msg.msgID)) {
                        return CUSTOMMSG_GOODS;
                    }
                    return SYSTEM;
                } else {
                    // Any superMsgType other than 0 or 1 is a left-side message, shown as
                    // picture-and-text when isPicText is set.
                    if (msg.isPicText) return PIC_TEXT;
                    return LEFT_TEXT;
                }

            case 12: //图片
                // Here and for voice and video, only superMsgType 1 gives the right-side layout;
                // every other value, including 0, gives the left one.
                return superMsgType == 1 ? RIGHT_PICTURE : LEFT_PICTURE;

            case 13: //语音
                return superMsgType == 1 ? RIGHT_VOICE : LEFT_VOICE;

            case 14: //视频
                return superMsgType == 1 ? RIGHT_VIDEO : LEFT_VIDEO;

            case 15: //富媒体
                // Templates 11/22/33 and our own rich media have their own rows. Other rich media
                // with position 0 goes on the left. Any other position is centred.
                if (msg.xn_cmtid == 11 || msg.xn_cmtid == 22 || msg.xn_cmtid == 33) return ORIGINAL_HYPE;
                // The template check comes first: xn_cmtid 22 with superMsgType 1 gives
                // ORIGINAL_HYPE, not RIGHT_HYPETEXT. With superMsgType 2, position 0 gives
                // LEFT_HYPETEXT and position 3 gives CENTER_HYPETEXT.
                if (superMsgType == 1) return RIGHT_HYPETEXT;
                return position == 0 ? LEFT_HYPETEXT : CENTER_HYPETEXT;

            case 17: //文件
                // Only superMsgType 1 or 2 has a file layout. Other values fall through to UNKNOWN.
                if (superMsgType == 1) {
                    return RIGHT_FILE;
                }
                if (superMsgType == 2) {
                    return LEFT_FILE;
                }
                break;

            // Type 10086 is always the prediction bubble, whatever the other fields hold.
            case 10086://预输入气泡
                return LEFT_MSG_PREDICT;

            default:
                break;
        }
        // Reached from the file case and from any msgType without a case.
        return UNKNOWN;
    }

    public void addData(NMsg message) {
        // A second prediction bubble is dropped while one is already last. Both checks run only
        // when the list is not empty.
        if (getItemCount() > 0 && _coll.get(getItemCount() - 1).msgID.equals("msgPredict") && message.msgID.equals("msgPredict")) {
            return;
        }
        // A real message replaces a prediction bubble at the end. For example, [A, msgPredict]
        // plus B first becomes [A], then [A, B]. The message's msgID must not be null for these
        // equals calls.
        if (getItemCount() > 0 && _coll.get(getItemCount() - 1).msgID.equals("msgPredict") && !message.msgID.equals("msgPredict")) {
            removeData(getItemCount() - 1);
        }
        // A message already present is not added twice; its row is updated through a payload
        // instead, and msgTools is not given the list again on this path.
        if (_coll.contains(message)) {
            int position = _coll.indexOf(message);
            upData(position);
        } else {
            _coll.add(message);
            msgTools.refreshData(_coll);
            // After the add the list holds at least one item, so the index given is the new last
            // position.
            notifyItemInserted(getItemCount() == 0 ? 0 : getItemCount() - 1);
        }
    }

    /**
     * index must be in range, or List.remove throws IndexOutOfBoundsException. msgTools is not
     * refreshed here.
     */
    public void removeData(int index) {
        _coll.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * @param index 指定更新的消息数据
     */
    private void upData(int index) {
        // Only the payload being non-null matters, since it makes the list given to the
        // three-argument onBindViewHolder non-empty and so selects the refresh path. Its text is
        // never read.
        notifyItemChanged(index, "此处填不为空的值");
    }

    /**
     * 消息对象工具类
     * @return msgTools
     */
    public MsgTools getMsgTools() {
        // Gives callers the same MsgTools instance that every holder uses.
        return msgTools;
    }

    public void stopVoice() {
        // Passes straight to MsgTools, which owns voice playback for all rows.
        msgTools.stopVoice();
    }

    public void setLeftBubble(LeftTextView leftBubble) {
        // Takes effect on the next full bind of a left text row; rows already shown keep their
        // bubble.
        this.leftBubble = leftBubble;
    }

    public void setRightBubble(RightTextView rightBubble) {
        // Takes effect on the next full bind of a right text row; payload refreshes do not apply
        // it.
        this.rightBubble = rightBubble;
    }

    public void setBubbleTool(BubbleTool bubbleTool) {
        // Stored in MsgTools, not in the adapter, so holders reach it through the shared msgTools.
        msgTools.setBubbleTool(bubbleTool);
    }

    public void setXNPullRecyclerView(XNPullRecyclerView xnPullRecyclerView) {
        // Lets setData check scroll and layout state before notifying; passing null restores
        // immediate notifies.
        mXNPullRecyclerView = xnPullRecyclerView;
    }
}
