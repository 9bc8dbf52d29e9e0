package com.elmevia.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * A drop-down list adapter whose filter asks a SearchProvider for the rows, on the filter's
 * background thread. A null answer keeps the rows shown; an empty list clears them.
 */
public class SearchAdapter<T> extends ArrayAdapter<T> {
  private final SearchProvider<T> provider;

  private final Filter filter = new Filter() {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults results = new FilterResults();
      if (constraint != null) {
        List<T> found = provider.search(constraint.toString());
        results.values = found;
        results.count = found == null ? 0 : found.size();
      }
      return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
      if (results.values != null) {
        setNotifyOnChange(false);
        clear();
        addAll((List<T>) results.values);
        notifyDataSetChanged();
      }
    }
  };

  public SearchAdapter(Context context, SearchProvider<T> provider) {
    super(context, android.R.layout.simple_dropdown_item_1line);
    this.provider = provider;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  public interface SearchProvider<T> {
    List<T> search(String query);
  }
}
