/*
 * Lists the summary tags collected in NBaseActivity's static selectList. On the button it sends
 * their ids to NSumCoreMananger.uploadSummary on the SDK thread pool, together with the logged-in
 * user's id. The result goes back to the UI thread. On success it clears selectList, sets
 * RESULT_OK and finishes. On failure it shows a toast and keeps the list so the user can try
 * again.
 */
package cn.lorrolor.conversationsum;

import android.text.TextUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.conversationsum.bean.NSumAllBean;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.settings.sum.NSumCoreMananger;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the picked summary tags; the picker closes when this screen returns.
 */
public class ConversationSumUploadActivity extends NBaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_sum_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ids and names are taken once in onCreate, so tags picked after this screen opens are not
        // sent; ids is final because the click handler captures it.
        final List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (NSumAllBean bean : selectList) {
            ids.add(bean.getSummaryid());
            names.add(bean.getContent());
        }
        ((TextView) findViewById(R.id.tv_sum_upload_list)).setText(TextUtils.join("\n", names));
        // Each tap starts a new upload; with no picked tags the upload still goes out with an
        // empty id list.
        findViewById(R.id.btn_sum_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread because uploadSummary blocks for its boolean
                        // result; getNtid returns null after logout.
                        final boolean kept = NSumCoreMananger.getInstance().uploadSummary(SDKCoreManager.getInstance().getNtid(), ids);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (kept) {
                                    // Clearing only after success keeps the picks across a failed
                                    // upload; because selectList is static, this also empties it
                                    // for the picker screen.
                                    selectList.clear();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(ConversationSumUploadActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
