/*
 * A mutable pair of an article title and a feed id, the unit AppNavigation stores; popState
 * matches the title against the feed's current items.
 */
package it.velreria.vimar.news.navigation;

public class AppNavigationState {
	private String rssItemTitle;
	private int  feedId;
	
	public AppNavigationState(String itemTitle, int  feedId){
		this.rssItemTitle = itemTitle;
		this.feedId = feedId;
	}

	public String getRssItemTitle() {
		return rssItemTitle;
	}

	public void setRssItemTitle(String itemTitle) {
		this.rssItemTitle = itemTitle;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int  feedId) {
		this.feedId = feedId;
	}
	
	
}
