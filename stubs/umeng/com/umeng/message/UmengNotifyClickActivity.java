package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;

/**
 * STAND-IN for the Umeng push SDK's notification click activity. The real class
 * (com.umeng.umsdk:push:6.0.1) fails the JVM's bytecode verifier and needs the rest of the push SDK,
 * so it can't run under Robolectric. This one hands the click intent to onMessage, as the real one
 * does with a tapped notification; its extra "body" is the push body.
 */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
