/*
 * Checks that OpenSettingsModule reports through its callback whether a settings screen was
 * started. With no current activity, both methods answer false and start nothing. Once the context
 * has a resumed activity, they start the wireless settings and this app's details screen on that
 * activity and answer true.
 */
package com.bririlia.dailyexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.bririlia.dailyexplore.opensettings.OpenSettingsModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenSettingsTest {

    @Test
    public void settingsScreensOpenOnlyWithACurrentActivity() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        OpenSettingsModule module = new OpenSettingsModule(context);
        List<Object> results = new ArrayList<>();
        module.openNetworkSettings(args -> results.add(args[0]));
        module.openAppDetalisSettings(args -> results.add(args[0]));
        // One list gathers every callback answer in call order, so the final check covers all four
        // answers.
        assertEquals(List.of(false, false), results);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        module.openNetworkSettings(args -> results.add(args[0]));
        Intent network = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, network.getAction());
        // The wireless intent carries no data URI, while the details intent names this package
        // through a package: URI.
        assertNull(network.getData());

        module.openAppDetalisSettings(args -> results.add(args[0]));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getData().toString());
        assertEquals(List.of(false, false, true, true), results);
    }
}
