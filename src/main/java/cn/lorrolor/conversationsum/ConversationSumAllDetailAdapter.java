package cn.lorrolor.conversationsum;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrolor.conversationsum.bean.NSumAllBean;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of tags of the current tab (or the picked tags); a picked tag has the selected background.
 */
public class ConversationSumAllDetailAdapter extends BaseAdapter {
    private final Context context;
    private List<NSumAllBean> list = new ArrayList<>();

    public ConversationSumAllDetailAdapter(Context context) {
        this.context = context;
    }

    /** Shows the list it is handed, so later changes to it show on the next notify; null shows nothing. */
    public void setData(List<NSumAllBean> data) {
        list = data != null ? data : new ArrayList<NSumAllBean>();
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
        View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.nt_sum_detail_item, parent, false);
        TextView tv = item.findViewById(R.id.con_sum_all_detail_item);
        NSumAllBean bean = list.get(position);
        tv.setText(bean.getContent());
        tv.setTextColor(bean.isSelected() ? Color.WHITE : Color.DKGRAY);
        tv.setBackgroundResource(bean.isSelected() ? R.drawable.nt_sum_selected_shape : R.drawable.nt_sum_unselected_shape);
        return item;
    }
}
