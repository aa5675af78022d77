/*
 * Runnable carrying text for a TextView, which ArticleReceiver's background thread builds and
 * hands to its callback instead of setting the view itself.
 */
package it.velreria.vimar.news.tasks;

import android.widget.TextView;

public class ArticleDisplayer implements Runnable { 
    public String string; 
    public TextView view; 
    public ArticleDisplayer(TextView t, String string) {  
        view = t; 
        this.string = string; 
    } 
    public void run(){ 
        view.setText(string);
    }
}
