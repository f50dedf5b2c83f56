package com.brimeria.android;

import com.meldelio.Utils;

import org.acra.ACRA;

/**
 * What the tests' host does besides Robolectric.
 */
public class Hosts {

    /**
     * ACRA starts once a JVM, and Robolectric makes a new Application for every test.
     */
    public static void resetAcra() {
        try {
            java.lang.reflect.Field application = Utils.getField(ACRA.class, "mApplication");
            application.setAccessible(true);
            application.set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
