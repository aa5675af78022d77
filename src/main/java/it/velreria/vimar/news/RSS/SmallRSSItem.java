/*
 * A lighter copy of an RSSItem that orders entries by publication date. The copy constructor reads
 * through RSSItem's getters, so copied title, description, category, enclosure and date are never
 * null, while link and full text keep any null. Feed id and feed URL are not carried over.
 */
package it.velreria.vimar.news.RSS;

import java.util.Date;

public class SmallRSSItem implements Comparable<SmallRSSItem> {

	private String _title = null;
	private String _descr = null;
	private String _enclosure = null;
	private String _pubdate = null;
	private String _link = null;
	private String _category = null;
	private String _fullText = null;	
	/**
	 * Starts at -1 for items built with the empty constructor; the copy constructor replaces it
	 * with the source item's order.
	 */
	private int _feed_order=-1;
	private int _rss_id=-1;

	public SmallRSSItem() {

	}

	public SmallRSSItem(RSSItem rssItem) {

		_rss_id=rssItem.getRssId();
		_title = rssItem.getTitle();
		_enclosure = rssItem.getEnclosureLow();
		_pubdate = rssItem.getPubDate();
		_descr = rssItem.getDescription();
		_link = rssItem.getLink();
		_category = rssItem.getCategory();
		_fullText = rssItem.getFullText();
		_feed_order = rssItem.getFeedOrder();

	}
	
	public int getRssId() {
		return _rss_id;
	}
	
	public void setRssId(int rss_id) {
		_rss_id = rss_id;
	}		
	
	public int getFeedOrder() {
		return _feed_order;
	}

	public void setFeedOrder(int feed_order) {
		_feed_order = feed_order;
	}
	
	public String getFullText() {
		return _fullText;
	}
	
	public void setFullText(String fullText) {
		_fullText = fullText;
	}
	
	public String getCategory() {
		return _category;
	}
	
	public void setCategory(String category) {
		_category = category;
	}
	
	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		_link = link;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setEnclosure(String enclosure) {
		_enclosure = enclosure;
	}

	public void setPubDate(String pubdate) {
		_pubdate = pubdate;
	}

	public String getTitle() {
		return _title;
	}

	public String getEnclosure() {
		return _enclosure;
	}

	public String getPubDate() {
		return _pubdate;
	}

	/**
	 * Compares the millisecond values that the deprecated Date.parse gives for both dates: the
	 * later date sorts after the earlier one, and equal times give 0. If either date cannot be
	 * parsed, the two items count as equal.
	 */
	public int compareTo(SmallRSSItem obj) {

		int ret_value = 0;

		try {
			if (Date.parse(getPubDate()) > Date.parse(obj.getPubDate())) {
				ret_value = 1;
			} else if (Date.parse(getPubDate()) < Date.parse(obj.getPubDate())) {
				ret_value = -1;
			}
		} catch (IllegalArgumentException e) {
			return 0;
		}

		return ret_value;

	}
	
	public String getDescr() {
		return _descr;
	}

	public void setDescr(String _descr) {
		this._descr = _descr;
	}	

}
