/*
 * Keeps a process-wide static map from RSS item id to article text, which the views that show
 * articles fill and read. Entries stay until clearArticleCache is called, and errorArticle is the
 * text shown while an article is still loading.
 */
package it.velreria.vimar.news.cache;

import java.util.HashMap;

public class ArticleCache {

	private static HashMap<Integer,String> article_cache;
	public static String errorArticle;
	
	
	static{
		
		article_cache = new HashMap<Integer,String>();
		
	}
	
	public static String getFromArticleCache( Integer rss_id ) {
		
    	return article_cache.get(rss_id);
    	
    }

    public static void putIntoArticleCaache( Integer rss_id, String article ) {

    	article_cache.put(rss_id, article);
    	
    }
    
    public static void clearArticleCache(){

    	article_cache.clear();
    	
    }
    
    /**
     * Tells a missing id apart from one stored with a null article, which getFromArticleCache
     * cannot do.
     */
    public static boolean isIntoArticleCache( Integer rss_id ){
    	
    	return article_cache.containsKey(rss_id);
    	
    }
    
}
