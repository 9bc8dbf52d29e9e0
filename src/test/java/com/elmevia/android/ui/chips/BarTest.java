package com.elmevia.android.ui.chips;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HorizontalScrollView;

import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.pets.MainActivity;
import com.elmevia.android.pets.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the start Activity and holds its bar, as the tests of each job use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BarTest {
  ActivityController<MainActivity> controller;
  ChipsView bar;
  ChipsEditTextView input;
  HorizontalScrollView scroll;

  @Before
  public void startBar() {
    controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    bar = controller.get().findViewById(R.id.chips_view);
    input = controller.get().findViewById(R.id.chips_input);
    scroll = (HorizontalScrollView) bar.getParent();
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static CompareEntry entry(int id, String title, String imageUrl) throws Exception {
    return new CompareEntry(new JSONObject().put("id", id).put("title", title)
        .put("image_url", imageUrl == null ? JSONObject.NULL : imageUrl));
  }
}
