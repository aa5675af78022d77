/*
 * Builds a horizontally scrolling row of bold text labels from a list of strings, each label sized
 * to its text, and forwards taps, selections and touches to listeners. build rebuilds the whole
 * row from labelsListKeys, storing each new TextView in labelsList under its text and laying them
 * out in a fresh LinearLayout kept in listHolder. Spacing, padding and label changes each trigger
 * a rebuild, which replaces every TextView. Clicking a label scrolls it fully into view before the
 * click and selection callbacks run.
 */
package it.velreria.vimar.news.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalMenuOld extends HorizontalScrollView {

	private OnItemClickListener onItemClickListener;
	private OnItemSelectionListener onItemSelectionListener;
	private int spacing = 0;
	private int extendedTouchAreadTop = 0;
	private int extendedTouchAreadBottom = 0;
	private int extendedTouchAreaLeft = 0;
	private int extendedTouchAreaRight = 0;
	/**
	 * The same list object the caller passed in, so updateLabel changes it in place; null after
	 * the layout constructors.
	 */
	ArrayList<String> labelsListKeys;

	/**
	 * Filled by build with one entry per distinct label text; entries are overwritten, never
	 * cleared, between builds.
	 */
	HashMap<String, TextView> labelsList;
	/**
	 * The current row, passed to the selection listener.
	 */
	LinearLayout listHolder;

	/* interface for item click listener */
	public interface OnItemClickListener {
		public void itemClickEvent(TextView label, int id);
	}

	/* interface for item selection listener */
	public interface OnItemSelectionListener {
		public void itemSelectionEvent(LinearLayout viewContain, TextView label, int index);
	}

	/* set on item click listener */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/* set on item selection listener */
	public void setOnItemSelectionListener(OnItemSelectionListener onItemSelectionListener) {
		this.onItemSelectionListener = onItemSelectionListener;
	}

	/* set selected method by index */
	public void setSelected(int index) {
		// No bounds check here: an index outside the key list makes get throw, and a label missing
		// from the map leaves a null to click.
		labelsList.get(labelsListKeys.get(index)).performClick();
	}

	/* set selected method by label */
	public void setSelected(String label) {
		// Needs an exact key of labelsList; any other label yields null and performClick throws.
		labelsList.get(label).performClick();
	}

	/* interface for item touch listener */
	public interface OnItemTouchListener {
		public void itemTouchEvent(TextView label, MotionEvent event);
	}

	/* on item touch listener */
	private OnItemTouchListener onItemTouchListener;

	/* set on item touch listener */
	public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
		this.onItemTouchListener = onItemTouchListener;
	}

	/* overrided constructor */
	public HorizontalMenuOld(Context context) {
		super(context);
	}
	public HorizontalMenuOld(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HorizontalMenuOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalMenuOld(Context context, ArrayList<String> labelsList) {
		super(context);

		// Empty listeners; the layout constructors leave them null until they are set.
		setOnItemClickListener(new OnItemClickListener() {
			public void itemClickEvent(TextView label, int id) {
				// nothing
			}
		});

		setOnItemSelectionListener(new OnItemSelectionListener() {
			public void itemSelectionEvent(LinearLayout viewContain, TextView label, int index) {
				// nothing
			}	
		});

		setOnItemTouchListener(new OnItemTouchListener() {
			public void itemTouchEvent(TextView label, MotionEvent event) {
				// nothing
			}
		});


		// save labels names
		this.labelsListKeys = labelsList;
		this.labelsList = new HashMap<String, TextView>();

		// build composite object.
		build();

	}

	/**
	 * labelsListKeys must already be set, since build iterates it.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;

		build();
	}

	/**
	 * Padding in the order top, bottom, left, right, stored and applied to every label on rebuild.
	 */
	public void setExtendedTouchArea(int top, int bottom, int left, int right) {
		this.extendedTouchAreadTop = top;
		this.extendedTouchAreadBottom = bottom;
		this.extendedTouchAreaLeft = left;
		this.extendedTouchAreaRight = right;

		build();
	}


	/**
	 * Drops the old map before building, so views for the previous labels are gone.
	 */
	public void setNewLabelsList(ArrayList<String> labelsList) {
		this.labelsListKeys = labelsList;
		this.labelsList = new HashMap<String, TextView>();
		build();
	}

	public void performViewPositionCorrection(View v) {
		// Example: right 1100, scrollX 0 and a width of 1024 with spacing 20 give 1100, so
		// scrollBy(86) leaves the item 10 px short of the right edge.
		int absPosSx = v.getLeft()-this.getScrollX();
		// Positions inside listHolder minus the scroll offset give where each edge sits within the
		// visible menu.
		int absPosDx = v.getRight()-this.getScrollX();

		// Left 30 with scrollX 80 gives -50; with spacing 20, scrollBy(-60) leaves the item 10 px
		// inside the left edge.
		if(absPosSx < 0) {
			this.scrollBy(absPosSx-this.spacing/2, 0);
		} else if(absPosDx > this.getWidth()) {
			this.scrollBy(absPosDx-this.getWidth()+this.spacing/2, 0);
		}
	}

	public void setDefaultColor(View v) {
		((TextView)v).setTextColor(getResources().getColor(R.color.topbar_item_text_colour_default));
	}

	private void build() {
		// Only one direct child is allowed in a HorizontalScrollView, so the old row is removed
		// before the new one is added.
		this.removeAllViews();

		for(int i = 0; i < this.labelsListKeys.size(); i++) {

			TextView tv = new TextView(getContext());
			tv.setText(this.labelsListKeys.get(i));
			tv.setTextColor(getResources().getColor(R.color.topbar_item_text_colour_default));
			tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tv.setTextSize(18);

			// Index 0 gets id 100, index 3 gets 103.
			tv.setId(i+100);
			tv.setPadding(extendedTouchAreaLeft, extendedTouchAreadTop, extendedTouchAreaRight, extendedTouchAreadBottom);

			final int index = i;

			tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The scroll happens first, so callbacks run with the label already visible.
					performViewPositionCorrection(v);
					if (onItemClickListener != null) onItemClickListener.itemClickEvent((TextView)v, index);
					if (onItemSelectionListener != null) onItemSelectionListener.itemSelectionEvent(listHolder, (TextView)v, index);
				}
			});

			tv.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {					
					if (onItemTouchListener != null) onItemTouchListener.itemTouchEvent((TextView)v, event);
					// Not consuming the touch lets the click listener still receive the tap.
					return false;
				}
			});

			this.labelsList.put(this.labelsListKeys.get(i), tv);
		}

		this.listHolder = new LinearLayout(getContext());
		this.listHolder.setOrientation(LinearLayout.HORIZONTAL);
		this.listHolder.setScrollContainer(true);

		FrameLayout.LayoutParams genericParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each item gets spacing/2 on both sides; spacing 9 gives 4 per side and an 8 px gap
		// between neighbours. Items keep WRAP_CONTENT, so each width follows its text.
		itemParams.setMargins(this.spacing/2, 0, spacing/2, 0);

		for(int i = 0; i < this.labelsListKeys.size(); i++) {
			// Follows key order, so the row matches labelsListKeys rather than the map's order.
			this.listHolder.addView(this.labelsList.get(this.labelsListKeys.get(i)), itemParams);
		}

		this.addView(this.listHolder, genericParams);

		this.setHorizontalScrollBarEnabled(false);
	}

	public TextView getTextViewByLabel(String label) {
		return this.labelsList.get(label);
	}

	public TextView getTextViewByIndex(int index) {
		return this.labelsList.get(this.labelsListKeys.get(index));
	}

	/**
	 * Order comes from the HashMap and need not match the row.
	 */
	public ArrayList<TextView> getAllTextView() {
		return new ArrayList<TextView>(this.labelsList.values());
	}

	/**
	 * The live list: edits made through it are picked up by the next build.
	 */
	public ArrayList<String> getAllTextViewLabels() {
		return this.labelsListKeys;
	}

	/**
	 * Matching in the key list ignores case, but the map lookup below needs oldName exactly, else
	 * saveTextView is null.
	 */
	public void updateLabel(String oldName, String newName) {
		for(int i = 0; i < this.labelsListKeys.size(); i++) {
			if(this.labelsListKeys.get(i).compareToIgnoreCase(oldName)==0) {
				this.labelsListKeys.set(i, newName);
			}
		}

		TextView saveTextView = this.labelsList.get(oldName);
		saveTextView.setText(newName);

		this.labelsList.remove(oldName);
		this.labelsList.put(newName, saveTextView);

		// The rebuild makes fresh TextViews and puts one under newName, replacing the renamed one.
		build();
	}

}
