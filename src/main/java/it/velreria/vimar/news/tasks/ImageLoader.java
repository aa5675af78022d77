/*
 * Does the cheap cases at once on the calling thread: an error icon, a cached bitmap, or the
 * waiting icon. Otherwise it starts a thread named "ImageLoader" for the table lookup or download,
 * which posts the result back through the activity's UI thread.
 */
package it.velreria.vimar.news.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.utils.GenericUtils;

/**
 * Shows a row's thumbnail: from ImagesCache, else from the repository's image table (keyed by the
 * enclosure), else downloaded and stored there. The view gets the picture only while its tag still
 * holds the url.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView view) {
		// A null or empty url shows the error icon and starts no thread.
		if (url == null || "".equals(url)) {
			view.setImageBitmap(ImagesCache.errorImgIcon);
			return;
		}
		if (ImagesCache.isIntoImageCache(url)) {
			view.setImageBitmap(ImagesCache.getFromImageCache(url));
			return;
		}
		// The waiting icon stays until the worker posts its result.
		view.setImageBitmap(ImagesCache.errorWaitImgIcon);

		new Thread(new Runnable() {
			public void run() {
				Bitmap img = VIMAR_News.getRssRepo().getRssImage(url);
				if (img == null) {
					img = GenericUtils.downloadImage(url);
					if (img != null)
						VIMAR_News.getRssRepo().insertRssImage(url, img);
				}
				// A failed download shows the error icon but is neither stored nor cached, so the
				// next call for the url tries again.
				final Bitmap shown = (img != null) ? img : ImagesCache.errorImgIcon;
				if (img != null)
					ImagesCache.putIntoImageCache(url, img);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// url is never null here, so a null or different tag simply fails the
						// equals.
						if (url.equals(view.getTag()))
							view.setImageBitmap(shown);
					}
				});
			}
		}, "ImageLoader").start();
	}
}
