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
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the start Activity and holds its bar, as the tests of each job use it. Native graphics
 * give real text widths and pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BarTest {
  ChipsView bar;
  ChipsEditTextView input;
  HorizontalScrollView scroll;

  @Before
  public void startBar() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    bar = controller.get().findViewById(R.id.chips_view);
    input = controller.get().findViewById(R.id.chips_input);
    scroll = (HorizontalScrollView) bar.getParent();
    // Robolectric leaves the window's app visibility off, so that its views see it as GONE.
    bar.getViewRootImpl().dispatchAppVisibility(true);
    idle();
  }

  static void idle() {
    // Runs what is due within a few frames, so that new windows get laid out.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
  }

  /** Runs the main looper until the condition holds, for work that other threads finish. */
  static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      idle();
    }
    idle();
  }

  static CompareEntry entry(int id, String title, String imageUrl) throws Exception {
    return new CompareEntry(new JSONObject().put("id", id).put("title", title)
        .put("image_url", imageUrl == null ? JSONObject.NULL : imageUrl));
  }
}
