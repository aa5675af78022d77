/*
 * Runs the main news screen: a tab bar of feed categories, a list of articles for the chosen feed,
 * a flipping ticker of one feed's latest items, and a content area `mh` that shows the selected
 * article. onCreate shows a splash and does feed and preference setup on a worker thread. It then
 * builds the views in initGui on the UI thread and starts a Timer whose RssFeedTimerTask starts
 * one RssFeedUpdater thread per feed, each waiting for the previous one on the SEM monitor. The
 * current feed, selected row and article live in static CurrentState fields that every handler
 * reads and writes, so a view change must set the feed id before loading rows. Repository work
 * runs on short-lived threads that hand view changes back through runOnUiThread. Feed 999 is the
 * favourites feed, kept in a user-set order and reordered in organize mode.
 */
package it.velreria.vimar.news.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.news.R;
import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.SmallRSSItem;
import it.velreria.vimar.news.RSS.XmlFeedParser;
import it.velreria.vimar.news.RSS.XmlParser;
import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.adapters.RSSItemAdapter;
import it.velreria.vimar.news.cache.ArticleCache;
import it.velreria.vimar.news.cache.ImagesCache;
import it.velreria.vimar.news.layouts.MainHolder;
import it.velreria.vimar.news.layouts.ShowBoxRssView;
import it.velreria.vimar.news.layouts.UpdateProgressView;
import it.velreria.vimar.news.navigation.AppNavigation;
import it.velreria.vimar.news.navigation.AppNavigationState;
import it.velreria.vimar.news.navigation.CurrentState;
import it.velreria.vimar.news.utils.AsyncImageActivity;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.Factory;
import it.velreria.vimar.news.views.HorizontalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Keeps a static reference to the live instance in `instance`, set at the start of onCreate. Uses
 * the inherited `wrapper`, `currentUser` and `currentUser_policies` fields, and overrides
 * manageMessage to react to numbered messages.
 */
public class MainActivity extends AsyncImageActivity{
	private static String TAG = MainActivity.class.getSimpleName();
	private static MainActivity instance;
	
	/**
	 * Request code that onActivityResult matches to recognise the return from PreferencesActivity,
	 * started by the settings button.
	 */
	private final int PREFERENCES_REQUEST_CODE = 10001;
	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;
	/**
	 * Static, so each onCreate replaces it; updateClock pushes the time into its two TextViews
	 * through VimarCommonUtils.
	 */
	private static ClockData clock;
	private LinearLayout FullContainer;
	private RelativeLayout MainContainer;
	private ListView llv;
	private RelativeLayout tickerContainer;
		
	private HorizontalMenu topbar;
	private RelativeLayout.LayoutParams topbarParams;
	private ViewFlipper ticker;	
		
	private MainHolder mh;
	
	private StateListDrawable slt;

	private RSSItemAdapter rssItemAdapter;
	private RSSItem rssToInsert;
	
	/**
	 * Id of the feed that the ticker and the Flash24 image show, found by URL during start-up.
	 * RssFeedUpdater compares each finished feed with it to decide when to rebuild the ticker.
	 */
	private int ULTIMORA_FEED_ID;
	private String ULTIMORA_FEED_NAME = "FLASHNEWS 24";
	
	private UpdateProgressView llvHeader;
	/**
	 * Stack of visited articles: each opened row or ticker item pushes a state, and onBackPressed
	 * pops one and restores it through setState.
	 */
	private AppNavigation appNav = new AppNavigation(this);
	
	/**
	 * Monitor shared by RssFeedTimerTask, finish and RssFeedUpdater. Waiters block on it in 500 ms
	 * steps, and each updater calls notifyAll on it when it ends, so waiters recheck without
	 * sitting out the full step.
	 */
	private final String SEM = "SEM";
	
	/**
	 * Null unless the launching intent carries "it.velreria.gmt"; otherwise it always starts with
	 * a sign.
	 */
	private String gmt = null;

	// ----------  button Visibility Logic  -----------------
	private boolean organize_flag = false;
	
	private ImageButton addButton;
	private ImageButton favourites;
	private ImageButton organizeButton;
	private Button end_button;
	private ImageButton up_button;
	private ImageButton down_button;
	private Button delete_favourites; 
	private Dialog progressSplashDialog;

