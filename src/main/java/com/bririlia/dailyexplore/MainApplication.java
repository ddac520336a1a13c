/*
 * Starts the app process by loading React Native's native libraries and then initialising the chat
 * SDK for the configured site id. The React host serves the "index" JS entry with the core package
 * plus the app's own modules.
 */
package com.bririlia.dailyexplore;

import android.app.Application;

import cn.lorrolor.api.Lorrolor;

import com.bririlia.dailyexplore.lorrolor.LorrolorConstant;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

/**
 * The app: React Native's host with the app's own package, and the chat SDK initialised for the site.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host runs without the dev menu or the packager
            // connection.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new DailyExplorePackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any React Native native code loads.
        SoLoader.init(this, false);
        // Initialises the SDK once per process, before any screen uses chat.
        Lorrolor.getInstance().initSDK(this, LorrolorConstant.siteid);
    }
}
