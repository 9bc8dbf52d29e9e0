/*
 * Shows a horizontal row of chips, one per chosen CompareEntry, then a "vs" label, then the
 * ChipsEditTextView where the user types. A chip enters through addChip, from a suggestion pick or
 * a caller, and is kept in step in three stores: the chips list, the queue adapter shown in a
 * popup list, and for image chips a child ImageView. chipsWidth is the running x where the next
 * chip starts; measure and layout place the input after it and the label, while text chips are
 * bitmaps drawn in dispatchDraw. Backspace on an empty input drops the last chip, a tap on the
 * chip area opens the queue popup, and most changes notify the ChipsChangeListener.
 */
package com.elmevia.android.ui.chips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmevia.android.adapter.ChipQueueAdapter;
import com.elmevia.android.adapter.SearchAdapter;
import com.elmevia.android.adapter.SuggestionAdapter;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.pets.R;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashSet;

public class ChipsView extends FrameLayout implements ChipQueueAdapter.RemoveListener,
		ChipsEditTextView.ChipListener {
	/**
	 * Chips in on-screen order, left to right; package-visible so RelayoutListener can read it.
	 */
	ArrayList<Chip> chips;
	/**
	 * Sum of each chip's width plus chipSpacing, e.g. chips of 80 and 60 with spacing 8 give 156.
	 */
	private int chipsWidth = 0;

	/**
	 * Space kept for the "vs" label: its measured text width plus chipSpacing, so it needs
	 * chipSpacing set beforehand.
	 */
	private final int vsWidth;

	private String hint = "";

	/**
	 * Set by an ACTION_DOWN on the chip area and cleared when the gesture leaves it, so later
	 * events of that gesture go through the chip handling.
	 */
	private boolean touchingChip = false;

	private Point touchDownPoint = new Point();

	/**
	 * A move shorter than this many pixels from the down point still counts as a tap on the chips.
	 */
	private final int touchSlop;

	private SuggestionAdapter suggestionAdapter;
	private final ChipQueueAdapter chipsAdapter;
	private final Paint vsPaint;
	/**
	 * Drop-down list of queued entries, fed by chipsAdapter, whose remove action calls back
	 * removeChipById.
	 */
	private final PopupWindow queuePopup;
	private final ListView listView;

	private int chipRowHeight;
	private float chipHeight;
	private int chipPaddingRight;
	private int chipPaddingLeft;
	/**
	 * Centres a chip in its row: with row 48 and chip 32 this is (48 - 32) / 2 = 8.
	 */
	private int chipVerticalOffset;
	private int chipSpacing;
	private float chipTextSize;

	private Bitmap placeholderBitmap;
	private final Picasso imageLoader;

	/**
	 * The loader uses this view only to get a Context for its request.
	 */
	private SearchAdapter.SearchProvider<CompareEntry> suggestionProvider = new SuggestionLoader(this);

	private ChipsEditTextView inputView;

	/**
	 * One instance shared by every image chip load.
	 */
	private CircleTransform circleTransform = new CircleTransform();

	private ChipsChangeListener changeListener;

	public ChipsView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before vsWidth is computed below, which reads chipSpacing.
		setupStyles(context);

		chips = new ArrayList<Chip>();
		suggestionAdapter = new SuggestionAdapter(context, suggestionProvider);
		listView = new ListView(context);
		UiUtils.setBackground(listView, context.getResources().getDrawable(
				R.drawable.popup_background));
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setPadding(0, UiUtils.getDimensionPixelSize(context,
				R.dimen.keyline), 0, UiUtils.getDimensionPixelSize(context,
				R.dimen.keyline));
		// An empty state list gives list rows no pressed or selected highlight.
		listView.setSelector(new StateListDrawable());
		// Not focusable, so keyboard focus stays in the input while the popup is open; full width,
		// content height.
		queuePopup = new PopupWindow(listView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background is set together with outside-touchable so that a touch outside the popup
		// dismisses it.
		queuePopup.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.transparent)));
		queuePopup.setOutsideTouchable(true);
		chipsAdapter = new ChipQueueAdapter(context);
		listView.setAdapter(chipsAdapter);
		chipsAdapter.setRemoveListener(this);

		vsPaint = new Paint();
		vsPaint.setAntiAlias(true);
		vsPaint.setColor(context.getResources().getColor(
				R.color.text_translucent_white));
		vsPaint.setTextSize(UiUtils.spToPx(context,
				16.0F));
		vsWidth = (int) vsPaint.measureText("vs") + chipSpacing;

		imageLoader = Picasso.with(context);

		// RelayoutListener removes itself after its first call; ScrollToEndListener stays
		// registered and runs after every layout.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new RelayoutListener(this));

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ScrollToEndListener(this));

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private void setupStyles(Context context) {
		chipRowHeight = UiUtils.getDimensionPixelSize(context,
				R.dimen.chip_row_height);
		Resources resources = getResources();
		chipHeight = resources.getDimension(R.dimen.chip_height);
		chipPaddingRight = (int) resources
				.getDimension(R.dimen.chip_padding_right);
		chipPaddingLeft = (int) resources
				.getDimension(R.dimen.chip_padding_left);
		chipVerticalOffset = (int) ((chipRowHeight - chipHeight) / 2f);
		chipSpacing = chipPaddingLeft;
		placeholderBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.chips_placeholder);
		chipTextSize = resources.getDimension(R.dimen.chip_text_size);
	}

	/**
	 * The input is an inflated child, found by id only once attached; the hint stored by setHint
	 * before attach is applied here.
	 */
	private void setupInputView() {
		inputView = findViewById(R.id.chips_input);
		inputView.setDropDownAnchor(R.id.compare_container);
		inputView.setCallback(this);
		if (suggestionAdapter != null) {
			inputView.setAdapter(suggestionAdapter);
		}
		inputView.setHint(hint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setupInputView();
	}

	/**
	 * Does nothing until the view is attached, since inputView is set in onAttachedToWindow.
	 */
	public void showKeyboard() {
		if (inputView != null) {
			inputView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the parent's current width, not the measure specs; the parent must be a
		// View.
		View parent = (View) getParent();
		int width = parent.getWidth();

		int space = 0;
		if (chips.size() > 0) {
			space = vsWidth;
		}
		// The input gets the rest of the row but never less than half the parent, e.g. parent 720,
		// chips 600 and label 40 leave 80, so the input gets 360 and the row grows to 1000, wider
		// than the parent.
		int inputWidth = Math.max(width - chipsWidth - space, width / 2);

		inputView.measure(
				MeasureSpec.makeMeasureSpec(inputWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(chipRowHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(inputWidth + space + chipsWidth, chipRowHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the input is laid out here; chips are positioned through Chip.setPosition.
		int left = chipsWidth;
		if (chips.size() > 0) {
			left = chipsWidth + vsWidth;
		}
		inputView.layout(left, 0, left + inputView.getMeasuredWidth(),
				chipRowHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children (the input and image chips) draw first, then the text chip drawables over them,
		// then the label.
		super.dispatchDraw(canvas);
		for (int i = 0; i < chips.size(); i++) {
			Chip chip = chips.get(i);
			chip.draw(canvas);
		}

		if (chips.size() > 0) {
			// Ascent is negative, so e.g. ascent -15 and descent 4 give -11, and with row 48 the
			// baseline lands at (48 + 11) / 2 = 29.5, centring the text.
			float textHeight = vsPaint.descent() + vsPaint.ascent();
			float textOffset = (chipRowHeight - textHeight) / 2f;
			// The label starts at chipsWidth, after the last chip's trailing spacing.
			canvas.drawText("vs", chipsWidth, textOffset, vsPaint);
		}
	}

	@Override
	public void onChipSelected(CompareEntry entry) {
		// addChip skips an entry already present by id, but the event is tracked either way.
		addChip(entry);
		Analytics.trackEvent("Srp", "Added listings to queue",
				"Searched");
	}

	/**
	 * Kept for whenever the row is empty; updateHint clears the shown hint while chips exist.
	 */
	public void setHint(String hint) {
		this.hint = hint;
		if (inputView != null) {
			inputView.setHint(this.hint);
		}
	}

	public void clearChips() {
		for (Chip chip : chips) {
			// Only image chips have a view in this layout; text chips are just drawables.
			removeView(chip.getView());
		}
		chipsAdapter.clear();
		chips.clear();
		// Next chip starts again at the left edge.
		chipsWidth = 0;
		inputView.setText("");
		updateHint();
		if (changeListener != null) {
			changeListener.onChipsChanged();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every ACTION_DOWN, and each later event while a chip gesture is tracked, goes through
		// the chip handling.
		if (touchingChip || ev.getAction() == MotionEvent.ACTION_DOWN) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any x left of the last chip's right edge counts, gaps between chips included;
				// the down event is consumed, so the input does not get it.
				if (chips.size() > 0
						&& ev.getX() < chips.get(chips.size() - 1).getRight()) {
					touchingChip = true;
					touchDownPoint.set((int) ev.getX(), (int) ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				double distance = Math.sqrt(Math.pow(
						touchDownPoint.x - ev.getX(), 2)
						+ Math.pow(touchDownPoint.y - ev.getY(), 2));
				// Small moves are swallowed; a longer move falls through, ends tracking and is
				// passed to children.
				if (distance < touchSlop) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap on the chips opens the popup; the UP is then still dispatched to children.
				showQueuePopup();
				break;
			}
			touchingChip = false;
			return super.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	private void showQueuePopup() {
		// Anchored below the parent view rather than this row.
		queuePopup.showAsDropDown((View) getParent());
		Analytics.trackEvent("Srp", "Minor queue interactions", "Clicked queue");
	}

	@Override
	public void onBackspace() {
		if (chips.size() > 0) {
			// Read before removal: the next chip should start where the last one began, e.g. chips
			// at 0 (width 80) and 88 (width 60) turn chipsWidth 156 into 88.
			chipsWidth = chips.get(chips.size() - 1).getLeft();
			removeChipAt(chips.size() - 1);
			// Requests a layout, which moves the input left to the new chipsWidth.
			updateHint();
			if (changeListener != null) {
				changeListener.onChipsChanged();
			}
			Analytics.trackEvent("Srp", "Minor queue interactions",
					"Removed listings by backspace");
		}
	}

	public boolean containsChip(int listingId) {
		for (int j = 0; j < chips.size(); j++) {
			if (chips.get(j).getEntry().id == listingId) {
				return true;
			}
		}
		return false;
	}

	public void addChip(CompareEntry entry) {
		// A duplicate id adds nothing, but the text is still cleared and the listener still
		// notified.
		if (!containsChip(entry.id)) {
			addChipView(entry);
			chipsAdapter.add(entry);
		}
		if (suggestionAdapter != null) {
			// Empties the suggestion list once a pick is made.
			suggestionAdapter.clear();
		}
		inputView.setText("");

		if (changeListener != null) {
			changeListener.onChipsChanged();
		}
	}

	private void addChipView(CompareEntry entry) {
		// The input's own paint is borrowed; createChipBitmap changes its size and colour, so both
		// are saved here and restored after the chip is built.
		TextPaint paint = inputView.getPaint();
		float oldTextSize = paint.getTextSize();
		int oldColor = paint.getColor();
		final Chip chip;
		// Without an image URL the chip is a text bitmap drawn in dispatchDraw; with one it is a
		// child ImageView filled by Picasso.
		if (entry.imageUrl == null) {
			Bitmap chipBitmap = createChipBitmap(entry, paint);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					chipBitmap);
			chip = new Chip(bitmapDrawable, entry);
		} else {
			ImageView chipView = createImageChip(entry);
			chip = new Chip(chipView, entry);
		}
		// Placed at the current chipsWidth before that is advanced.
		chip.setPosition(chipsWidth, chipVerticalOffset);
		chips.add(chip);
		paint.setTextSize(oldTextSize);
		paint.setColor(oldColor);
		// Must follow setPosition, since a drawable chip's width is read from the bounds set
		// there.
		chipsWidth = chipsWidth + chip.getWidth() + chipSpacing;
		updateHint();
	}

	private void updateHint() {
		if (chips.size() > 0) {
			inputView.setHint("");
		} else {
			inputView.setHint(hint);
		}
		// Width or hint changed, so measure and layout must run again to move the input.
		requestLayout();
	}

	/**
	 * Recomputes every position from x 0 with the same rule addChipView uses, for when a chip
	 * other than the last may have changed.
	 */
	final void relayoutChips() {
		chipsWidth = 0;
		for (int i = 0; i < chips.size(); i++) {
			chips.get(i).setPosition(chipsWidth, chipVerticalOffset);
			chipsWidth = chipsWidth + chips.get(i).getWidth() + chipSpacing;
		}
		updateHint();
	}

	private ImageView createImageChip(final CompareEntry entry) {
		ImageView view = new ImageView(getContext());
		// Measured to a chipHeight square up front, since Chip.setPosition and getWidth read the
		// measured size.
		view.measure(
				MeasureSpec.makeMeasureSpec((int) chipHeight,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) chipHeight,
						MeasureSpec.EXACTLY));
		// As a child it is drawn by super.dispatchDraw; its position comes from Chip.setPosition.
		addView(view);
		// Loaded as a chipHeight square, centre-cropped, with the placeholder shown until the
		// image arrives, then cut to a circle.
		imageLoader.load(entry.imageUrl)
				.resize((int) chipHeight, (int) chipHeight)
				.centerCrop().placeholder(R.drawable.chips_placeholder)
				.transform(circleTransform).into(view);
		return view;
	}

	private Bitmap createChipBitmap(CompareEntry entry, TextPaint paint) {
		int height = (int) chipHeight;
		float temp[] = new float[1];
		// The space width is taken at the input's text size, before ellipsize switches the paint
		// to chipTextSize.
		paint.getTextWidths(" ", temp);
		float chipTextSpacing = temp[0];
		// Text wider than the free width of the row, less one space, is cut at the end with an
		// ellipsis.
		CharSequence ellipsized = ellipsize(entry.title, paint, availableWidth()
				- chipTextSpacing);
		int textWidth = (int) Math.floor(paint.measureText(ellipsized, 0,
				ellipsized.length()));
		// The left padding is used on both sides, e.g. padding 12 and text 100 give a 124 wide
		// bitmap.
		int width = chipPaddingLeft + textWidth + chipPaddingLeft;
		Bitmap chipBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(chipBitmap);
		paint.setColor(getContext().getResources().getColor(
				R.color.selectable_overlay));
		// A corner radius of half the height gives fully round ends.
		bitmapCanvas.drawRoundRect(new RectF(0, 0, width, height), height / 2,
				height / 2, paint);
		paint.setColor(getContext().getResources().getColor(
				R.color.white));
		bitmapCanvas.drawText(ellipsized, 0, ellipsized.length(),
				chipPaddingLeft, baselineOffset(paint, height), paint);
		return chipBitmap;
	}

	public CompareEntry[] getCompareEntries() {
		CompareEntry[] entries = new CompareEntry[chips.size()];
		for (int i = 0; i < chips.size(); i++) {
			entries[i] = chips.get(i).getEntry();
		}
		return entries;
	}

	/**
	 * Side effect: leaves chipTextSize on the paint, which addChipView restores afterwards.
	 */
	private CharSequence ellipsize(CharSequence text, TextPaint paint,
			float availableWidth) {
		paint.setTextSize(chipTextSize);
		return TextUtils.ellipsize(text, paint,
				availableWidth, TextUtils.TruncateAt.END);
	}

	/**
	 * Uses this view's current width, so the result depends on the last layout.
	 */
	private float availableWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight()
				- (chipPaddingLeft + chipPaddingRight);
	}

	/**
	 * The ascent plus descent sum is cut to int before the division, e.g. height 32, ascent -14.2,
	 * descent 3.8 give -10, then (32 + 10) / 2 = 21.
	 */
	private static float baselineOffset(TextPaint paint, int height) {
		return (height - (int) (paint.descent() + paint.ascent())) / 2;
	}

	public void setCallback(ChipsChangeListener callback) {
		this.changeListener = callback;
	}

	// chip remove callback
	@Override
	public void removeChipById(int chipId) {
		for (int i = 0; i < chips.size(); i++) {
			if (chips.get(i).getEntry().id == chipId) {
				// Removes the chip from all three stores; positions are rebuilt below.
				removeChipAt(i);
			}
		}
		inputView.setText("");
		// Any chip, not only the last, may have gone, so every position is recomputed from the
		// left.
		relayoutChips();
		if (chips.size() == 0) {
			// The popup closes once the queue is empty.
			queuePopup.dismiss();
		}

		if (changeListener != null) {
			changeListener.onChipsChanged();
		}
	}

	/**
	 * Keeps list, adapter and children in step; chipsWidth is left to the caller, which sets it
	 * directly or calls relayoutChips.
	 */
	private void removeChipAt(int index) {
		Chip chip = chips.get(index);
		removeView(chip.getView());
		chipsAdapter.remove(chip.getEntry());
		chips.remove(index);
	}

	public HashSet<Integer> getChipsId() {
		HashSet<Integer> chipsId = new HashSet<Integer>();

		for (int i = 0; i < chips.size(); i++) {
			chipsId.add(chips.get(i).getEntry().id);
		}

		return chipsId;
	}

	/**
	 * Returns the live list, so changes to it change this view.
	 */
	public ArrayList<Chip> getChips() {
		return chips;
	}

	public int getChipsCount() {
		return chips.size();
	}

	// setup saved chip
	public void setChips(ArrayList<Chip> chips) {
		// Positions and chipsWidth are left unchanged here; relayoutChips, run by RelayoutListener
		// on the first global layout, rebuilds them.
		this.chips = chips;

		for (Chip chip : this.chips) {
			chipsAdapter.add(chip.getEntry());
			if (chip.getView() != null) {
				addView(chip.getView());
			}
		}

		if (changeListener != null) {
			changeListener.onChipsChanged();
		}
	}

	public interface ChipsChangeListener {
		public void onChipsChanged();
	}

	/**
	 * Detaches the adapter and listener, closes the popup and removes every child, the input
	 * included.
	 */
	public void destroy() {
		if (inputView != null) {
			inputView.setAdapter(null);
		}
		setCallback(null);
		queuePopup.dismiss();
		removeAllViews();
	}

	private class CircleTransform implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// The output is a square as large as the longer side; the source is scaled to fit
			// inside it, centred.
			int size = Math.max(source.getWidth(), source.getHeight());
			Bitmap output = Bitmap.createBitmap(size, size,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			RectF rectFSrc = new RectF(0, 0, source.getWidth(), source.getHeight());
			RectF rectFDst = new RectF(0, 0, size, size);
			Matrix matrix = new Matrix();
			matrix.setRectToRect(rectFSrc, rectFDst,
					Matrix.ScaleToFit.CENTER);
			// The input's shared paint is reused, so its xfermode and style are put back before
			// returning.
			Paint paint = inputView.getPaint();
			paint.setColor(getContext().getResources().getColor(
					R.color.white));
			// A white disc is drawn first; SRC_IN then keeps image pixels only inside it.
			canvas.drawRoundRect(rectFDst, size / 2, size / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, matrix, paint);
			// DST_OVER paints the disc behind what is there, filling transparent image parts with
			// white.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			canvas.drawRoundRect(rectFDst, size / 2, size / 2, paint);
			paint.setXfermode(null);
			// A white outline is drawn, then fill style is restored on the shared paint.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rectFDst, size / 2, size / 2, paint);
			paint.setStyle(Paint.Style.FILL);
			// Picasso requires a transformation that returns a new bitmap to recycle the source.
			source.recycle();
			return output;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell cached results of this transformation apart.
			return "chips()";
		}
	}

}
