package com.bririlia.dailyexplore;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Skip loading libreactnativejni.so (an Android/bionic library that a JVM cannot load). */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
    @Implementation
    protected static void staticInit() {}
}
