/*
 * A plain RelativeLayout subclass whose constructors only pass their arguments to the parent and
 * add no behaviour of their own.
 */
package it.velreria.vimar.news.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainHolder extends RelativeLayout {

	public MainHolder(Context context) {
		super(context);
		
	}
	
	public MainHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MainHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

}
