// Stand-in for the ad SDK (com.doodlemobile.helper): no ads are shown.
package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Shows nothing: records each call by name (for tests) and logs it. */
public class DoodleAds {
    public static final List<String> calls = new ArrayList<>();

    private static void record(String call) {
        calls.add(call);
        Log.d("DoodleAds", call);
    }

    public static void onCreate(Activity activity, DoodleAdsListener listener) {
        record("onCreate");
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    public static void onDestroy() {
        record("onDestroy");
    }

    public static void showInterstitial() {
        record("showInterstitial");
    }
}
