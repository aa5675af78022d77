/*
 * Runnable that sets a bitmap on an ImageView and logs both, built by ImageReceiver's background
 * thread and handed to its callback.
 */
package it.velreria.vimar.news.tasks;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class ImageDisplayer implements Runnable {
    public Bitmap bmp; 
    public ImageView view; 
    public ImageDisplayer(ImageView t, Bitmap b) {  
        view = t; 
        bmp = b; 
    } 
    public void run(){  
        Log.d("","DISPLAY::"+bmp+"--->"+view);
        view.setImageBitmap(bmp); 
    }
}
