/*
 * Callback through which background tasks hand finished image or article displayers to a receiver,
 * which decides where they run.
 */
package it.velreria.vimar.news.utils;

import it.velreria.vimar.news.tasks.ArticleDisplayer;
import it.velreria.vimar.news.tasks.ImageDisplayer;

public interface ImageReceivedCallback {
	
	public void onImageReceived(ImageDisplayer imageDisplayer);
	public void onArticleReceived(ArticleDisplayer articleDisplayer);

}
