/*
 * Shows each CompareEntry that SearchAdapter's filter finds as its title, in the platform's
 * one-line drop-down row.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.model.CompareEntry;

/** The chips input's suggestions: one row per entry, showing its title. */
public class SuggestionAdapter extends SearchAdapter<CompareEntry> {
  public SuggestionAdapter(Context context, SearchProvider<CompareEntry> provider) {
    super(context, provider);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base row is the platform's single-TextView layout, which makes this cast hold; it first
    // shows the item's toString(), which the title then replaces.
    TextView row = (TextView) super.getView(position, convertView, parent);
    row.setText(getItem(position).title);
    return row;
  }
}
