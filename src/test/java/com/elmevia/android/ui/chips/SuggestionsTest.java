/*
 * Follows the path from typing to a chip: text in the input passes through the suggestion
 * adapter's filter to the search API, and a picked row becomes a chip. Before each test runs, the
 * shared AppSettings is pointed at the port of the stub server, or of a fake server built in the
 * test.
 */
package com.elmevia.android.ui.chips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.elmevia.android.model.AppSettings;
import com.elmevia.android.model.CompareEntry;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.SearchServer;

public class SuggestionsTest extends BarTest {
  private HttpServer server;

  @Before
  public void startStubServer() throws Exception {
    // Port 0 takes a free port, which pointAt reads back from the server's address.
    server = SearchServer.start(0, Paths.get("stubs"));
    pointAt(server);
  }

  @After
  public void stopStubServer() {
    server.stop(0);
  }

  private static void pointAt(HttpServer server) {
    AppSettings.getInstance().setBaseUrl("http://localhost:" + server.getAddress().getPort());
  }

  @Test
  public void typingShowsMatchesAndPickingOneMakesAChip() throws Exception {
    input.requestFocus();
    input.setText("GOLD");
    ListAdapter suggestions = input.getAdapter();
    // Filtering runs on a background thread and posts its results to the main looper, so waitFor
    // polls the count.
    waitFor(() -> suggestions.getCount() > 0);
    // The stub matches titles ignoring case, so "GOLD" finds both listings whose titles hold
    // "gold".
    assertEquals(2, suggestions.getCount());
    assertEquals("Golden Retriever puppy", ((CompareEntry) suggestions.getItem(0)).title);
    assertEquals("Goldfish pair", ((CompareEntry) suggestions.getItem(1)).title);
    assertTrue(input.isPopupShowing());

    ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    assertEquals("Goldfish pair", ((TextView) dropDown.getListView().getChildAt(1)).getText());
    // Picking the second row makes a chip for entry 3 and clears the typed text instead of filling
    // it in.
    dropDown.performItemClick(1);
    assertEquals("", input.getText().toString());
    assertEquals(3, bar.getCompareEntries()[0].id);

    input.setText("dog");
    // An empty result list clears the rows; a null one would keep them.
    waitFor(() -> suggestions.getCount() == 0);
  }

  @Test
  public void loaderParsesTheAnswerAndToleratesBadOnes() throws Exception {
    String[] answer = new String[1];
    // Answers every path with whatever answer[0] holds at that moment, so each step below can
    // change the reply.
    HttpServer fake = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    fake.createContext("/", exchange -> {
      byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    fake.start();
    pointAt(fake);
    SuggestionLoader loader = new SuggestionLoader(bar);

    answer[0] = "not json";
    // A body that is not JSON gives null, which leaves the shown suggestions in place.
    assertNull(loader.search("a"));
    answer[0] = "{}";
    // JSON missing data, or missing results, gives an empty list.
    assertEquals(0, loader.search("a").size());
    answer[0] = "{\"data\":{}}";
    assertEquals(0, loader.search("a").size());
    // Results that are not objects are skipped, and a result with no image_url gets a null
    // imageUrl.
    answer[0] = "{\"data\":{\"results\":[1,\"x\",{\"id\":7,\"title\":\"Pony\"}]}}";
    List<CompareEntry> found = loader.search("a");
    assertEquals(1, found.size());
    assertEquals(7, found.get(0).id);
    assertNull(found.get(0).imageUrl);

    fake.stop(0);
    // With the server stopped the request fails, and the loader still returns an empty list rather
    // than null.
    assertEquals(0, loader.search("a").size());
  }
}
