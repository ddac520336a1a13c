/*
 * Lets JavaScript open system settings screens through the current activity. Each method reports
 * through its callback: false when no activity is attached, true once startActivity returns, or
 * the exception message as a string. JavaScript must therefore handle either a boolean or a
 * string.
 */
package com.bririlia.dailyexplore.opensettings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OpenSettingsModule extends ReactContextBaseJavaModule {

  @ReactMethod
  public void openNetworkSettings(Callback callback) {
    Activity currentActivity = getCurrentActivity();
    if (null == currentActivity) {
      callback.invoke(false);
      return;
    }
    try {
      Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
      currentActivity.startActivity(intent);
      callback.invoke(true);
    } catch (Exception e) {
      callback.invoke(e.getMessage());
    }
  }

  @ReactMethod
  public void openAppDetalisSettings(Callback callback) {
    Activity currentActivity = getCurrentActivity();
    if (null == currentActivity) {
      callback.invoke(false);
      return;
    }
    try {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The "package:<name>" URI selects this app's own details page.
      intent.setData(Uri.fromParts("package", currentActivity.getPackageName(), null));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      currentActivity.startActivity(intent);

      callback.invoke(true);
    } catch (Exception e) {
      callback.invoke(e.getMessage());
    }
  }

  public OpenSettingsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "OpenSettings";
  }

}
