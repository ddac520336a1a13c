/*
 * Opens ChatActivity under Robolectric with a template id and a goods id, feeds NMsg objects into
 * its ChatRecyclerAdapter and inspects the rows the list builds for them. The layout helper
 * measures the list at a fixed 1080 by 30000 px, so each added row gets a view holder that holder
 * and lastRow can look up by adapter position. Tests check row text, visibility and placement,
 * rebinding a row to changed data, and the intents that clicks start, read one at a time through
 * started(). Each test's activity is paused, stopped and destroyed in close.
 */
package cn.lorrolor.newchatwindow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.network.StubServerRule;
import cn.lorrolor.newchatwindow.adapter.ChatRecyclerAdapter;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.UnknownHolder;
import cn.lorrolor.picture.ShowPictureActivity;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.uiview.recyclerview.XNPullRecyclerView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The chat window as the SDK opens it, with messages added through its adapter. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    ActivityController<ChatActivity> controller;
    ChatActivity activity;
    RecyclerView list;
    ChatRecyclerAdapter adapter;

    /**
     * The chat list is a pull wrapper around a RecyclerView, and the tests work on that inner
     * RecyclerView.
     */
    public static RecyclerView list(ChatActivity activity) {
        return ((XNPullRecyclerView) activity.findViewById(R.id.xn_chat_list)).getRecyclerView();
    }

    @Before
    public void open() {
        // initSDK runs before the activity is built; the empty goods id passed to start means no
        // goods row is shown.
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "kf_1");
        start("");
    }

    void start(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("templateId", "kf_1_t1").putExtra("goodsId", goodsId);
        // setup() takes the activity through create, start and resume, so its list and adapter
        // exist when they are read below.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
        list = list(activity);
        adapter = (ChatRecyclerAdapter) list.getAdapter();
    }

    /**
     * goodsCardOnlyForAGoodsId also calls this before starting a second activity; controller then
     * refers to the new one, which this teardown closes.
     */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Builds a message marked new and stamped with the current time; in these tests superType 1
     * gives the user's own rows, 2 the other side's rows and 0 system notices.
     */
    static NMsg msg(String id, int type, int superType, String content) {
        NMsg m = new NMsg();
        m.msgID = id;
        m.msgType = type;
        m.superMsgType = superType;
        m.msgContent = content;
        m.msgTime = System.currentTimeMillis();
        m.isNewMsg = true;
        return m;
    }

    /**
     * Returns the holder found by the message id after a full layout, so the row it returns
     * already shows m.
     */
    RecyclerView.ViewHolder add(NMsg m) {
        adapter.addData(m);
        return holder(m.msgID);
    }

    RecyclerView.ViewHolder holder(String msgID) {
        // getItemPosition maps the message id to its adapter position; layout runs first so that a
        // holder exists at that position.
        return layout(list).findViewHolderForAdapterPosition(((ChatRecyclerAdapter) list.getAdapter()).getItemPosition(msgID));
    }

    /** Binds the message again in the row that shows it, as when a recycled row takes another message. */
    void rebind(NMsg m) {
        // notifyItemChanged alone only marks the row; the layout that follows makes the list bind
        // it again.
        adapter.notifyItemChanged(adapter.getItemPosition(m.msgID));
        layout(list);
    }

    public static RecyclerView layout(RecyclerView list) {
        // Exact specs of 1080 by 30000 px make the list tall enough that each row in these tests
        // is laid out; findViewHolderForAdapterPosition returns null for rows that are not.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list;
    }

    public static RecyclerView.ViewHolder lastRow(RecyclerView list) {
        return layout(list).findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
    }

    public static String text(RecyclerView.ViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    Intent started() {
        // getNextStartedActivity hands out each started intent once and returns null when none is
        // left, so each call sees the next start since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void clickSpan(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // Calls onClick on each clickable span whose covered text equals word, so two spans over
        // the same word would both be clicked.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) span.onClick(view);
        }
    }

    @Test
    public void textRowsShowTheirMessageAndSendStatus() {
        RecyclerView.ViewHolder left = add(msg("l1", 11, 2, "见 http://a.cn"));
        assertEquals("见 http://a.cn", text(left, R.id.tv_chatcontent));
        // The address in the text becomes exactly one URLSpan.
        assertEquals(1, ((Spanned) ((TextView) left.itemView.findViewById(R.id.tv_chatcontent)).getText()).getSpans(0, 14, URLSpan.class).length);
        assertEquals(View.VISIBLE, left.itemView.findViewById(R.id.tv_sendtime).getVisibility());

        NMsg picText = msg("p1", 11, 2, "<b>图</b>文");
        picText.isPicText = true;
        // With isPicText set the HTML tags are dropped and only their text shows: "<b>图</b>文"
        // reads "图文".
        assertEquals("图文", text(add(picText), R.id.tv_chatcontent));

        NMsg mine = msg("r1", 11, 1, "我的话");
        mine.sendStatus = NMsg.SEND_SENDING;
        RecyclerView.ViewHolder right = add(mine);
        assertEquals("我的话", text(right, R.id.tv_chatcontent));
        // While sending, the user's own row shows its progress bar.
        assertEquals(View.VISIBLE, right.itemView.findViewById(R.id.pb_text).getVisibility());
        mine.sendStatus = NMsg.SEND_FAIL;
        // The same id is added again after the status is set to failed; the row found by that id
        // must hide the progress bar and show the failure mark with the same text.
        right = add(mine);
        assertEquals(View.GONE, right.itemView.findViewById(R.id.pb_text).getVisibility());
        assertEquals(View.VISIBLE, right.itemView.findViewById(R.id.send_fail).getVisibility());
        assertEquals("我的话", text(right, R.id.tv_chatcontent));

        // An unknown type, and type 17 with superType 5, both get an UnknownHolder.
        assertTrue(add(msg("u1", 99, 2, "?")) instanceof UnknownHolder);
        assertTrue(add(msg("f0", 17, 5, "?")) instanceof UnknownHolder);
    }

    @Test
    public void rowsAreBuiltForTheTypeAskedAndReplacedDataShows() {
        add(msg("l1", 11, 2, "字"));
        add(msg("i1", 12, 2, "p.png"));
        int pictureType = adapter.getItemViewType(1);
        adapter.getItemViewType(0); // RecyclerView may ask another row's type before it builds one
        // The holder built must follow the type passed in, not the row whose type was asked for
        // last.
        assertTrue(adapter.createViewHolder(list, pictureType) instanceof LeftImageHolder);

        RecyclerView plain = new RecyclerView(activity);
        plain.setLayoutManager(new LinearLayoutManager(activity));
        ChatRecyclerAdapter fresh = new ChatRecyclerAdapter(activity);
        plain.setAdapter(fresh);
        layout(plain);
        // setData on an adapter already attached to a laid-out list must notify it, so the next
        // layout shows both rows.
        fresh.setData(List.of(msg("s1", 99, 2, "一"), msg("s2", 99, 2, "二")));
        assertEquals(2, layout(plain).getChildCount());
    }

    @Test
    public void rowsBoundAgainShowOnlyTheirNewMessage() {
        // With no item animator, notifyItemChanged binds the same holder again instead of a copy
        // for a change animation, so the held row keeps showing the rebound views.
        list.setItemAnimator(null);
        NMsg picture = msg("e1", 12, 2, "");
        picture.isemotion = 1;
        picture.thumbPath = "x.png";
        View row = add(picture).itemView;
        // The emotion becomes a picture: after the rebind the image view must show and the emotion
        // view from the first bind must hide.
        picture.isemotion = 0;
        picture.filePath = picture.thumbPath = "x.gif";
        rebind(picture);
        assertEquals(View.VISIBLE, row.findViewById(R.id.l_tv_chatimage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.l_chatemo).getVisibility());

        NMsg notice = msg("evaluate", 11, 0, "已评价");
        add(notice);
        // Adding an evaluate notice with empty text shows a toast, as
        // systemNoticesShowTheirTextAndLinks checks; rebinding one emptied after it was added must
        // not.
        notice.msgContent = "";
        ShadowToast.reset();
        rebind(notice);
        assertEquals("", text(holder("evaluate"), R.id.tv_systemmsg));
        assertEquals(0, ShadowToast.shownToastCount());

        NMsg choice = msg("c22", 15, 2, "");
        choice.xn_cmtid = 22;
        choice.template_data = "{\"adImage\":\"http://127.0.0.1:9/ad.png\"}";
        row = add(choice).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_content_22).getVisibility());
        // Dropping adImage from the template data must hide the ad image that the first bind
        // showed.
        choice.template_data = "{}";
        rebind(choice);
        assertEquals(View.GONE, row.findViewById(R.id.iv_content_22).getVisibility());

        NMsg mine = msg("rh", 15, 1, "");
        mine.hyperhtml = "<p>右</p>";
        RightHyperMediaHolder right = (RightHyperMediaHolder) add(mine);
        WebView first = (WebView) right.ll_left_webview.getChildAt(0);
        // Rebinding a right hyper-media row swaps its web view: one child remains, and the first
        // one has been destroyed.
        rebind(mine);
        assertEquals(1, right.ll_left_webview.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
    }

    @Test
    public void ourMediaRowsSitOnTheRightAndTheTypingPreviewGivesWay() {
        // A row with id msgPredict and type 10086 is the typing preview; the next incoming row
        // replaces it, so the count stays at 1.
        add(msg("msgPredict", 10086, 2, ""));
        assertEquals("在", text(add(msg("l0", 11, 2, "在")), R.id.tv_chatcontent));
        assertEquals(1, adapter.getItemCount());
        // For types 12 and 17, the image or file view of the superType 1 row must lie further
        // right than that of the superType 2 row.
        for (int[] row : new int[][]{{12, R.id.l_tv_chatimage}, {17, R.id.rl_left_file}}) {
            NMsg agents = msg("a" + row[0], row[0], 2, "x");
            NMsg ours = msg("o" + row[0], row[0], 1, "x");
            agents.thumbPath = ours.thumbPath = "x.png";
            assertTrue(add(ours).itemView.findViewById(row[1]).getLeft() > add(agents).itemView.findViewById(row[1]).getLeft());
        }
    }

    @Test
    public void rowsLaidOutAgainDoNotMoveTheListOffOlderRows() {
        NMsg left = msg("scroll-left", 15, 2, "");
        left.hyperhtml = "<p>左</p>";
        NMsg mine = msg("scroll-right", 15, 1, "");
        mine.hyperhtml = "<p>右</p>";
        activity.addMessage(left);
        activity.addMessage(mine);
        // The activity posts its work on the main looper, so the looper is idled before rows are
        // inspected.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Object> posted = new ArrayList<>();
        // Records the first argument of each post on the chat adapter channel, or the place name
        // when there is none, so the ids of rows that report their size appear.
        ObserverTools.OnObserverToolListener recorder = (where, m) -> posted.add(m.length > 0 ? m[0] : where);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setOnObserverToolListener(recorder);
        // Forty text rows push the two hyper-media rows off screen; scrolling back by 10 × 400 =
        // 4000 px brings them back and binds them again.
        for (int i = 0; i < 40; i++) activity.addMessage(msg("t" + i, 11, 2, "第" + i + "条"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 10; i++) list.scrollBy(0, -400); // the reader drags back to the first rows
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).removeOnObserverToolListener(recorder);
        // the right row reports its size again on each bind; the left one stopped listening after its first report
        assertTrue(posted.contains("scroll-right"));
        assertFalse(posted.contains("scroll-left"));
        // Rows bound again must not shift the scroll position, so the first row stays the first
        // one visible.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void goodsCardOnlyForAGoodsId() {
        // With the empty goods id from open, the list starts with no rows.
        assertEquals(0, adapter.getItemCount());
        close();
        start("g42");
        // A goods id adds a row under the id goodsinfo that shows the id.
        assertEquals("g42", text(holder("goodsinfo"), R.id.tv_goods_id));
    }

    @Test
    public void fileRowsShowNameAndSizeAndOpen() {
        NMsg file = msg("f1", 17, 2, "a.pdf");
        file.filesize = "1536";
        file.sourceUrl = "http://files/a.pdf";
        RecyclerView.ViewHolder row = add(file);
        assertEquals("a.pdf", text(row, R.id.tv_filename));
        // The size is in bytes: 1536 / 1024 = 1.5, shown as "1.5 KB".
        assertEquals("1.5 KB", text(row, R.id.tv_filesize));
        // Clicking a file that has a source URL starts an ACTION_VIEW intent on that URL.
        row.itemView.findViewById(R.id.rl_left_file).performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://files/a.pdf", view.getDataString());
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // next click finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.itemView.findViewById(R.id.rl_left_file).performClick(); // no app opens it
        file.sourceUrl = null;
        row.itemView.findViewById(R.id.rl_left_file).performClick();
        // Neither the click with no app nor the click with no URL leaves a started intent.
        assertNull(started());
        // Turns the check off again so later starts are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        NMsg mine = msg("f2", 17, 1, "b.txt");
        mine.filesize = "";
        row = add(mine);
        assertTrue(row instanceof RightFileHolder);
        // An empty size shows as "0".
        assertEquals("0", text(row, R.id.tv_filesize));
        mine.filesize = "3500000";
        mine.msgContent = "";
        adapter.notifyItemChanged(adapter.getItemPosition("f2"));
        row = holder("f2");
        // 3500000 / 1048576 ≈ 3.34, shown as "3.3 MB"; empty content shows the name 未知文件.
        assertEquals("3.3 MB", text(row, R.id.tv_filesize));
        assertEquals("未知文件", text(row, R.id.tv_filename));
    }

    @Test
    public void mediaRowsShowAndPlay() throws Exception {
        NMsg picture = msg("i1", 12, 2, "p.png");
        picture.thumbPath = new File(activity.getCacheDir(), "p.png").getPath();
        // Writes a real 30 by 20 PNG to the thumb path so the row has a file it can decode from
        // disk.
        try (FileOutputStream out = new FileOutputStream(picture.thumbPath)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture.sourceUrl = "http://127.0.0.1:9/p.png";
        RecyclerView.ViewHolder row = add(picture);
        ImageView shown = row.itemView.findViewById(R.id.l_tv_chatimage);
        // The picture is fitted to the view, so a width different from the placeholder's shows
        // that the file's picture has replaced it.
        int placeholderWidth = ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth();
        // the file's picture, fitted to the view, instead of the placeholder (or the same-sized error picture)
        StubServerRule.waitFor("picture loaded", () -> { shadowOf(getMainLooper()).idle();
            return ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() != placeholderWidth; });
        row.itemView.findViewById(R.id.l_tv_chatimage).performClick();
        Intent gallery = started();
        assertEquals(ShowPictureListActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets a list of picture URLs and an index, and the entry at that index must
        // be this row's source URL.
        assertEquals("http://127.0.0.1:9/p.png", gallery.getStringArrayListExtra("pictures").get(gallery.getIntExtra("index", -1)));

        NMsg video = msg("v1", 14, 2, "http://v/1.mp4");
        video.thumbUrl = "http://v/1.jpg";
        video.sourceUrl = "http://v/1.mp4";
        add(video).itemView.findViewById(R.id.iv_play_left).performClick();
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://v/1.mp4", play.getDataString());

        NMsg voice = msg("a1", 13, 2, "a.mp3");
        voice.sourceUrl = "http://127.0.0.1:9/a.mp3";
        voice.voiceLength = 3;
        // Registers a 3000 ms clip for the voice URL so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.sourceUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row = add(voice);
        // voiceLength 3 is shown as 3 followed by a double quote.
        assertEquals("3\"", text(row, R.id.tv_length_l));
        row.itemView.findViewById(R.id.i_tv_chatccl).performClick();
        // Tapping the voice bubble must start the playing animation.
        assertTrue(((AnimationDrawable) ((ImageView) row.itemView.findViewById(R.id.iv_chatting_l)).getDrawable()).isRunning());

        row = add(msg("msgPredict", 10086, 2, ""));
        // The typing preview row shows an animation in its preview image.
        assertTrue(((ImageView) row.itemView.findViewById(R.id.iv_chatting_preview)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void hyperMediaRowsLoadTheirHtml() {
        NMsg left = msg("h1", 15, 2, "");
        left.hyperhtml = "<p>左</p>";
        left.hyperurl = "http://h/";
        LeftHyperMediaHolder leftRow = (LeftHyperMediaHolder) add(left);
        // Left rows load hyperhtml into their web view through loadDataWithBaseURL.
        assertEquals("<p>左</p>", shadowOf((WebView) leftRow.ll_left_webview.getChildAt(0)).getLastLoadDataWithBaseURL().data);

        NMsg centre = msg("h2", 15, 2, "");
        // position 1 puts the row in the centre layout, which also shows the preview view.
        centre.position = 1;
        centre.hyperhtml = "<p>中</p>";
        View centreRow = add(centre).itemView;
        WebView centreWeb = (WebView) ((android.view.ViewGroup) centreRow.findViewById(R.id.ll_center_webview)).getChildAt(0);
        assertEquals("<p>中</p>", shadowOf(centreWeb).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, centreRow.findViewById(R.id.preview).getVisibility());
        NMsg shown = msg("h4", 15, 2, "");
        shown.position = 1;
        // h4 is not new and h5 is, so the two centre rows are bound along different paths.
        shown.isNewMsg = false;
        add(shown);
        NMsg arriving = msg("h5", 15, 2, "");
        arriving.position = 1;
        android.view.ViewGroup arrivingWeb = add(arriving).itemView.findViewById(R.id.ll_center_webview);
        adapter.notifyItemChanged(adapter.getItemPosition("h4")); // h4's row takes its kept web view again
        layout(list);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After h4's row is bound again, the web view in h5's row must still be visible.
        assertEquals(View.VISIBLE, arrivingWeb.getChildAt(0).getVisibility());

        NMsg mine = msg("h3", 15, 1, "");
        mine.hyperhtml = "<p>右</p>";
        RightHyperMediaHolder rightRow = (RightHyperMediaHolder) add(mine);
        // The right hyper-media row also keeps its web view in ll_left_webview, loaded with its
        // own HTML.
        assertEquals("<p>右</p>", shadowOf((WebView) rightRow.ll_left_webview.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void templateRowsShowOptionsSendAnswersAndOpenTheWholeTemplate() {
        NMsg choice = msg("t22", 15, 2, "");
        choice.xn_cmtid = 22;
        choice.template_data = "{\"message\":\"请选择\",\"options\":[{\"optionName\":\"A\"},{\"optionName\":\"B\",\"optionIndex\":2}],"
                + "\"cbData\":{\"keys\":[\"optionIndex\"]}}";
        RecyclerView.ViewHolder row = add(choice);
        // Template 22 shows the message text and lists one option per entry in options.
        assertEquals("请选择", text(row, R.id.tv_template22_item));
        ListView options = row.itemView.findViewById(R.id.lv_content_22);
        assertEquals(2, options.getAdapter().getCount());
        // Clicking option B sends it, so the new last row shows "B".
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("B", text(lastRow(list), R.id.tv_chatcontent));

        NMsg custom = msg("t11", 15, 2, "");
        custom.xn_cmtid = 11;
        // In template 11, type 1 items are text with the tags dropped and type 2 items are image
        // URLs.
        custom.template_data = "{\"data\":[{\"type\":1,\"content\":\"<b>标题</b>\"},{\"type\":2,\"content\":\"http://127.0.0.1:9/i.png\"}]}";
        row = add(custom);
        assertEquals("标题", text(row, R.id.tv_title));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_content_11).getVisibility());
        row.itemView.findViewById(R.id.tv_more).performClick();
        // The whole template shows each item's content, tags dropped, one per line.
        assertEquals("标题\nhttp://127.0.0.1:9/i.png\n", wholeTemplate(started()));

        NMsg goods = msg("t33", 15, 2, "");
        goods.xn_cmtid = 33;
        goods.template_data = "{\"message\":\"推荐\",\"data\":[{\"wareName\":\"w1\",\"price\":\"1\"},{\"wareName\":\"w2\"},"
                + "{\"wareName\":\"w3\"},{\"wareName\":\"w4\",\"price\":\"4.5\"}]}";
        row = add(goods);
        // Four wares are given but the list shows three, and the more link is shown.
        assertEquals(3, ((ListView) row.itemView.findViewById(R.id.lv_content_33)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_template33_more).getVisibility());
        row.itemView.findViewById(R.id.tv_template33_more).performClick();
        // The full view lists the message, then each ware as its name, two spaces and its price,
        // with the price left empty when it is missing.
        assertEquals("推荐\nw1  1\nw2  \nw3  \nw4  4.5\n", wholeTemplate(started()));
    }

    static String wholeTemplate(Intent more) {
        // Checks the intent's action, then builds OriginalHyperActivity from it and returns the
        // text of the first view inside the first child of its content frame.
        assertEquals("com.bririlia.dailyexplore.popOriginalHyper", more.getAction());
        OriginalHyperActivity whole = Robolectric.buildActivity(OriginalHyperActivity.class, more).setup().get();
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) whole.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void systemNoticesShowTheirTextAndLinks() {
        assertEquals("服务异常", text(add(msg("serverfailed", 11, 0, "服务异常")), R.id.tv_systemmsg));
        // historytip shows the new-message marker even with empty content.
        assertEquals(View.VISIBLE, add(msg("historytip", 11, 0, "")).itemView.findViewById(R.id.new_msg).getVisibility());
        assertEquals("已转接", text(add(msg("transferCancel", 11, 0, "已转接")), R.id.tv_systemmsg));

        add(msg("evaluate", 11, 0, ""));
        // An evaluate notice with empty content toasts the submitted-valuation string.
        assertEquals(activity.getString(R.string.xn_valuation_submit), ShadowToast.getTextOfLatestToast());

        RecyclerView.ViewHolder logo = add(msg("logo", 11, 0, "http://127.0.0.1:9/logo.png"));
        // The logo notice takes its image URL from the content and opens it in ShowPictureActivity
        // on click.
        logo.itemView.findViewById(R.id.iv_logo).performClick();
        Intent picture = started();
        assertEquals(ShowPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/logo.png", picture.getStringExtra("picturesource"));

        TextView offline = add(msg("offline", 11, 0, "客服不在线，请留言")).itemView.findViewById(R.id.tv_systemmsg);
        // The word 留言 in the offline notice is a link to LeaveMsgActivity.
        clickSpan(offline, "留言");
        assertEquals(LeaveMsgActivity.class.getName(), started().getComponent().getClassName());

        TextView queue = add(msg("queen", 11, 0, "3@@a@@b@@c@@前面还有{$queue}人，{$giveUp}或{$leaveMessage}")).itemView.findViewById(R.id.tv_systemmsg);
        // The content is split on @@: the leading 3 fills {$queue}, the last part is the text, and
        // {$giveUp} and {$leaveMessage} become the link words 放弃 and 留言.
        assertEquals("前面还有3人，放弃或留言", queue.getText().toString());
        clickSpan(queue, "留言");
        assertEquals(LeaveMsgActivity.class.getName(), started().getComponent().getClassName());
        clickSpan(queue, "放弃");
        // Clicking 放弃 finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
