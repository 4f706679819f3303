/*
 * init stores a Context in a static field, and release has an empty body that clears nothing.
 */
package com.belrevel.malasong.manager;

import android.content.Context;

public class ResourceManager {
    private static Context sContext = null;

    public static void init(Context c) {
        sContext = c;
    }

    public static void release() {
    }
}
