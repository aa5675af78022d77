/*
 * App-wide static state of the current selection: index and feed id start at -1, while the current
 * article and list start as empty objects, not null.
 */
package it.velreria.vimar.news.navigation;

import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.SmallRSSItem;

import java.util.ArrayList;

public class CurrentState {
	public static int currentSelectedItem = -1;
	public static int currentRepoFeedId = -1;
	public static String currentRepoFeedLabel;
	public static RSSItem currentRssItem = new RSSItem();
	public static ArrayList<SmallRSSItem> ultimora_list = new ArrayList<SmallRSSItem>();
}
