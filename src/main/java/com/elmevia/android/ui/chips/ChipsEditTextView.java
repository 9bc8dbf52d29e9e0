/*
 * An autocomplete field used as the typing area of the chip row. It reports two events to a
 * ChipListener set through setCallback: backspace pressed while the field is empty, and a
 * suggestion picked from the dropdown, passed as the CompareEntry at that adapter position. Text
 * selection actions are turned off and a picked suggestion clears the field instead of filling it,
 * so picks become chips rather than text. Backspace is caught by wrapping the input connection
 * handed to the soft keyboard.
 */
package com.elmevia.android.ui.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;

import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.ui.widget.AutoCompleteEditText;

public class ChipsEditTextView extends AutoCompleteEditText implements ActionMode.Callback,
		AdapterView.OnItemClickListener {
	private ChipListener callback;

	public ChipsEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Because onCreateActionMode returns false, selecting text in the field never opens a
		// selection action bar.
		setCustomSelectionActionModeCallback(this);
		setOnItemClickListener(this);
	}

	public void setCallback(ChipListener callback) {
		this.callback = callback;
	}

	// actionmode
	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	// textview
	@Override
	public void performValidation() {
	}

	@Override
	protected void replaceText(CharSequence text) {
		// A picked suggestion empties the field instead of writing its text; the pick itself
		// reaches the listener through onItemClick.
		setText("");
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// Every connection the keyboard gets is wrapped, so its key events and deletes pass
		// through DeleteAwareInputConnection first.
		return new DeleteAwareInputConnection(conn, true);
	}

	// implement backspace delete
	private class DeleteAwareInputConnection extends InputConnectionWrapper {
		public DeleteAwareInputConnection(InputConnection target,
				boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Stays false when the backspace is swallowed, so the caller sees the event as not
			// delivered.
			boolean result = false;
			// Only ACTION_DOWN triggers the callback, so one press gives one onBackspace; the
			// matching ACTION_UP takes the else branch and is passed on.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& ChipsEditTextView.this.getText().length() == 0) {
				// Backspace on an empty field is reported to the callback
				// and not passed on
				if (callback != null) {
					callback.onBackspace();
				}
			} else {
				result = super.sendKeyEvent(event);
			}
			return result;
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// A single-character delete is turned into a DEL key press
			// so that sendKeyEvent can handle it
			if (beforeLength == 1 && afterLength == 0) {
				// The UP event is sent only if DOWN returned true. On an empty field DOWN calls
				// onBackspace and returns false, so the && stops and this returns false without
				// sending UP.
				return sendKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_DEL));
			}
			// Multi-character or forward deletes skip the key event path and go straight to the
			// wrapped connection.
			return super.deleteSurroundingText(beforeLength,
					afterLength);
		}
	}

	// implement suggestion picker
	public interface ChipListener {

		public void onBackspace();

		public void onChipSelected(CompareEntry entry);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (callback != null) {
			// The cast requires the adapter to hold CompareEntry items; with no callback set,
			// nothing is looked up.
			CompareEntry entry = (CompareEntry) getAdapter().getItem(position);
			callback.onChipSelected(entry);
		}
	}
}
