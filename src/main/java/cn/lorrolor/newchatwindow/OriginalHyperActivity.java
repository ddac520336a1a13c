/*
 * Renders the full text of a template message in a plain scrolling TextView created in code, with
 * no layout resource. Type 33 shows its message followed by one line per ware: name, two spaces,
 * price. Any other type is parsed as template 11 data, one line per item.
 */
package cn.lorrolor.newchatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.bean.NTemplate11Bean;
import cn.lorrolor.newchatwindow.adapter.bean.NTemplate33Bean;
import cn.lorrolor.utils.entity.NMsg;

/**
 * The whole of a template message ("more" on its row; action "<package>.popOriginalHyper", extras
 * "data" and "type" 11 or 33).
 */
public class OriginalHyperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        SpannableStringBuilder text = new SpannableStringBuilder();
        // getIntExtra returns 0 when "type" is absent, so such an intent takes the template 11
        // branch.
        if (getIntent().getIntExtra("type", 0) == 33) {
            NTemplate33Bean bean = new NTemplate33Bean();
            bean.parseData(data);
            text.append(bean.message).append('\n');
            for (NTemplate33Bean.DataBean ware : bean.dataBeanList) {
                text.append(ware.wareName).append("  ").append(ware.price).append('\n');
            }
        } else {
            NMsg msg = new NMsg();
            msg.template_data = data;
            for (NTemplate11Bean.DataMode mode : new NTemplate11Bean().parseMsg(msg).listData) {
                // Items of type 1 are HTML rendered to spans; all other items are appended as raw
                // text.
                text.append(mode.type == 1 ? Html.fromHtml(mode.content) : mode.content).append('\n');
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
