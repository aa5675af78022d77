/*
 * Application class that owns the app-wide RssRepository and exposes it and the application
 * context through static getters. The repository is created in onCreate and closed in onTerminate,
 * so getRssRepo returns null before onCreate runs. Two helpers list the labels and ids of feeds
 * that are shown and enabled in the default shared preferences.
 */
package it.velreria.vimar.news;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.databases.RssRepository;

import java.util.ArrayList;
import java.util.HashMap;

public class VIMAR_News extends Application {	
	
	public static ArrayList<String> storico = new ArrayList<String>();

	private static VIMAR_News instance=null;	
	public VIMAR_News() {
		// Set when Android constructs the application, which lets getContext work without a
		// Context argument.
		instance=this;
	}
	
	private static RssRepository rssRepo;
	
    @Override
    public void onCreate() {
    	
    	rssRepo=new RssRepository(this);	
		
    	super.onCreate();
    }
    	
    @Override
    public void onTerminate() {
    	rssRepo.closeRepository();
    	
    	super.onTerminate();
   	}
         
	public static RssRepository getRssRepo() {
		return rssRepo;
	}

	public ArrayList<String> getFeedLabelsByPreferences() {
		HashMap<String, String> map=getRssRepo().getFeedUrlMap();
		ArrayList<RSSFeed> rssfeed_array_list=getRssRepo().getFeeds();
		ArrayList<String> feed_labels = new ArrayList<String>();
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < rssfeed_array_list.size(); i++) {
			RSSFeed rssFeed = rssfeed_array_list.get(i);
			// A feed is listed only when it is not hidden, its preference (keyed by feed id, as
			// the options screen writes it, default on) is set, and its id is not 999.
			if(rssFeed.getHide()==0 && prefs.getBoolean(String.valueOf(rssFeed.getFeedId()), true) && rssFeed.getFeedId()!=999){
				// The label comes from the repository's URL map, so a URL missing from that map
				// adds null to the list.
				feed_labels.add(map.get(rssFeed.getFeedUrl()));
			}
		}
		return feed_labels;
	}

	public ArrayList<String> getFeedIdsByPreferences() {
		ArrayList<RSSFeed> rssfeed_array_list=getRssRepo().getFeeds();
		ArrayList<String> feed_ids = new ArrayList<String>();
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < rssfeed_array_list.size(); i++) {
			RSSFeed rssFeed = rssfeed_array_list.get(i);
			// Uses the same filter as getFeedLabelsByPreferences, but returns feed ids as strings
			// instead of labels.
			if(rssFeed.getHide()==0 && prefs.getBoolean(String.valueOf(rssFeed.getFeedId()), true) && rssFeed.getFeedId()!=999){
				feed_ids.add(String.valueOf(rssFeed.getFeedId()));
			}
		}
		return feed_ids;
	}

	public static Context getContext() {
		
		return instance.getApplicationContext();
		
	}
}
