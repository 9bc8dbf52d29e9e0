/*
 * Builds the rows of the queue list: each row shows one CompareEntry's title, and a tap on its
 * Remove button passes that entry's id to the listener set through setRemoveListener. Rows handed
 * back by the list are reused rather than inflated again. The listener is read only when a click
 * happens, so one set after the rows exist still takes effect.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.pets.R;

/** The queue popup's rows: each queued entry's title and a Remove button. */
public class ChipQueueAdapter extends ArrayAdapter<CompareEntry> {
  private RemoveListener removeListener;

  public ChipQueueAdapter(Context context) {
    super(context, R.layout.chip_queue_row);
  }

  public void setRemoveListener(RemoveListener removeListener) {
    this.removeListener = removeListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView != null ? convertView
        : LayoutInflater.from(getContext()).inflate(R.layout.chip_queue_row, parent, false);
    final CompareEntry entry = getItem(position);
    ((TextView) row.findViewById(R.id.queue_title)).setText(entry.title);
    // A new click listener is set on each bind, so a reused row removes the entry it shows now,
    // not the one it showed before.
    row.findViewById(R.id.queue_remove).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, a tap on Remove does nothing.
        if (removeListener != null) {
          removeListener.removeChipById(entry.id);
        }
      }
    });
    return row;
  }

  public interface RemoveListener {
    void removeChipById(int chipId);
  }
}
