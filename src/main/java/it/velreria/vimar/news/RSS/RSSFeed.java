/*
 * Holds one feed's settings (id, label, URL, hide flag and text fields) together with an ordered
 * list of its RSSItem entries. Items are added or removed by index through methods that also keep
 * a separate counter. The list can be read back live, as a copy, or converted to SmallRSSItem
 * objects. The hide flag is stored as a boolean but read and written as 0 or 1.
 */
package it.velreria.vimar.news.RSS;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

	/**
	 * Stays -1 until setFeedId is called.
	 */
	private int _feed_id = -1;
	private String _title = null;
	private String _link = null;
	private String _description = null;
	private String _language = null;
	private String _copyright = null;
	private String _label = null;
	private String _feed_url = null;
	private boolean _hide = false;
	/**
	 * Kept alongside _itemlist rather than read from it. Each add or remove changes it only after
	 * the list call returns, so an index out of range leaves it untouched.
	 */
	private int _itemcount = 0;
	private ArrayList<RSSItem> _itemlist;

	public RSSFeed() {
		_itemlist = new ArrayList<RSSItem>(0);
	}

	public int addItem(RSSItem item) {
		_itemlist.add(item);
		_itemcount++;
		return _itemcount;
	}

	public int addItemAt(RSSItem item, int i) {
		_itemlist.add(i, item);
		_itemcount++;
		return _itemcount;
	}

	public int removeItemAt(int i) {
		_itemlist.remove(i);
		_itemcount--;
		return _itemcount;
	}

	public RSSItem getItem(int location) {
		return _itemlist.get(location);
	}

	/**
	 * Returns the backing list itself, so changes made through it do not update _itemcount.
	 */
	public List<RSSItem> getAllItems() {
		return _itemlist;
	}
	
	public ArrayList<RSSItem> getAllItemsArray() {
		return new ArrayList<RSSItem>(_itemlist);
	}

	public int getItemCount() {
		return _itemcount;
	}
	
	public void setFeedId(int feed_id) {
		_feed_id = feed_id;
	}
	
	public void setTitle(String title) {
		_title = title;
	}
	
	public void setLink(String link) {
		_link = link;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public void setLanguage(String language) {
		_language = language;
	}
	
	public void setCopyright(String copyright) {
		_copyright = copyright;
	}
	
	public void setLabel(String label) {
		_label = label;
	}
	
	public void setFeedUrl(String feed_url) {
		_feed_url = feed_url;
	}
	
	/**
	 * Zero means shown. Any other value, for example 5, hides the feed and later reads back from
	 * getHide as 1.
	 */
	public void setHide(int hide) {
		
		if (hide==0) {
			_hide=false;
		} else {
			_hide=true;
		}
	
	}
	
	public int getFeedId() {
		return _feed_id;
	}

	public String getTitle() {
		return _title;
	}
	
	public String getLink() {
		return _link;
	}	
	
	public String getDescription() {
		return _description;
	}
	
	public String getLanguage() {
		return _language;
	}
	
	public String getCopyright() {
		return _copyright;
	}
	
	public String getLabel() {
		return _label;
	}
	
	public String getFeedUrl() {
		return _feed_url;
	}
	
	public int getHide() {
		
		if (_hide==false) {
			return 0;
		} else {
			return 1;
		}
	
	}

	/**
	 * Converts every item in list order, so index i of the result matches getItem(i).
	 */
	public ArrayList<SmallRSSItem> getAllSmallItemsArray() {
		ArrayList<SmallRSSItem> smallItemArray=new ArrayList<SmallRSSItem>();
		
		for (int i = 0; i < _itemlist.size(); i++) {
			smallItemArray.add(new SmallRSSItem(_itemlist.get(i)));
		}
		
		return smallItemArray;
	}	

}
