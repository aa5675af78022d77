/*
 * Builds the list of feeds the app should know about and reconciles it with the repository. call()
 * downloads an XML feed list, and InfoParser turns each item element into an RSSFeed in
 * rssfeed_array_list. One more feed is appended from the news resource bundle. The list is then
 * written into VIMAR_News's repository: populated when the repository is empty, otherwise matched
 * by URL so that ids, hide flags and labels are updated and new feeds inserted. The returned flag
 * tells whether anything in the repository was written.
 */
package it.velreria.vimar.news.RSS;

import android.util.Log;

import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFeedParser implements Callable<Boolean> {

	private static final String TAG=XmlFeedParser.class.getSimpleName();
	private String url_string = null;
	private ArrayList<RSSFeed> rssfeed_array_list = new ArrayList<RSSFeed>();

	public XmlFeedParser(String url_string) {
		this.url_string = url_string; 
	}

	@Override
	public Boolean call() {
		
		boolean changed_flag=false;

		try {

			// A null or empty URL skips the download, but the bundle feed is still added and
			// reconciled.
			if (url_string!=null && !"".equals(url_string)) {

				URL url = new URL(url_string);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setConnectTimeout(Constants.CONN_TIMEOUT);
				conn.connect();
				
				// Any other status leaves the list unparsed but is not treated as a failure, so
				// reconciliation runs with only the bundle feed.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					new InfoParser().parse(conn.getInputStream());
				}
				conn.disconnect();

			}

		} catch (Exception e) {
			// Any exception during the download or parse ends the call with false before the
			// repository is touched. This includes a NumberFormatException from a non-numeric id
			// attribute.
			Log.d("No Connection", "No Connection");
			e.printStackTrace();
			return false;
		}
		
	    RSSFeed rssFeed_favourites = new RSSFeed();
	    ResourceBundle boundle = ResourceBundle.getBundle("news");
	    rssFeed_favourites.setFeedId(Integer.parseInt(boundle.getString("feed.1.id")));
	    rssFeed_favourites.setHide(Integer.parseInt(boundle.getString("feed.1.hide")));
	    rssFeed_favourites.setLabel(boundle.getString("feed.1.name"));
	    rssFeed_favourites.setFeedUrl(boundle.getString("feed.1.url"));
	    rssfeed_array_list.add(rssFeed_favourites);
		
		if (VIMAR_News.getRssRepo().getFeeds().isEmpty()) {

			for (int i = 0; i < rssfeed_array_list.size(); i++) {
				VIMAR_News.getRssRepo().populate(rssfeed_array_list.get(i));
			}
			changed_flag=true;

		} else {

			for (int i = 0; i < rssfeed_array_list.size(); i++) {

				RSSFeed rssFeed = VIMAR_News.getRssRepo().getFeedByUrl(rssfeed_array_list.get(i).getFeedUrl());
				
				if(rssFeed!=null) {

					if (rssFeed.getFeedId() != rssfeed_array_list.get(i).getFeedId()) {
						rssFeed.setFeedId(rssfeed_array_list.get(i).getFeedId());
						VIMAR_News.getRssRepo().updateFeed(rssFeed);
						VIMAR_News.getRssRepo().updateRSSItemsId(rssFeed);
						changed_flag=true;
					}

					if (rssFeed.getHide()!=rssfeed_array_list.get(i).getHide()) {
						rssFeed.setHide(rssfeed_array_list.get(i).getHide());
						VIMAR_News.getRssRepo().updateFeed(rssFeed);
						changed_flag=true;
					}
					
					if(!rssFeed.getLabel().equals(rssfeed_array_list.get(i).getLabel())) {
						rssFeed.setLabel(rssfeed_array_list.get(i).getLabel());
						VIMAR_News.getRssRepo().updateFeed(rssFeed);
						changed_flag=true;
					}

				} else {
					VIMAR_News.getRssRepo().insertFeed(rssfeed_array_list.get(i));
					changed_flag=true;
				}			

			}

			ArrayList<RSSFeed> db_rssfeeds = VIMAR_News.getRssRepo().getFeeds();

			// Hidden-flag cleanup runs only when the stored and listed counts differ, for example
			// 4 stored against 3 listed. Only stored feeds that are currently shown are examined.
			if (db_rssfeeds.size()!=rssfeed_array_list.size()) {

				for (int i = 0; i < db_rssfeeds.size(); i++) {
					if(db_rssfeeds.get(i).getHide()==0) {
						db_rssfeeds.get(i).setHide(1);

						for (int j = 0; j < rssfeed_array_list.size(); j++) {

							// A stored feed whose URL is still listed takes the listed hide flag;
							// one no longer listed stays hidden.
							if(db_rssfeeds.get(i).getFeedUrl().equals(rssfeed_array_list.get(j).getFeedUrl())) {
								db_rssfeeds.get(i).setHide(rssfeed_array_list.get(j).getHide());

								break;
							}

						}
						VIMAR_News.getRssRepo().updateFeed(db_rssfeeds.get(i));
					}
				}

			}

		}
		
		return changed_flag;

	}

	public class InfoParser {

		public void parse(InputStream is) {

			RSSFeed rssFeed = null;

			String text = null;

			try {

				boolean vista;

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();

				parser.setInput(is, null);

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					String tagname = parser.getName();

					switch (eventType) {

					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("item")) {
							rssFeed = new RSSFeed();

							// A missing or non-numeric id attribute throws here. parse does not
							// catch it, so call() returns false.
							rssFeed.setFeedId(Integer.parseInt(parser.getAttributeValue(null, "id")));
							rssFeed.setFeedUrl(parser.getAttributeValue(null, "url"));
							// An absent vista attribute parses as false, so the feed is hidden.
							vista=Boolean.parseBoolean(parser.getAttributeValue(null, "vista"));
							if(vista) {
								rssFeed.setHide(0);
							} else {
								rssFeed.setHide(1);
							}
						}
						break;

					case XmlPullParser.TEXT:
						// Keeps only the latest text event, so a name's label is whatever text
						// came last before its end tag.
						text = parser.getText();
						break;

					case XmlPullParser.END_TAG:

						if (tagname != null) {

							// End tags are matched case-sensitively, unlike the case-insensitive
							// item start tag.
							if (tagname.equals("name")) {
								if (rssFeed != null) {
									rssFeed.setLabel(text);
								}
							} else if (tagname.equals("item")) {
								if (rssFeed != null) {
									rssfeed_array_list.add(rssFeed);
								}
							}
						}
						break;

					default:
						break;

					}

					eventType = parser.next();

				}

			} catch (XmlPullParserException e) {
				// A malformed document or a read error stops parsing quietly. Feeds added before
				// the error stay in the list and are reconciled as usual.
				return;
			} catch (IOException e) {
				return;
			}

		}

	}

}
