/*
 * A WebView that shows a single page loaded from a stored URL, with JavaScript and automatic image
 * loading on and both scroll bars hidden. setUrl and updateUrl both store the new address and load
 * it at once through build.
 */
package it.velreria.vimar.news.views;

import android.content.Context;
import android.webkit.WebView;

public class BannerView extends WebView {

	private String url;

	public BannerView(Context context, String url) {
		super(context);
		this.url = url;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		build();
	}
	/**
	 * Unlike the URL constructor, this one leaves url null and loads nothing until setUrl or
	 * updateUrl is called.
	 */
	public BannerView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public void setUrl(String url) {
		this.url = url;
		build();
	}

	private void build() {
		loadUrl(url);
	}

	public void updateUrl(String newUrl) {
		this.url = newUrl;
		build();
	}
}
