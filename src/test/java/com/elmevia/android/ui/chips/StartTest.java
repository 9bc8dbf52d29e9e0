/*
 * Checks the bar right after start: it is laid out with a nonzero width, the input comes first and
 * is at least half the visible width, the default hint shows, and suggestions are wired in. It
 * also checks that showKeyboard focuses the input and opens the soft keyboard.
 */
package com.elmevia.android.ui.chips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.elmevia.android.adapter.SuggestionAdapter;

import org.junit.Test;

public class StartTest extends BarTest {
  @Test
  public void startShowsTheBarWithItsInputAndHint() {
    assertTrue(scroll.getWidth() > 0);
    assertTrue(input.getMeasuredWidth() >= scroll.getWidth() / 2);
    assertEquals(0, input.getLeft());
    assertEquals("Search listings to compare", input.getHint().toString());
    assertTrue(input.getAdapter() instanceof SuggestionAdapter);

    bar.showKeyboard();
    InputMethodManager imm = (InputMethodManager) bar.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    assertTrue(input.hasFocus());
    assertTrue(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void inputRefusesTheSelectionMenu() {
    // Nulls are passed because the callback ignores its arguments; returning false stops any
    // selection action mode from starting.
    assertFalse(input.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
  }
}
