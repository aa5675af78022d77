/*
 * Downloads an image on a background thread started by the constructor, scales it to the requested
 * width and passes it to a callback as an ImageDisplayer. run reads the body in 2048-byte chunks,
 * decodes it through GenericUtils, resizes it keeping the aspect ratio and caches the resized
 * bitmap under its URL. A missing URL, a non-200 status, a null decoded bitmap or any other
 * exception sends the shared error image instead, while a connect timeout hides the view.
 */
package it.velreria.vimar.news.tasks;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.GenericUtils;
import it.velreria.vimar.news.utils.ImageReceivedCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ImageReceiver extends Thread {
	
	String url;
	ImageReceivedCallback callback;
	ImageView view;
	/**
	 * The constructor always overwrites this default.
	 */
	int resizeTo = 250;
    
    public ImageReceiver(String url, ImageReceivedCallback callback, ImageView icon, int resizeTo) {
        this.url = url;
        this.callback = callback;
        this.view = icon;
        this.resizeTo = resizeTo;
        // The download begins as soon as the object exists; calling start again would throw
        // IllegalThreadStateException.
        this.start();
    }

    public void run() {
    	Bitmap img = null; 
        try {
            URL imageUrl = null;
            
            if ((this.url==null)||("".equals(this.url)))
            	img = null; 
            else {
                imageUrl = new URL(this.url); 
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection(); 
                conn.setConnectTimeout(Constants.CONN_TIMEOUT);
                conn.connect(); 
                
                if(conn.getResponseCode()==200) {
	                int l = 0; 
	                byte image_data[];
	                byte[] data = new byte[2048];
	                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	                InputStream is = conn.getInputStream();
	                // Copies until read returns -1 at the end of the stream.
	                while((l = is.read(data)) > 0) {
	                 	buffer.write(data, 0, l);
	                } 
	                is.close();
	                image_data = buffer.toByteArray();
	                img = GenericUtils.getByteArrayAsBitmap(image_data);
                }
            }
            
            if(img==null) {
            	Log.i(this.getClass().getSimpleName(), "download immagine non riuscito:" + this.url);
            	Log.i(this.getClass().getSimpleName(), "Using error default image");
            	img = ImagesCache.errorImgBig;
            	ImageDisplayer displayer = new ImageDisplayer(view, img);
            	callback.onImageReceived(displayer);
            }
            else {
            	// Height is scaled by the same ratio in integer division, e.g. 800x600 with
            	// resizeTo 250 gives 250x187; a zero width throws ArithmeticException, which the
            	// generic catch turns into the error image.
            	img =GenericUtils.resizeImage(img, resizeTo, resizeTo*img.getHeight()/img.getWidth()); 
            	ImageDisplayer displayer = new ImageDisplayer(view, img);
            	callback.onImageReceived(displayer);
            	
            	if (img!=null) {
            		// The cache stores the resized bitmap, not the downloaded one, keyed by the
            		// original URL.
            		ImagesCache.putIntoImageCache(url, img);
            	}
            }
            
        } catch (SocketTimeoutException e) {
        	// A connect timeout hides the view, on the UI thread, instead of showing the error image.
        	if (view!=null)
        		view.post(new Runnable() {
        			public void run() {
        				view.setVisibility(View.GONE);
        			}
        		});
        } catch(Exception e) {
        	// Any other failure, including a stream or decode error, shows the error image and
        	// caches nothing.
        	e.printStackTrace();
        	Log.i(this.getClass().getSimpleName(), "download immagine non riuscito:" + this.url);
        	Log.i(this.getClass().getSimpleName(), "Using error default image");
        	ImageDisplayer displayer = new ImageDisplayer(view, ImagesCache.errorImgBig);
        	callback.onImageReceived(displayer);
        } 
    } 
}
