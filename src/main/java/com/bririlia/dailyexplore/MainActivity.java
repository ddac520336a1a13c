package com.bririlia.dailyexplore;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen of the app.
 */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "dailyexplore";
    }
}
