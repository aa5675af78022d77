/*
 * Builds the detail view for one RSS item: picture, date, category, title and article text, with
 * text sizes read from the default shared preferences. Picture and article text come from
 * ImagesCache and ArticleCache when present. Otherwise placeholders are shown and ImageReceiver or
 * ArticleReceiver fills the views later, except for one feed whose description already holds the
 * text. Touching the scroller shows zoom buttons that step the date, title and description sizes
 * by one unit. The new sizes are saved back to preferences, so the next item opens at the same
 * size.
 */
package it.velreria.vimar.news.layouts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.cache.ArticleCache;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.tasks.ArticleReceiver;
import it.velreria.vimar.news.tasks.ImageReceiver;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.Factory;
import it.velreria.vimar.news.utils.ImageReceivedCallback;

import java.text.ParseException;

public class ShowBoxRssView extends RelativeLayout implements View.OnTouchListener {

	/**
	 * These preference keys are shared by the constructor, which reads the sizes, and the zoom
	 * listener, which writes them. The date key also sizes the category view.
	 */
	public static final String DATE_TEXT_SIZE_PREFS_LABEL			= "DateTextSize";
	public static final String TITLE_TEXT_SIZE_PREFS_LABEL			= "TitleTextSize";
	public static final String DESCRIPTION_TEXT_SIZE_PREFS_LABEL 	= "DescriptionTextSize";
	
	private LayoutInflater inflater;
	private ZoomButtonsController zoomButtonController;
	
	public ShowBoxRssView(Context context) {
		super(context);

	}

