/*
 * Handles push notification clicks. onCreate sends the user to MainActivity and closes this
 * screen. onMessage copies the "body" extra into the static PushModule.pushMessage.
 */
package com.bririlia.dailyexplore.umeng;

import android.content.Intent;
import android.os.Bundle;

import com.bririlia.dailyexplore.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class PushActivity extends UmengNotifyClickActivity {
    private static String TAG = PushActivity.class.getName();
    protected PushModule mPushModule;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Every notification click that lands here opens MainActivity, and this screen closes.
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();

    }


    @Override
    public void onMessage(Intent intent) {
      super.onMessage(intent);
      // getStringExtra returns null when "body" is absent, so the field can become null.
      PushModule.pushMessage = intent.getStringExtra("body");
    }

}
