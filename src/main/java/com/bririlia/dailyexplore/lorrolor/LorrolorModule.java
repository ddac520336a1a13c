/*
 * Bridges a chat SDK to React Native JavaScript as the module "Lorrolor", with calls to log in,
 * log out and open a chat. startChat passes its goods id through the shared static
 * LorrolorConstant.goodsId, then launches NTransfersActivity, which reads that field. The
 * constructor registers the instance as the SDK's unread-message listener, and each callback is
 * sent to JavaScript as an "UnReadMsgListener" event.
 */
package com.bririlia.dailyexplore.lorrolor;

import android.content.Intent;
import android.util.Log;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LorrolorModule extends ReactContextBaseJavaModule implements OnUnreadNMsgListener  {

    /**
     * Static, so each new module instance overwrites it; startChat and the event path use the last
     * context stored.
     */
    private static ReactApplicationContext reactContext;

    public LorrolorModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;

         // Unread callbacks reach JavaScript only after this module has been constructed.
         Lorrolor.getInstance().setOnUnreadNMsgListener(this);

    }

     @ReactMethod
     public void startChat(String goodsId) {
         // Must be written before the activity starts, because NTransfersActivity reads it in
         // onResume.
         LorrolorConstant.goodsId = goodsId;

         Intent intent = new Intent(reactContext, NTransfersActivity.class);
         // Needed because the start comes from a ReactApplicationContext, not an Activity.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         reactContext.startActivity(intent);
    }

    @ReactMethod
    public void login(String uid, String uname){
        Log.i("点击测试", "登录账号 uid = " + uid + "  uname = " + uname);
        Lorrolor.getInstance().login(uid,uname,null);
    }

    @ReactMethod
    public void logout(){
        Lorrolor.getInstance().logout();
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onUnReadNMsg(String templateId, String templateName, String kefuId, String kefuName, String kefuIcon, String msgContent, long msgTime, int messageCount, boolean isPlatform){
        WritableMap params = Arguments.createMap();

        // JavaScript listeners must use these exact keys, with their mixed casing, such as
        // "templateId" but "templatename".
        params.putString("templateId",templateId);
        params.putString("templatename",templateName);
        params.putString("kefuid",kefuId);
        params.putString("kefuname",kefuName);
        params.putString("kefuicon",kefuIcon);
        params.putString("msgContent",msgContent);
        // WritableMap has no long setter, so the time is sent as a double, which holds integers
        // exactly up to 2^53.
        params.putDouble("msgTime",msgTime);
        params.putInt("messageCount",messageCount);
        params.putBoolean("isPlatform",isPlatform);
        sendEvent(reactContext,"UnReadMsgListener",params);

    }

    @Override
    public String getName() {
        return "Lorrolor";
    }


}
