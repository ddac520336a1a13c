/*
 * A pass-through activity: on each resume it asks the SDK to open a chat with the fixed template
 * id, plus the goods id when one is set, and then finishes itself.
 */
package com.bririlia.dailyexplore.lorrolor;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.manager.bean.ChatParamsBody;

/**
 * 功能：中间跳转activity
 **/
public class NTransfersActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startChat();
        // Finishing after the chat opens keeps this screen off the back stack.
        finish();
    }

    /**
     * 通过传入templateId（及可选的商品id）进行接入
     */
    private void startChat() {
        ChatParamsBody chat=new ChatParamsBody();
        chat.templateId = LorrolorConstant.templateId;
        // The default empty string means no goods id is put on the chat parameters.
        if(LorrolorConstant.goodsId != null && LorrolorConstant.goodsId.length() > 0) {
            chat.goodsId = LorrolorConstant.goodsId;
        }

        Lorrolor.getInstance().startChat(this,chat);
    }

}
