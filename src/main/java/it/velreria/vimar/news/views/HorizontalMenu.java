/*
 * Builds a horizontally scrolling row of tappable text labels from a list of strings and reports
 * taps, selections and raw touches to listeners. build recreates everything from labelsListKeys:
 * one TextView per label, recorded in labelsList under its text and placed in a fresh LinearLayout
 * held in listHolder. Every setter that changes spacing, padding or labels calls build again, so
 * TextViews fetched earlier stop being shown. A tap, real or from setSelected, first scrolls the
 * label fully into view, then calls the click and selection listeners in that order.
 */
package it.velreria.vimar.news.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalMenu extends HorizontalScrollView {

	private OnItemClickListener onItemClickListener;
	private OnItemSelectionListener onItemSelectionListener;
	private int spacing = 0;
	private int extendedTouchAreadTop = 0;
	private int extendedTouchAreadBottom = 0;
	private int extendedTouchAreaLeft = 0;
	private int extendedTouchAreaRight = 0;
	/**
	 * Holds the caller's list itself rather than a copy, so renames by updateLabel show up there
	 * too; it stays null after the three layout constructors.
	 */
	ArrayList<String> labelsListKeys;

	/**
	 * build overwrites entries by key without clearing the map, so two equal labels share one
	 * entry.
	 */
	HashMap<String, TextView> labelsList;
	/**
	 * The selection listener receives this row.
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
		// The bound is the map's size, which is smaller than the key count when labels repeat.
		if(labelsList.size() > index ){
			labelsList.get(labelsListKeys.get(index)).performClick();
		}
	}

	/* set selected method by label */
	public void setSelected(String label) {
		// The label must be an exact key; otherwise get returns null and performClick throws.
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
	public HorizontalMenu(Context context) {
		super(context);
	}
	public HorizontalMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HorizontalMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalMenu(Context context, ArrayList<String> labelsList) {
		super(context);

		// No-op defaults; the layout constructors leave the listeners null until they are set.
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
	 * Needs labelsListKeys to be set already, because build loops over it; the same holds for
	 * setExtendedTouchArea.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;

		build();
	}

	/**
	 * The arguments come as top, bottom, left, right, while setPadding takes left, top, right,
	 * bottom.
	 */
	public void setExtendedTouchArea(int top, int bottom, int left, int right) {
		this.extendedTouchAreadTop = top;
		this.extendedTouchAreadBottom = bottom;
		this.extendedTouchAreaLeft = left;
		this.extendedTouchAreaRight = right;

		build();
	}


	public void setNewLabelsList(ArrayList<String> labelsList) {
		this.labelsListKeys = labelsList;
		this.labelsList = new HashMap<String, TextView>();
		build();
	}

	public void performViewPositionCorrection(View v) {
		// Example: left 50, scrollX 100 and spacing 10 give -50, so scrollBy(-55) puts the item 5
		// px inside the left edge. The right side uses the menu's width the same way.
		int absPosSx = v.getLeft()-this.getScrollX();
		// getLeft and getRight are positions inside listHolder; subtracting scrollX turns them
		// into positions within the visible part of the menu.
		int absPosDx = v.getRight()-this.getScrollX();

		if(absPosSx < 0) {
			this.scrollBy(absPosSx-this.spacing/2, 0);
		} else if(absPosDx > this.getWidth()) {
			this.scrollBy(absPosDx-this.getWidth()+this.spacing/2, 0);
		}
	}

	/**
	 * v must be a TextView or the cast throws.
	 */
	public void setDefaultColor(View v) {
		((TextView)v).setTextColor(getResources().getColor(R.color.topbar_item_text_colour_default));
	}

	private void build() {
		// A HorizontalScrollView takes only one direct child, so the previous row has to go first.
		this.removeAllViews();

		for(int i = 0; i < this.labelsListKeys.size(); i++) {

			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(R.drawable.button_bg);
			tv.setGravity(Gravity.CENTER);
			tv.setText(this.labelsListKeys.get(i));
			tv.setTextColor(getResources().getColor(R.color.topbar_item_text_colour_default));
			tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			tv.setTextSize(14);
			
			
			// Ids follow list order from 100 up, so the label at index 2 gets 102.
			tv.setId(i+100);
			tv.setPadding(extendedTouchAreaLeft, extendedTouchAreadTop, extendedTouchAreaRight, extendedTouchAreadBottom);

			final int index = i;

			tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Scrolling comes before the callbacks, so listeners see the menu already
					// moved.
					performViewPositionCorrection(v);
					if (onItemClickListener != null) onItemClickListener.itemClickEvent((TextView)v, index);
					if (onItemSelectionListener != null) onItemSelectionListener.itemSelectionEvent(listHolder, (TextView)v, index);
				}
			});

			tv.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {					
					if (onItemTouchListener != null) onItemTouchListener.itemTouchEvent((TextView)v, event);
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the touch callback.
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
		// Half the spacing on each side gives a gap of spacing between neighbours; with 15,
		// integer division gives 7 per side and a 14 px gap.
		itemParams.setMargins(this.spacing/2, 0, spacing/2, 0);
		// These fixed sizes in pixels replace the WRAP_CONTENT given above.
		itemParams.width = 114;
		itemParams.height = 40;

		this.listHolder.removeAllViews();

		for(int i = 0; i < this.labelsListKeys.size(); i++) {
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
	 * HashMap values have no defined order, so this list need not match the on-screen order; use
	 * getTextViewByIndex for position.
	 */
	public ArrayList<TextView> getAllTextView() {
		return new ArrayList<TextView>(this.labelsList.values());
	}

	/**
	 * Returns the live list, so changes made through it take effect on the next build.
	 */
	public ArrayList<String> getAllTextViewLabels() {
		return this.labelsListKeys;
	}

	/**
	 * Keys match ignoring case, but oldName must also be an exact key of labelsList, or
	 * saveTextView is null and setText throws.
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

		// build makes a new TextView for every label and stores it under newName, replacing the
		// one moved just above.
		build();
	}

}
