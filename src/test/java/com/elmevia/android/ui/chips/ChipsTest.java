/*
 * Drives the bar that BarTest sets up through adding, removing, tapping and restoring chips under
 * Robolectric. Each test checks both the data the bar reports and where its child views land after
 * layout. A chip with no image URL has no view of its own but still has left and right edges. A
 * chip with a URL gets an ImageView child. The image test starts the stub search server and stops
 * it in finally, so a failed assertion does not leave it running.
 */
package com.elmevia.android.ui.chips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmevia.android.pets.MainActivity;
import com.elmevia.android.pets.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.SearchServer;

public class ChipsTest extends BarTest {
  /**
   * Nothing answers on port 1 of localhost, so a chip given this URL gets its ImageView, but its
   * image load fails.
   */
  private static final String NO_SERVER = "http://localhost:1/none.png";

  /**
   * Expected top of a chip view, centred in the row: e.g. a 48px row and a 32px chip give (48 -
   * 32) / 2 = 8.
   */
  private int chipTop() {
    return (bar.getResources().getDimensionPixelSize(R.dimen.chip_row_height)
        - (int) bar.getResources().getDimension(R.dimen.chip_height)) / 2;
  }

  @Test
  public void textChipsAddInOrderSkipDuplicatesAndClear() throws Exception {
    // A one-slot array lets the lambda count calls, since a lambda cannot change a local int.
    int[] changes = new int[1];
    bar.setCallback(() -> changes[0]++);
    bar.addChip(entry(1, "Tabby cat", null));
    bar.addChip(entry(2, "Lop-eared rabbit with a very long name that cannot fit in the bar", null));
    bar.addChip(entry(1, "Tabby cat again", null));
    idle();

    assertEquals(2, bar.getChipsCount());
    // Three addChip calls give three callbacks, so the duplicate id 1 still fires one even though
    // it adds no chip.
    assertEquals(3, changes[0]);
    assertEquals(1, bar.getCompareEntries()[0].id);
    assertEquals(2, bar.getCompareEntries()[1].id);
    assertEquals(new HashSet<>(Arrays.asList(1, 2)), bar.getChipsId());
    assertTrue(bar.containsChip(2));
    assertFalse(bar.containsChip(3));
    Chip first = bar.getChips().get(0);
    Chip second = bar.getChips().get(1);
    // The text chip has no view, yet it still has edges from the bar's layout.
    assertNull(first.getView());
    assertTrue(second.getLeft() > first.getRight());
    // The over-long title still yields a chip narrower than the visible part of the scroll view.
    assertTrue(second.getWidth() < scroll.getWidth());
    // While there are chips the hint is empty, and the input sits after the last chip.
    assertEquals("", input.getHint().toString());
    assertTrue(input.getLeft() > second.getRight());
    // The bar scrolls to its right end only after later frames, hence waitFor; scrollX > 0 rules
    // out a bar that fits without scrolling.
    waitFor(() -> scroll.getScrollX() > 0 && scroll.getScrollX() == bar.getWidth() - scroll.getWidth());

    bar.clearChips();
    assertEquals(0, bar.getChipsCount());
    // clearChips fires the callback once more, making four.
    assertEquals(4, changes[0]);
    assertEquals("Search listings to compare", input.getHint().toString());
  }