	public ShowBoxRssView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ShowBoxRssView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Only this constructor inflates and fills the layout; the others leave the view empty and
	 * zoomButtonController null.
	 */
	public ShowBoxRssView(Context context, RSSItem rssitem, ImageReceivedCallback imageRenderCallback, String link) {
		super(context);
		     
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
        	inflater.inflate(R.layout.rss_box_layout, this);
            
		ImageView picView 		= (ImageView) 	findViewById(R.id.box_picview);

		// The raw enclosure URL is both the cache key checked here and the address handed to
		// ImageReceiver.
		if(ImagesCache.isIntoImageCache(rssitem.getEnclosureRaw())){
			
			picView.setImageBitmap(ImagesCache.getFromImageCache(rssitem.getEnclosureRaw()));
			
		}else{
			
			picView.setImageBitmap(ImagesCache.errorWaitImgBig);
			new ImageReceiver(rssitem.getEnclosureRaw(), imageRenderCallback, picView, 200);	
			
		}
		
		final ScrollView scroller = (ScrollView)  findViewById(R.id.box_scroller);

		scroller.setOnTouchListener(this);
        
		final TextView dateView = (TextView) 		 findViewById(R.id.box_pubdate);
		
		// If the date cannot be parsed, the view keeps whatever text the layout gave it.
		try {
			
			dateView.setText(Constants.stupidFormat.format(Constants.programDateFormat.parse(rssitem.getPubDate())));
			
		} catch (ParseException pe) {
			
			pe.printStackTrace();
			
		}
	
		//DATA
		dateView.setTypeface(Typeface.SANS_SERIF);
		// Sizes are stored in scaled pixels, and 16 is used until a zoom has saved a value.
		dateView.setTextSize(PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat(DATE_TEXT_SIZE_PREFS_LABEL, 16.0F));

        
        final TextView categoryView = (TextView) 	 findViewById(R.id.box_category);
        // A null category shows as "NULL" because of the string concatenation.
        categoryView.setText((""+rssitem.getCategory()).toUpperCase());
        categoryView.setTypeface(Typeface.SANS_SERIF);
        categoryView.setTextSize(PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat(DATE_TEXT_SIZE_PREFS_LABEL, 16.0F));
        
        final TextView titleView = (TextView) 		 findViewById(R.id.box_title);
        titleView.setText(rssitem.getTitle());
        titleView.setTextColor(getResources().getColor(R.color.news_title_color));
        titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        //TITLE
        titleView.setTextSize(PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat(TITLE_TEXT_SIZE_PREFS_LABEL, 20.0F));
        titleView.setPadding(0, 0, 0, 16);
        
        final TextView descriptionView = (TextView)  findViewById(R.id.box_description);
        // Articles are keyed by the item's RSS id, and a cached text is shown as is, with no
        // fetch.
        if(ArticleCache.isIntoArticleCache(rssitem.getRssId())){
			
        	descriptionView.setText(ArticleCache.getFromArticleCache(rssitem.getRssId()));
			
		}else{

			if(rssitem.getFeedUrl().equals("http://www.corriere.it/rss/ultimora.xml")){

				// this feed carries the whole text in the description: tidy the part before the dash
				String rss_description = rssitem.getDescription();
				
				// Example: "Rome - story text" has its dash at index 5, so characters 0 to 3 give
				// "Rome". Appending a space plus "- story text" then rebuilds "Rome - story text",
				// with any extra spaces before the dash trimmed. A description with no dash, or
				// one that starts with it, is shown unchanged.
				int separator_index = rss_description.indexOf("-");
				if(separator_index > 0){
					rss_description = rss_description.substring(0, separator_index - 1).trim().concat(" " + rss_description.substring(separator_index));
				}
				
				descriptionView.setText(rss_description);	
			
			}else{
				
				// The placeholder text shows until ArticleReceiver, which is given the item link
				// and this view, fills in the article.
				descriptionView.setText(ArticleCache.errorArticle);
				
				new ArticleReceiver(rssitem.getLink(), imageRenderCallback, descriptionView);	
				VIMAR_News.getRssRepo().updateFullText(rssitem);
							
			}
			
		}
        descriptionView.setTextColor(getResources().getColor(R.color.news_text_color));
        descriptionView.setTypeface(Typeface.SANS_SERIF);
        //DESCRIPTION
        descriptionView.setTextSize(PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat(DESCRIPTION_TEXT_SIZE_PREFS_LABEL, 16.0F));     
        descriptionView.setPadding(0, 0, 10, 16);
        
        
        // getTextSize gives pixels and setTextSize takes points, so sizes are read back in points.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        zoomButtonController = new ZoomButtonsController(scroller);
        zoomButtonController.setZoomInEnabled(true);
        zoomButtonController.setZoomOutEnabled(true);
        zoomButtonController.setAutoDismissed(true);
        
        zoomButtonController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			
			public void onZoom(boolean zoomIn) {
					
				if(zoomIn){
				
					// Only the description size is checked, so the date and title move with it
					// step for step, and zooming in stops once the description reaches 20.
					if(descriptionView.getTextSize() / scale < 20.0F){
				        
						dateView.setTextSize(dateView.getTextSize() / scale + 1);
						titleView.setTextSize(titleView.getTextSize() / scale + 1);
				        descriptionView.setTextSize(descriptionView.getTextSize() / scale + 1);
	
				        zoomButtonController.setZoomInEnabled(true);
				        
				        zoomButtonController.setZoomOutEnabled(true);
				        
					}else{
						
						zoomButtonController.setZoomInEnabled(false);
						
					}
				
				}else{
						
					// Zooming out stops at 10. Reaching either limit disables only that direction,
					// until a step the other way enables both again.
					if(descriptionView.getTextSize() / scale > 10){
				        
						dateView.setTextSize(dateView.getTextSize() / scale - 1);
						titleView.setTextSize(titleView.getTextSize() / scale - 1);
				        descriptionView.setTextSize(descriptionView.getTextSize() / scale - 1);
				        
				        zoomButtonController.setZoomInEnabled(true);
				        zoomButtonController.setZoomOutEnabled(true);
				        
					}else{
						
						zoomButtonController.setZoomOutEnabled(false);
						
					}
						
				}
				
				// Sizes are saved after every zoom event, including one that hits a limit, and the
				// constructor reads them back for the next item. The category size is never
				// changed by zooming.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat(DATE_TEXT_SIZE_PREFS_LABEL, dateView.getTextSize() / scale);
				editor.putFloat(TITLE_TEXT_SIZE_PREFS_LABEL, titleView.getTextSize() / scale);
				editor.putFloat(DESCRIPTION_TEXT_SIZE_PREFS_LABEL, descriptionView.getTextSize() / scale);	
				editor.commit();
				
			}
			
			public void onVisibilityChanged(boolean visible) {
				
				if(!visible){
					
					
					// Re-registers this view as the scroller's touch listener when the buttons
					// hide, so the next touch can show them again.
					scroller.setOnTouchListener(ShowBoxRssView.this);
					
				}
				
			}
			
		});
		
		// setFont is given this view as the root, so it runs after inflation has placed the ids
		// under it.
		Factory.FontFactory.setFont(R.id.box_pubdate, this);
		Factory.FontFactory.setFont(R.id.box_category, this);
		Factory.FontFactory.setFont(R.id.box_title, this);
		Factory.FontFactory.setFont(R.id.box_description, this);
		
	}
	
	/**
	 * Only touches on the scroller show the zoom buttons. Returning false lets the scroller still
	 * scroll.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		Log.i("Touch Listener","View Touch: "+v.getId());
		
		switch (v.getId()) {
		
		case R.id.box_scroller:
			
			if(!zoomButtonController.isVisible()) zoomButtonController.setVisible(true);
			
			break;

		default:
			break;
		
		}
		
		return false;
	}

	
	@Override
	protected void onDetachedFromWindow() {
		
		// Hides the zoom buttons before the view leaves its window, so they are not left on screen
		// afterwards.
		zoomButtonController.setVisible(false);
		
		super.onDetachedFromWindow();
	}

}
