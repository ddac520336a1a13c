/*
 * Renders system notices in the chat list by choosing a layout branch from the message's msgID.
 * Each branch toggles three views: the logo image, the notice text and the new-message banner. It
 * then fills the text, either plainly or with blue clickable words. Those words open the
 * leave-message screen, or leave the queue and then close the chat or start a leave-message flow.
 * The queue notice builds its text from an "@@"-separated payload whose placeholders are filled
 * from that payload and from the conversation manager's leave-message flag. Every branch catches
 * its own exceptions, and setData returns the root view in every case.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.itemview.LinkMovementClickMethod;
import cn.lorrolor.picture.ShowPictureActivity;
import cn.lorrolor.utils.entity.NMsg;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.xnchatui.R;

public class NSystemMsgHolder extends BaseHolder {

    /**
     * Banner shown only by the historytip branch; setData hides it first on every bind.
     */
    private LinearLayout new_msg;
    private TextView tv_systemmsg;

    private RelativeLayout default_view;
    private RelativeLayout custom_view;
    public ImageView iv_goods;

    public TextView tv_goodsname;
    public TextView tv_goodsprice;

    public TextView tv_goodsInfo_send;
    private ImageView iv_logo2;
    /**
     * Root view, returned by both get() and setData.
     */
    private View layout;

    public NSystemMsgHolder(View v, MsgTools msgTools) {
        super(v, msgTools);
        layout = v;
    }

    public View get() {
        return layout;
    }

    @Override
    public void initView(View v) {
        tv_systemmsg = v.findViewById(R.id.tv_systemmsg);
        // setData never resets this image up front, so each matched branch sets its visibility
        // explicitly.
        iv_logo2 = v.findViewById(R.id.iv_logo);
        new_msg = v.findViewById(R.id.new_msg);
        default_view = v.findViewById(R.id.default_view);
    }

    public View setData(int position, final NMsg systemEntity) {
        try {
            // Text and banner start hidden, so a msgID that matches no branch shows neither, and
            // the logo keeps its earlier visibility.
            new_msg.setVisibility(View.GONE);
            tv_systemmsg.setVisibility(View.GONE);
            // Branches are tried in order, and the first match wins. Most compare msgID exactly,
            // but swiftToRobot, swiftTRobotFailed and conversationsum match as substrings. A null
            // msgID throws here, and the outer catch still lets layout be returned.
            if (systemEntity.msgID.equals("serverfailed")) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (systemEntity.msgID.equals("logo")

            ) {
                try {
                    tv_systemmsg.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.VISIBLE);

                    // The cache name is the MD5 of the content string, so content "x" maps to
                    // picthumbdir + MD5("x") + ".png". The same path goes to the loader and to the
                    // viewer below, so both refer to one file.
                    final String filePath = globalUtil.picthumbdir + MD5Util.encode(systemEntity.msgContent) + ".png";

                    msgTools.loadPicture(4, filePath,
                            systemEntity.msgContent, iv_logo2, R.drawable.nt_pic_download_default);

                    iv_logo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping does nothing when the content is empty, since there is no
                            // source to show.
                            if (!TextUtils.isEmpty(systemEntity.msgContent)) {
                                Intent intent = new Intent(context,
                                        ShowPictureActivity.class);
                                intent.putExtra("pictureextension", "png");
                                // The viewer gets the hashed name, the remote source and the local
                                // path, matching the thumbnail built above.
                                intent.putExtra("picName", MD5Util.encode(systemEntity.msgContent));
                                intent.putExtra("picturesource", systemEntity.msgContent);
                                intent.putExtra("picturelocal", filePath);
                                context.startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (systemEntity.msgID.equals("offline")

            ) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    String leaveMsg = context.getResources().getString(R.string.xn_leave_message);
                    // The link is added only when the content contains the localized leave-message
                    // word. Otherwise the text is shown plain and no movement method is set in
                    // this branch.
                    if (!TextUtils.isEmpty(systemEntity.msgContent) && systemEntity.msgContent.contains(leaveMsg)) {
                        SpannableString spanString2 = new SpannableString(systemEntity.msgContent);
                        ClickableSpan clickSpan2 = new ClickableSpan() {
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Uses the tapped widget's context to start the leave-message
                                // screen.
                                Context mContext = widget.getContext();
                                mContext.startActivity(new Intent(mContext, LeaveMsgActivity.class));
                            }
                        };
                        // The link covers the first occurrence of the leave-message word.
                        spanString2.setSpan(clickSpan2, systemEntity.msgContent.indexOf(leaveMsg),
                                systemEntity.msgContent.indexOf(leaveMsg) + leaveMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Without a link-aware movement method the span would draw blue but ignore
                        // taps.
                        tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());
                        tv_systemmsg.setText(spanString2);
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (systemEntity.msgID.equals("queen")) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    // 排队信息以 "@@" 分隔，第 5 段为提示文本模板
                    String qinfo[] = systemEntity.msgContent.split("@@");
                    String systemmsg = qinfo[4];
                    // The second call replaces the first, so only LinkMovementClickMethod is in
                    // effect.
                    tv_systemmsg.setMovementMethod(ScrollingMovementMethod
                            .getInstance());
                    tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());

                    // Example: payload "3@@a@@b@@c@@前面还有{$queue}人，{$giveUp}" gives qinfo[0] = "3",
                    // so the text becomes "前面还有3人，放弃".
                    if (systemmsg.contains("{$queue}")) {
                        systemmsg = qinfo[4].replace("{$queue}", qinfo[0]);
                    }
                    if (systemmsg.contains("{$giveUp}")) {
                        systemmsg = systemmsg.replace("{$giveUp}", "放弃");
                    }

                    NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();
                    // If there is no conversation manager, the {$leaveMessage} placeholder is left
                    // in the text unchanged.
                    if (systemmsg.contains("{$leaveMessage}") && conversationManager != null) {
                        // A leaveuseable of 1 turns the placeholder into the clickable 留言 word;
                        // any other value removes it, so no leave-message link appears.
                        if (conversationManager.leaveuseable == 1) {
                            systemmsg = systemmsg.replace("{$leaveMessage}", "留言");
                        } else {
                            systemmsg = systemmsg.replace("{$leaveMessage}", "");
                        }
                    }

                    // Only the first occurrence of each word becomes a link, and -1 means no link.
                    // In "前面还有3人，放弃", 放弃 starts at index 7, so its span covers 7 to 9.
                    int i = systemmsg.contains("放弃") ? systemmsg.indexOf("放弃") : -1;
                    int j = systemmsg.contains("留言") ? systemmsg.indexOf("留言") : -1;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(systemmsg);
                    if (i >= 0) {
                        // 放弃
                        ClickableSpan span1 = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Leaves the queue, then closes the window. The cast requires the
                                // holder's context to be a ChatActivity.
                                SDKCoreManager.getInstance().exitQueue(0);
                                ((ChatActivity) context).closeChatWindow();
                            }
                        };
                        // The span end is i + 2 because each trigger word is two characters long.
                        ssb.setSpan(span1, i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (j >= 0) {
                        // 留言
                        ClickableSpan span2 = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);

                            }

                            @Override
                            public void onClick(View widget) {
                                // Leaves the queue before asking ChatActivity to enter the
                                // leave-message flow, so the visitor is not left waiting in line.
                                SDKCoreManager.getInstance().exitQueue(0);
                                ((ChatActivity) context).vNotifyEnterLeavmsg();
                            }

                        };
                        ssb.setSpan(span2, j, j + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    tv_systemmsg.setText(ssb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (systemEntity.msgID.equals("evaluate")) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    // Empty content shows no text, and a toast when the notice first arrives.
                    if (TextUtils.isEmpty(systemEntity.msgContent)) {
                        tv_systemmsg.setText("");
                        // isNewMsg limits the toast to a freshly arrived notice, so rebinding the
                        // same row while scrolling stays silent.
                        if (systemEntity.isNewMsg) {
                            Toast.makeText(context, context.getResources().getString(R.string.xn_valuation_submit), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (systemEntity.msgID.contains("swiftToRobot")) {
                // Logs the content shown for the transfer notice before the text is set.
                NLogger.t("发送消息-转人工").i("转人工显示到UI上，systemEntity.msgContent=" + systemEntity.msgContent);
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (systemEntity.msgID.contains("swiftTRobotFailed")) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    String leaveMsg = context.getResources().getString(R.string.xn_leave_message);
                    // Unlike the offline branch, there is no empty check here: null content
                    // throws, and the catch leaves the text view visible with its old text.
                    if (systemEntity.msgContent.contains(leaveMsg)) {
                        SpannableString spanString2 = new SpannableString(systemEntity.msgContent);
                        ClickableSpan clickSpan2 = new ClickableSpan() {
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                Context mContext = widget.getContext();
                                mContext.startActivity(new Intent(mContext, LeaveMsgActivity.class));
                            }
                        };
                        // As in the offline branch, the link is on the leave-message word.
                        spanString2.setSpan(clickSpan2, systemEntity.msgContent.indexOf(leaveMsg),
                                systemEntity.msgContent.indexOf(leaveMsg) + leaveMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // This branch uses the platform LinkMovementMethod, whereas the offline
                        // branch uses LinkMovementClickMethod.
                        tv_systemmsg.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_systemmsg.setText(spanString2);
                    } else {
                        iv_logo2.setVisibility(View.GONE);
                        tv_systemmsg.setVisibility(View.VISIBLE);
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("historytip".equals(systemEntity.msgID)) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.GONE);
                    new_msg.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("evaluate".equals(systemEntity.msgID)) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.contains("conversationsum")) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }else if ("sendTransferTimeout".equals(systemEntity.msgID)){
                // 转接超时
                try {
                    iv_logo2.setVisibility(View.GONE);
                    // The banner is hidden again here, although the start of setData already hid
                    // it.
                    new_msg.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if ("receiveTransferTimeout".equals(systemEntity.msgID)) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    new_msg.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if ("transferCancel".equals(systemEntity.msgID)) {
                try {
                    iv_logo2.setVisibility(View.GONE);
                    new_msg.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The root view is returned even when a branch threw, so the caller always gets a row to
        // display.
        return layout;
    }

    private static final int MIN_CLICK_DELAY_TIME = 2000;

}
