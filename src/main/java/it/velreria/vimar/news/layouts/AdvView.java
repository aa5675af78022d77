/*
 * Builds a side panel that shows today's front-page image and an app button, and turns any touch
 * on it into an attempt to open a companion app. The image URL is built from the current date. A
 * cached bitmap is shown at once; otherwise a waiting placeholder is shown while ImageReceiver
 * fetches the image and reports back through the supplied callback. On touch, doLaunchCorriereApk
 * does one of four things: starts the installed app, offers to open the download link, offers to
 * install an already downloaded APK, or starts the download.
 */
package it.velreria.vimar.news.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.tasks.ImageReceiver;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.Factory;
import it.velreria.vimar.news.utils.GenericUtils;
import it.velreria.vimar.news.utils.ImageReceivedCallback;

import java.io.File;
import java.util.Date;

public class AdvView extends RelativeLayout implements View.OnTouchListener {

	public AdvView(Context context) {
		super(context);

	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Only this constructor builds the panel; the other three leave the layout empty.
	 */
	public AdvView ( Context context, ImageReceivedCallback imageRenderCallback ) {
		
		super(context);

		RelativeLayout advLayout = (RelativeLayout) View.inflate(getContext(), R.layout.right_column_layout, null);

		// The listener goes on the inflated layout, so touches anywhere on the panel reach
		// onTouch.
		advLayout.setOnTouchListener(AdvView.this);
		
		String customLink;
		ImageView primapagina;
		ImageView advAppButton;
				
		primapagina = (ImageView) advLayout.findViewById(R.id.advPage);

		// The date string makes the URL change each day, so a new day gives a different cache key
		// and a fresh fetch.
		String today = Constants.todayImgFormat.format(new Date());

		customLink = Constants.CORRIERE_PP_PREFIX + today + Constants.CORRIERE_PP_SUFFIX;

		Log.i("IMMAGINE PRIMAPAGINA URL = ", customLink);
		
		if(ImagesCache.isIntoImageCache(customLink)){
			
			primapagina.setImageBitmap(ImagesCache.getFromImageCache(customLink));
			
		}else{

			primapagina.setImageBitmap(ImagesCache.errorWaitImgBig);

			new ImageReceiver(customLink, imageRenderCallback, primapagina, 200); //setta l'immagine
		}

		advAppButton = (ImageView) advLayout.findViewById(R.id.advAppButton);
		
		advAppButton.setImageResource(R.drawable.corriere_ipad);
				
		this.addView(advLayout);
		
		// setFont is given this view as the root, and the ids only exist under it after addView.
		Factory.FontFactory.setFont(R.id.advMessage, this);
		Factory.FontFactory.setFont(R.id.advLink, this);
		
	}

	/**
	 * attiva il corriere mobile se esiste o apre l'appstor nell'altro caso
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			doLaunchCorriereApk();

		// Returns false so the touch is not consumed. The launch attempt fires once per press, on
		// ACTION_DOWN only.
		return false;
	}

	public void doLaunchCorriereApk() {

		String PACKAGE_NAME 	= Constants.CORRIERE_APK_PACKAGE_NAME;
		final String APK_URL 	= Constants.CORRIERE_APK_URL;
		PackageManager pm 		= AdvView.this.getContext().getPackageManager();
		
		PackageInfo pi = null;
		try {
			// Throws NameNotFoundException when the package is not installed, which leaves pi null
			// and sends control to the install paths below.
			pi = pm.getPackageInfo(PACKAGE_NAME, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pi != null) {
			launchActivity();
		} else {
			// A URL that does not end in "apk" is opened with ACTION_VIEW when the dialog's OK is
			// pressed; Cancel does nothing.
			if (!APK_URL.trim().endsWith("apk")) {

				new AlertDialog.Builder(AdvView.this.getContext())
						.setIcon(R.drawable.icon)
						.setTitle(
								getResources().getString(
										R.string.app_not_installed_title))
						.setMessage(
								getResources().getString(
										R.string.app_not_installed_message))
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dlg,
											int sumthin) {
										Intent install_intent = new Intent(
												Intent.ACTION_VIEW);
										Uri u = Uri.parse(APK_URL.trim());
										install_intent.setData(u);
										AdvView.this.getContext().startActivity(
												install_intent);
									}

								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dlg,
											int sumthin) {
									}
								}).show();

			} else {

				// Takes everything after the last slash, so a URL ending in /dl/app.apk gives
				// app.apk. The file is then looked for under the app's own data directory, in
				// files/.
				final String filename 	= APK_URL.substring(APK_URL.lastIndexOf("/") + 1, APK_URL.length());
				final File apkFile 		= new File(AdvView.this.getContext()
						.getApplicationInfo().dataDir
						+ "/files/" + filename);

				// getPackageArchiveInfo returns null when the file is absent or not a readable
				// package, so that case falls through to starting a download.
				PackageInfo piApkFile = pm.getPackageArchiveInfo(
						AdvView.this.getContext().getApplicationInfo().dataDir
								+ "/files/" + filename, 0);
				if (piApkFile != null) {

					new AlertDialog.Builder(AdvView.this.getContext())
							.setIcon(R.drawable.icon)
							.setTitle(
									getResources().getString(
											R.string.app_install_title))
							.setMessage(
									getResources().getString(
											R.string.app_install_message))
							.setNeutralButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dlg,
												int sumthin) {
											Intent install_intent = new Intent(
													Intent.ACTION_VIEW);
											// The package-archive MIME type makes the system hand
											// the file to its package installer.
											install_intent
													.setDataAndType(
															Uri
																	.fromFile(apkFile),
															"application/vnd.android.package-archive");

											AdvView.this
													.getContext()
													.startActivity(
															install_intent);
										}

									}).show();

				} else {

					// The download runs on its own thread so the touch handler returns at once.
					// The dialog only tells the user to retry, and a later touch repeats the
					// archive check above.
					Runnable r_single_module_download = new Runnable() {
						public void run() {

							GenericUtils.downloadFile(APK_URL, AdvView.this
									.getContext()); // scarica l'apk

						}
					};
					final Thread t_single_module_download = new Thread(
							r_single_module_download);
					t_single_module_download.start(); // avvia il task di
														// download

					new AlertDialog.Builder(AdvView.this.getContext())
							.setIcon(R.drawable.icon)
							.setTitle(
									getResources().getString(
											R.string.download_dialog))
							.setMessage(
									getResources().getString(
											R.string.downloading_retry_later))
							.setNeutralButton(
									getResources().getString(R.string.close),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dlg,
												int sumthin) {
										}

									}).show();

				}

			}
		}

	}

	/**
	 * The explicit class, action, category and type all come from Constants. Any failure to start,
	 * such as a missing activity, is caught and printed, so the touch then has no visible effect.
	 */
	private void launchActivity() {

		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(Constants.CORRIERE_APK_PACKAGE_NAME,
					Constants.CORRIERE_APK_CLASS_NAME);

			intent.setAction(Constants.CORRIERE_APK_ACTION);
			intent.addCategory(Constants.CORRIERE_APK_CATEGORY);
			intent.setType(Constants.CORRIERE_APK_TYPE);

			AdvView.this.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
