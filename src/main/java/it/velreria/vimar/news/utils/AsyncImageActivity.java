/*
 * Abstract activity base that receives displayer tasks, possibly from worker threads, and passes
 * each to runOnUiThread so they run on the UI thread.
 */
package it.velreria.vimar.news.utils;

import it.velreria.vimar.lib.services.Binding;
import it.velreria.vimar.news.tasks.ArticleDisplayer;
import it.velreria.vimar.news.tasks.ImageDisplayer;

public abstract class AsyncImageActivity extends Binding implements ImageReceivedCallback {

	@Override
	public void onImageReceived(ImageDisplayer imageDisplayer) {
		runOnUiThread(imageDisplayer);
	}

	@Override
	public void onArticleReceived(ArticleDisplayer articleDisplayer) {
		runOnUiThread(articleDisplayer);
	}
	
}
