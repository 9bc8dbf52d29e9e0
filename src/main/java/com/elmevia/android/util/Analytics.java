package com.elmevia.android.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this library: it writes each event to
 * the log.
 */
public class Analytics {
  public static void trackEvent(String category, String action, String label) {
    Log.i("Analytics", category + " / " + action + " / " + label);
  }
}
