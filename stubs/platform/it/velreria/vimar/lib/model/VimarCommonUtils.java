/*
 * Stand-in for the tablet platform's library: its clock and status flags. The absent, mute and door
 * flags are the system properties vimar.absent, vimar.mute and vimar.door (off by default).
 */
package it.velreria.vimar.lib.model;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import it.velreria.vimar.lib.beans.ClockData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VimarCommonUtils {

	public static void updateClock(ClockData clock) {
		Date now = new Date();
		clock.getClock().setText(new SimpleDateFormat("HH:mm").format(now));
		clock.getDate().setText(new SimpleDateFormat("EEEE d MMMM yyyy").format(now));
	}

	public static void updateStatusIcons(Context context, ImageView absent, ImageView mute, ImageView door, ImageView sdcard) {
		show(absent, Boolean.getBoolean("vimar.absent"));
		show(mute, Boolean.getBoolean("vimar.mute"));
		show(door, Boolean.getBoolean("vimar.door"));
		show(sdcard, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	private static void show(ImageView icon, boolean on) {
		icon.setVisibility(on ? View.VISIBLE : View.GONE);
	}
}
