/*
 * Binds a chat row that shows one of three template layouts, chosen by msg.xn_cmtid: 11, 22 or 33.
 * setData shows the matching RelativeLayout and hides the other two, and the matching setTemplate
 * method then parses the template data into a bean and fills its views. Templates 22 and 33 give
 * their ListView an explicit height of a fixed dp per row times the row count. A row click in
 * either list copies the chosen item's fields into the callback JSON and sends it through
 * NSDKMsgUtils.sendHyperText. The "more" links of templates 11 and 33 start an activity by action
 * string, passing the raw template data and the type number.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.bean.NTemplate11Bean;
import cn.lorrolor.newchatwindow.adapter.bean.NTemplate22Bean;
import cn.lorrolor.newchatwindow.adapter.bean.NTemplate33Bean;
import cn.lorrolor.utils.common.XNExplorerActivity;
import cn.lorrolor.utils.entity.NMsg;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @DESC: sdk返回模板消息
 */
public class OriginalHypeHolder extends BaseHolder {

    /*view*/
    private View layout;

    public OriginalHypeHolder(View itemView,MsgTools msgTools) {
        super(itemView,msgTools);
        layout = itemView;
    }

    public View get() {
        return layout;
    }

    /**
     * Views are looked up again on every bind. Any xn_cmtid other than 11, 22 or 33 matches no
     * branch, so the three layouts keep the visibility left by the previous bind of this row.
     */
    public void setData(final NMsg msg){
        int msgtype = msg.xn_cmtid;
        final RelativeLayout rl_template_22 = layout.findViewById(R.id.rl_template_22);
        final RelativeLayout rl_template_11 = layout.findViewById(R.id.rl_template_11);
        final RelativeLayout rl_template_33 = layout.findViewById(R.id.rl_template_33);
        if(11 == msgtype){
            // Template 11 is parsed from the whole NMsg through parseMsg, while templates 22 and
            // 33 parse only msg.template_data inside their own setTemplate methods.
            final NTemplate11Bean nTemplate11Bean = new NTemplate11Bean().parseMsg(msg);
            rl_template_11.setVisibility(View.VISIBLE);
            rl_template_22.setVisibility(View.GONE);
            rl_template_33.setVisibility(View.GONE);
            setTemplate11(nTemplate11Bean,msg.template_data);
        }else if(22 == msgtype ){
            rl_template_22.setVisibility(View.VISIBLE);
            rl_template_11.setVisibility(View.GONE);
            rl_template_33.setVisibility(View.GONE);
            setTemplate22(msg);

        }else if(33 == msgtype){
            rl_template_33.setVisibility(View.VISIBLE);
            rl_template_22.setVisibility(View.GONE);
            rl_template_11.setVisibility(View.GONE);
            setTemplate33(msg);
        }
    }