  @Test
  public void imageChipIsLoadedAndCutToACircle() throws Exception {
    HttpServer server = SearchServer.start(0, Paths.get("stubs"));
    try {
      // The stub serves files from the stubs folder under /images/, on the free port it was
      // started on.
      bar.addChip(entry(4, "Grey parrot",
          "http://localhost:" + server.getAddress().getPort() + "/images/parrot.png"));
      ImageView view = bar.getChips().get(0).getView();
      assertSame(bar, view.getParent());
      // The view is added and placed at once, before its image has loaded.
      assertEquals(chipTop(), view.getTop());
      // Picasso loads on its own threads; the drawable's class becomes PicassoDrawable once the
      // image arrives, which waitFor polls for.
      waitFor(() -> view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
      Bitmap circle = ((BitmapDrawable) view.getDrawable()).getBitmap();
      assertEquals(view.getWidth(), circle.getWidth());
      // The top-left corner lies outside the circle, so its alpha, the top byte of the ARGB pixel,
      // is 0.
      assertEquals(0, circle.getPixel(0, 0) >>> 24);
      // The centre keeps the opaque pixel of the picture.
      assertEquals(0xFF4CAF50, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void backspaceOnEmptyFieldRemovesTheLastChip() throws Exception {
    bar.addChip(entry(1, "Tabby cat", null));
    bar.addChip(entry(2, "Goldfish pair", null));
    input.requestFocus();
    // Edits and keys sent through this connection reach the field the way a soft keyboard's would.
    InputConnection connection = input.onCreateInputConnection(new EditorInfo());

    input.setText("ab");
    input.setSelection(2);
    // With text in the field, a delete removes one character ("ab" becomes "a") and leaves both
    // chips.
    connection.deleteSurroundingText(1, 0);
    idle();
    assertEquals("a", input.getText().toString());
    assertEquals(2, bar.getChipsCount());

    input.setText("");
    // On an empty field, a delete key removes the last chip (id 2) and leaves id 1.
    connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    assertArrayEquals(new Object[] {1}, bar.getChipsId().toArray());
    // deleteSurroundingText on an empty field does the same: it removes the last chip and the hint
    // comes back.
    connection.deleteSurroundingText(1, 0);
    assertEquals(0, bar.getChipsCount());
    assertEquals("Search listings to compare", input.getHint().toString());
  }

  @Test
  public void tapOpensTheQueueAndRemoveEmptiesIt() throws Exception {
    bar.addChip(entry(1, "Tabby cat", null));
    bar.addChip(entry(4, "Grey parrot", NO_SERVER));
    idle();
    // A tap at x=1, y=10 on the bar: the down and up events together open the queue popup.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 10, 0));
    idle();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    ListView queue = (ListView) popup.getContentView();
    assertEquals(2, queue.getChildCount());

    // Removing the first entry moves the parrot chip to x=0, and the popup stays open while rows
    // remain.
    queue.getChildAt(0).findViewById(R.id.queue_remove).performClick();
    idle();
    ImageView parrot = bar.getChips().get(0).getView();
    assertEquals(1, queue.getChildCount());
    assertEquals(0, parrot.getLeft());
    assertEquals(chipTop(), parrot.getTop());
    assertTrue(popup.isShowing());

    // Removing the last entry empties the bar and closes the popup.
    queue.getChildAt(0).findViewById(R.id.queue_remove).performClick();
    assertEquals(0, bar.getChipsCount());
    assertFalse(popup.isShowing());
  }

  @Test
  public void savedChipsOfBothKindsAreRestoredAfterDestroy() throws Exception {
    bar.addChip(entry(1, "Tabby cat", null));
    bar.addChip(entry(4, "Grey parrot", NO_SERVER));
    // The list is copied before destroy, which removes the bar's children and drops the input's
    // adapter.
    ArrayList<Chip> saved = new ArrayList<>(bar.getChips());
    bar.destroy();
    assertEquals(0, bar.getChildCount());
    assertNull(input.getAdapter());

    // Only create() runs here, so setChips happens before the new activity is started and laid
    // out.
    ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
    ChipsView restored = next.get().findViewById(R.id.chips_view);
    restored.setChips(saved);
    next.start().resume().visible();
    idle();
    assertEquals(2, restored.getChipsCount());
    ImageView parrot = saved.get(1).getView();
    // The saved Chip objects keep their image views, and the new bar takes these as its own
    // children.
    assertSame(restored, parrot.getParent());
    assertEquals(0, saved.get(0).getLeft());
    assertTrue(parrot.getLeft() > saved.get(0).getRight());
    assertEquals(chipTop(), parrot.getTop());
  }
}
