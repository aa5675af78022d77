/*
 * Carries one feed entry as strings plus ids, its order within the feed and the feed's URL. Title,
 * description, category, enclosure and publication date read back as an empty string when unset,
 * while link, guid and full text can come back null.
 */
package it.velreria.vimar.news.RSS;

public class RSSItem {

	private String _title = null;
	private String _description = null;
	private String _link = null;
	private String _enclosure = null;
	private String _pubdate = null;
	private String _guid = null;
	private String _category = null;
	private String _fullText = null;
	/**
	 * The default here is 0, while SmallRSSItem's empty constructor leaves feed order at -1.
	 */
	private int _feed_order = 0;
	private int _rss_id=-1;
	private int _feed_id=-1;
	private String _feed_url=null;

	public RSSItem() {

	}

	public String getFeedUrl() {
		return _feed_url;
	}
	
	public void setFeedUrl(String feed_url) {
		_feed_url = feed_url;
	}
	
	public int getFeedId() {
		return _feed_id;
	}
	
	public void setFeedId(int feed_id) {
		_feed_id = feed_id;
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
	
	public String getCategory() {
		return _category!=null ? _category : "";
	}
	
	public void setCategory(String category) {
		_category = category;
	}	
	
	public String getFullText() {
		return _fullText;
	}
	
	public void setFullText(String fullText) {
		_fullText = fullText;
	}
	
	public void setTitle(String title) {
		_title = title;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setLink(String link) {
		_link = link;
	}

	public void setEnclosure(String enclosure) {
		_enclosure = enclosure;
	}

	public void setPubDate(String pubdate) {
		_pubdate = pubdate;
	}

	public void setGuid(String guid) {
		_guid = guid;
	}

	public String getTitle() {
		return _title!=null ? _title : "";
	}

	public String getDescription() {
		return _description!=null ? _description : "";
	}

	public String getLink() {
		return _link;
	}	

	/**
	 * Both enclosure getters return the same stored value, with null turned into an empty string.
	 */
	public String getEnclosureLow() {
		return _enclosure!=null ? _enclosure : "";
	}
	
	public String getEnclosureRaw() {
		return _enclosure!=null ? _enclosure : "";
	}
	
	public String getPubDate() {
		return _pubdate!=null ? _pubdate : "";
	}

	public String getGuid() {
		return _guid;
	}	

	/**
	 * Gives a short title for display. A null title gives an empty string, and a title longer than
	 * 32 characters is cut to its first 32 plus "...", so a 40-character title becomes 35
	 * characters.
	 */
	public String toString() {
		
		if(_title==null) {
			return "";
		} else {
			
			int max=32;
			String new_title_string;
			
			if(_title.length()>max) {
				new_title_string=_title.substring(0, max)+"...";
			} else {
				new_title_string=_title;
			}
			
			return new_title_string;
		}
		
	}

}
