/*
 * Keeps a process-wide static map from image URL to decoded Bitmap, held until clearImageCache is
 * called. The static bitmaps are shared placeholders, and errorWaitImgBig is shown while a large
 * image is still being fetched.
 */
package it.velreria.vimar.news.cache;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImagesCache {

	
	private static HashMap<String,Bitmap> imagesCache;
	public static Bitmap errorImgBig;
	public static Bitmap errorImgIcon;
	
	public static Bitmap errorWaitImgBig;
	public static Bitmap errorWaitImgIcon;
	
	static{
		
		imagesCache = new HashMap<String, Bitmap>();
		
	}
	
	public static Bitmap getFromImageCache( String url_key ) {
		
    	return imagesCache.get(url_key);  
    	
    }

    public static void putIntoImageCache( String url_key, Bitmap img ) {

    	imagesCache.put(url_key, img);
    	
    }
    
    public static void clearImageCache(){

    	imagesCache.clear();
    	
    }
    
    /**
     * Use this rather than a null check on getFromImageCache, since a null bitmap can be stored
     * under a key.
     */
    public static boolean isIntoImageCache( String url_key ){
    	
    	return imagesCache.containsKey(url_key);
    	
    }
    
}
