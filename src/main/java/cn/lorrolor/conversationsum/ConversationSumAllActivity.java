/*
 * Screen for choosing conversation summary labels. A worker thread loads the site's summary tree
 * and flattens each top-level summary's nested children into one detail list. A synthetic last tab
 * "已选择" is appended before the UI thread sizes the horizontal tab grid and selects the first tab.
 * Tapping a tab shows its details, or the shared selectList for the last tab, and tapping a detail
 * toggles it in selectList. Next opens the upload screen with request 2000 and closes when it
 * returns; finishing the screen clears the picks.
 */
package cn.lorrolor.conversationsum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.conversationsum.bean.NSumAllBean;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.settings.sum.NConversationSummary;
import cn.lorrolor.settings.sum.NSumCoreMananger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationSumAllActivity extends NBaseActivity implements View.OnClickListener {
    //外侧layout
    private RelativeLayout rl_sum_finish;
    //标签的hgirdview
    private GridView hl_sum;
    private ConversationSumAllAdapter sumAllAdapter = null;
    //点击下一步的按钮
    private TextView tv_sum_next;
    //展示的gridview内容
    private GridView gv_sum_all;
    private ConversationSumAllDetailAdapter detailAdapter = null;

    //解析之后的数据
    private List<NSumAllBean> mainList = new ArrayList<>();
    /**
     * Scratch buffer that parseDetail fills recursively; parseData copies it and empties it for
     * each top-level summary.
     */
    private List<NSumAllBean> detailBeanList = new ArrayList<>();

    //记录当前选中的主标签数据
    private NSumAllBean currentSumAllBean;
    //是否选中了最后的"已选择"标签
    private boolean isSelectItem;
    @Override
    protected int initLayout() {
        return R.layout.nt_activity_sum_all_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapters are created before the background load starts, so the posted UI
        // updates find them in place.
        initView();
        initData();
    }

    /**
     * 构建数据
     */
    private void initData() {
        // The summary load runs off the main thread; parseData posts its UI work back with
        // runOnUiThread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                List<NConversationSummary> list = NSumCoreMananger.getInstance().getSummaryEntire(GlobalUtilFactory.siteId);
                parseData(list);
            }
        });

    }

    /**
     * Children are flattened depth-first into one level, e.g. A with children [B[C], D] gets the
     * detail list [B, C, D]. A summary whose children string cannot be parsed gets no detail list.
     */
    private void parseData(List<NConversationSummary> list) {
        if (null != list) {
            for (NConversationSummary summary : list) {
                NSumAllBean bean = new NSumAllBean();
                bean.setSummaryid(summary.summaryid);
                bean.setContent(summary.content);
                if (!TextUtils.isEmpty(summary.children)) {
                    try {
                        JSONArray array = new JSONArray(summary.children);
                        parseDetail(array);
                        // A copy is required because detailBeanList is cleared for the next
                        // summary.
                        List<NSumAllBean> temp = new ArrayList<>();
                        temp.addAll(detailBeanList);
                        bean.setDetailList(temp);
                        detailBeanList.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                mainList.add(bean);
            }
            // The picks tab is always last; the tab click handler recognises it only by its
            // position.
            NSumAllBean moresumbean = new NSumAllBean();
            moresumbean.setSummaryid("moresum");
            moresumbean.setContent("已选择");
            mainList.add(moresumbean);

            // Posted runnables run in order, so the tab grid is sized before data and the default
            // selection are applied.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setHGV();
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != sumAllAdapter) {
                        //设置默认选中为第一项
                        currentSumAllBean = mainList.get(0);
                        currentSumAllBean.setSelected(true);
                        sumAllAdapter.setData(mainList);
                        detailAdapter.setData(currentSumAllBean.getDetailList());
                    }
                }
            });

            NLogger.i("全部数据: " + mainList.toString());

        }

    }

    /**
     * 设置当前的横向gridview的参数
     */
    private void setHGV() {
        // 参数这里都用到dp的整型值，如果想要定义得更精准，使用dp为单位+小数的float型
        // 获取gridview的间隔
        int horizontalSpacing = dip2px(0);
        //item宽度
        int itemWidth = dip2px(70);
        // Example: 4 tabs at density 2 give an item width of 140 px and a grid width of 560 px,
        // one row with no stretching.
        int count = this.mainList.size();
        // 计算GridView的宽度
        int gridViewWidth = (itemWidth + horizontalSpacing) * count;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        //设置gridview
        hl_sum.setLayoutParams(params);

        // item的宽度
        hl_sum.setColumnWidth(itemWidth);
        // item之间的间隔
        hl_sum.setHorizontalSpacing(horizontalSpacing);
        hl_sum.setStretchMode(GridView.NO_STRETCH);
        hl_sum.setNumColumns(count); // 每行子view个数
    }

    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 70 dp at density 1.5 gives 105.5, which
        // becomes 105.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 需要执行一个递归操作
     *
     * @param array
     */
    private void parseDetail(JSONArray array) {
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                NSumAllBean bean = new NSumAllBean();
                bean.setSummaryid(jsonObject.optString("summaryid"));
                bean.setContent(jsonObject.optString("content"));
                JSONArray array_child = jsonObject.getJSONArray("children");
                // Each item is appended before its descendants, which keeps the flattened list in
                // preorder.
                detailBeanList.add(bean);
                if (null != array_child && array_child.length() != 0) {
                    parseDetail(array_child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件的点击事件
     */
    private void initView() {
        rl_sum_finish = findViewById(R.id.rl_sum_finish);
        rl_sum_finish.setOnClickListener(this);
        hl_sum = findViewById(R.id.hl_sum);
        sumAllAdapter = new ConversationSumAllAdapter(this);
        hl_sum.setAdapter(sumAllAdapter);

        tv_sum_next = findViewById(R.id.tv_sum_next);
        tv_sum_next.setOnClickListener(this);

        gv_sum_all = findViewById(R.id.gv_sum_all);
        detailAdapter = new ConversationSumAllDetailAdapter(this);
        gv_sum_all.setAdapter(detailAdapter);

        hl_sum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tabs are single-select: all flags are cleared before the tapped one is set.
                for (NSumAllBean item : mainList) {
                    item.setSelected(false);
                }
                currentSumAllBean = mainList.get(position);
                currentSumAllBean.setSelected(true);
                sumAllAdapter.setData(mainList);
                // The last position is the picks tab, which lists the current selectList instead
                // of a detail list.
                if (mainList.size() == position + 1) {
                    isSelectItem = true;
                    detailAdapter.setData(selectList);
                } else {
                    isSelectItem = false;
                    detailAdapter.setData(currentSumAllBean.getDetailList());
                }
            }
        });


        gv_sum_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("咨询总结测试", "position :" + position + "  id :" + id + "  view:" + view.getClass().getName());
                TextView tv = view.findViewById(R.id.con_sum_all_detail_item);
                NSumAllBean bean;
                // In the picks view, position indexes selectList; otherwise it indexes the current
                // tab's detail list.
                if (isSelectItem) {
                    bean = selectList.get(position);
                    detailAdapter.setData(selectList);
                } else {
                    bean = currentSumAllBean.getDetailList().get(position);
                }
                // The bean's flag, the cell background and selectList change together, so the same
                // bean object can later be removed by the same tap.
                if (bean.isSelected()) {
                    tv.setBackgroundResource(R.drawable.nt_sum_unselected_shape);
                    bean.setSelected(false);
                    selectList.remove(bean);
                } else {
                    tv.setBackgroundResource(R.drawable.nt_sum_selected_shape);
                    bean.setSelected(true);
                    selectList.add(bean);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_sum_finish == id) {
            //点击finish操作
            if (null != selectList && selectList.size() != 0) {
                selectList.clear();
            }
            finish();
        } else if (R.id.tv_sum_next == id) {
            //如果当前没有选中的数据，toast提示选择
            if (selectList.size() == 0) {
                Toast.makeText(this, "请选择总结类型", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ConversationSumUploadActivity.class);
            // Request code 2000 is matched in onActivityResult, where any result code closes this
            // screen.
            this.startActivityForResult(intent, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        // Picks not uploaded go with the picker (an upload has already cleared them).
        if (isFinishing()) {
            selectList.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-binds the current tab's details when the screen returns, for example from the upload
        // screen.
        if (detailAdapter != null&&currentSumAllBean!=null) {
            detailAdapter.setData(currentSumAllBean.getDetailList());
        }
    }
}
