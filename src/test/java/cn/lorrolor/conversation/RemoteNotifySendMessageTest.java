/*
 * Feeds pushed message bodies through RemoteNotifySendMessage and checks the stored record for
 * each message type. It covers text, picture, voice, video, hyper text, file and unknown types,
 * plus history messages. The stored JSON keeps the message's own fields as a JSON string under
 * "message"; parse joins it back under "m" to make assertions shorter. The cache directories come
 * from the settings that initSDK creates.
 */
package cn.lorrolor.conversation;

import static org.junit.Assert.assertEquals;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotifySendMessageTest {
    GlobalUtil dirs;

    @Before
    public void init() {
        // initSDK fills the settings whose cache directories the expected paths are built from.
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "kf_1");
        dirs = GlobalUtilFactory.getGlobalUtil();
    }

    /** Parses a pushed body; the stored record and its "message" JSON, joined as {db..., "m": message}. */
    static JSONObject parse(String body, boolean history) throws Exception {
        // The parser expects the pushed message wrapped under "body". history selects history
        // parsing, and "u1" is the receiving user.
        String stored = new RemoteNotifySendMessage(new JSONObject().put("body", new JSONObject(body)), history, "u1").parseSendMessageJson();
        // An empty result means the message was dropped, which appears here as null.
        if (stored.isEmpty()) return null;
        JSONObject db = new JSONObject(stored);
        return db.put("m", new JSONObject(db.getString("message")));
    }

    @Test
    public void eachMessageTypeGetsItsStoredForm() throws Exception {
        // An agent's text message with fromuser type 2.
        JSONObject text = parse("{converid:'kf_1_t1_c9',messageid:'a',msgtype:11,sys:0,message:'hi',fromuser:{type:2,userid:'agent7'}}", false);
        // The template id is the conversation id without its last underscore part: "kf_1_t1_c9"
        // gives "kf_1_t1".
        assertEquals("kf_1_t1", text.getString("templateId"));
        // superMsgType 2 is what an agent's message is stored with.
        assertEquals(2, text.getInt("superMsgType"));
        assertEquals("hi", text.getJSONObject("m").getString("message"));
        // Received messages are stored as sent, with status 1, the same value as
        // NMsg.SEND_SUCCESS.
        assertEquals(1, text.getJSONObject("m").getInt("sendstatus"));
        assertEquals("agent7", text.getString("touser"));
        // Parsing also records the agent's user id for the conversation in the shared map.
        assertEquals("agent7", GlobalUtilFactory.converid2userIdMap.get("kf_1_t1_c9"));
        // A conversation id with no underscore falls back to the site id passed to initSDK.
        assertEquals("kf_1", parse("{converid:'nounderscore',msgtype:11,sys:0}", false).getString("templateId"));

        // The picture is cached under a name made from the thumbnail URL, not the source URL.
        JSONObject picture = parse("{converid:'c_1',msgtype:12,sys:0,url:'http://p/1.jpg',sourceurl:'http://p/big.jpg'}", false).getJSONObject("m");
        // The name is the MD5 of the URL plus ".png", so the thumbnail and the full picture share
        // one name in two directories.
        String name = MD5Util.encode("http://p/1.jpg") + ".png";
        assertEquals(name, picture.getString("message"));
        assertEquals(dirs.picthumbdir + name, picture.getString("picthumbpath"));
        assertEquals(dirs.picdir + name, picture.getString("picpath"));

        // A sourceurl of the literal text 'null' stays a string here.
        JSONObject voice = parse("{converid:'c_1',msgtype:13,sys:0,sourceurl:'null',url:'http://a/1.amr',duration:4}", false).getJSONObject("m");
        assertEquals("http://a/1.amr", voice.getString("url"));
        // Voice files get MD5(url) plus ".mp3" as their name, while the url itself is kept.
        assertEquals(MD5Util.encode("http://a/1.amr") + ".mp3", voice.getString("message"));
        assertEquals(4, voice.getInt("duration"));

        JSONObject video = parse("{converid:'c_1',msgtype:14,sys:0,url:'http://v/t.jpg',sourceurl:'http://v/1.mp4'}", false).getJSONObject("m");
        // Video keeps its source URL as pushed.
        assertEquals("http://v/1.mp4", video.getString("sourceurl"));

        // This body has no sys field.
        JSONObject hyper = parse("{converid:'c_1',msgtype:15,hyperhtml:'<p/>',xn_cmtid:22,template_data:'{}'}", false).getJSONObject("m");
        assertEquals("<p/>", hyper.getString("hyperhtml"));
        assertEquals(22, hyper.getInt("xn_cmtid"));

        JSONObject file = parse("{converid:'c_1',msgtype:17,sys:0,message:'../../x.pdf',url:'http://f/x.pdf',size:'10'}", false).getJSONObject("m");
        // Only the last path segment of the message is used: "../../x.pdf" becomes filedir plus
        // "x.pdf".
        assertEquals(dirs.filedir + "x.pdf", file.getString("filepath"));

        // An unknown message type still keeps its text.
        assertEquals("?", parse("{converid:'c_1',msgtype:99,sys:0,message:'?'}", false).getJSONObject("m").getString("message"));
        // In history parsing a message with sys 1 is dropped, while the same message with sys 0
        // below is kept.
        assertEquals(null, parse("{converid:'c_1',msgtype:11,sys:1,message:'old'}", true));
        assertEquals("old", parse("{converid:'c_1',msgtype:11,sys:0,message:'old'}", true).getJSONObject("m").getString("message"));
    }
}
