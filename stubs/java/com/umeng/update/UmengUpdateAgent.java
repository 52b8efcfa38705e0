/*
 * Stand-in for Umeng's update service, which no package registry serves. The app asks it once at
 * start whether a newer version exists; this stand-in never finds one, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Only logs a fixed message; no check is ever made.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "no update found");
    }
}
