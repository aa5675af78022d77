/*
 * Stand-in for the tablet platform's library: the views where the platform writes its clock.
 */
package it.velreria.vimar.lib.beans;

import android.content.Context;
import android.widget.TextView;

public class ClockData {

	final TextView clock;
	final TextView date;

	public ClockData(Context context, TextView clock, TextView date) {
		this.clock = clock;
		this.date = date;
	}

	public TextView getClock() {
		return clock;
	}

	public TextView getDate() {
		return date;
	}
}
