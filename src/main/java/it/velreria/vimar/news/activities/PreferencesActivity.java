/*
 * Builds the preferences screen at run time on top of R.xml.preferences. It has an
 * opening-category list, one visibility checkbox for each feed, and a version row. It does this
 * only when the RSS database exists and the default shared preferences hold at least one value;
 * otherwise it shows only a dialog. A shared checkbox listener keeps the opening-category list's
 * entries in step with the visible feeds, always with favourites ("999") in the list, and it
 * refuses to untick the last visible feed or to change the feed chosen as opening. When started
 * with the extra for_main, setupLayout adds a bottom bar, and every finish reports RESULT_OK.
 */
package it.velreria.vimar.news.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.databases.RssRepository;
import it.velreria.vimar.news.views.HorizontalMenu;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesActivity extends PreferenceActivity {
	
	private ListView preferencesList;
	private RelativeLayout preferencesMainContainer;
	private HorizontalMenu bottombar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both checks must pass. With no stored preference, the else branch shows a dialog and no
		// preferences are added.
		if (RssRepository.checkDbPresence(this, RssRepository.DB_NAME) && PreferenceManager.getDefaultSharedPreferences(this).getAll().size()!= 0)
		{	
			addPreferencesFromResource(R.xml.preferences);
			// setupLayout below looks up the list with android.R.id.list, so preferences_layout
			// must contain that ListView.
			setContentView(R.layout.preferences_layout);
			Intent caller = getIntent();
			
			// If the extra is missing or false, no bottom bar is added and the list keeps its
			// layout from the XML.
			if( caller.getExtras() != null && caller.getExtras().getBoolean("for_main"))
			{
				setupLayout();
			}
			
			
			/* Inizio Aggiunta delle categorie*/		
			PreferenceScreen root = getPreferenceScreen();
			
			PreferenceCategory prefCat = new PreferenceCategory(this);
			prefCat.setTitle(R.string.starting_channel);
			root.addPreference(prefCat);
			
			/*EntryValueCSs and EntryCsS must be all category/section of visible ones*/	
			
			ArrayList<String> active_category_labels = ((VIMAR_News) getApplication()).getFeedLabelsByPreferences();
			// The favourites label and id "999" are appended to their lists together, so entries
			// and entryValues stay aligned by index.
			active_category_labels.add(getResources().getString(R.string.favourites));
			ArrayList<String> active_category_ids = ((VIMAR_News) getApplication()).getFeedIdsByPreferences();
			active_category_ids.add("999");
			
			CharSequence[] entries = active_category_labels.toArray(new CharSequence[active_category_labels.size()]);
			CharSequence[] entryValues = active_category_ids.toArray(new CharSequence[active_category_ids.size()]);
						
			Preference showPreferita = new Preference(this);
			showPreferita.setEnabled(false);
			// Reads the saved "preferita" id, defaulting to "0". Integer.parseInt throws on a
			// value that is not numeric.
			showPreferita.setTitle(getResources().getString(R.string.opening_category_is) + " " + VIMAR_News.getRssRepo().getFeedById(Integer.parseInt((getPreferenceManager().getSharedPreferences()).getString("preferita", "0")), 2).getLabel().toUpperCase());											

			ListPreference listPreference = new ListPreference(this);					
			
			listPreference.setTitle(getResources().getString(R.string.select_opening_category));
			// Using the key "preferita" makes the list save the chosen id under the same key that
			// the title above and the checkbox listener read.
			listPreference.setKey("preferita");
			listPreference.setEntries(entries);
			listPreference.setEntryValues(entryValues);
			
			listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is one of the entryValues strings. Returning true lets the list
					// save it after the title has been updated.
					showPreferita.setTitle(getResources().getString(R.string.opening_category_is) + " " + VIMAR_News.getRssRepo().getFeedById(Integer.parseInt((String)newValue), 2).getLabel().toUpperCase());		
					return true;
				}
			});
		
			prefCat.addPreference(showPreferita);
			prefCat.addPreference(listPreference);
			
			
			PreferenceCategory visCat = new PreferenceCategory(this);
			visCat.setTitle(R.string.channel_to_show);
			root.addPreference(visCat);
			
			Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// A CheckBoxPreference passes its new checked state as a Boolean.
					boolean change = (Boolean) newValue;	
					
					// Checkbox keys are feed ids, compared here with the saved opening id. The
					// default "NOFOUND" matches no key. Any change to the opening feed's checkbox,
					// ticking or unticking, goes to the else branch and is refused.
					if(preference.getKey().compareToIgnoreCase(getPreferenceManager().getSharedPreferences().getString("preferita", "NOFOUND"))!=0) //feed selected by user is not "preferita"																
					{																					
						// The listener runs before the new value is saved, so the visible-feed
						// list still includes this feed. A size of 1 therefore means it is the
						// only visible feed.
						if (((VIMAR_News)getApplication()).getFeedLabelsByPreferences().size()==1 && change==false){
							new AlertDialog.Builder(PreferencesActivity.this)
							.setTitle(getResources().getString(R.string.it_is_not_possible_to_remove_last_category))
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.show();							
							// Returning false keeps the checkbox ticked and saves nothing.
							return false;
						}
						else
						{
							if (change)
							{
								// These lists reflect the state before this change. The newly
								// ticked feed is appended at the end, after the feeds already
								// visible, and favourites comes last.
								ArrayList<String> new_active_category_labels = ((VIMAR_News) getApplication()).getFeedLabelsByPreferences();
								ArrayList<String> new_active_category_ids = ((VIMAR_News) getApplication()).getFeedIdsByPreferences();
								
								new_active_category_labels.add(preference.getTitle().toString());
								new_active_category_ids.add(preference.getKey());
								
								new_active_category_labels.add(getResources().getString(R.string.favourites));
								new_active_category_ids.add("999");
								
								CharSequence[] new_entries = new_active_category_labels.toArray(new CharSequence[new_active_category_labels.size()]); 
								CharSequence[] new_entryValues = new_active_category_ids.toArray(new CharSequence[new_active_category_ids.size()]);
								
								listPreference.setEntries(new_entries);
								listPreference.setEntryValues(new_entryValues); 																						
							}
							else
							{
								ArrayList<String> new_active_category_labels = ((VIMAR_News) getApplication()).getFeedLabelsByPreferences();
								ArrayList<String> new_active_category_ids = ((VIMAR_News) getApplication()).getFeedIdsByPreferences();															
																						
								new_active_category_labels.add(getResources().getString(R.string.favourites));
								new_active_category_ids.add("999");
								
								// remove(Object) deletes the first equal string from each list.
								// Favourites was appended just above and stays at the end.
								new_active_category_labels.remove(preference.getTitle().toString());
								new_active_category_ids.remove(preference.getKey());
								
								CharSequence[] new_entries = new_active_category_labels.toArray(new CharSequence[new_active_category_labels.size()]); 
								CharSequence[] new_entryValues = new_active_category_ids.toArray(new CharSequence[new_active_category_ids.size()]); 								
								listPreference.setEntries(new_entries);
								listPreference.setEntryValues(new_entryValues);								
							}
							// Returning true lets the checkbox save the new state.
							return true;
						}
					}
					else
					{
						new AlertDialog.Builder(PreferencesActivity.this)
						.setTitle(getResources().getString(R.string.it_is_not_possible_to_remove_last_category))
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.show();
						return false;
					}										
				}
			};
			
			ArrayList<RSSFeed> feeds = VIMAR_News.getRssRepo().getFeeds();			
			for(int i=0; i<feeds.size(); i++)
			{
				// feed 999 is the favourites entry, offered only as opening category
				if (feeds.get(i).getFeedId()!=999)
				{
					CheckBoxPreference cbp = new CheckBoxPreference(this);
					cbp.setTitle(feeds.get(i).getLabel());				
					// The key is the feed id as a string, so the same value can be compared with
					// "preferita" and used as an entry value.
					cbp.setKey(String.valueOf(feeds.get(i).getFeedId()));
					// Ticked until unticked, as VIMAR_News reads the visibility.
					cbp.setDefaultValue(true);
					
					// One listener instance serves every feed checkbox and tells the feeds apart
					// by preference key.
					cbp.setOnPreferenceChangeListener(listener);
					
					visCat.addPreference(cbp);
				}
			}
			
		
			/*Inizio aggiunta delle info all'applicazione*/			
			PreferenceCategory infoCat = new PreferenceCategory(this);
			infoCat.setTitle(R.string.application_informations);
			
			root.addPreference(infoCat);						
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = null;
			try {
				// If the package is not found, the error is printed and pi stays null.
				pi = pm.getPackageInfo(getPackageName(),0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Preference version = new Preference(this);
			version.setTitle(getResources().getString(R.string.version) + " "+ pi.versionName);
			
			infoCat.addPreference(version);
		}
		else
		{
			/********************************** SHOW EXCEPTION DIALOG ************************************/
			new AlertDialog.Builder(PreferencesActivity.this)
			.setIcon(R.drawable.icon)
			.setTitle(getResources().getString(R.string.application_not_initialized))
			.setMessage(getResources().getString(R.string.options_will_be_avaible_after_first_execution_of_this_module))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;						
				}
			})
			.show();					
		}
	}

	private void setupLayout() {				
		// Called only from onCreate when for_main is set, after preferences_layout has been
		// applied.
		preferencesMainContainer = (RelativeLayout) findViewById(R.id.preferencesMainContainer);
		preferencesMainContainer.setBackgroundResource(R.drawable.bg_preferences);
		
		ArrayList<String> navigationLabels = new ArrayList<String>(Arrays.asList(PreferencesActivity.this.getResources().getStringArray(R.array.preferences_activity_bottom_menu_labels)));
		bottombar = new HorizontalMenu(PreferencesActivity.this, navigationLabels);
		bottombar.setSpacing(36);
		bottombar.setExtendedTouchArea(4, 4, 128, 128);
		// The fixed id lets the list below be placed ABOVE the bar with a relative rule.
		bottombar.setId(100);
		RelativeLayout.LayoutParams bottombarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottombarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottombarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottombarParams.setMargins(0, 6, 0, 2);
		
		preferencesMainContainer.addView(bottombar, bottombarParams);
		
		bottombar.setOnItemClickListener(new HorizontalMenu.OnItemClickListener() {
			
			@Override
			public void itemClickEvent(TextView label, int position) {
				// Items are matched by their text against the "back" string, ignoring case, not by
				// position.
				if (label.getText().toString().compareToIgnoreCase(PreferencesActivity.this.getResources().getString(R.string.back))==0)
					PreferencesActivity.this.finish();
			}
		});
		
		bottombar.setOnItemTouchListener(new HorizontalMenu.OnItemTouchListener() {

			@Override
			public void itemTouchEvent(TextView label, MotionEvent event) {
				// The label turns white on press. Any other action, including UP and CANCEL, sets
				// it back to grey.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					label.setTextColor(Color.WHITE);
				}
				
				else if(event.getAction() == MotionEvent.ACTION_UP){
					label.setTextColor(Color.parseColor("#808080"));
				}else{
					label.setTextColor(Color.parseColor("#808080"));
				}
			}
		});
	
		preferencesList = (ListView) findViewById(android.R.id.list);
		// The list height is a fixed 504 pixels, and its bottom sits above the bottom bar.
		RelativeLayout.LayoutParams preferencesListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 504);
		preferencesListParams.addRule(RelativeLayout.ABOVE, bottombar.getId());
		preferencesListParams.setMargins(25, 0, 25, 8);
		preferencesList.setLayoutParams(preferencesListParams);
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
	}

	@Override
	protected void onPause() 
	{		
		super.onPause();
	}
			
	@Override
	public void finish() 
	{
		// Runs before super.finish, so every path that calls finish, including the back label,
		// hands the caller RESULT_OK with an empty intent.
		returnResult();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the background before the superclass tears the activity down.
		clearDrawable();
		super.onDestroy();
	}
	
	private void clearDrawable()
	{
		Log.i("Drawable Clear", "clearing images cache and backgorund...");
		// preferencesMainContainer is null when setupLayout never ran.
		if( preferencesMainContainer != null)
		{			
			// Resource id 0 removes the background drawable.
			preferencesMainContainer.setBackgroundResource(0);
		}
	}
		
	private void returnResult()
	{
		Intent i = new Intent();
		setResult(RESULT_OK, i);
	}
	
	
}