    /**
     * 商品模板
     * @param msg
     */
    private void setTemplate33(final NMsg msg) {
        final NTemplate33Bean nTemplate33Bean = new NTemplate33Bean();
        nTemplate33Bean.parseData(msg.template_data);
        TextView tv_more = layout.findViewById(R.id.tv_template33_more);
        TextView tv_content = layout.findViewById(R.id.tv_template33_title);
        // When the bean has no message, the title view is hidden rather than shown empty.
        if(TextUtils.isEmpty(nTemplate33Bean.message)){
            tv_content.setVisibility(View.GONE);
        }else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(nTemplate33Bean.message);
        }
        final List<NTemplate33Bean.DataBean> dataBeanList = nTemplate33Bean.dataBeanList;
        final List<NTemplate33Bean.DataBean> listData = new ArrayList<>(); //展示的集合
        // Only the first three items are shown. For example, 5 items put indices 0, 1 and 2 into
        // listData and make "more" visible. Exactly 3 items copy all of them and hide "more".
        if(dataBeanList.size()>3){
            tv_more.setVisibility(View.VISIBLE);
            for (int i = 0;i<dataBeanList.size();i++){
                listData.add(dataBeanList.get(i));
                if (i == 2){ //最多展示前三个
                    break;
                }
            }
        }else {
            listData.addAll(dataBeanList);
            tv_more.setVisibility(View.GONE);
        }
        // The popup gets the full template_data, not just the three rows shown here. The action is
        // the app package name plus ".popOriginalHyper", and the Intent names no component, so
        // Android resolves it by that action.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("data",msg.template_data);
                intent.putExtra("type",33);
                intent.setAction(context.getPackageName()+".popOriginalHyper");
                context.startActivity(intent);
            }
        });
        ListView lv_content_33 = layout.findViewById(R.id.lv_content_33);
        int listSize = listData.size();
        ViewGroup.LayoutParams layoutParams = lv_content_33.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The row height is fixed at 100dp. For example, 3 rows at density 2.0 give dip2px = 200,
        // so the list is 600 px tall. An empty list gets height 0.
        layoutParams.height = dip2px(context,100)*listSize;
        lv_content_33.setLayoutParams(layoutParams);
        Template33Adapter template33Adapter = new Template33Adapter();
        lv_content_33.setAdapter(template33Adapter);
        template33Adapter.setData(listData);
        lv_content_33.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes listData, the same list object handed to the adapter, so the
                // clicked position matches the row shown.
                NTemplate33Bean.DataBean dataBean = listData.get(i);
                // An empty cbData_ makes the click do nothing. If "cbData" or its "keys" is
                // missing, the null result throws inside the try, the exception is printed, and
                // nothing is sent.
                if(!TextUtils.isEmpty(nTemplate33Bean.cbData_)){
                    try {
                        JSONObject jsonObject = new JSONObject(nTemplate33Bean.cbData_);
                        JSONObject jsonObjectCbData = jsonObject.optJSONObject("cbData");
                        JSONArray jsonArray = jsonObjectCbData.optJSONArray("keys");
                        // "keys" names the fields the server wants back. Only "wareId" is filled
                        // here, and it comes from the clicked item.
                        for (int j = 0;j<jsonArray.length();j++){   //遍历需要把用户选择的选项传回去
                            String key = jsonArray.optString(j);
                            if("wareId".equals(key)){
                                jsonObjectCbData.put("wareId",dataBean.wareId);
                            }
                        }
                        // jsonObjectCbData is nested inside jsonObject, so the put above appears
                        // in jsonObject.toString(). The item's wareUrl is sent as the text.
                        NSDKMsgUtils.getInstance().sendHyperText(dataBean.wareUrl,0,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 自定义布局
     * @param nTemplate11Bean
     */
    private void setTemplate11(final NTemplate11Bean nTemplate11Bean,final String templateData) {
        TextView tv_title = layout.findViewById(R.id.tv_title);
        ImageView iv_content_11 = layout.findViewById(R.id.iv_content_11);
        final List<NTemplate11Bean.DataMode> listData = nTemplate11Bean.listData;
        // The title is cleared first, so a recycled row with no type-1 entry does not keep the
        // previous message's title.
        tv_title.setText("");
        // Each type-1 entry overwrites the title, so the last one in the list wins.
        for (NTemplate11Bean.DataMode dataMode : listData){
            if(dataMode.type == 1){
                // The content is rendered as HTML, and LinkMovementMethod makes its links
                // clickable.
                tv_title.setText(Html.fromHtml(dataMode.content));
                tv_title.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        TextView tv_more = layout.findViewById(R.id.tv_more);
        // Only the entry at index 1 is checked for an image. The image view is made visible
        // whenever there are at least two entries, but an image is loaded into it only when that
        // entry has type 2.
        if(listData.size()>1){
            NTemplate11Bean.DataMode dataMode = listData.get(1);
            if(dataMode.type ==2){
                Glide.with(context).load(dataMode.content).into(iv_content_11);
            }
            iv_content_11.setVisibility(View.VISIBLE);

        }else {
            iv_content_11.setVisibility(View.GONE);
        }
        // The "more" listener is set on every bind; its visibility is not changed here.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("data",templateData);
                intent.putExtra("type",11);
                intent.setAction(context.getPackageName()+".popOriginalHyper");
                context.startActivity(intent);
            }
        });
    }

    /**
     * 选择题模板
     * @param msg
     */
    private void setTemplate22(final NMsg msg) {
        final NTemplate22Bean nTemplate22Bean = new NTemplate22Bean();
        nTemplate22Bean.parseData(msg.template_data);
        ImageView iv_content_22 = layout.findViewById(R.id.iv_content_22);
        TextView tv_content = layout.findViewById(R.id.tv_template22_item);
        // A text message takes precedence, and the ad image is considered only when the message is
        // empty.
        if(!TextUtils.isEmpty(nTemplate22Bean.message)){    //如果有文本消息先显示
            tv_content.setText(nTemplate22Bean.message);
            tv_content.setVisibility(View.VISIBLE);
            iv_content_22.setVisibility(View.GONE);
        }else {
            tv_content.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(nTemplate22Bean.adImage)){
                iv_content_22.setVisibility(View.VISIBLE);
                Glide.with(context).load(nTemplate22Bean.adImage).into(iv_content_22);
                // Tapping the image opens XNExplorerActivity with adUrl under "urlintextmsg". An
                // empty adUrl makes the tap a no-op.
                iv_content_22.setOnClickListener(new View.OnClickListener() {   //如果用户点击图片则跳
                    @Override
                    public void onClick(View view) {
                        if(TextUtils.isEmpty(nTemplate22Bean.adUrl)){
                            return;
                        }
                        Intent intent=new Intent(context, XNExplorerActivity.class);
                        intent.putExtra("urlintextmsg", nTemplate22Bean.adUrl);
                        context.startActivity(intent);
                    }
                });
            } else {
                iv_content_22.setVisibility(View.GONE);
            }
        }
        ListView lv_content_22 = layout.findViewById(R.id.lv_content_22);
        int listSize = nTemplate22Bean.optionList.size();
        ViewGroup.LayoutParams layoutParams = lv_content_22.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Each option row is 40dp tall. For example, 4 options at density 1.5 give 60 px each, so
        // the list is 240 px tall.
        layoutParams.height = dip2px(context,40)*listSize;
        lv_content_22.setLayoutParams(layoutParams);
        Template22Adapter template22Adapter = new Template22Adapter();
        lv_content_22.setAdapter(template22Adapter);
        // Template22Adapter copies the list in the same order, so item positions below index
        // optionList directly. An empty list is ignored by the adapter, leaving it empty.
        template22Adapter.setData(nTemplate22Bean.optionList);
        lv_content_22.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NTemplate22Bean.OptionBean optionBean = nTemplate22Bean.optionList.get(i);
                if(!TextUtils.isEmpty(nTemplate22Bean.cbData_)){
                    try {
                        JSONObject jsonObject = new JSONObject(nTemplate22Bean.cbData_);
                        JSONObject jsonObjectCbData = jsonObject.optJSONObject("cbData");
                        JSONArray jsonArray = jsonObjectCbData.optJSONArray("keys");
                        // Each key listed under cbData.keys is filled from the chosen option. Keys
                        // other than these four are left unchanged.
                        for (int j = 0;j<jsonArray.length();j++){   //遍历需要把用户选择的选项传回去
                            String key = jsonArray.optString(j);
                            if("answerType".equals(key)){
                                jsonObjectCbData.put("answerType",optionBean.answerType);
                            }else if("optionIndex".equals(key)){
                                jsonObjectCbData.put("optionIndex",optionBean.optionIndex);
                            }else if("optionName".equals(key)){
                                jsonObjectCbData.put("optionName",optionBean.optionName);
                            }else if("optionValue".equals(key)){
                                jsonObjectCbData.put("optionValue",optionBean.optionValue);
                            }
                        }
                        // The option's name is sent as the visible text, with the filled callback
                        // JSON.
                        NSDKMsgUtils.getInstance().sendHyperText(optionBean.optionName,0,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    // Without cbData_, the option name is sent with no callback JSON.
                    NSDKMsgUtils.getInstance().sendHyperText(optionBean.optionName,0,null);
                }
            }
        });
    }

    /**
     * This is the inverse of dip2px. For example, 150 px at density 1.5 gives 100 + 0.5, which
     * truncates to 100.
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
     * 100dp at density 1.5 gives 150.5, which truncates to 150.
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 选择题模板适配器
     */
    private class Template22Adapter extends BaseAdapter{

        /**
         * The adapter keeps its own copy of the options, filled by setData.
         */
        private List<NTemplate22Bean.OptionBean> listData = new ArrayList<>(); //展示的集合

        /**
         * An empty list returns early and leaves the current contents in place. Otherwise the
         * contents are replaced and the ListView is refreshed.
         */
        public void setData(List<NTemplate22Bean.OptionBean> list) {
            if(list.size() == 0){
                return;
            }
            this.listData.clear();
            this.listData.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData == null ? null : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if(convertView == null){
                itemHolder = new ItemHolder();
                // Option rows reuse the template-11 list item layout and its text view id.
                convertView = LayoutInflater.from(context).inflate(R.layout.nt_template11_list_item,null);
                itemHolder.tv_template11_item = convertView.findViewById(R.id.tv_template11_item);
                convertView.setTag(itemHolder);
            }else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            NTemplate22Bean.OptionBean optionBean = listData.get(position);
            // Option names are rendered as HTML.
            itemHolder.tv_template11_item.setText(Html.fromHtml(optionBean.optionName));

            return convertView;
        }

        public   class ItemHolder{
            TextView tv_template11_item;
        }
    }

    /**
     * 商品模板适配器
     */
    public class Template33Adapter extends BaseAdapter{

        /**
         * This stays null until setData, so getCount returns 0 and getItem returns null before
         * then.
         */
        private List<NTemplate33Bean.DataBean> dataBeanList ;

        public void  setData(List<NTemplate33Bean.DataBean> list){
            // Keeps the caller's list itself, not a copy. setTemplate33 reads the same list in its
            // click handler, so positions line up.
            this.dataBeanList = list;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return dataBeanList == null ? 0 :dataBeanList.size();

        }

        @Override
        public Object getItem(int i) {
            return dataBeanList == null ? null :dataBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if(view == null){
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.nt_template33_item,null);
                holder.iv_template33_item = view.findViewById(R.id.iv_template33_item);
                holder.rl_content33_item = view.findViewById(R.id.rl_content33_item);
                holder.tv_template33_item_title = view.findViewById(R.id.tv_template33_item_title);
                holder.tv_template33_item_price = view.findViewById(R.id.tv_template33_item_price);
                holder.tv_template33_item_valuation = view.findViewById(R.id.tv_template33_item_valuation);
                holder.tv_template33_item_detail = view.findViewById(R.id.tv_template33_item_detail);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }

            final NTemplate33Bean.DataBean dataBean = dataBeanList.get(i);
            // Glide loads each item's image from imagePath into the row.
            Glide.with(context).load(dataBean.imagePath).into(holder.iv_template33_item);
            holder.tv_template33_item_title.setText(dataBean.wareName);
            holder.tv_template33_item_price.setText(dataBean.price);
            // The "detail" tap opens the item's wareUrl in XNExplorerActivity, while a tap on the
            // row itself sends a message. The listener is reset on every getView, so a recycled
            // row points at its current item.
            holder.tv_template33_item_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", dataBean.wareUrl);
                    context.startActivity(intent);
                }
            });



            return view;
        }

        public class Holder{
            public ImageView iv_template33_item ;
            public RelativeLayout rl_content33_item;
            public TextView tv_template33_item_title ;
            public TextView tv_template33_item_price;
            public TextView tv_template33_item_valuation ;
            public TextView tv_template33_item_detail;
        }
    }

}
