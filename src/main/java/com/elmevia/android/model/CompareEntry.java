package com.elmevia.android.model;

import org.json.JSONObject;

/**
 * One listing that can be picked as a chip, read from one search result.
 */
public class CompareEntry {
  public final int id;
  public final String title;
  /** Null when the result has no image. */
  public final String imageUrl;

  public CompareEntry(JSONObject result) {
    id = result.optInt("id");
    title = result.optString("title");
    imageUrl = result.isNull("image_url") ? null : result.optString("image_url");
  }
}
