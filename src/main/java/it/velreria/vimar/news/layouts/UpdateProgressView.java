/*
 * Shows a status strip with the last update day, time and feed label, plus a progress spinner that
 * callers show while an update runs and hide afterwards. The layout is inflated into this view
 * once, and the setters and getters work directly on the view references kept from it.
 */
package it.velreria.vimar.news.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.navigation.CurrentState;
import it.velreria.vimar.news.utils.Factory;

public class UpdateProgressView extends RelativeLayout {

	private ProgressBar progressBar;
	private TextView text;
	private TextView text2;
	private TextView channel;
	
	private LayoutInflater inflater;
	
	/**
	 * The only constructor takes an AttributeSet, as used when the view is inflated from XML.
	 */
	public UpdateProgressView(Context context, AttributeSet attrs) {
		
		super(context,attrs);
		
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if(inflater != null)
	    	inflater.inflate(R.layout.last_update_layout, this);
        
		this.progressBar = (ProgressBar)findViewById(R.id.LastUpdateProgressBar);
		this.text = (TextView)findViewById(R.id.lastUpdateDay);
		this.text2 = (TextView)findViewById(R.id.lastUpdateTime);
		this.channel = (TextView)findViewById(R.id.lastUpdateChannel);
	
		Factory.FontFactory.setFont(R.id.lastUpdateDay, this);
		Factory.FontFactory.setFont(R.id.lastUpdateTime, this);
		Factory.FontFactory.setFont(R.id.lastUpdateChannel, this);
		
		// Starts hidden, so the spinner appears only after showProgressAnimation is called.
		hideProgressAnimation();
		
	}
	
	public void setTexts(String t1, String t2){
		
		this.text.setText(t1);
		this.text2.setText(t2);
		// The channel label is always taken from CurrentState.currentRepoFeedLabel at call time
		// rather than passed in.
		this.channel.setText(CurrentState.currentRepoFeedLabel);
	}
	
	public void cleanTexts(){
		
		this.text.setText("");
		this.text2.setText("");
		this.channel.setText("");
		
	}
	
	public void showProgressAnimation(){
		
		this.progressBar.setVisibility(View.VISIBLE);
		
	}
	
	public void hideProgressAnimation(){
		
		// INVISIBLE rather than GONE keeps the bar's space, so the texts do not shift when it is
		// toggled.
		this.progressBar.setVisibility(View.INVISIBLE);
		
	}
	
	public void setText(String text) {
		
		this.text.setText(text);
		
	}

	public TextView getTextView() {
	
		return text;
	
	}

	public void setText2(String text2) {
		
		this.text2.setText(text2);
		
	}
	
	public TextView getText2View() {
		
		return text2;
		
	}

	public TextView getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel.setText(channel);
	}

}
