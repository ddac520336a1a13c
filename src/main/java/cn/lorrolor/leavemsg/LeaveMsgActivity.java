/*
 * Shows one text field and a send button. The trimmed text is checked for emptiness on the UI
 * thread, then posted as userid and message form fields to the site's leavemessage action through
 * SDKCoreManager.postToServer on the SDK pool. The reply counts as kept only when it parses as
 * JSON with code 200. The UI thread then finishes the screen, or shows a failure toast and keeps
 * the text for another try.
 */
package cn.lorrolor.leavemsg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.xnchatui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Leave a message: the text goes to the server's leavemessage endpoint; the screen closes once it is kept.
 */
public class LeaveMsgActivity extends Activity {
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_leave_msg);
        etMessage = findViewById(R.id.et_leave_msg);
        findViewById(R.id.btn_leave_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                submit(etMessage.getText().toString().trim());
            }
        });
    }

    private void submit(final String text) {
        // Rejected before any thread work, so empty text never reaches the server.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.xn_leave_message_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // Read at send time, so it is the id of whichever user is logged in when the task
                // runs.
                params.put("userid", SDKCoreManager.getInstance().getNtid());
                params.put("message", text);
                JSONObject reply = SDKCoreManager.getInstance().postToServer(GlobalUtilFactory.siteId, "leavemessage", params);
                // A null reply (no GlobalUtil, no body, or a body that is not JSON) and any code
                // other than 200 both count as failure; optInt gives 0 when code is missing.
                final boolean kept = reply != null && reply.optInt("code") == 200;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (kept) {
                            finish();
                        } else {
                            Toast.makeText(LeaveMsgActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