	/**
	 * The updater thread most recently started. It is written from the timer thread and read by
	 * finish and onResume to see whether an update is still running; it is null until the first
	 * feed starts.
	 */
	public RssFeedUpdater rssFeedUpdater = null;
	private RssFeedTimerTask fullUpdaterTask = null;
	/**
	 * The Timer's single background thread runs fullUpdaterTask. A cancelled Timer cannot accept
	 * new tasks, so onResume replaces both objects instead of rescheduling.
	 */
	private Timer timerFullUpdate = new Timer("RSSFullUpdater-Timer");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// Forces the resources to the device's default locale before the layout is inflated, so
		// strings and formats load in that language.
		Configuration config = new Configuration();
		config.locale = Locale.getDefault();
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.main);
		FullContainer = (LinearLayout) findViewById(R.id.FullContainer);
		// Decodes the fallback bitmaps into ImagesCache's static fields before any list row or
		// article view can be built.
		ImagesCache.errorImgBig = BitmapFactory.decodeResource(getResources(), R.drawable.error_img_250_250);
		ImagesCache.errorImgIcon = BitmapFactory.decodeResource(getResources(), R.drawable.error_img_60_60);
		ImagesCache.errorWaitImgBig = BitmapFactory.decodeResource(getResources(), R.drawable.error_wait_img_250_250);
		ImagesCache.errorWaitImgIcon = BitmapFactory.decodeResource(getResources(), R.drawable.error_wait_img_60_60);
		MainContainer = (RelativeLayout) FullContainer.findViewById(R.id.BodyContainer);
		TextView today = (TextView) findViewById(R.id.date);
		TextView digitalClock = (TextView) findViewById(R.id.digitalclock);
		
		stateAbsent = (ImageView) FullContainer.findViewById(R.id.icon_state_absent);
		stateMute = (ImageView) FullContainer.findViewById(R.id.icon_state_mute);
		stateDoor = (ImageView) FullContainer.findViewById(R.id.icon_state_door);
		stateSDcard = (ImageView) FullContainer.findViewById(R.id.icon_state_sdcard);
		
		wrapper = new ContentDataWrapper(this);
		

		// Non-cancelable splash in a transparent, centred window. It stays up until the dismiss
		// thread below sees content in mh or gives up.
		progressSplashDialog = new Dialog(this);
		Window w = progressSplashDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressSplashDialog.setContentView(R.layout.progressbar_layout);
		progressSplashDialog.setCancelable(false);
		progressSplashDialog.show();
		
		// Built here on the UI thread, since updateClock writes to these views, and filled at once
		// so the header is not blank while loading.
		clock = new ClockData(instance, digitalClock, today);
		updateClock();
		
		// Everything in this runnable runs on init-thread, off the UI thread, because it may fetch
		// feed settings over the network. Only the nested runnable posted at the end touches
		// views.
		Runnable initialization_runnable = new Runnable() {

			@Override
			public void run() {
				Intent i = getIntent(); // gets the previously created intent
				if (i.getExtras() != null && i.getExtras().getString("it.velreria.banner_url") != null) {
					i.getExtras().getString("it.velreria.banner_url");
				}
				
				// Normalises the offset handed to the feed parser. A value with neither sign is
				// trimmed and gets a plus, so "2 " becomes "+2"; "-3" or "+ 1" is kept exactly as
				// given.
				if (i.getExtras() != null && i.getExtras().getString("it.velreria.gmt") != null) {
					gmt = i.getExtras().getString("it.velreria.gmt");
					
					if (!(gmt.contains("+")) && !(gmt.contains("-"))) {
						gmt = "+" + gmt.trim();
					}
					
					
					Log.d("gmt= ", gmt);
				}
				
			
				// Each of the six apk extras, when present, overwrites the matching static in
				// Constants; absent ones keep their current values.
				if (i.getExtras() != null) {
					if (i.getExtras().getString("corriere_apk_url") != null) {
						Constants.CORRIERE_APK_URL = i.getExtras().getString("corriere_apk_url");
						Log.i("corriere_apk_urDemoTabNewsl", i.getExtras().getString("corriere_apk_url"));
					}
					if (i.getExtras().getString("corriere_apk_package_name") != null) {
						Constants.CORRIERE_APK_PACKAGE_NAME = i.getExtras().getString("corriere_apk_package_name");
						Log.i("corriere_apk_package_name", i.getExtras().getString("corriere_apk_package_name"));
					}
					if (i.getExtras().getString("corriere_apk_class_name") != null) {
						Constants.CORRIERE_APK_CLASS_NAME = i.getExtras().getString("corriere_apk_class_name");
						Log.i("corriere_apk_class_name", i.getExtras().getString("corriere_apk_class_name"));
					}
					if (i.getExtras().getString("corriere_apk_category") != null) {
						Constants.CORRIERE_APK_CATEGORY = i.getExtras().getString("corriere_apk_category");
						Log.i("corriere_apk_category", i.getExtras().getString("corriere_apk_category"));
					}
					if (i.getExtras().getString("corriere_apk_type") != null) {
						Constants.CORRIERE_APK_TYPE = i.getExtras().getString("corriere_apk_type");
						Log.i("corriere_apk_type", i.getExtras().getString("corriere_apk_type"));
					}
					if (i.getExtras().getString("corriere_apk_action") != null) {
						Constants.CORRIERE_APK_ACTION = i.getExtras().getString("corriere_apk_action");
						Log.i("corriere_apk_action", i.getExtras().getString("corriere_apk_action"));
					}
					
				}

				// An empty preference map is taken as first launch. It is read before the feed check
				// below, which stores last_feedcheck in the same preferences.
				boolean first_launch = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getAll().size() == 0;

				// check feed delle categorie
				if (VIMAR_News.getRssRepo().getFeeds().isEmpty()) {
					// Loads the category feeds only when the repository holds none. A successful
					// parse records last_feedcheck, the timestamp that update compares with
					// ONE_DAY to limit later refreshes.
					if (new XmlFeedParser(
							"http://settings.example/feeds/settings.xml").call()){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("last_feedcheck", System.currentTimeMillis());
						editor.commit();
					}
				}
				// End check feed delle categorie

				try {
					// If the lookup throws, only the message is logged and ULTIMORA_FEED_ID keeps
					// its default of 0.
					ULTIMORA_FEED_ID = VIMAR_News.getRssRepo().getFeedByUrl(
							"http://www.corriere.it/rss/ultimora.xml")
							.getFeedId();

				} catch (Exception e) {
					Log.e(TAG, "" + e.getMessage());
				}

				// ------- preferences ----------
				if(first_launch)
				{
					Log.i("preferences", "no preferences found... populating preferences...");
					// Runs after the feed load, so getFeedUrls sees the feeds just parsed.
					populatePreferences();
				}

				// Back on the UI thread. It builds the content holder and the list selector before
				// initGui, which places mh in the layout and gives slt to the ListView.
				Runnable initialization_runnable_ui = new Runnable() {

					@Override
					public void run() {
						mh = new MainHolder(MainActivity.this);
						mh.setId(7000);

						// Both the selected and the pressed state draw transparent, so the list
						// shows no system highlight on touch.
						slt = new StateListDrawable();
						int[] state_ltgrey = { android.R.attr.state_selected };
						int[] state_rgb484848_pressed = { android.R.attr.state_pressed };

						slt.addState(state_ltgrey, new PaintDrawable(
								android.graphics.Color.TRANSPARENT));
						slt.addState(state_rgb484848_pressed,
								new PaintDrawable(
										android.graphics.Color.TRANSPARENT));

						initGui();
						
						// Starts the full refresh at once (delay 0) and repeats it every
						// FEED_FULL_UPDATE_TIMER ms. The task gets every feed id in the
						// repository, not only the enabled tabs.
						fullUpdaterTask = new RssFeedTimerTask (VIMAR_News.getRssRepo().getFeedIds());
						timerFullUpdate.scheduleAtFixedRate(fullUpdaterTask, 0, Constants.FEED_FULL_UPDATE_TIMER);
						
						Runnable r_dismiss = new Runnable() {
							
							@Override
							public void run() {
								int i = 0;
								
								// Polls mh every 100 ms until a view is added, which happens once
								// the first article is opened. After 301 waits, about 30100 ms, it
								// gives up so the splash cannot stay forever. The wait on the
								// runnable itself serves only as a timed sleep.
								while (mh.getChildCount() == 0) {
									synchronized (this) {
										try {
											this.wait(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (++i > 300) {
										Log.d("DismissThread", "Dismiss Thread broken after: " + i*100 + " ms");
										break;
									}
								}
								Log.d("DismissThread", "Dismiss Thread finished after: " + i*100 + " ms");
								
								Runnable r_dismiss_ui = new Runnable() {
									
									@Override
									public void run() {
										progressSplashDialog.dismiss();
									}
								};
								// The dialog must be dismissed on the UI thread that owns it.
								runOnUiThread(r_dismiss_ui);
							}
						};
						
						Thread t = new Thread (r_dismiss);
						t.start();
					}
				};
				runOnUiThread(initialization_runnable_ui);
			}
		};
		Thread initializzation_thread = new Thread(initialization_runnable,
				"init-thread");
		initializzation_thread.start();
	}
	
	/**
	 * Refreshes the category list at most once per ONE_DAY; last_feedcheck defaults to -1, so with
	 * nothing stored the age is the whole current time and the refresh runs. The download runs on
	 * a new thread. On success it rebuilds the tab labels from the preferences, empties the list,
	 * clicks the first tab to reload it and saves the new timestamp. RssFeedTimerTask calls it at
	 * the start of each run.
	 */
	public void update(View v){
		long last = PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong("last_feedcheck", -1);
		if ( (System.currentTimeMillis() - last) > Constants.ONE_DAY) {

		Runnable update_runnable = new Runnable() {
			Callable<Boolean> next = new XmlFeedParser ("http://demo.example/download/feeds/settings.xml");

			@Override
			public void run() {
				try {
					Boolean flag = next.call();
					if (flag){
						// Read on the worker thread, then handed to the UI runnable as a final
						// local.
						final ArrayList<String> as = ((VIMAR_News) getApplication()).getFeedLabelsByPreferences();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								topbar.setNewLabelsList(as);
								rssItemAdapter.clear();
								rssItemAdapter.notifyDataSetChanged();
								topbar.getTextViewByIndex(0).performClick();
								Log.d("UPDATE_TOP_BAR", "UPDATED");
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
								editor.putLong("last_feedcheck", System.currentTimeMillis());
								// The timestamp is saved only after a successful parse, so a
								// failed refresh is tried again on the next timer run.
								editor.commit();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread update_rssfeed_thread = new Thread(
				update_runnable, "init-thread");
		update_rssfeed_thread.start();
		}else{
			Log.d("UPDATE_TOP_BAR", "NOT UPDATED");
		}
		
	}

	/**
	 * Builds the whole screen in code and wires every handler. It must run on the UI thread with
	 * mh and slt already created. Order matters: doPoliciesCheck and several handlers use buttons
	 * found earlier in this method, and the last section selects the starting tab.
	 */
	private void initGui() {
		
		// Top Bar --------------------------------------------------------
		topbar = new HorizontalMenu(this,((VIMAR_News) getApplication()).getFeedLabelsByPreferences());
		topbar.setId(7101);
		
		topbarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topbarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		topbarParams.setMargins(0, 0, 0, 0);
		// Overrides the WRAP_CONTENT width set above, so the bar spans the container.
		topbarParams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
		
		MainContainer.addView(topbar, topbarParams);
		
		// Leaves favourites and organize mode, then starts two independent threads. One resolves
		// the tapped tab's feed, loads its rows with getSmallItemArrayByFeedId and refills the
		// list on the UI thread. The other fills the header with the feed's last-update day and
		// time, and clears it if that fails.
		topbar.setOnItemSelectionListener(new HorizontalMenu.OnItemSelectionListener() {
			
			@Override
			public void itemSelectionEvent(final LinearLayout parent,
					final TextView label, final int position) {
				organize_flag = false;
				
				favourites.setBackgroundResource(R.drawable.star);
				organizeButton.setBackgroundResource(R.drawable.edit);
				tickerContainer.setVisibility(View.VISIBLE);
				addButton.setEnabled(true);
				Runnable r_populate_llv = new Runnable() {

					@Override
					public void run() {
						// Sets the current feed before loading, since the row click handler reads
						// CurrentState.currentRepoFeedId to choose which repository feed a row
						// index refers to.
						CurrentState.currentRepoFeedId = VIMAR_News
								.getRssRepo().getFeedId(label.getText().toString());
						CurrentState.currentRepoFeedLabel = VIMAR_News
								.getRssRepo().getFeedLabel(
										CurrentState.currentRepoFeedId);

						// The cached images belong to the previous feed's rows.
						ImagesCache.clearImageCache();

						final ArrayList<SmallRSSItem> adapter_list = VIMAR_News
								.getRssRepo().getSmallItemArrayByFeedId(
										CurrentState.currentRepoFeedId, 1);

						Runnable r_populate_llv_gui = new Runnable() {

							@Override
							public void run() {
								// Resets every label, then only the tapped one gets the
								// highlighted background.
								for (int i = 0; i < parent.getChildCount(); i++) {

									((TextView) parent.getChildAt(i))
											.setBackgroundResource(R.drawable.button_normal);
								}
								
								label.setBackgroundResource(R.drawable.button_over);

								// Clears the old article. showFirstItem then opens row 0 of the
								// new list, or leaves the area empty when the feed has no rows.
								mh.removeAllViews();

								rssItemAdapter.clear();
								rssItemAdapter.notifyDataSetChanged();

									for (int i = 0; i < adapter_list.size(); i++) {
										rssItemAdapter.add(adapter_list.get(i));
									}
				
								rssItemAdapter.notifyDataSetChanged();

								showFirstItem();
							}
							
						};
						
						runOnUiThread(r_populate_llv_gui);
					}
						
					

					
				};
				
				Thread t_populate_llv = new Thread (r_populate_llv);
				
				Runnable r_update_llvHeader = new Runnable() {
					
					@Override
					public void run() {
						// The label's feed, which the populate thread may not have made current yet.
						final int label_feed_id = VIMAR_News.getRssRepo().getFeedId(label.getText().toString());
						Runnable r_update_llvHeader_gui = new Runnable() {
							
							@Override
							public void run() {
								try {
									llvHeader.setTexts(
											Constants.stupidDayFormat.format(VIMAR_News
													.getRssRepo().getLastUpdate(
															label_feed_id))
															+ " | "
															+ getResources().getString(
																	R.string.update_to),
																	Constants.stupidFormat.format(VIMAR_News
																			.getRssRepo().getLastUpdate(
																					label_feed_id)));

								} catch (Exception e) {
									llvHeader.cleanTexts();
								}

							}
						};
						
						runOnUiThread(r_update_llvHeader_gui);
					}
				};
				
				Thread t_update_llvHeader = new Thread (r_update_llvHeader);
				
				t_populate_llv.start();
				t_update_llvHeader.start();
			}
		});
		
		// One builder serves every delete prompt; its message and buttons are set again each time
		// organize mode is entered.
		final AlertDialog.Builder builder_ask_del = new AlertDialog.Builder(this);
		// Organize button
		organizeButton = (ImageButton) findViewById(R.id.organizeButton);
		// Inflated once and put into mh whenever organize mode is shown. The up, down, delete and
		// end buttons are looked up only after it has been added.
		final LinearLayout organize_favourites = (LinearLayout) View.inflate(MainActivity.this, R.layout.organize_favourites, null);
		
		organizeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Organize mode needs at least one favourite; otherwise the else branch resets the
				// mode buttons and shows a notice.
				if(!VIMAR_News.getRssRepo().getFeedById(999, 0).getAllItemsArray().isEmpty())
				{
					tickerContainer.setVisibility(View.GONE);
	
					addButton.setEnabled(false);
					
					for( int i = 0; i < topbar.getAllTextViewLabels().size(); i++){
						topbar.getTextViewByIndex(i).setBackgroundResource(R.drawable.button_normal);
					}
					// -1 means no row is chosen, and up, down and delete do nothing until the user
					// taps a favourite.
					CurrentState.currentSelectedItem = -1;
					CurrentState.currentRepoFeedId = 999;
					organize_flag = true;
					favourites.setBackgroundResource(R.drawable.star);				
					
					organizeButton.setBackgroundResource(R.drawable.edit_over);
					
					CurrentState.currentRepoFeedLabel = VIMAR_News.getRssRepo().getFeedLabel(CurrentState.currentRepoFeedId);
	
					ImagesCache.clearImageCache();
	
					mh.removeAllViews();
					mh.addView(organize_favourites);
					
					rssItemAdapter.clear();
					rssItemAdapter.notifyDataSetChanged();
					
					Log.i("caso 999", "current_id = "+ CurrentState.currentSelectedItem);
						
					final ArrayList<SmallRSSItem> adapter_list = VIMAR_News
							.getRssRepo().getSmallItemArrayByFeedFeedOrder(CurrentState.currentRepoFeedId);
	
					for (int i = 0; i < adapter_list.size(); i++) {
						rssItemAdapter.add(adapter_list.get(i));
					}
	
	
					rssItemAdapter.notifyDataSetChanged();
					llvHeader.cleanTexts();
					llvHeader.setChannel(getResources().getString(R.string.favourites).toUpperCase());
					
					// Rewired on every entry into organize mode; setOnClickListener replaces the
					// previous handler, so a click is not handled twice.
					up_button = (ImageButton) findViewById(R.id.button_up);
					up_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
								if(CurrentState.currentSelectedItem==-1){
									return;
								}
								else{
									// Finds the chosen favourite by rss id in the list read in
									// feed order, swaps it with the one above, then renumbers
									// every item 0..n-1 and saves each one. Example: with A, B, C
									// and C chosen at index 2, the swap gives A, C, B, the stored
									// orders become 0, 1, 2 and the selection moves to 1. At the
									// top nothing is swapped, but the orders are still rewritten.
									ArrayList<SmallRSSItem> smallRssList = VIMAR_News.getRssRepo().getSmallItemArrayByFeedFeedOrder(CurrentState.currentRepoFeedId);
									for(int i=0; i < smallRssList.size(); i++){
										if(CurrentState.currentRssItem.getRssId() == smallRssList.get(i).getRssId()){
											if(i!=0){
												Collections.swap(smallRssList, i, i-1);
												CurrentState.currentSelectedItem--;
												break;
											}
										}
									}
									rssItemAdapter.clear();
									for(int i=0;i < smallRssList.size();i++){
										smallRssList.get(i).setFeedOrder(i);
										VIMAR_News.getRssRepo().updateRssItem(smallRssList.get(i));
										rssItemAdapter.add(smallRssList.get(i));
									}
									rssItemAdapter.notifyDataSetChanged();
									// Reattaching the adapter makes the list redraw with the new
									// order.
									llv.setAdapter(rssItemAdapter);
									llv.invalidate();
								}
						}
					});
					
					down_button = (ImageButton) findViewById(R.id.button_down);
					down_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(CurrentState.currentSelectedItem == -1){
								return;
							}
							else{
								// Mirror of the up handler: it swaps with the next item unless the
								// chosen one is last. For example, A, B, C with A chosen becomes
								// B, A, C and the selection goes from 0 to 1. It also saves feed
								// 999 itself after its items.
								ArrayList<SmallRSSItem> smallRssList = VIMAR_News.getRssRepo().getSmallItemArrayByFeedFeedOrder(CurrentState.currentRepoFeedId);
								for(int i=0; i < smallRssList.size(); i++){
									if(CurrentState.currentRssItem.getRssId() == smallRssList.get(i).getRssId()){
										if(i!= smallRssList.size()-1){
											Collections.swap(smallRssList, i, i+1);
											CurrentState.currentSelectedItem++;
											break;
										}
									}
								}
								rssItemAdapter.clear();
								for(int i=0;i < smallRssList.size();i++){
									smallRssList.get(i).setFeedOrder(i);
									rssItemAdapter.add(smallRssList.get(i));
									VIMAR_News.getRssRepo().updateRssItem(smallRssList.get(i));
								}
								VIMAR_News.getRssRepo().updateFeed(VIMAR_News.getRssRepo().getFeedById(999, 0));
								rssItemAdapter.notifyDataSetChanged();
								llv.setAdapter(rssItemAdapter);
								llv.invalidate();
							}
						}
					});
					
					delete_favourites = (Button) findViewById(R.id.button_del);
					
					builder_ask_del.setMessage(R.string.remove_from_favourites_question)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Removes the favourite from the local store first, then decides from
							// what is left.
							VIMAR_News.getRssRepo().deleteRss(CurrentState.currentRssItem, "local");
							if(!VIMAR_News.getRssRepo().getFeedById(999, 0).getAllItemsArray().isEmpty())
							{	
								
								// When the removed row was the last visible one, the selection
								// steps back one. Otherwise the next item slides into the same
								// index. Example: with rows 0..2 visible and index 2 removed,
								// index 1 becomes selected.
								if(CurrentState.currentSelectedItem == llv.getLastVisiblePosition()){
									CurrentState.currentSelectedItem--;
								}
								CurrentState.currentRssItem = VIMAR_News.getRssRepo().getFeedByIdByFeedOrder(999).getItem(CurrentState.currentSelectedItem);
								
								rssItemAdapter.clear();
								rssItemAdapter.notifyDataSetChanged();
									
								final ArrayList<SmallRSSItem> adapter_list = VIMAR_News
										.getRssRepo().getSmallItemArrayByFeedFeedOrder(CurrentState.currentRepoFeedId);

								for (int i = 0; i < adapter_list.size(); i++) {
									rssItemAdapter.add(adapter_list.get(i));
								}
									
				
								rssItemAdapter.notifyDataSetChanged();

								llv.setAdapter(rssItemAdapter);
								llv.performItemClick(llv.getChildAt(CurrentState.currentSelectedItem), CurrentState.currentSelectedItem, CurrentState.currentSelectedItem);
								llv.invalidate();
							}else{
								Toast.makeText(MainActivity.this, getResources().getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
								// With no favourites left, the first tab is clicked, and its
								// listener also ends organize mode.
								topbar.getTextViewByIndex(0).performClick();
							}
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					
					
					delete_favourites.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The prompt appears only when a row has been chosen.
							if(CurrentState.currentSelectedItem != -1){
								AlertDialog alert = builder_ask_del.create();
								alert.show();
							}
						}
					});

					end_button = (Button) findViewById(R.id.button_end);
					end_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Ending organize mode goes through the favourites button, which
							// clears the flag and shows the favourites normally.
							favourites.performClick();
						}
					});
					
				}else{
					organize_flag = false;
					favourites.setBackgroundResource(R.drawable.star);
					organizeButton.setBackgroundResource(R.drawable.edit);
					tickerContainer.setVisibility(View.VISIBLE);
					addButton.setEnabled(true);
					Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		addButton = (ImageButton) findViewById(R.id.addButton);
		
		final AlertDialog.Builder builder_ask_save = new AlertDialog.Builder(this);
		builder_ask_save.setMessage(R.string.add_to_favourites_question)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// rssToInsert was captured when the add button was pressed, so the dialog saves
				// the article that was current at that moment.
				VIMAR_News.getRssRepo().insertRss(rssToInsert, "local");
				Toast.makeText(MainActivity.this,getResources().getString(R.string.added_to_favorites),Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Duplicates are found by exact title match against every item in feed 999, not by id. A
		// match shows a notice instead of the prompt.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isPreferiti = false;
				rssToInsert = CurrentState.currentRssItem;
				
				for (int i = 0; i < VIMAR_News.getRssRepo().getFeedById(999, 0).getAllItems().size(); i++) {
					if (VIMAR_News.getRssRepo().getFeedById(999, 0).getItem(i).getTitle().compareTo(rssToInsert.getTitle()) == 0) {
						isPreferiti = true;
					}
				}
				
				if (!isPreferiti) {
					AlertDialog alert = builder_ask_save.create();
					alert.show();
				} else {
					Toast.makeText(MainActivity.this,MainActivity.this.getResources().getString(R.string.already_in_favorites),Toast.LENGTH_SHORT).show();
				}
			}

		});

		favourites = (ImageButton) findViewById(R.id.favourites);
		// Read-only view of the favourites. Adding is disabled because the items are already
		// saved, the ticker stays visible, and rows come from getAllSmallItemsArray of feed 999.
		// With no favourites it only shows a notice, after switching the organize button and flag
		// back.
		favourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			organize_flag = false;
			organizeButton.setBackgroundResource(R.drawable.edit);
			tickerContainer.setVisibility(View.VISIBLE);
			if(!VIMAR_News.getRssRepo().getFeedById(999, 0).getAllItemsArray().isEmpty()){
				addButton.setEnabled(false);
				favourites.setBackgroundResource(R.drawable.star_over);
				

				for( int i = 0; i < topbar.getAllTextViewLabels().size(); i++){
					topbar.getTextViewByIndex(i).setBackgroundResource(R.drawable.button_normal);
				}
				
				CurrentState.currentRepoFeedId = 999;
				CurrentState.currentRepoFeedLabel = VIMAR_News.getRssRepo().getFeedLabel(CurrentState.currentRepoFeedId);

				ImagesCache.clearImageCache();

				mh.removeAllViews();
				
				rssItemAdapter.clear();
				rssItemAdapter.notifyDataSetChanged();
			
				final ArrayList<SmallRSSItem> adapter_list = VIMAR_News
						.getRssRepo().getFeedById(CurrentState.currentRepoFeedId, 0).getAllSmallItemsArray();

				for (int i = 0; i < adapter_list.size(); i++) {
					rssItemAdapter.add(adapter_list.get(i));
				}


				rssItemAdapter.notifyDataSetChanged();
				llvHeader.cleanTexts();
				llvHeader.setChannel(getResources().getString(R.string.favourites).toUpperCase());
				
				
				showFirstItem();
			}else{
				Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
			}
			}
		});
		
		// The options screen, laid out for the main screen; onActivityResult rebuilds the top bar.
		findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, PreferencesActivity.class).putExtra("for_main", true), PREFERENCES_REQUEST_CODE);
			}
		});

		// Runs after organizeButton and addButton are assigned, since it changes their visibility.
		doPoliciesCheck();
		
		
		
		// Bottom Bar -----------------------------------------------------
		RelativeLayout.LayoutParams bottombarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottombarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottombarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		bottombarParams.setMargins(0, 0, 0, 0);

		// Left Column           Init and afterInit -----------------------------------
		RelativeLayout llvContainer = (RelativeLayout) View.inflate(MainActivity.this, R.layout.left_column_layout, null);

		// Fixed 303 x 500 px column, placed below the top bar.
		RelativeLayout.LayoutParams llvContainerParams = new RelativeLayout.LayoutParams(303, 500);
				
		llvContainerParams.addRule(RelativeLayout.BELOW, topbar.getId());
		llvContainerParams.setMargins(10, 15, 10, 15);


		llvHeader = (UpdateProgressView) llvContainer.findViewById(R.id.lastUpdateView);
		llv = (ListView) llvContainer.findViewById(R.id.listItems);
		llv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		llv.setCacheColorHint(Color.TRANSPARENT);
		llv.setBackgroundColor(Color.TRANSPARENT);
		llv.setSelector(slt);
		rssItemAdapter = new RSSItemAdapter(this, 
											this, 
											R.layout.row,
											new ArrayList<SmallRSSItem>());
		rssItemAdapter.notifyDataSetChanged();
		llv.setAdapter(rssItemAdapter);
		// Ignores a tap on the row already selected, apart from the final ArticleCache line.
		// Otherwise it fetches the matching RSSItem from the repository: feed 999 in saved order,
		// other feeds with getFeedByIdReverseOrder, whose index must match the order the list was
		// filled in. The view work is posted from a new thread, and the navigation state is pushed
		// there too.
		llv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				if (CurrentState.currentSelectedItem != position) {
					Log.i(CurrentState.currentSelectedItem + " ", CurrentState.currentRepoFeedId + "");
					
					CurrentState.currentSelectedItem = position;
					if (CurrentState.currentRepoFeedId != 999){
						CurrentState.currentRssItem = VIMAR_News.getRssRepo().getFeedByIdReverseOrder(CurrentState.currentRepoFeedId, 1).getItem(position);
						Log.i("caso normale", "current_id = " + CurrentState.currentSelectedItem);
					}else {
						CurrentState.currentRssItem = VIMAR_News.getRssRepo().getFeedByIdByFeedOrder(CurrentState.currentRepoFeedId).getItem(position);
						Log.i("caso 999", "current_id = " + CurrentState.currentSelectedItem);
					}

					Runnable r_click = new Runnable() {

						public void run() {

							Runnable r = new Runnable() {
								
								@Override
								public void run() {
									// Scrolls the tapped row fully into view. A row cut off at the
									// top moves to 5 px from the top; one cut off at the bottom
									// moves so its bottom sits 5 px above the list edge. Example:
									// a 500 px list and an 80 px row give an offset of 500 - 80 -
									// 5 = 415.
									if (llv.getChildAt(position - llv.getFirstVisiblePosition()) != null) {
										int topPixels = llv.getChildAt(position- llv.getFirstVisiblePosition()).getTop();
										int bottomPixels = llv.getChildAt(position - llv.getFirstVisiblePosition()).getBottom();
										if (topPixels < 0) {

											llv.setSelectionFromTop(position, 5);

										} else if (bottomPixels > llv.getHeight()) {

											llv.setSelectionFromTop(position,
													llv.getHeight()
															- llv.getChildAt(position
																	- llv.getFirstVisiblePosition()).getHeight() - 5);
										}
									}

									mh.removeAllViews();
									// In organize mode a tap only selects the favourite; the panel
									// stays and no article opens.
									if (organize_flag) {
										mh.addView(organize_favourites);
									} else {
										mh.addView(
												new ShowBoxRssView(MainActivity.this,
														CurrentState.currentRssItem,
														MainActivity.this,
														CurrentState.currentRssItem.getLink()),
														690, 425);
										
										Log.d("LINK-WEB", "link: " + CurrentState.currentRssItem.getLink());
									}
									
								}
							};
							
							runOnUiThread(r);
							// Pushed from the worker thread after the UI post, using the item set
							// before the thread started.
							appNav.pushState(new AppNavigationState(
									CurrentState.currentRssItem.getTitle(),
									CurrentState.currentRepoFeedId));

						};

						
					};
					
					Thread t_click = new Thread (r_click);
					t_click.start();
					
					// Redraws the rows after the selection has changed.
					if (rssItemAdapter != null) {
						rssItemAdapter.notifyDataSetChanged();						
					} 
					
				}

				// Runs for every tap, repeated ones included, and stores the current article's
				// full text in ArticleCache.
				ArticleCache.errorArticle = CurrentState.currentRssItem.getFullText();

			}
		});
		MainContainer.addView(llvContainer, llvContainerParams);
		
		// TICKER animation -------------------------------------------------------
		tickerContainer = (RelativeLayout) View.inflate(MainActivity.this, R.layout.animation_ticker, null);
		ticker = (ViewFlipper) tickerContainer.findViewById(R.id.flipper);
		ticker.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		ticker.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		// Opens the item the flipper is showing. The displayed child index serves as the index
		// into the ticker feed read with getFeedByIdReverseOrder, and it becomes the selection
		// even though the list may show another feed. If that lookup throws, the click does
		// nothing further.
		ticker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final int index = ticker.getDisplayedChild();
				final int position = CurrentState.currentSelectedItem;
				Log.w("POSITION=", "" + position);

				try {
					// Clears any background set on the visible rows.
					for (int i = 0; i < llv.getChildCount(); i++) {
						if (llv.getChildAt(i) != null)
							llv.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					}
				} catch (Exception e) {
					Log.e("ERRORE", e.getMessage());
				}

				Log.i("ULTIMORA_FEED_ID=", "" + ULTIMORA_FEED_ID);
				Log.i(CurrentState.currentSelectedItem + " ",
						CurrentState.currentRepoFeedId + "");
				CurrentState.currentSelectedItem = index;
				
				try {
					CurrentState.currentRssItem = VIMAR_News.getRssRepo()
							.getFeedByIdReverseOrder(ULTIMORA_FEED_ID, 1)
							.getItem(index);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				Runnable r_click = new Runnable() {

					@Override
					public void run() {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								mh.removeAllViews();
								// Unlike a list tap, the article is added as WRAP_CONTENT x
								// FILL_PARENT instead of 690 x 425.
								mh.addView(new ShowBoxRssView(MainActivity.this,
														CurrentState.currentRssItem,
														MainActivity.this, 
														CurrentState.currentRssItem.getLink()),
														new LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.FILL_PARENT));
							}
							
						};
						
						runOnUiThread(r);
						
						appNav.pushState(new AppNavigationState(
								CurrentState.currentRssItem.getTitle(),
								ULTIMORA_FEED_ID));


					};

	
				};
				
				Thread t_click = new Thread (r_click);
				t_click.start();
				


			}
		});

		

		// Ultimora aka Flash24 title update
		ImageView tutteLeNotizie = (ImageView) tickerContainer.findViewById(R.id.flash24Image);
		// Shows the ticker feed in the list as a tab would. A nested thread resets every tab
		// background on the UI thread, the current feed becomes ULTIMORA_FEED_ID with the fixed
		// label, and rows are loaded and the first is opened; a second thread fills the header.
		// Every touch event on the image, down and up alike, starts this work, and returning false
		// leaves the event unconsumed.
		tutteLeNotizie.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Runnable r_populate_llv = new Runnable() {

					@Override
					public void run() {
						Runnable r_clean_topbar_r = new Runnable() {
							
							@Override
							public void run() {
								Runnable r_clean_topbar = new Runnable() {
									
									@Override
									public void run() {
										try {
											
											for (TextView view : topbar.getAllTextView()) {
												view.setBackgroundResource(R.drawable.button_normal);
											}
										} catch (Exception e) {
											Log.e("ERROR r_clean_topbar_r", e.getMessage());
										}
										
									}
								};
								
								runOnUiThread(r_clean_topbar);
							}
						};
								
						Thread t_clean_topbar = new Thread (r_clean_topbar_r);
						t_clean_topbar.start();
						
						CurrentState.currentRepoFeedId = ULTIMORA_FEED_ID;
						CurrentState.currentRepoFeedLabel = ULTIMORA_FEED_NAME;

						ImagesCache.clearImageCache();

						final ArrayList<SmallRSSItem> adapter_list = VIMAR_News
								.getRssRepo().getSmallItemArrayByFeedId(CurrentState.currentRepoFeedId, 1);

						Runnable r_populate_llv_gui = new Runnable() {

							@Override
							public void run() {
								

								rssItemAdapter.clear();
								rssItemAdapter.notifyDataSetChanged();

									for (int i = 0; i < adapter_list.size(); i++) {
										rssItemAdapter.add(adapter_list.get(i));
									}
				
								rssItemAdapter.notifyDataSetChanged();

								showFirstItem();
								
							}
							
						};
						
						runOnUiThread(r_populate_llv_gui);
					}
						
					

					
				};
				
				Thread t_populate_llv = new Thread (r_populate_llv);
				
				Runnable r_update_llvHeader = new Runnable() {
					
					@Override
					public void run() {
						Runnable r_update_llvHeader_gui = new Runnable() {
							
							@Override
							public void run() {
								try {
									llvHeader.setTexts(
											Constants.stupidDayFormat.format(VIMAR_News
													.getRssRepo().getLastUpdate(
															ULTIMORA_FEED_ID))
															+ " | "
															+ getResources().getString(
																	R.string.update_to),
																	Constants.stupidFormat.format(VIMAR_News
																			.getRssRepo().getLastUpdate(
																					ULTIMORA_FEED_ID)));

								} catch (Exception e) {
									llvHeader.cleanTexts();
								}

							}
						};
						
						runOnUiThread(r_update_llvHeader_gui);
					}
				};
				
				Thread t_update_llvHeader = new Thread (r_update_llvHeader);
				
				t_populate_llv.start();
				t_update_llvHeader.start();
				
				
				return false;
			}
		});

		// Ticker strip of 690 x 75 px to the right of the list column, under the top bar; mh below
		// it is 690 x 425 px, the size articles are added at.
		RelativeLayout.LayoutParams tickerContainerParams = new RelativeLayout.LayoutParams(
				690, 75);
		tickerContainerParams.addRule(RelativeLayout.RIGHT_OF, llvContainer.getId());
		tickerContainerParams.addRule(RelativeLayout.BELOW, topbar.getId());
		tickerContainerParams.setMargins(0, 15, 5, 0);
		MainContainer.addView(tickerContainer, tickerContainerParams);

		RelativeLayout.LayoutParams mhParams = new RelativeLayout.LayoutParams(
				690, 425);
		mhParams.addRule(RelativeLayout.RIGHT_OF, llvContainer.getId());
		mhParams.addRule(RelativeLayout.BELOW, tickerContainer.getId());
		mhParams.setMargins(0, 0, 0, 15);
		MainContainer.addView(mh, mhParams);


		// App startup section ----------------------
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Chooses the starting tab from the stored preferita id, keeping -1 when parsing or lookup
		// throws, which selects the first tab. For 999 with saved favourites nothing is selected
		// here; with none saved, the first tab is selected and a notice shown. Any other id
		// selects its tab by upper-cased label.
		int cat_preferita = -1;
		try {
			cat_preferita = VIMAR_News
					.getRssRepo()
					.getFeedById(Integer.parseInt(
						prefs.getString("preferita", "0")), 1)
						.getFeedId();
		} catch (Exception ignored) {

		}
		
		
		if(cat_preferita == 999)
		{
			if(!VIMAR_News.getRssRepo().getFeedById(cat_preferita, 0).getAllSmallItemsArray().isEmpty())
			{
				
			}
			else
			{
				topbar.setSelected(0);
				Toast.makeText(this, this.getResources().getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(cat_preferita == -1){
			topbar.setSelected(0);
		}else{
			topbar.setSelected(VIMAR_News.getRssRepo().getFeedById(cat_preferita, 1).getLabel().toUpperCase());
		}
		

	}

	/**
	 * Rebuilds the flipper from the ticker feed's rows, which are also stored in
	 * CurrentState.ultimora_list. It stops flipping, drops the old views, inflates one ticker_item
	 * per row with its time, upper-cased category and title, then restarts flipping. A bad date
	 * leaves only that item's time empty. Any other failure stops adding items, but flipping
	 * restarts with those already added. It touches views, so TickerUpdater runs it on the UI
	 * thread.
	 */
	public void updateTicker() {
		Log.i("START TICKER", "try");
		try {
			ticker.stopFlipping();
		} catch (Exception ignored) {
			
		}
		try {
			ticker.removeAllViews();
		} catch (Exception ignored) {
			
		}

		try {
			
			CurrentState.ultimora_list = VIMAR_News.getRssRepo()
					.getSmallItemArrayByFeedId(ULTIMORA_FEED_ID,0);			
			for (int itemIndex = 0; itemIndex < CurrentState.ultimora_list.size(); itemIndex++) {
				SmallRSSItem temp = CurrentState.ultimora_list.get(itemIndex);

				LinearLayout tickerItem = (LinearLayout) View.inflate(this,
						R.layout.ticker_item, null);
				
				TextView field1 = ((TextView)tickerItem.findViewById(R.id.tickerField1));
				try {
					// Parses pubDate with programDateFormat and shows it in stupidFormat.
					field1.setText(Constants.stupidFormat.format(Constants.programDateFormat.parse(temp.getPubDate())));
				}catch(Exception e){
					e.printStackTrace();
				}
				
						TextView field2 = ((TextView)tickerItem.findViewById(R.id.tickerField2));
						field2.setText(temp.getCategory().toUpperCase());
						TextView field3 = ((TextView)tickerItem.findViewById(R.id.tickerField3));
						field3.setText(temp.getTitle());
						
						Factory.FontFactory.setFont(R.id.tickerField1, field1); 
						Factory.FontFactory.setFont(R.id.tickerField2, field2); 
						Factory.FontFactory.setFont(R.id.tickerField3, field3); 
						
				ticker.addView(tickerItem);

			}
		} catch (Exception e) {
			Log.e("ERROR UPDATE TICKER ", e.getMessage());
		}
		try {
			ticker.startFlipping();
		} catch (Exception ignored) {
			
		}
		Log.i("START TICKER", "done");
	}

	/**
	 * Restores a navigation state popped by onBackPressed. It makes the state's feed current and
	 * highlights its tab; feed 999 has no tab and gets an empty header. It reloads the rows the
	 * way the tab or favourites views do, and selects the first row whose title matches the saved
	 * one, ignoring case. If no row matches, the selection and currentRssItem keep their previous
	 * values and that article is shown.
	 */
	public void setState(AppNavigationState state2Set) {
		CurrentState.currentRepoFeedId = state2Set.getFeedId();
		CurrentState.currentRepoFeedLabel = VIMAR_News.getRssRepo().getFeedLabel(state2Set.getFeedId());
				
		Log.d("FEED ID = " + CurrentState.currentRepoFeedId, "LABEL = " + CurrentState.currentRepoFeedLabel);
	
		for (int i = 0; i < topbar.getAllTextViewLabels().size(); i++) {
			topbar.getTextViewByIndex(i).setBackgroundResource(R.drawable.button_normal);
		}

		if (state2Set.getFeedId() != 999) {
			topbar.getTextViewByLabel(CurrentState.currentRepoFeedLabel).setBackgroundResource(R.drawable.button_over);
			llvHeader.setTexts(
					Constants.stupidDayFormat.format(VIMAR_News
							.getRssRepo().getLastUpdate(CurrentState.currentRepoFeedId)) + " | " + getResources().getString(R.string.update_to),
					Constants.stupidFormat.format(VIMAR_News
							.getRssRepo().getLastUpdate(CurrentState.currentRepoFeedId)));
		}else{
			llvHeader.cleanTexts();	
		}

		ImagesCache.clearImageCache();

		try {
			// Removes the article shown, so that the restored one does not lie over it.
			mh.removeAllViews();
		} catch (Exception e) {	
			
		}
		rssItemAdapter.clear();
		rssItemAdapter.notifyDataSetChanged();

		ArrayList<SmallRSSItem> adapter_list = null;
		if (CurrentState.currentRepoFeedId != 999) {
			adapter_list = VIMAR_News.getRssRepo()
					.getSmallItemArrayByFeedId(CurrentState.currentRepoFeedId, 1);
		}else{
			adapter_list = VIMAR_News.getRssRepo()
			.getSmallItemArrayByFeedFeedOrder(CurrentState.currentRepoFeedId);	
		}

		for (int i = 0; i < adapter_list.size(); i++) {
			rssItemAdapter.add(adapter_list.get(i));
		}

		rssItemAdapter.notifyDataSetChanged();

		// Finds the row by title, then takes the item at the same index from the repository feed,
		// read in the order used to fill the list.
		for (int i = 0; i < llv.getAdapter().getCount(); i++) {
			 if((((SmallRSSItem) llv.getAdapter().getItem(i)).getTitle().compareToIgnoreCase(state2Set.getRssItemTitle())) == 0){
				 CurrentState.currentSelectedItem = i;
				if (CurrentState.currentRepoFeedId != 999){
					CurrentState.currentRssItem = VIMAR_News.getRssRepo().getFeedByIdReverseOrder(CurrentState.currentRepoFeedId, 1).getItem(i);
				}else{
					CurrentState.currentRssItem = VIMAR_News.getRssRepo().getFeedByIdByFeedOrder(CurrentState.currentRepoFeedId).getItem(i);
				}
				break;
			}
		}
		

		// Added at the same 690 x 425 size as a list tap.
		mh.addView(new ShowBoxRssView(this, CurrentState.currentRssItem,
				this, CurrentState.currentRssItem.getLink()), 690, 425);
		
		
		// Waits, polling every 500 ms, until the list has rows (or the adapter has none), then
		// scrolls the selected row to 5 px from the top.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				while (llv.getChildCount() == 0 && !rssItemAdapter.isEmpty()) {
					synchronized (llv) {
						try {
							llv.wait(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}	
				}
				
				Runnable r2 = new Runnable() {
					
					@Override
					public void run() {
						llv.setSelectionFromTop(CurrentState.currentSelectedItem, 5);
					}
				};
				
				runOnUiThread(r2);
			}
		};
		
		Thread t = new Thread (r);
		t.start();
		

		

	}

	/**
	 * Resets the selection to -1 first, because onItemClick ignores a click on the position
	 * already selected; without it the click on row 0 below would do nothing when row 0 was
	 * already current. The worker then polls every 50 ms until the list has rows, and ends when
	 * the adapter holds none.
	 */
	public void showFirstItem() {
		
		CurrentState.currentSelectedItem = -1;
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				while (llv.getChildCount() == 0 && !rssItemAdapter.isEmpty()) {
					synchronized (llv) {
						try {
							llv.wait(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				Runnable r2 = new Runnable() {
					
					@Override
					public void run() {
						// Re-checks on the UI thread, since the worker also stops when the adapter
						// is empty, and then there is no row 0 to click.
						if (llv == null || llv.getChildAt(0) == null) {
							return;
						} else {							
							llv.setSelection(0);
							// performItemClick runs onItemClick for position 0, which opens the
							// article and pushes it on the navigation stack.
							llv.performItemClick(llv.getChildAt(0), 0, 0);
							llv.setSelectionAfterHeaderView();
						}
					}
				};
				
				runOnUiThread(r2);
			}
		};
		
		Thread t = new Thread (r);
		t.start();
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		// Only RESULT_OK from the preferences screen changes anything, and then the tabs are
		// always rebuilt from the enabled feeds. If the current feed is still enabled, its label
		// turns white. For feed 999 nothing else changes; otherwise the tab is chosen from
		// preferita as at start-up. super is called for every request.
		switch (requestCode) {
		case PREFERENCES_REQUEST_CODE:
			if (resultCode== RESULT_OK) {
				ArrayList<String> feedByPreferences = ((VIMAR_News)getApplication()).getFeedIdsByPreferences();
				// Compared as text, since getFeedIdsByPreferences returns the ids as strings.
				if (feedByPreferences.contains(String.valueOf(CurrentState.currentRepoFeedId))) {
					
					topbar.setNewLabelsList(((VIMAR_News)getApplication()).getFeedLabelsByPreferences());
				
					topbar.getTextViewByLabel(VIMAR_News.getRssRepo().getFeedLabel(CurrentState.currentRepoFeedId)).setTextColor(Color.WHITE);
				}else{
					if (String.valueOf(CurrentState.currentRepoFeedId ).compareToIgnoreCase(String.valueOf(999)) == 0){
						topbar.setNewLabelsList(((VIMAR_News)getApplication()).getFeedLabelsByPreferences());
					} else{
						topbar.setNewLabelsList(((VIMAR_News)getApplication()).getFeedLabelsByPreferences());
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						
						int cat_preferita = VIMAR_News.getRssRepo().getFeedById(Integer.parseInt(prefs.getString("preferita", "0")), 1)
						.getFeedId();
						
						if(cat_preferita == 999)
						{
							if(!VIMAR_News.getRssRepo().getFeedById(cat_preferita, 0).getAllSmallItemsArray().isEmpty())
							{
								
							}
							else
							{
								topbar.setSelected(0);
								Toast.makeText(this, this.getResources().getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
							}
						}
						else {
							topbar.setSelected(VIMAR_News.getRssRepo().getFeedById(cat_preferita, 1).getLabel().toUpperCase());
						}
					}
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Drops the container background and the cached images, so their bitmaps are not kept after
	 * the screen goes.
	 */
	private void clearDrawable() {
		Log.i("Drawable Clear","clearing images cache and backgorund...");
		if (MainContainer != null) {
			MainContainer.setBackgroundResource(0);
		}				
		ImagesCache.clearImageCache();
	}

	@Override
	protected void onDestroy() {
		clearDrawable();	
		// Also when the platform destroys the screen without finish.
		timerFullUpdate.cancel();

		// CurrentState is static and outlives this activity; -1 makes a later onResume skip its
		// refresh check until a row is chosen again.
		CurrentState.currentRepoFeedId = -1;
		CurrentState.currentSelectedItem = -1;
		
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		// Refreshes the status icons and clock. It restarts the full update only when a feed and
		// row are current or organize mode is on, no updater thread is alive, and the current
		// feed's last update is older than FEED_UPDATE_DELAY. Example: with a last update of 0,
		// the age is the whole current time, so the refresh runs.
		super.onResume();
		updateStatusFlag();
		updateClock();
		if (((CurrentState.currentRepoFeedId  != -1 &&
			CurrentState.currentSelectedItem != -1) || organize_flag) &&
			(rssFeedUpdater == null || !rssFeedUpdater.isAlive())) {
			// Uses the current feed's last update; in organize mode that feed is 999.
			Date last_update = new Date(VIMAR_News.getRssRepo().getLastUpdate(CurrentState.currentRepoFeedId));
		
			if (last_update == null  
				||
				System.currentTimeMillis() - last_update.getTime() > Constants.FEED_UPDATE_DELAY) {
				Log.i(TAG, "updating feeds...");
				
				// A cancelled Timer takes no new tasks, so both the Timer and the task are
				// replaced, and the new task starts at once.
				timerFullUpdate.cancel();
				if (fullUpdaterTask != null)
					fullUpdaterTask.cancel();
				timerFullUpdate = new Timer("RSSFullUpdater-Timer");
				fullUpdaterTask = new RssFeedTimerTask(VIMAR_News.getRssRepo().getFeedIds());
				
				timerFullUpdate.scheduleAtFixedRate(fullUpdaterTask, 0, Constants.FEED_FULL_UPDATE_TIMER);
			} else {
				Log.i(TAG, "feeds are not old... not updating");
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void finish() {
		
		// If an updater is still running, it is interrupted. A helper thread then logs every 500
		// ms until the updater ends, and is woken early by the updater's notifyAll on SEM. finish
		// itself does not wait. Cancelling the timer stops further scheduled runs.
		if (rssFeedUpdater != null && 
			rssFeedUpdater.getState() != Thread.State.TERMINATED) {
			
			Runnable r_finish = new Runnable() {
				
				@Override
				public void run() {
					rssFeedUpdater.interrupt();
					while (rssFeedUpdater.getState() != Thread.State.TERMINATED) {
						Log.d("Finish Activity", "waiting for update thread to be terminated");
						
						synchronized (SEM) {
							try {
								SEM.wait(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}


						}
					}

				}
			};
			
			Thread t_finish = new Thread (r_finish);
			t_finish.start();
			
			
		}				
		
		timerFullUpdate.cancel();

		super.finish();
	}

	/**
	 * Seeds the preferences on first launch. Each feed whose URL is "local" gets a true flag keyed
	 * by that URL, and preferita is set to "100", which the start-up code parses as the starting
	 * feed id. Each put inside the loop commits at once.
	 */
	private void populatePreferences() {
		ArrayList<String> feedUrls = VIMAR_News.getRssRepo().getFeedUrls();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		for(int i=0; i<feedUrls.size(); i++)
		{
			if(feedUrls.get(i).equals("local"))
			{
					editor.putBoolean(String.valueOf(feedUrls.get(i)), true);
					editor.commit();	
			}
			
		}
		editor.putString("preferita", "100");
		editor.commit();
	}

	/* --------- Click handlers --------------*/
	public void onIconPressed(View v)
	{
	    // Sends the whole task to the background instead of finishing, so the activity and its
	    // timer keep running.
	    moveTaskToBack(true);
	}
	
	/**
	 * Back goes to the previous article seen; with none, the screen stays as it is.
	 */
	@Override
	public void onBackPressed() {
		AppNavigationState previous = appNav.popState();
		if (previous != null)
			setState(previous);
	}
	
	public void onSettingsPressed(View v)
	{
	    // Broadcasts a settings action for another component to handle; nothing in this class
	    // receives it.
	    Intent intent = new Intent( "it.velreria.vimar.action.ACTION_SETTINGS" ) ;
	    sendBroadcast( intent );
	}
	
	
	/**
	 * Shows the organize and add buttons only when the current user's permission string, joined
	 * with "|", contains EDIT_NEWS anywhere. Without that permission, it leaves organize mode by
	 * clicking the first tab and hides both buttons. It reads the inherited currentUser and writes
	 * currentUser_policies, so currentUser must already be set.
	 */
	public void doPoliciesCheck() {
		currentUser_policies = wrapper.getPermissionOfUserAsString(currentUser, 0, "|");
		Log.i(TAG, "currentUser_policies = " + currentUser_policies);
		Log.i("T", "permission: " + currentUser_policies.indexOf("EDIT_NEWS"));
		if (currentUser_policies.indexOf("EDIT_NEWS") > -1) {		
			organizeButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
		} else {				
			if (organize_flag) {
				topbar.getTextViewByIndex(0).performClick();
				organize_flag = false;
			}
			organizeButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
		}
	}
	
	
	public void updateStatusFlag(){
		Runnable r = new Runnable() {
			
			public void run() {
				VimarCommonUtils.updateStatusIcons(MainActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);
			}
		};
		
		runOnUiThread(r);
	}
	
	public void updateClock(){
		Runnable r = new Runnable() {
			public void run() {
				VimarCommonUtils.updateClock(clock);
			}
		};
		
		runOnUiThread(r);
	}
	
	@Override
	public void manageMessage(Message msg) {
		
		// Message 3 refreshes the status icons and 5 the clock. Message 2 reloads the current user
		// from wrapper and reruns the permission check on the UI thread. Other codes are ignored.
		switch (msg.what) {
		case 3:
			Log.i(TAG, "FLAG Received from service: "+(String)msg.obj);
			updateStatusFlag();
			Log.e("VIDEO ENTRY PHONE ", "OK DO MY WORK IN BG AND CONTINUE");
			break;
			
		case 5:
			Log.i(TAG, "TIME HAS CHANGED: " + (String)msg.obj);
			updateClock();
			break;			
			
		case 2:
			Log.i(TAG, "USER Received user changed: "+msg.arg1+ " USERNAME =" +(String)msg.obj);
			Log.i(TAG, "CHANGE USER TO " + msg.arg1 + " USERNAME= " + (String)msg.obj);
			currentUser = wrapper.getCurrentUser();
			Log.i(TAG, "CURRENT USER " + currentUser.getId() + " USERNAME= " + currentUser.getUsername());
			Log.i(TAG, "currentUser_policies = " + currentUser_policies);
			runOnUiThread(new Runnable() {
				public void run() {
					doPoliciesCheck();
				}
			});
			break;
		default:
			
		}
	}
	
	/**
	 * Handler that redraws the list rows for each message, on the thread whose Looper it is bound
	 * to.
	 */
	public class ListViewRefresher extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (llv != null)
				llv.invalidateViews();
			super.handleMessage(msg);
		}
	}

	/**
	 * Body of each timer run, on the Timer's thread. It first calls update for the category list,
	 * then starts updaters strictly one at a time. Before each start it waits on SEM in 500 ms
	 * steps until the previous RssFeedUpdater has terminated. With a delayed id set, only that
	 * feed is updated and the id is cleared.
	 */
	class RssFeedTimerTask extends TimerTask {
		private ArrayList<Integer> feedIds = null;
		int delayedId = -1;

		public RssFeedTimerTask(ArrayList<Integer> _ids) {
			feedIds = _ids;
		}
		
		/**
		 * Makes the next run update only this feed instead of all of them; -1 means no such
		 * request.
		 */
		public void setDelayedUpdate (Integer i) {
			delayedId = i;
		}
		
		public void run() {
			update(topbar);
			if (delayedId != -1) {
				try {
					while (rssFeedUpdater != null &&  
							rssFeedUpdater.getState() != Thread.State.TERMINATED) {
						synchronized (SEM) {
							try {
								SEM.wait(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}


						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				
				rssFeedUpdater = new RssFeedUpdater(delayedId, gmt);
				rssFeedUpdater.start();
				delayedId = -1;
			} else {
				

				for (int j = 0; j < feedIds.size(); j++) {
					try {
						// Groups as (updater running) || delayedId != -1, so a delayed request set
						// during the loop also holds back the next feed.
						while (rssFeedUpdater != null && 
							   rssFeedUpdater.getState() != Thread.State.TERMINATED || delayedId!= -1) {
							
							synchronized (SEM) {
								try {
									SEM.wait(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}


							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					// A closed screen starts no more updaters.
					if (isFinishing() || isDestroyed())
						break;
					// Each updater receives the gmt value current when it is created.
					rssFeedUpdater = new RssFeedUpdater(feedIds.get(j), gmt);
					rssFeedUpdater.start();
				}
				
			}
		};
	};

	/**
	 * Refreshes one feed on its own thread at priority 3, below the default 5. It cleans items
	 * older than NEWS_CLEAN_DELAY at most once per ONE_DAY. If the last update is older than
	 * FEED_UPDATE_DELAY, it downloads and merges new items and saves the feed. Interruption is
	 * checked between steps, so finish can stop it early. When the feed is on screen, it shows
	 * header progress and reloads the list.
	 */
	private class RssFeedUpdater extends Thread {
		Integer feedId = null;
		String gmt= null;

		public RssFeedUpdater(Integer _feedId, String _gmt) {
			this.setPriority(3);
			feedId = _feedId;
			gmt = _gmt;
		}

		@Override
		public void run() {
			// Named after the feed, so its log tags show which feed it serves.
			this.setName (this.getClass().getSimpleName() + "_" + feedId);
			try {

				if (isInterrupted())
					return;


				RSSFeed currentFeed;
				// Feed 999 is read by date; other feeds in reverse order, the same order the list
				// uses for them.
				if (feedId != 999)
					currentFeed = VIMAR_News.getRssRepo()
							.getFeedByIdReverseOrder(feedId,1);
				else
					currentFeed = VIMAR_News.getRssRepo()
							.getFeedByIdByDate(feedId,0);

				Log.i(getName(), "INIZIO ripulitura feed:" + feedId);

				// clean
				long last_clean = VIMAR_News.getRssRepo().getLastClean(
						feedId);
				// Skips cleaning when the last clean is newer than ONE_DAY; a feed never cleaned
				// has a last clean of 0 and an age of the whole current time.
				if (System.currentTimeMillis() - last_clean < Constants.ONE_DAY) {
					Log.d(getName(), "FEED:" + feedId + " - non ripulito ["+(System.currentTimeMillis() - last_clean)+"<"+Constants.ONE_DAY+"]");
				} else {
					if (isInterrupted())
						return;

					VIMAR_News.getRssRepo().clearOldNews(feedId, Constants.NEWS_CLEAN_DELAY);
				}

				Log.i(getName(), "INIZIO aggiornamento feed:" + feedId);

				// update

				long last_update = VIMAR_News.getRssRepo().getLastUpdate(
						feedId);
				if (System.currentTimeMillis() - last_update < Constants.FEED_UPDATE_DELAY) {
					Log.d(getName(), "FEED:" + feedId + " - non aggiorno ["+(System.currentTimeMillis() - last_update)+"<"+Constants.FEED_UPDATE_DELAY+"]");
				} else {
					// The progress indicator appears only when this feed is the one on screen.
					if (!isInterrupted()
							&& (CurrentState.currentRepoFeedId == feedId)) {

						Runnable r1 = new Runnable() {

							@Override
							public void run() {
								llvHeader.showProgressAnimation();
								llvHeader.setTexts(
										getResources().getString(
												R.string.updating), "");

							}
						};
						
						runOnUiThread(r1);
					}

					if (isInterrupted())
						return;

					RSSFeed newFeed = null;
					// Feed 999 has no remote source, so newFeed stays null for it and only the
					// save below runs.
					if (currentFeed.getFeedId() != 999) {
						XmlParser rssReader = new XmlParser();
						String rssXml = XmlParser
								.getXmlStringFromXmlUrl(currentFeed
										.getFeedUrl());
						
						newFeed = rssReader.getFeed(rssXml, gmt);
					}
					
					if (isInterrupted())
						return;

					if (newFeed != null) {					
						for (int itemIndex = 0; (itemIndex < newFeed
								.getAllItemsArray().size())&& !isInterrupted(); itemIndex++) {
							RSSItem newItem = newFeed.getAllItemsArray().get(itemIndex);
							// An item is inserted only if checkRss does not already find it in
							// this feed and its title is not blank; the loop also stops when the
							// thread is interrupted.
							if (!VIMAR_News.getRssRepo().checkRss(newItem, feedId) && newItem.getTitle().trim().length()>0) {
									VIMAR_News.getRssRepo().insertRss(newItem,currentFeed.getFeedUrl());							
							}
						}
					}

					if (isInterrupted())
						return;


					if (newFeed != null) {
						
							// Copies the channel metadata from the download onto the stored feed
							// before it is saved.
							currentFeed.setCopyright(newFeed.getCopyright());
							currentFeed
									.setDescription(newFeed
											.getDescription());
							currentFeed.setLanguage(newFeed.getLanguage());
							currentFeed.setLink(newFeed.getLink());
							currentFeed.setTitle(newFeed.getTitle());

					}

					if (!isInterrupted()) {
						VIMAR_News.getRssRepo().updateFeed(currentFeed);
					}

					// Reloads the list only if the user is still on this feed when the save
					// finishes; showFirstItem then opens row 0 again.
					if (!isInterrupted()
							&& CurrentState.currentRepoFeedId == currentFeed.getFeedId()) {
						RSSFeed currentRepoFeed;
						if (currentFeed.getFeedId() != 999)
							currentRepoFeed = VIMAR_News.getRssRepo().getFeedByIdReverseOrder(CurrentState.currentRepoFeedId,1);
						else
							currentRepoFeed = VIMAR_News.getRssRepo().getFeedByIdByFeedOrder(CurrentState.currentRepoFeedId);
						
						final RSSFeed feed = currentRepoFeed;

						Runnable r_dismiss_header_progress = new Runnable() {
							
							@Override
							public void run() {
								rssItemAdapter.clear();
								rssItemAdapter.notifyDataSetChanged();
								final ArrayList<SmallRSSItem> adapter_list = feed.getAllSmallItemsArray();
								for (int i = 0; i < adapter_list.size(); i++) {
									rssItemAdapter.add(adapter_list.get(i));
								}
								rssItemAdapter.notifyDataSetChanged();
								
								Log.d("show first item", "update show first item");
								showFirstItem();
								llvHeader.setTexts(
										Constants.stupidDayFormat
												.format(VIMAR_News
														.getRssRepo()
														.getLastUpdate(
																feedId))
												+ " | "
												+ getResources()
														.getString(
																R.string.update_to),
										Constants.stupidFormat.format(VIMAR_News
												.getRssRepo()
												.getLastUpdate(
														feedId)));
							}
						};
						

						runOnUiThread(r_dismiss_header_progress);
					}
				}
			} catch (Throwable t) {
				Log.w(getName(), "Uscita:", t);
			} finally {
				
				// Posted even when no progress was shown, so the header never keeps spinning after
				// an early return or an error.
				Runnable r_dismiss_header_progress = new Runnable() {
					
					@Override
					public void run() {
						llvHeader.hideProgressAnimation();
					}
				};
				
				runOnUiThread(r_dismiss_header_progress);
				
				// Wakes RssFeedTimerTask and the finish helper so they recheck sooner. They may
				// still wait one more step, since this thread is not yet terminated at this point.
				synchronized (SEM) {
					SEM.notifyAll();
				}
				Log.w(getName(), "FINE aggiornamento feed:" + feedId);
				
				// The ticker is rebuilt after every run for the ticker feed, whether or not new
				// items arrived.
				if (ULTIMORA_FEED_ID == feedId){
					TickerUpdater thread = new TickerUpdater(); 
					// runOnUiThread calls TickerUpdater.run on the UI thread; the object is never
					// started as a separate thread.
					runOnUiThread(thread);
					Log.w(getName(), "TICKER CAN START" + feedId );
				}
				
			}
		}

	}
	
	/**
	 * Wraps updateTicker. It extends Thread but is only handed to runOnUiThread as a Runnable.
	 */
	private class TickerUpdater extends Thread {
		
		@Override
		public void run() {
			updateTicker();
		}
	}


}
