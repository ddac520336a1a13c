package com.bririlia.dailyexplore.umeng;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Hands JS the body of the last push notification the user tapped (null when there was none).
 */
public class PushModule extends ReactContextBaseJavaModule {
    static String pushMessage;

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PushModule";
    }

    @ReactMethod
    public void getPushMessage(Callback callback) {
        callback.invoke(pushMessage);
    }
}
