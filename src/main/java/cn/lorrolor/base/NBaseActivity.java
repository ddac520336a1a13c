package cn.lorrolor.base;

import android.app.Activity;
import android.os.Bundle;

import cn.lorrolor.conversationsum.bean.NSumAllBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's base screen: its content is initLayout(). It also holds the summary tags picked so far,
 * shared by the summary picker and its upload screen.
 */
public abstract class NBaseActivity extends Activity {
    protected static List<NSumAllBean> selectList = new ArrayList<>();

    protected abstract int initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
    }
}
