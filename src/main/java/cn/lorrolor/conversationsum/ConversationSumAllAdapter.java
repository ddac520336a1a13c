package cn.lorrolor.conversationsum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrolor.conversationsum.bean.NSumAllBean;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of summary tabs; the selected tab is marked.
 */
public class ConversationSumAllAdapter extends BaseAdapter {
    private final Context context;
    private final List<NSumAllBean> list = new ArrayList<>();

    public ConversationSumAllAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<NSumAllBean> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        NSumAllBean bean = list.get(position);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(8, 16, 8, 16);
        tab.setText(bean.getContent());
        tab.setTextColor(bean.isSelected() ? Color.WHITE : Color.DKGRAY);
        tab.setBackgroundResource(bean.isSelected() ? R.drawable.nt_sum_selected_shape : R.drawable.nt_sum_unselected_shape);
        return tab;
    }
}
