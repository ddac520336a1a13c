/*
 * Registers the app's three native modules with React Native and no custom views. JavaScript finds
 * each module under the name that the module's getName returns.
 */
package com.bririlia.dailyexplore;

import com.bririlia.dailyexplore.lorrolor.LorrolorModule;
import com.bririlia.dailyexplore.opensettings.OpenSettingsModule;
import com.bririlia.dailyexplore.umeng.PushModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules: Lorrolor (chat), OpenSettings and PushModule.
 */
public class DailyExplorePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is fixed-size. Each call builds new module instances for the given context.
        return Arrays.<NativeModule>asList(new LorrolorModule(reactContext), new OpenSettingsModule(reactContext),
                new PushModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The app has no native UI components.
        return Collections.emptyList();
    }
}
