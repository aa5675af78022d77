/*
 * Keeps a bounded history of navigation states, each an article title and a feed id, so a back
 * action can return to an earlier article. pushState appends the newest state and drops the oldest
 * once the size passes the limit. popState treats the last entry as the screen now shown, discards
 * it and returns the entry before it. It returns that entry only if its feed is enabled in the
 * preferences or has id 999, and its title is still among that feed's items; otherwise it recurses
 * to the next older entry.
 */
package it.velreria.vimar.news.navigation;

import android.content.Context;
import android.util.Log;

import it.velreria.vimar.news.RSS.SmallRSSItem;
import it.velreria.vimar.news.VIMAR_News;

import java.util.ArrayList;

public class AppNavigation {
	private ArrayList<AppNavigationState> navigationHistory = new ArrayList<AppNavigationState>();
	private Context context;
	/**
	 * Default limit, kept when the constructor is given zero or a negative size; setMaxHistorySize
	 * has no such check.
	 */
	private int maxHistorySize = 10;
	
	public AppNavigation(Context context, int maxHistorySize){
		this.context 		 = context;
		
		if(maxHistorySize > 0)
			this.maxHistorySize  = maxHistorySize;
		
	}

	public AppNavigation(Context context){
		this.context 		 = context;
	}
	
	public void pushState(AppNavigationState appNavigationState){
		String itemTitle = appNavigationState.getRssItemTitle();
		int feedId = appNavigationState.getFeedId();
		
		Log.i("Navigation", "push - rssItem title: " + itemTitle + " feed id: " + feedId);
		
		navigationHistory.add(appNavigationState);
		
		// Only one entry is dropped per push, so after the limit is lowered the list shrinks by
		// one entry per push.
		if(navigationHistory.size() > maxHistorySize){
			navigationHistory.remove(0);
		}
	}

	public AppNavigationState popState(){
		AppNavigationState navigationState;
		

		try{
			// With fewer than two entries this throws IndexOutOfBoundsException, which the catch
			// turns into a null return with nothing removed. A rejected candidate stays as the
			// last entry, so the recursive call removes it as the "current" state and tries the
			// one before it.
			navigationState = navigationHistory.get(navigationHistory.size()-2);
			
			Log.i("Navigation", "pop - rssItem title: " + navigationState.getRssItemTitle() + " feed id: " + navigationHistory.get(navigationHistory.size()-1).getFeedId());
			
			//rimuovo lo stato più recente che corrisponde allo stato attuale
			navigationHistory.remove(navigationHistory.size()-1);
			
			//verifco se il feed id è tra quelli abilitati
			 if(((VIMAR_News) context.getApplicationContext()).getFeedIdsByPreferences().contains(String.valueOf(navigationState.getFeedId()))|| navigationState.getFeedId()==999)
			 {	boolean storyIsVisible = false;
				ArrayList<SmallRSSItem> tmpArray = VIMAR_News.getRssRepo().getSmallItemArrayByFeedId(navigationState.getFeedId(),0);
				
				// The story is visible only when its title matches one of the feed's titles
				// exactly, case included.
				for(int i = 0; i<tmpArray.size();i++){
					if(tmpArray.get(i).getTitle().compareTo(navigationState.getRssItemTitle())==0) {
							storyIsVisible = true;
							break;
					}
				}
				
				//verifico se la storia è tra quelle del feed salvato nello stato corrente
				if(storyIsVisible)
					return navigationState;
				else
					return popState();
			 }
			 else
				  return popState();
			
		}
		catch(IndexOutOfBoundsException e){
			
			// Reached when the history runs out, including after every older entry has been
			// rejected and removed by the recursion.
			e.printStackTrace();
			return null;
		}
	}
	
	public int getMaxHistorySize() {
		return maxHistorySize;
	}

	public void setMaxHistorySize(int maxHistorySize) {
		this.maxHistorySize = maxHistorySize;
	}
	
	public void clearHistory() {
		navigationHistory.clear();
	}
	
}
