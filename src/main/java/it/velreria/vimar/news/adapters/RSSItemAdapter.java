/*
 * Supplies one row view per SmallRSSItem for a list. Each call to getView inflates a fresh row,
 * applies the app font, and fills in the category, title and reformatted publication date. It then
 * hands the enclosure URL to the shared ImageLoader for the thumbnail. The row whose position
 * equals CurrentState.currentSelectedItem gets the selected colours, and every other row gets a
 * transparent background.
 */
package it.velreria.vimar.news.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.RSS.SmallRSSItem;
import it.velreria.vimar.news.navigation.CurrentState;
import it.velreria.vimar.news.tasks.ImageLoader;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.Factory;

import java.text.ParseException;
import java.util.ArrayList;

public class RSSItemAdapter extends ArrayAdapter<SmallRSSItem> {

	private Activity activity;
    /**
     * This is the same list handed to the superclass, so getCount and getView see every change
     * made to it.
     */
    private ArrayList<SmallRSSItem> items;
    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with the
     * inflater of its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    
    public RSSItemAdapter(Activity a, Context context, int textViewResourceId, ArrayList<SmallRSSItem> objects) {
    	
    super(context, textViewResourceId, objects);
    activity = a;
    items = objects;
    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    imageLoader = new ImageLoader(activity.getApplicationContext());
       
    }
    
    public int getCount() {
		return items.size();
	}

	/**
	 * Ids are just positions, so an item's id shifts when items are inserted or removed before it.
	 */
	public long getItemId(int position) {
		return position;
	} 
    
	public View getView(final int position, View convertView, ViewGroup parent) {
        
    	View vi = null;
    	vi = inflater.inflate(R.layout.row, null);
    	
        TextView tvCategory = (TextView)vi.findViewById(R.id.tvCategory); 
        TextView tvTitle = (TextView)vi.findViewById(R.id.tvTitle);
        TextView tvPubDate = (TextView)vi.findViewById(R.id.tvPubdate);
        ImageView iv = (ImageView)vi.findViewById(R.id.iv); 
        
        Factory.FontFactory.setFont(R.id.tvCategory, vi);
        Factory.FontFactory.setFont(R.id.tvTitle, vi);
        Factory.FontFactory.setFont(R.id.tvPubdate, vi);
        
    	try {
			// The stored date string is parsed with programDateFormat and reformatted with
			// stupidFormat for display. If parsing fails, the date is left blank and the row is
			// still shown.
			tvPubDate.setText(Constants.stupidFormat.format(Constants.programDateFormat.parse(items.get(position).getPubDate())));
		} catch (ParseException pe) {
			tvPubDate.setText("");
			pe.printStackTrace();				
		}
        	
        // Concatenating with an empty string turns a null category into the text "null", which is
        // shown as "NULL".
        tvCategory.setText((""+items.get(position).getCategory()).toUpperCase());
        tvTitle.setText(items.get(position).getTitle());
        // Tags the image view with the URL it is meant to show before the asynchronous load
        // starts.
        iv.setTag(items.get(position).getEnclosure());
         
        imageLoader.DisplayImage(items.get(position).getEnclosure(), activity, iv);
              
        
        // Each row is freshly inflated, so the other branch only needs to clear the background,
        // and text colours start from the layout defaults.
        if(position == CurrentState.currentSelectedItem){
        	vi.setBackgroundColor(getContext().getResources().getColor(R.color.left_list_selected_bg_color));
        	tvTitle.setTextColor(getContext().getResources().getColor(R.color.left_list_text_color_selected));
        	tvCategory.setTextColor(getContext().getResources().getColor(R.color.left_list_category_color_selected));
        	tvPubDate.setTextColor(getContext().getResources().getColor(R.color.left_list_date_color_selected));
        }else{
        	vi.setBackgroundColor(Color.TRANSPARENT);
        }
            
        return vi;
    }    
    
}
