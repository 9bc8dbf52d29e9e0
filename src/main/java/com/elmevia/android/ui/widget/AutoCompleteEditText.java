package com.elmevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The app's text field with a suggestion drop-down. */
public class AutoCompleteEditText extends AutoCompleteTextView {
  public AutoCompleteEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
