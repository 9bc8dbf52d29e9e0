/*
 * Static wrappers that give callers one place to set a view's background, read pixel sizes, turn
 * sp into pixels and remove a global-layout listener.
 */
package com.elmevia.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public class UiUtils {
  public static void setBackground(View view, Drawable background) {
    view.setBackground(background);
  }

  /**
   * The dimension is rounded to whole pixels, and a nonzero size gives at least 1.
   */
  public static int getDimensionPixelSize(Context context, int id) {
    return context.getResources().getDimensionPixelSize(id);
  }

  /**
   * Scales by density and the user's font scale, e.g. 10sp at density 2 and font scale 1 gives
   * 20px.
   */
  public static float spToPx(Context context, float sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        context.getResources().getDisplayMetrics());
  }

  public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
      ViewTreeObserver.OnGlobalLayoutListener listener) {
    observer.removeOnGlobalLayoutListener(listener);
  }
}
