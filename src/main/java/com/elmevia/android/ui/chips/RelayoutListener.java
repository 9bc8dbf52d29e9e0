/*
 * One-shot listener: on the first global layout it requests a layout, repositions existing chips
 * from the left, then unregisters itself.
 */
package com.elmevia.android.ui.chips;

import android.view.ViewTreeObserver;

import com.elmevia.android.util.UiUtils;

class RelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ChipsView chipsView;

  RelayoutListener(ChipsView chipsView) {
    this.chipsView = chipsView;
  }

  @Override
  public void onGlobalLayout() {
    chipsView.requestLayout();
    if (chipsView.chips.size() > 0) {
      chipsView.relayoutChips();
    }
    UiUtils.removeOnGlobalLayoutListener(chipsView.getViewTreeObserver(), this);
  }
}
