/*
 * Pairs a CompareEntry with the graphic that shows it: an ImageView child of the row or a Drawable
 * painted onto the row's canvas. Each geometry method uses the view when one is set and otherwise
 * reads the drawable's bounds, so one of the two must be set.
 */
package com.elmevia.android.ui.chips;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elmevia.android.model.CompareEntry;

public class Chip {
  private CompareEntry entry;
  private Drawable drawable;
  private ImageView imageView;

  public Chip(ImageView imageView, CompareEntry entry) {
    this.imageView = imageView;
    this.entry = entry;
  }

  public Chip(Drawable d, CompareEntry entry) {
    this.drawable = d;
    this.entry = entry;
  }

  public CompareEntry getEntry() {
    return entry;
  }

  /**
   * Only the drawable form paints here; a view chip is drawn by the view hierarchy as a child of
   * the row.
   */
  public void draw(Canvas canvas) {
    if (drawable != null) {
      drawable.draw(canvas);
    }
  }

  public int getWidth() {
    if (imageView != null) {
      return imageView.getMeasuredWidth();
    }
    // Drawable bounds are empty until setPosition sets them, so this is 0 before the first
    // positioning.
    return drawable.getBounds().width();
  }

  public int getRight() {
    if (imageView != null) {
      return imageView.getRight();
    }
    return drawable.getBounds().right;
  }

  /**
   * View chips keep their measured size, so they must be measured first; drawable chips take their
   * intrinsic size, e.g. left 10 and intrinsic width 80 give bounds 10 to 90.
   */
  public void setPosition(int left, int top) {
    if (imageView != null) {
      imageView.layout(left, top, left
          + imageView.getMeasuredWidth(), top + imageView.getMeasuredHeight());
    } else {
      drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(),
          top + drawable.getIntrinsicHeight());
    }
  }

  public int getLeft() {
    if (imageView != null) {
      return imageView.getLeft();
    }
    return drawable.getBounds().left;
  }

  public ImageView getView() {
    return imageView;
  }
}
