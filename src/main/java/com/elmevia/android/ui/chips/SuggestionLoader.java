/*
 * Searches the server for the typed query and turns the response into CompareEntry suggestions for
 * SearchAdapter. It posts to the app's search path, built from the app id in AppSettings, and uses
 * the chips view only for its Context. A null body, or one without data.results, yields an empty
 * list, while a body that cannot be parsed as JSON yields null.
 */
package com.elmevia.android.ui.chips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elmevia.android.adapter.SearchAdapter;
import com.elmevia.android.io.ApiClient;
import com.elmevia.android.model.AppSettings;
import com.elmevia.android.model.CompareEntry;

class SuggestionLoader implements SearchAdapter.SearchProvider<CompareEntry> {
  final ChipsView chipsView;

  SuggestionLoader(ChipsView chipsView) {
    this.chipsView = chipsView;
  }

  @Override
  public List<CompareEntry> search(String query) {
    List<CompareEntry> entities = null;

    try {
      int appId = AppSettings.getInstance().getAppId();
      Map<String, String> paramMap = new HashMap<String, String>();
      // The query goes under key "s"; "v1" is always sent empty.
      paramMap.put("s", query);
      paramMap.put("v1", "");
      // The response is returned by this call, so search blocks its caller until the request
      // completes.
      String response = ApiClient.request(
          chipsView.getContext(),
          ApiClient.POST,
          "/app/" + appId + "/search",
          paramMap).body;

      entities = new ArrayList<CompareEntry>();

      if (response != null) {
        JSONObject json = new JSONObject(response);
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
          JSONArray results = data.optJSONArray("results");
          if (results != null) {
            for (int i = 0; i < results.length(); i++) {
              // Array elements that are not objects come back null and are skipped.
              JSONObject result = results.optJSONObject(i);
              if (result != null) {
                entities.add(new CompareEntry(result));
              }
            }
          }
        }
      }
    } catch (JSONException e) {
      // A parse failure discards any entries already read and returns null, not an empty list.
      entities = null;
      e.printStackTrace();
    }
    return entities;
  }
}
