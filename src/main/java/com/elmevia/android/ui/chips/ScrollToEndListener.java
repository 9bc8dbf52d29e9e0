/*
 * Scrolls the parent, which must be a HorizontalScrollView, to the end of the chip row after every
 * layout.
 */
package com.elmevia.android.ui.chips;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

class ScrollToEndListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ChipsView chipsView;

  ScrollToEndListener(ChipsView chipsView) {
    this.chipsView = chipsView;
  }

  @Override
  public void onGlobalLayout() {
    HorizontalScrollView chipsScrollView = (HorizontalScrollView) chipsView.getParent();
    chipsScrollView.smoothScrollTo(chipsView.getWidth(), 0);
  }
}
