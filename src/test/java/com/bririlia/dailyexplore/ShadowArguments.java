/*
 * Robolectric replaces the two Arguments factories with this shadow, so the maps modules build are
 * JavaOnlyMap instances; that is why AppTest can cast the UnReadMsgListener payload to
 * JavaOnlyMap.
 */
package com.bririlia.dailyexplore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Arguments.createMap()/createArray() build WritableNativeMap/Array (JNI); in tests use the Java-only ones. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() { return new JavaOnlyMap(); }

    @Implementation
    protected static WritableArray createArray() { return new JavaOnlyArray(); }
}
