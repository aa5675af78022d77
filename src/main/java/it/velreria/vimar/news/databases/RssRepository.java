/*
 * Persists RSS feeds, their news items, cached item images and per-feed update and cleanup
 * timestamps in one SQLite database, and rebuilds RSSFeed, RSSItem and SmallRSSItem objects from
 * it. The constructor opens the database through SQLiteOpenHelper, which runs onCreate or
 * onUpgrade first, and the other instance methods then work through the single shared rssDb handle
 * until closeRepository closes it. A feed has to be inserted before its items, because insertRss
 * looks up the parent's feed_id by URL and stores -1 when none is found; items are linked to feeds
 * by both feed_url and feed_id, and each reader uses one of the two. Deleting news treats an
 * item's enclosure string as the image_id of its cached picture, so images are removed along with
 * the rows that point at them. Several readers run one cursor over FeedTable, keep the last
 * matching row, then run a second cursor over RssTable filtered by that feed's id and, optionally,
 * by a pubdate cutoff.
 */
package it.velreria.vimar.news.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import it.velreria.vimar.news.RSS.RSSFeed;
import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.SmallRSSItem;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate when the database file is new and
 * onUpgrade when DB_VERSION is higher than the stored version, both from inside the first
 * getWritableDatabase call.
 */
public class RssRepository extends SQLiteOpenHelper {
	
	
	/**
	 * rss_id: integer primary key
	 * feed_id: integer, parent feed id
	 * feed_url: string, parent feed url
	 * title: string
	 * description: string
	 * fulltext: string
	 * link: string
	 * enclosure: string
	 * pubdate: string
	 * guid: string
	 * category: string
	 * feed_order: integer 
	 */
	public static final String	RSS_TABLE			= "RssTable";
	
	/**
	 * image_id: string id for image, useful to select in database
	 * image: byte[] image
	 */
	public static final String	RSS_IMAGES_TABLE	= "RssImagesTable";
	
	/**
	 * feed_id: id per identificare il feed 
	 * label: stringa per identificare a livello utente il feed
	 * hide: intero
	 * feed_url: url del Feed RSS
	 * title: titolo del Feed RSS giunto nei dati originali
	 * link: link sul sito originale
	 * description: descrizione completa del Feed
	 * language: lingua del Feed
	 * copyright: copyright del Feed
	 */
	public static final String	FEED_TABLE			= "FeedTable";
	
	/**
	 * feed_id: id che si riferisce a !FeedTable!
	 * last_update: numero in millisecondi che rappresenta la data di ultimo
	 * 				aggiornamento del Feed. VALUE default:!-1!
	 * last_clean: numero in millisecondi che rappresenta la data di ultima
	 * 			   eliminazione delle vecchie news presenti nel Feed
	 * 			   VALUE default:!-1!
	 */
	public static final String	FEED_UPDATE			= "FeedUpdateTable";
	
	// Database Property
	public static final String	DB_NAME				= "AlessiNews_DB";
	/**
	 * Raising this value makes the next open run onUpgrade, which drops all four tables and
	 * recreates them empty, so every stored feed, item and image is lost.
	 */
	private static final int	DB_VERSION			= 1;
	/**
	 * The one handle shared by every instance method. It is set by onCreate or onUpgrade during
	 * the first open and again by the constructor; if opening throws, the exception is only logged
	 * and the field can stay null, so later calls fail.
	 */
	private SQLiteDatabase		rssDb;
	private Context context;
	
	public RssRepository(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		try {
			// getWritableDatabase creates or upgrades the schema before returning, so the tables
			// exist once this line completes without an exception.
			rssDb = this.getWritableDatabase();
			// SQLiteOpenHelper hands back its already open database here, so this second call only
			// reads the version number for the log.
			int dbVersion = getWritableDatabase().getVersion();
			Log.i(RssRepository.class.getSimpleName(), "Database Version: " + dbVersion);
		} catch (SQLiteException se) {
			Log.e(RssRepository.class.getSimpleName(), "Ex se: " + se.getMessage());
		} catch (Exception e) {
			Log.e(RssRepository.class.getSimpleName(), "Ex e: " + e.getMessage());
		}
	}
	
	/**
	 * Schema migration by wiping: every table is dropped and recreated, with no data carried over
	 * from oldVersion to newVersion.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(RssRepository.class.getSimpleName(), "ON UPGRADE");
		Log.d(RssRepository.class.getSimpleName(), "Dropping tables: ");
		// On the constructor's first open the field is not set yet, and the drops work on it.
		rssDb = db;
		
		try {
			// dropRepository swallows its own per-table failures, so this catch only sees errors
			// raised outside those four drops.
			this.dropRepository();
		} catch (Exception e) {
			Log.e(RssRepository.class.getSimpleName(), e.getMessage());
		}
		
		// Because initRepository uses CREATE TABLE IF NOT EXISTS, a table whose drop failed keeps
		// its old columns instead of being rebuilt.
		this.onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// initRepository reads the rssDb field rather than a parameter, so the field has to point
		// at this db before it runs.
		rssDb = db;
		initRepository();
	}
	
	
	/**
	 * Builds and runs one CREATE statement per table. Every statement carries IF NOT EXISTS, so
	 * calling this again on an existing database changes nothing and loses no rows.
	 */
	public void initRepository() {
		StringBuffer sb = new StringBuffer();
		
		// ===> CREATE RSS TABLE
		sb.append("CREATE TABLE IF NOT EXISTS ").append(RSS_TABLE);
		// An INTEGER PRIMARY KEY column becomes SQLite's rowid alias, so insertRss, which never
		// supplies rss_id, gets the next id assigned automatically; updateFullText and
		// updateRssItem match rows by this id.
		sb.append("( rss_id INTEGER PRIMARY KEY UNIQUE,");
		sb.append("  feed_id INTEGER,");
		sb.append("  feed_url TEXT,");
		sb.append("  title TEXT,");
		sb.append("  description TEXT,");
		sb.append("  fulltext TEXT,");
		sb.append("  link TEXT,");
		sb.append("  enclosure TEXT,");
		sb.append("  pubdate TEXT,");
		sb.append("  guid TEXT,");
		sb.append("  category TEXT,");
		// Rows inserted without a feed_order value get 0, and the readers ordering by feed_order
		// put those rows first.
		sb.append("  feed_order INTEGER DEFAULT 0");
		sb.append(");");
		
		rssDb.execSQL(sb.toString());
		
		// ===> CREATE RSS IMAGES TABLE
		StringBuffer sbImages = new StringBuffer();
		
		sbImages.append("CREATE TABLE IF NOT EXISTS ").append(RSS_IMAGES_TABLE);
		// image_id carries no key or UNIQUE constraint, so the table itself allows several rows
		// per id; insertRssImage deletes before it inserts to keep one.
		sbImages.append("  (image_id TEXT,");
		sbImages.append("  image BLOB");
		sbImages.append(");");
		
		rssDb.execSQL(sbImages.toString());
		
		// ===> CREATE FEED TABLE
		StringBuffer sbFeed = new StringBuffer();
		
		sbFeed.append("CREATE TABLE IF NOT EXISTS ").append(FEED_TABLE);
		// feed_id and feed_url carry no key or UNIQUE constraint, so calling insertFeed twice for
		// one feed leaves two rows, and the single-feed readers then keep the last row the cursor
		// returns.
		sbFeed.append("  (feed_id INTEGER,");
		sbFeed.append("  label TEXT,");
		sbFeed.append("  hide INTEGER,");
		sbFeed.append("  feed_url TEXT,");
		sbFeed.append("  title TEXT,");
		sbFeed.append("  link TEXT,");
		sbFeed.append("  description TEXT,");
		sbFeed.append("  language TEXT,");
		sbFeed.append("  copyright TEXT");
		sbFeed.append(");");
		
		rssDb.execSQL(sbFeed.toString());
		
		// ===> CREATE FEED UPDATE TABLE
		StringBuffer sbFeedUpdate = new StringBuffer();
		
		sbFeedUpdate.append("CREATE TABLE IF NOT EXISTS ").append(FEED_UPDATE);
		// One row per feed is expected here, written by insertFeed with -1 in both timestamp
		// columns and changed later by updateFeed.
		sbFeedUpdate.append("  (feed_id INTEGER,");
		sbFeedUpdate.append("  last_update INTEGER,");
		sbFeedUpdate.append("  last_clean INTEGER");
		sbFeedUpdate.append(");");
		
		rssDb.execSQL(sbFeedUpdate.toString());
	}
	
	/**
	 * Any exception from storeCompleteFeed is logged with the feed id and swallowed. Rows written
	 * before the failure stay, since storeCompleteFeed runs no transaction, so a feed row can
	 * exist with only some of its items.
	 */
	public void populate(RSSFeed rssfeed) {
		
		try {
			
			this.storeCompleteFeed(rssfeed);
			
		} catch (Exception e) {
			
			Log.e("RSS_init", "errore configurazione feed " + rssfeed.getFeedId());
		}
		
	}
	
	/**
	 * Each DROP runs in its own try block so a failure on one table still lets the others be
	 * dropped; the exceptions themselves are discarded without logging.
	 */
	public void dropRepository() {
		
		try {
			
			rssDb.execSQL("DROP TABLE IF EXISTS " + RSS_TABLE);
			
		} catch (Exception e) {
		}
		
		try {
			
			rssDb.execSQL("DROP TABLE IF EXISTS " + RSS_IMAGES_TABLE);
			
		} catch (Exception e) {
		}
		
		try {
			
			rssDb.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
			
		} catch (Exception e) {
		}
		
		try {
			
			rssDb.execSQL("DROP TABLE IF EXISTS " + FEED_UPDATE);
			
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * The field keeps pointing at the closed database afterwards. Only getFeedById checks isOpen;
	 * the other methods assume an open handle and will throw if called after this.
	 */
	public void closeRepository() {
		rssDb.close();
	}
	
	/**
	 * Callers get the shared handle itself, so closing or changing it outside this class affects
	 * every method here.
	 */
	public SQLiteDatabase getRepository() {
		return rssDb;
	}
	
	/**
	 * A null where clause makes delete remove every row of the table. The name is passed straight
	 * through, so it has to be one of the table constants above.
	 */
	public void dropAllRowsFromTable(String TableName) {
		rssDb.delete(TableName, null, null);
	}
	
	/**
	 * Returns the feed_url of every FeedTable row, in the order SQLite returns them since no ORDER
	 * BY is given, with nulls and duplicates kept as stored.
	 */
	public ArrayList<String> getFeedUrls() {
		
		ArrayList<String> feed_urls = new ArrayList<String>();
		
		Cursor c = rssDb.query(FEED_TABLE, null, null, null, null, null, null);
		
		int i_feed_url = -1;
		String feed_url;
		
		if (c != null) {
			if (c.moveToFirst()) {
				
				// The column index is read once, inside the non-empty branch, because it is the
				// same for every row of the cursor.
				i_feed_url = c.getColumnIndex("feed_url");
				do {
					
					feed_url = c.getString(i_feed_url);
					feed_urls.add(feed_url);
					
				} while (c.moveToNext());
			}
			
		}
		
		c.close();
		
		return feed_urls;
	}
	
	/**
	 * Ordering by feed_id ascending, as getFeedIds also does, lets callers pair the two lists by
	 * position; rows sharing one feed_id have no fixed order between them.
	 */
	public ArrayList<String> getFeedLabels() {
		
		ArrayList<String> labels = new ArrayList<String>();
		
		// ordered by feed_id
		Cursor c = rssDb.query(FEED_TABLE, null, null, null, null, null, "feed_id asc");
		
		int i_label = -1;
		String label;
		
		if (c != null) {
			if (c.moveToFirst()) {
				
				i_label = c.getColumnIndex("label");
				do {
					
					label = c.getString(i_label);
					labels.add(label);
					
				} while (c.moveToNext());
			}
			
		}
		
		c.close();
		
		return labels;
	}
	
	/*
	 * Insert in feed table of rss feed
	 * 
	 * Il feed deve esistere prima che vengano inserite le sue news.
	 */

	public long insertFeed(RSSFeed rssfeed) {
		
		// Returns the rowid of the new FeedTable row, or -1 when insert fails. The FeedUpdateTable
		// insert below runs either way and its result is not checked.
		ContentValues values = new ContentValues();
		
		values.put("feed_id", rssfeed.getFeedId());
		values.put("label", rssfeed.getLabel());
		values.put("hide", rssfeed.getHide());
		values.put("feed_url", rssfeed.getFeedUrl());
		values.put("title", rssfeed.getTitle());
		values.put("link", rssfeed.getLink());
		values.put("description", rssfeed.getDescription());
		values.put("language", rssfeed.getLanguage());
		values.put("copyright", rssfeed.getCopyright());
		
		long u = rssDb.insert(FEED_TABLE, null, values);
		
		/*
		 * Inserimento all'interno di FEED_UPDATE con valori di default -1
		 */
		
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("feed_id", rssfeed.getFeedId());
		// getLastUpdate and getLastClean return -1 both for this stored value and when no row
		// exists, so -1 means the feed was never updated or cleaned.
		updateValues.put("last_update", -1);
		updateValues.put("last_clean", -1);
		
		rssDb.insert(FEED_UPDATE, null, updateValues);
		
		return u;
		
	}
	
	/*
	 * Update in feed table of rss feed, selezionato tramite feed_url
	 * 
	 * ricordarsi di inserire sempre tutti i dati
	 */
	
	public int updateFeed(RSSFeed rssfeed) {
		
		// Holds the number of FeedTable rows matched by feed_url; it stays 0 when no row has that
		// URL or when the transaction throws before the update.
		int u = 0;
		// The id stored for this URL until now, which keys its FeedUpdateTable row.
		int stored_feed_id = getFeedIdByUrl(rssfeed.getFeedUrl());
		
		// begin transaction
		rssDb.beginTransaction();
		
		try {
			
			ContentValues values = new ContentValues();
			
			values.put("feed_id", rssfeed.getFeedId());
			values.put("label", rssfeed.getLabel());
			values.put("hide", rssfeed.getHide());
			values.put("feed_url", rssfeed.getFeedUrl());
			values.put("title", rssfeed.getTitle());
			values.put("link", rssfeed.getLink());
			values.put("description", rssfeed.getDescription());
			values.put("language", rssfeed.getLanguage());
			values.put("copyright", rssfeed.getCopyright());
			
			// Rows are matched by feed_url, so feed_id is among the values overwritten. The first
			// FeedUpdateTable update below finds its row by the stored id and moves it to the new
			// one, where the second finds it.
			u = rssDb.update(FEED_TABLE, values, "feed_url = ?",
					new String[] { String.valueOf(rssfeed.getFeedUrl()) });
			
			/*
			 * Aggiornamento di last_update in FEED_UPDATE
			 */
			
			ContentValues lastUpdateValues = new ContentValues();
			
			// Example: stored id 3, new id 5. This update matches feed_id '3' and writes feed_id 5
			// with last_update now; the next matches '5' and sets last_clean. The quoted '3' still
			// matches the integer 3 because SQLite applies the column's INTEGER affinity to the
			// text literal.
			lastUpdateValues.put("feed_id", rssfeed.getFeedId());
			lastUpdateValues.put("last_update", System.currentTimeMillis());
			
			rssDb.update(FEED_UPDATE,
					lastUpdateValues,
					"feed_id = '" + stored_feed_id + "'",
					null);
			
			/*
			 * Aggiornamento di last_clean in FEED_UPDATE
			 */
			
			ContentValues lastCleanValues = new ContentValues();
			
			lastCleanValues.put("feed_id", rssfeed.getFeedId());
			lastCleanValues.put("last_clean", System.currentTimeMillis());
			
			rssDb.update(FEED_UPDATE,
					lastCleanValues,
					"feed_id = '" + rssfeed.getFeedId() + "'",
					null);
			
			rssDb.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + "/updateFeed",
					"update non riuscito-" + rssfeed.getFeedId(),
					e);
		} finally {
			rssDb.endTransaction();
		}
		
		return u;
		
	}
	
	/*
	 * Update del feed id all'interno delle RssTable,
	 * usando il feed_url come chiave.
	 */
	
	public int updateRSSItemsId(RSSFeed rssfeed) {
		
		int u = 0;
		
		// begin transaction
		rssDb.beginTransaction();
		
		try {
			
			ContentValues values = new ContentValues();
			
			values.put("feed_id", rssfeed.getFeedId());
			
			u = rssDb.update(RSS_TABLE, values, "feed_url = ?",
					new String[] { String.valueOf(rssfeed.getFeedUrl()) });
			
			rssDb.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + "/updateRSS",
					"update non riuscito-" + rssfeed.getFeedId(),
					e);
		} finally {
			rssDb.endTransaction();
		}
		
		return u;
		
	}
	
	/*
	 * Update del fulltext di una news in RssTable
	 */
	
	public int updateFullText(RSSItem rssitem) {
		
		int u = 0;
		
		// begin transaction
		rssDb.beginTransaction();
		
		try {
			
			ContentValues values = new ContentValues();
			
			values.put("fulltext", rssitem.getFullText());
			
			u = rssDb.update(RSS_TABLE,
					values,
					"rss_id = '" + rssitem.getRssId() + "'",
					null);
			
			rssDb.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + "/updateRSS",
					"update non riuscito-" + rssitem.getRssId(),
					e);
		} finally {
			rssDb.endTransaction();
		}
		
		return u;
		
	}
	
	/*
	 * Update in rss table of a news
	 */
	
	public int updateRssItem(SmallRSSItem rssitem) {
		
		int u = 0;
		
		// begin transaction
		rssDb.beginTransaction();
		
		try {
			
			ContentValues values = new ContentValues();
			
			values.put("title", rssitem.getTitle());
			values.put("fulltext", rssitem.getFullText());
			values.put("link", rssitem.getLink());
			values.put("pubdate", rssitem.getPubDate());
			values.put("category", rssitem.getCategory());
			values.put("feed_order", rssitem.getFeedOrder());
			
			u = rssDb.update(RSS_TABLE,
					values,
					"rss_id = '" + String.valueOf(rssitem.getRssId()) + "'",
					null);
			
			rssDb.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + "/updateRSS",
					"update non riuscito-" + rssitem.getTitle(),
					e);
		} finally {
			rssDb.endTransaction();
		}
		
		return u;
		
	}
	
	/**
	 * Returns the new rss_id, which SQLite assigns, or -1 on failure. No duplicate check is made
	 * here; checkRss is the separate lookup by title.
	 */
	public long insertRss(RSSItem rssitem, String father_feed_url) {
		
		ContentValues values = new ContentValues();
		
		values.put("feed_url", father_feed_url);
		// This lookup reads FeedTable, so the parent feed has to be stored first; otherwise the
		// item gets feed_id -1 and only the readers that filter by feed_url find it.
		values.put("feed_id", getFeedIdByUrl(father_feed_url));
		values.put("title", rssitem.getTitle());
		values.put("description", rssitem.getDescription());
		values.put("fulltext", rssitem.getFullText());
		values.put("link", rssitem.getLink());
		// The enclosure string is also the image_id that deleteFeed and clearOldNews use to remove
		// the item's cached image.
		values.put("enclosure", rssitem.getEnclosureLow()); // solo bassa
															// risoluzione
		values.put("pubdate", rssitem.getPubDate());
		values.put("guid", rssitem.getGuid());
		values.put("category", rssitem.getCategory());
		values.put("feed_order", rssitem.getFeedOrder());
		
		long result = rssDb.insert(RSS_TABLE, null, values);
		
		return result;
	}
	
	public int deleteRss(RSSItem rssitem, String father_feed_url) {
		
		// Each apostrophe in the title becomes the LIKE wildcard %, so "L'auto" also matches
		// "L’auto" or "Lauto". LIKE is case-insensitive for ASCII, and any % or _ already in the
		// title also acts as a wildcard, so more than one row can be deleted; the count is
		// returned.
		int result = rssDb.delete(RSS_TABLE,
				"title LIKE ? AND feed_url = ?",
				new String[] { rssitem.getTitle().replace("'", "%"),
						String.valueOf(father_feed_url) });
		
		return result;
	}
	
	/**
	 * Looks for a stored item of the given feed whose title matches with the same apostrophe-to-%
	 * LIKE rule as deleteRss, and answers whether at least one such row was found.
	 */
	public boolean checkRss(RSSItem rssItem, int father_feed_id) {
		
		String[] columns = { "title" };
		
		Cursor c_rss = rssDb.query(RSS_TABLE,
				columns,
				"feed_id = '" + String.valueOf(father_feed_id) + "' AND title LIKE ?",
				new String[] { rssItem.getTitle().replace("'", "%") }, null, null, null);
		
		Log.d("RssRepository", "checkRss - trovati: " + c_rss.getCount()
				+ " records con titolo: " + rssItem.getTitle() + " nella categoria: "
				+ String.valueOf(father_feed_id));
		
		c_rss.close();
		
		return c_rss.getCount() > 0;
	}
	
	public long insertRssImage(String image_id, Bitmap image) {
		
		// Removing any row with this id first keeps at most one image per image_id, since the
		// table has no uniqueness rule.
		this.deleteRssImage(image_id);
		
		ContentValues values = new ContentValues();
		values.put("image_id", image_id);
		// The Bitmap is stored as the byte array GenericUtils returns for JPEG format with the
		// argument 40; getRssImage turns it back into a Bitmap.
		values.put("image", GenericUtils.getBitmapAsCompressedByteArray(image,
				Bitmap.CompressFormat.JPEG,
				40));
		
		long result = rssDb.insert(RSS_IMAGES_TABLE, null, values);
		return result;
	}
	
	/**
	 * insertFeed has to run before the loop because each insertRss call looks up the feed_id by
	 * this feed's URL. The inserts are not grouped in a transaction, so an exception part way
	 * through leaves the earlier rows.
	 */
	public void storeCompleteFeed(RSSFeed rssfeed) {
		this.insertFeed(rssfeed);
		
		for (int i = 0; i < rssfeed.getItemCount(); i++) {
			this.insertRss(rssfeed.getItem(i), rssfeed.getFeedUrl());
		}
		
	}
	
	/**
	 * Removes the feed's FeedTable row, then the cached images of its items, then the items. The
	 * images are read before the item rows are deleted because the enclosure values that name them
	 * exist only in RssTable. The FeedUpdateTable row is left in place, and no favourites check is
	 * made here as in clearOldNews.
	 */
	public void deleteFeed(String feed_url) {
		
		// delete from FEED_TABLE
		rssDb.delete(FEED_TABLE, "feed_url = ?", new String[] { String.valueOf(feed_url) });
		
		Cursor c_rss = rssDb.query(RSS_TABLE, null, "feed_url = ?",
				new String[] { String.valueOf(feed_url) }, null, null, null);
		
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		String rss_c_enclosure;
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				do {
					rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					// Each enclosure is used as an image_id; an item with no stored image makes
					// the delete match nothing and return false, which is ignored.
					this.deleteRssImage(rss_c_enclosure);
				} while (c_rss.moveToNext());
			}
			
			c_rss.close();
		}
		
		// delete from RSS_TABLE
		rssDb.delete(RSS_TABLE, "feed_url = ?", new String[] { String.valueOf(feed_url) });
		
	}
	
	/**
	 * Returns the feed_id of the first row with this label, or -1 when none; labels are not unique
	 * and without ORDER BY which row comes first is up to SQLite.
	 */
	public int getFeedId(String feedLabel) {
		
		Cursor rs = rssDb.query(FEED_TABLE, new String[] { "feed_id" }, "label = ?",
				new String[] { String.valueOf(feedLabel) }, null, null, null);
		int feedId = -1;
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				feedId = rs.getInt(rs.getColumnIndex("feed_id"));
			}
		}
		
		rs.close();
		
		return feedId;
	}
	
	/**
	 * Returns the feed_id of the first FeedTable row with this URL, or -1 when none. insertRss and
	 * updateFeed rely on it, so a missing feed row turns into an item feed_id of -1.
	 */
	public int getFeedIdByUrl(String feedUrl) {
		
		Cursor rs = rssDb.query(FEED_TABLE,
				new String[] { "feed_id" },
				"feed_url = ?",
				new String[] { String.valueOf(feedUrl) },
				null,
				null,
				null);
		int feedId = -1;
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				feedId = rs.getInt(rs.getColumnIndex("feed_id"));
			}
		}
		
		rs.close();
		
		return feedId;
	}
	
	/*
	 * Ritorna l'url della feed corrispondente all'ID
	 */
	
	public String getFeedUrlById(Integer feedId) {
		
		// feedId is concatenated as a quoted literal; a null Integer becomes the text 'null',
		// which matches no row, so the method returns null.
		Cursor rs = rssDb.query(FEED_TABLE,
				new String[] { "feed_url" },
				"feed_id = '" + feedId + "'",
				null,
				null,
				null,
				null);
		String feedUrl = null;
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				feedUrl = rs.getString(rs.getColumnIndex("feed_url"));
			}
		}
		
		rs.close();
		
		return feedUrl;
	}
	
	/**
	 * Returns the feed_url of the first row with this label, or null when no row has it.
	 */
	public String getFeedUrl(String feedLabel) {
		
		Cursor rs = rssDb.query(FEED_TABLE, new String[] { "feed_url" }, "label = ?",
				new String[] { String.valueOf(feedLabel) }, null, null, null);
		String feedUrl = null;
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				feedUrl = rs.getString(rs.getColumnIndex("feed_url"));
			}
		}
		
		rs.close();
		
		return feedUrl;
	}
	
	/**
	 * Returns the label of the first row with this feed_id, or null when none exists.
	 */
	public String getFeedLabel(int feedId) {
		
		Cursor rs = rssDb.query(FEED_TABLE,
				new String[] { "label" },
				"feed_id = '" + String.valueOf(feedId) + "'",
				null,
				null,
				null,
				null);
		String feedLabel = null;
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				feedLabel = rs.getString(rs.getColumnIndex("label"));
			}
		}
		
		rs.close();
		
		return feedLabel;
	}
	
	/**
	 * Builds one feed with its recent items, looked up by label. If several rows share the label
	 * each one overwrites the fields, so the last wins, but then the count check below returns
	 * null.
	 */
	public RSSFeed getFeedByLabel(String feed_title) {
		
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "label = ?",
				new String[] { String.valueOf(feed_title) }, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		int feed_c_feed_id = -1;
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		int i = 0;
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				do {
					i++;
					// feed_c_feed_id keeps the value of the last row read; when no row matches it
					// stays -1, and the item query below then selects items stored with feed_id
					// -1.
					feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
		}
		
		c_feed.close();
		
		// news dell'ultimo giorno
		String where = null;
		
		// ONE_DAY is 24 × 60 × 60 × 1000 ms, so the cutoff is exactly 24 hours before
		// now, not the start of yesterday. pubdate is compared as TEXT. This filter, and every
		// ORDER BY on pubdate, follows time order only if stored dates use the same
		// Constants.programDateFormat pattern and that pattern sorts lexically.
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- Constants.ONE_DAY);
		
		where = "feed_id = " + String.valueOf(feed_c_feed_id) + " AND pubdate > '"
				+ stringDaysAgo + "'";
		
		// No ORDER BY is given, so items come back in whatever order SQLite returns them.
		Cursor c_rss = rssDb.query(RSS_TABLE,
				null,
				where,
				null,
				null,
				null,
				null);
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_feed_id = c_rss.getColumnIndex("feed_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					String rss_c_feed_id = c_rss.getString(rss_i_feed_id);
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedUrl(rss_c_feed_url);
					rssfeed.addItem(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		// i counts the FeedTable rows read: zero rows or more than one both give null, even though
		// the items were already loaded into rssfeed.
		if (i != 1) {
			rssfeed = null;
		}
		
		return rssfeed;
	}
	
	/*
	 * ArrayList contenente gli id di tutti i feed, ordinati per feed_id
	 */
	
	public ArrayList<Integer> getFeedIds() {
		
		// Returns every FeedTable feed_id in ascending order, one entry per row, so an id stored
		// twice appears twice.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		// ordered by feed_id
		Cursor c = rssDb.query(FEED_TABLE, null, null, null, null, null, "feed_id asc");
		
		int i_feed_id = -1;
		int feed_id;
		
		if (c != null) {
			if (c.moveToFirst()) {
				
				i_feed_id = c.getColumnIndex("feed_id");
				do {
					feed_id = c.getInt(i_feed_id);
					ids.add(feed_id);
					
				} while (c.moveToNext());
			}
			
		}
		
		c.close();
		
		return ids;
	}
	
	/**
	 * Returns lightweight items of one feed, newest pubdate first. daysAgo 0 drops the date filter
	 * and returns every item of the feed; a negative daysAgo moves the cutoff into the future, so
	 * no item passes it.
	 */
	public ArrayList<SmallRSSItem> getSmallItemArrayByFeedId(int id, int daysAgo) {
		
		ArrayList<SmallRSSItem> smallArrayItems = new ArrayList<SmallRSSItem>();
		
		int rss_i_rss_id = -1;
		int rss_c_rss_id;
		int rss_i_title = -1;
		String rss_c_title;
		int rss_i_descr = -1;
		String rss_c_descr;
		int rss_i_fulltext = -1;
		String rss_c_fulltext;
		int rss_i_enclosure = -1;
		String rss_c_enclosure;
		int rss_i_pubdate = -1;
		String rss_c_pubdate;
		int rss_i_link = -1;
		String rss_c_link;
		int rss_i_category = -1;
		String rss_c_category;
		int rss_i_feed_order = -1;
		int rss_c_feed_order;
		
		// millisecondi al secondo *
		// secondi al minuto *
		// minuti all'ora *
		// ore al giorno *
		// giorni prima
		long daysAgoLong = 1000L * 60 * 60 * 24 * daysAgo;
		// When daysAgo is non-zero only items with pubdate strictly after the formatted cutoff are
		// returned; rows with a NULL pubdate never pass that comparison.
		String where = "feed_id = " + String.valueOf(id)
				+ ((daysAgo != 0) ? " AND pubdate > '"
						+ Constants.programDateFormat.format(System.currentTimeMillis()
								- daysAgoLong)
						+ "'"
						: "")
		;
		
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where, null, null, null, "pubdate DESC");
		
		rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		rss_i_title = c_rss.getColumnIndex("title");
		rss_i_descr = c_rss.getColumnIndex("description");
		rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		rss_i_link = c_rss.getColumnIndex("link");
		rss_i_category = c_rss.getColumnIndex("category");
		rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					rss_c_title = c_rss.getString(rss_i_title);
					rss_c_descr = c_rss.getString(rss_i_descr);
					rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					rss_c_link = c_rss.getString(rss_i_link);
					rss_c_category = c_rss.getString(rss_i_category);
					rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					
					SmallRSSItem smallrssitem = new SmallRSSItem();
					
					smallrssitem.setRssId(rss_c_rss_id);
					smallrssitem.setTitle(rss_c_title);
					smallrssitem.setDescr(rss_c_descr);
					smallrssitem.setFullText(rss_c_fulltext);
					smallrssitem.setEnclosure(rss_c_enclosure);
					smallrssitem.setPubDate(rss_c_pubdate);
					smallrssitem.setLink(rss_c_link);
					smallrssitem.setCategory(rss_c_category);
					smallrssitem.setFeedOrder(rss_c_feed_order);
					smallArrayItems.add(smallrssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		return smallArrayItems;
	}
	
	/*
	 * Pulisce il DB dalle notizie del feed più vecchie di daysAgo giorni
	 * (con daysAgo pari a 0 e per i preferiti, feed 999, non fa nulla).
	 * 
	 * Le immagini delle notizie rimosse vengono cancellate, tranne quelle
	 * usate da notizie presenti nei preferiti.
	 */
	
	public int clearOldNews(int feedId, int daysAgo) {
		
		if (daysAgo == 0) {
			Log.i("", "DELAY=0 # il feed " + feedId + " non viene ripulito");
			return 0;
		}
		
		if (feedId == 999) {
			return 0;
		}
		
		// Returns the number of item rows deleted; the early returns above give 0 without touching
		// the database.
		int deleted = 0;
		// Casting ONE_DAY to long before multiplying keeps large day counts from overflowing.
		// Example: daysAgo 2 gives a cutoff exactly 48 hours before now.
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- ((long) Constants.ONE_DAY * daysAgo));
		
		// Enclosures of the items about to be deleted are collected first, because once the rows
		// are gone nothing else records which images they used.
		ArrayList<String> images2Remove = new ArrayList<String>();
		
		// pubdate < cutoff is strict, so an item stamped exactly at the cutoff is kept; rows with
		// a NULL pubdate never satisfy the comparison and are not deleted.
		Cursor c_rss = rssDb.query(RSS_TABLE, null, "feed_id = "
				+ String.valueOf(feedId) + " AND pubdate < '" + stringDaysAgo
				+ "'", null, null, null, null);

		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				do {
					images2Remove.add(c_rss.getString(rss_i_enclosure));
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		// Enclosures used by favourite items; an image listed here stays even when an old item of
		// this feed also points at it.
		ArrayList<String> images2NotRemove = new ArrayList<String>();
		
		Cursor c_rss_preferiti = rssDb.query(RSS_TABLE, null, "feed_id = 999", null, null, null, null);
		
		int rss_preferiti_i_enclosure = c_rss.getColumnIndex("enclosure");
		
		if (c_rss_preferiti != null) {
			if (c_rss_preferiti.moveToFirst()) {
				
				do {
					
					images2NotRemove.add(c_rss_preferiti.getString(rss_preferiti_i_enclosure));
					
				} while (c_rss_preferiti.moveToNext());
			}
			c_rss_preferiti.close();
		}
		
		// ELIMINAZIONE DELLE IMMAGINI
		for (int i = 0; i < images2Remove.size(); i++) {
			
			// contains is a linear scan of the favourites list, so this loop costs old items ×
			// favourite items comparisons.
			if (!images2NotRemove.contains(images2Remove.get(i))) {
				rssDb.delete(RSS_IMAGES_TABLE,
								"image_id = ?",
								new String[] { String.valueOf(images2Remove.get(i)) });
				Log.i("Clean Database",
						"Removing old image: " + images2Remove.get(i));
			} else {
				Log.i("Clean Database", "Can't remove image: " + images2Remove.get(i)
						+ " used by one of favourites rss");
			}
			
		}
		
		// Deletes the old item rows with the same cutoff and feed filter used to collect their
		// images, so the image list and the deleted rows agree.
		deleted = rssDb.delete(RSS_TABLE,
				"pubdate < '" + stringDaysAgo + "' AND feed_id = "
						+ String.valueOf(feedId), null);
		
		Log.i("News Clean",
				"Eliminate " + deleted + " news pi\u00f9 vecchie di 2 giorni del feed: "
						+ feedId);
		
		return deleted;

	}
	
	/**
	 * Returns null when the shared database has been closed, and also when the id matches no feed
	 * row or more than one.
	 */
	public RSSFeed getFeedById(int id, int daysAgo) {

		if (!rssDb.isOpen())
			return null;
		
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "feed_id = " + String.valueOf(id), null, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		int feed_c_feed_id = -1;
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		int i = 0;
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				do {
					i++;
					feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
			
		}
		
		c_feed.close();
		
		/*
		 * millisecondi al secondo *
		 * secondi al minuto *
		 * minuti all'ora *
		 * ore al giorno *
		 * giorni prima
		 */

		long daysAgoLong = 1000L * 60 * 60 * 24 * daysAgo;
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- daysAgoLong);
		// As in getSmallItemArrayByFeedId, daysAgo 0 returns all of the feed's items; a non-zero
		// value keeps only pubdate values after the cutoff.
		String where = "feed_id = " + String.valueOf(feed_c_feed_id)
				+ ((daysAgo != 0) ? " AND pubdate > '" + stringDaysAgo + "'" : "")
		;
		
		// Items come back in ascending feed_order; rows never given an order keep the column
		// default 0 and sort first.
		Cursor c_rss = rssDb.query(RSS_TABLE,
				null, // all columns,
				where, // selection,
				null, // where-args
				null, // group by
				null, // having
				" feed_order ASC "); // order by
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_feed_id = c_rss.getColumnIndex("feed_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					String rss_c_feed_id = c_rss.getString(rss_i_feed_id);
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedUrl(rss_c_feed_url);
					rssfeed.addItem(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		// i counts FeedTable rows read; anything other than exactly one matching feed returns
		// null, discarding the loaded items.
		if (i != 1) {
			return null;
		} else {
			return rssfeed;
		}

	}
	
	/**
	 * Same lookup as getFeedById but with items newest pubdate first and feed_order copied into
	 * each item. There is no isOpen or row-count check, so an unknown id still returns a feed
	 * object with default fields and the items stored under feed_id -1.
	 */
	public RSSFeed getFeedByIdReverseOrder(int id, int daysAgo) {
		
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "feed_id = " + String.valueOf(id), null, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		int feed_c_feed_id = -1;
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				do {
					feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
			
		}
		
		c_feed.close();
		
		/*
		 * GENERAZIONE DELLA STRINGA CONDIZIONALE WHERE.
		 * Sottrae da oggi il numero di giorni (millisecondi) indicati e ritorna
		 * in stringa il valore.
		 */
		
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- ((long) Constants.ONE_DAY * daysAgo));
		
		/*
		 * CON CONDIZIONE DI DATA
		 * Solo se i giorni sono diversi da zero applica il where condizionale
		 * prendendo tutte le notizie fino a "daysAgo"
		 */
		
		String where = "feed_id = " + String.valueOf(feed_c_feed_id)
				+ ((daysAgo != 0) ? " AND pubdate > '" + stringDaysAgo + "'" : "")
		;

		// Logs the final where clause, which shows the exact cutoff string the pubdate comparison
		// used.
		Log.i("WHERE", where);
		
		Cursor c_rss = rssDb.query(RSS_TABLE,
				null, // all columns,
				where, // selection,
				null, // where-args
				null, // group by
				null, // having
				"pubdate DESC"); // order by
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_feed_id = c_rss.getColumnIndex("feed_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					String rss_c_feed_id = c_rss.getString(rss_i_feed_id);
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedOrder(rss_c_feed_order);
					rssfeed.addItem(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		return rssfeed;
	}
	
	/**
	 * Loads every feed in feed_id order, then issues one RssTable query per feed, so n feeds cost
	 * n + 1 queries. Each feed gets only items whose pubdate is within the last 24 hours.
	 */
	public ArrayList<RSSFeed> getFeeds() {
		
		ArrayList<RSSFeed> rssfeed_array = new ArrayList<RSSFeed>();
		
		// ordered by feed_id
		Cursor c_feed = rssDb.query(FEED_TABLE, null, null, null, null, null, "feed_id asc");
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		// Parallel to rssfeed_array: position j here holds the feed_id string of the feed at
		// position j there, which the second loop uses to attach items to the right feed.
		ArrayList<String> feed_c_feed_id = new ArrayList<String>();
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				int i = 0;
				do {
					i++;
					feed_c_feed_id.add(c_feed.getString(feed_i_feed_id));
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					RSSFeed rssfeed = new RSSFeed();
					rssfeed.setFeedId(c_feed.getInt(feed_i_feed_id));
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					rssfeed_array.add(rssfeed);
					
				} while (c_feed.moveToNext());
			}
		}
		
		c_feed.close();
		
		String where = null;
		
		// The cutoff is computed once before the loop, so every feed is filtered against the same
		// instant.
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- Constants.ONE_DAY);
		
		// The id is quoted as text here; the INTEGER affinity of feed_id still makes '7' match the
		// stored 7.
		for (int j = 0; j < rssfeed_array.size(); j++) {
			where = "feed_id = '" + feed_c_feed_id.get(j) + "'";
			where = where + " AND pubdate > '" + stringDaysAgo + "'";
			
			Cursor c_rss = rssDb.query(RSS_TABLE, null, where, null, null, null, null);
			
			int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
			int rss_i_feed_id = c_rss.getColumnIndex("feed_id");
			int rss_i_title = c_rss.getColumnIndex("title");
			int rss_i_description = c_rss.getColumnIndex("description");
			int rss_i_link = c_rss.getColumnIndex("link");
			int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
			int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
			int rss_i_guid = c_rss.getColumnIndex("guid");
			int rss_i_category = c_rss.getColumnIndex("category");
			int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
			int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
			int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
			
			if (c_rss != null) {
				if (c_rss.moveToFirst()) {
					int i = 0;
					do {
						i++;
						int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
						String rss_c_feed_id = c_rss.getString(rss_i_feed_id);
						String rss_c_title = c_rss.getString(rss_i_title);
						String rss_c_description = c_rss.getString(rss_i_description);
						String rss_c_link = c_rss.getString(rss_i_link);
						String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
						String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
						String rss_c_guid = c_rss.getString(rss_i_guid);
						String rss_c_category = c_rss.getString(rss_i_category);
						String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
						int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
						String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
						
						RSSItem rssitem = new RSSItem();
						rssitem.setFeedUrl(rss_c_feed_url);
						rssitem.setRssId(rss_c_rss_id);
						rssitem.setTitle(rss_c_title);
						rssitem.setDescription(rss_c_description);
						rssitem.setFullText(rss_c_fulltext);
						rssitem.setLink(rss_c_link);
						rssitem.setEnclosure(rss_c_enclosure);
						rssitem.setPubDate(rss_c_pubdate);
						rssitem.setGuid(rss_c_guid);
						rssitem.setCategory(rss_c_category);
						rssfeed_array.get(j).addItem(rssitem);
						
					} while (c_rss.moveToNext());
				}
				c_rss.close();
				
			}
		}
		
		return rssfeed_array;
	}
	
	/**
	 * Returns the fulltext of the last item whose link equals url exactly, "" when no item
	 * matches, or null when the matching row stores NULL.
	 */
	public String getFullTextByUrl(String url) {
		
		Cursor c_rss = rssDb.query(RSS_TABLE, null, "link = ?",
				new String[] { String.valueOf(url) }, null, null, null);
		String fulltext = "";
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_feed_id = c_rss.getColumnIndex("feed_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				int i = 0;
				do {
					i++;
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					String rss_c_feed_id = c_rss.getString(rss_i_feed_id);
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					fulltext = c_rss.getString(rss_i_fulltext);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					
				} while (c_rss.moveToNext());
			}
		}
		
		c_rss.close();
		
		return fulltext;
	}
	
	/**
	 * Reads the image blob of the rows with this image_id, keeping the last one; with more than
	 * one row the method returns null instead of decoding.
	 */
	public Bitmap getRssImage(String image_id) {
		
		Cursor c = rssDb.query(RSS_IMAGES_TABLE,
				null,
				"image_id = ?",
				new String[] { String.valueOf(image_id) },
				null,
				null,
				null);
		byte[] image_data = null;
		
		Bitmap bitmap = null;
		
		int i_image = c.getColumnIndex("image");
		
		int i = 0;
		
		if (c != null) {
			if (c.moveToFirst()) {
				
				do {
					i++;
					image_data = c.getBlob(i_image);
					
				} while (c.moveToNext());
			}
		}
		
		c.close();
		if (i <= 1) {
			bitmap = GenericUtils.getByteArrayAsBitmap(image_data);
		}
		return bitmap;
		
	}
	
	/**
	 * Reports true only when exactly one row was deleted; zero rows, or several duplicates, both
	 * give false.
	 */
	public boolean deleteRssImage(String image_id) {
		
		int result = rssDb.delete(RSS_IMAGES_TABLE, "image_id = ?",
				new String[] { String.valueOf(image_id) });
		if (result == 1) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Replaces an existing image only: when deleteRssImage removes no row (or several) nothing is
	 * inserted and -1 is returned. Otherwise the result is the new rowid from insertRssImage,
	 * whose own delete then finds nothing left.
	 */
	public long updateRssImage(String image_id, Bitmap image) {
		
		long result = -1;
		if (this.deleteRssImage(image_id)) {
			result = this.insertRssImage(image_id, image);
		}
		return result;
	}
	
	/*
	 * Ritorna timestamp dell'ultimo update, se non esiste feedUpdate
	 * ritorna -1
	 */
	
	public long getLastUpdate(int feedId) {
		
		// Stays -1 when the feed has no FeedUpdateTable row; insertFeed also stores -1, so both
		// cases look the same to callers.
		long millis = -1;
		
		Cursor rs = rssDb.query(FEED_UPDATE,
				new String[] { "last_update" },
				"feed_id = '" + feedId + "'",
				null,
				null,
				null,
				null);
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				// Only the first matching row is read; if several rows share this feed_id the
				// others are ignored.
				millis = rs.getLong(rs.getColumnIndex("last_update"));
			}
		}
		
		rs.close();
		
		return millis;
	}
	
	/*
	 * Ritorna l'ultima volta che è stata effettuata l'eliminazione delle news
	 * vecchie del feed
	 * Se non esistono dati ritorna -1
	 */
	
	public long getLastClean(int feedId) {
		
		// As in getLastUpdate, -1 means either no row or a feed that updateFeed has not run for
		// yet.
		long millis = -1;
		
		Cursor rs = rssDb.query(FEED_UPDATE,
				new String[] { "last_clean" },
				"feed_id = '" + feedId + "'",
				null,
				null,
				null,
				null);
		
		if (rs != null) {
			
			if (rs.moveToFirst()) {
				
				millis = rs.getLong(rs.getColumnIndex("last_clean"));
				
			}
			
		}
		
		rs.close();
		
		return millis;
	}
	
	/**
	 * Maps each feed_url to its label. Rows are read in ascending feed_id, so when two rows share
	 * a URL the later put wins and the label of the one with the higher feed_id is kept.
	 */
	public HashMap<String, String> getFeedUrlMap() {
		HashMap<String, String> feedUrlMap = new HashMap<String, String>();
		
		// ordered by feed_id
		Cursor c_feed = rssDb.query(FEED_TABLE, null, null, null, null, null, "feed_id ASC");
		
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		String feed_c_feed_url;
		
		int feed_i_label = c_feed.getColumnIndex("label");
		String feed_c_label;
		
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				
				do {
					feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					feed_c_label = c_feed.getString(feed_i_label);
					feedUrlMap.put(feed_c_feed_url, feed_c_label);
					
				} while (c_feed.moveToNext());
			}
			
		}
		
		c_feed.close();
		
		return feedUrlMap;
	}
	
	/**
	 * Same as getFeedByIdReverseOrder without the where logging: items newest first, optional
	 * cutoff from daysAgo, and a feed object returned even when no feed row matches.
	 */
	public RSSFeed getFeedByIdByDate(int id, int daysAgo) {
		
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "feed_id = " + String.valueOf(id), null, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		int feed_c_feed_id = -1;
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				
				do {
					feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
			
		}
		
		c_feed.close();
		
		String where = null;
		
		// Long arithmetic as in getSmallItemArrayByFeedId; daysAgo 1 gives 86,400,000 ms, exactly
		// 24 hours before now.
		long daysAgoLong = 1000L * 60 * 60 * 24 * daysAgo;
		String stringDaysAgo = Constants.programDateFormat.format(System.currentTimeMillis()
				- daysAgoLong);
		
		where = "feed_id = " + String.valueOf(feed_c_feed_id)
				+ ((daysAgo != 0) ? " AND pubdate > '" + stringDaysAgo + "'" : "")
		;
		
		Cursor c_rss = rssDb.query(RSS_TABLE,
				null, // all columns,
				where, // selection,
				null, // where-args
				null, // group by
				null, // having
				"pubdate DESC"); // order by
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedOrder(rss_c_feed_order);
					rssfeed.addItem(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		return rssfeed;
	}
	
	/**
	 * Checks the app's list of database names for an exact match, so callers can tell whether the
	 * file exists before constructing this class, whose constructor creates it. The loop does not
	 * stop at the first hit; the result is the same.
	 */
	public static boolean checkDbPresence(Context context, String DATABASE_NAME) {
		boolean exist = false;
		String[] databases = context.databaseList();
		for(int i = 0; i < databases.length; i++){
			if(databases[i].compareTo(DATABASE_NAME) == 0){
				exist = true;
				
			}
		}
		
		return exist ;
		
		
	}
	
	/**
	 * Returns the items of feed 999, the favourites feed that clearOldNews protects, in ascending
	 * feed_order; the quoted '999' still matches the integer column.
	 */
	public ArrayList<RSSItem> getFeedOrder() {
		ArrayList<RSSItem> rssArrayItems = new ArrayList<RSSItem>();
		
		String where = "feed_id = '999'";
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where, null, null,
				null, "feed_order ASC");
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_descr = c_rss.getColumnIndex("description");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_descr);
					
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_link = c_rss.getString(rss_i_link);
					
					String rss_c_category = c_rss.getString(rss_i_category);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setLink(rss_c_link);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedOrder(rss_c_feed_order);
					rssArrayItems.add(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		return rssArrayItems;
	}
	
	/**
	 * Matches the title exactly (= rather than LIKE) across all feeds and returns the smallest
	 * feed_order among the matches, since rows are sorted ascending, or -1 when no item has that
	 * title.
	 */
	public int getFeedOrderNumber(RSSItem rssitem) {
		
		String where = "title = ? ";
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where,
				new String[] { String.valueOf(rssitem.getTitle()) }, null,
				null, "feed_order ASC");
		
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		
		int rss_c_feed_order = -1;
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
				
			}
			c_rss.close();
		}
		
		return rss_c_feed_order;
	}
	
	/**
	 * Searches every feed for items with this feed_order and returns the first one SQLite yields;
	 * ordering by the filtered column itself fixes no order among several matches. When nothing
	 * matches it returns an empty RSSItem, not null.
	 */
	public RSSItem getRSSItemByFeedOrder(int feed_order) {
		
		String where = "feed_order = '" + feed_order + "' ";
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where, null, null,
				null, "feed_order ASC");
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_descr = c_rss.getColumnIndex("description");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		RSSItem rssitem = new RSSItem();
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
				
				String rss_c_title = c_rss.getString(rss_i_title);
				String rss_c_description = c_rss.getString(rss_i_descr);
				
				String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
				
				String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
				String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
				String rss_c_link = c_rss.getString(rss_i_link);
				
				String rss_c_category = c_rss.getString(rss_i_category);
				
				int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
				String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
				
				rssitem.setRssId(rss_c_rss_id);
				rssitem.setFeedUrl(rss_c_feed_url);
				rssitem.setTitle(rss_c_title);
				
				rssitem.setFullText(rss_c_fulltext);
				rssitem.setEnclosure(rss_c_enclosure);
				rssitem.setPubDate(rss_c_pubdate);
				rssitem.setLink(rss_c_link);
				rssitem.setCategory(rss_c_category);
				rssitem.setFeedOrder(rss_c_feed_order);
				
			}
			c_rss.close();
		}
		
		return rssitem;
	}
	
	/**
	 * Loads one feed by id with all its items in ascending feed_order and no date filter; an
	 * unknown id still returns a feed object, holding the items stored under feed_id -1.
	 */
	public RSSFeed getFeedByIdByFeedOrder(int id) {
		
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "feed_id = " + String.valueOf(id), null, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		int feed_c_feed_id = -1;
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				
				do {
					feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
			
		}
		
		c_feed.close();
		
		String where = "feed_id = " + String.valueOf(feed_c_feed_id)
		;
		
		Cursor c_rss = rssDb.query(RSS_TABLE,
				null, // all columns,
				where, // selection,
				null, // where-args
				null, // group by
				null, // having
				"feed_order ASC"); // order by
		
		int rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		int rss_i_title = c_rss.getColumnIndex("title");
		int rss_i_description = c_rss.getColumnIndex("description");
		int rss_i_link = c_rss.getColumnIndex("link");
		int rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		int rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		int rss_i_guid = c_rss.getColumnIndex("guid");
		int rss_i_category = c_rss.getColumnIndex("category");
		int rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		int rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		int rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					int rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					
					String rss_c_title = c_rss.getString(rss_i_title);
					String rss_c_description = c_rss.getString(rss_i_description);
					String rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					String rss_c_link = c_rss.getString(rss_i_link);
					String rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					String rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					String rss_c_guid = c_rss.getString(rss_i_guid);
					String rss_c_category = c_rss.getString(rss_i_category);
					int rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					String rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setTitle(rss_c_title);
					rssitem.setDescription(rss_c_description);
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setLink(rss_c_link);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setGuid(rss_c_guid);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedOrder(rss_c_feed_order);
					rssfeed.addItem(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		return rssfeed;
	}
	
	/**
	 * Returns every item of the feed in ascending feed_order, with no pubdate cutoff, unlike
	 * getSmallItemArrayByFeedId.
	 */
	public ArrayList<SmallRSSItem> getSmallItemArrayByFeedFeedOrder(int id) {
		
		ArrayList<SmallRSSItem> smallArrayItems = new ArrayList<SmallRSSItem>();
		
		int rss_i_rss_id = -1;
		int rss_c_rss_id;
		int rss_i_title = -1;
		String rss_c_title;
		int rss_i_descr = -1;
		String rss_c_descr;
		int rss_i_fulltext = -1;
		String rss_c_fulltext;
		int rss_i_enclosure = -1;
		String rss_c_enclosure;
		int rss_i_pubdate = -1;
		String rss_c_pubdate;
		int rss_i_link = -1;
		String rss_c_link;
		int rss_i_category = -1;
		String rss_c_category;
		int rss_i_feed_order = -1;
		int rss_c_feed_order;
		
		String where = "feed_id = " + String.valueOf(id);
		
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where, null, null, null,
				"feed_order ASC");
		
		rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		rss_i_title = c_rss.getColumnIndex("title");
		rss_i_descr = c_rss.getColumnIndex("description");
		rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		rss_i_link = c_rss.getColumnIndex("link");
		rss_i_category = c_rss.getColumnIndex("category");
		rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					rss_c_title = c_rss.getString(rss_i_title);
					rss_c_descr = c_rss.getString(rss_i_descr);
					rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					rss_c_link = c_rss.getString(rss_i_link);
					rss_c_category = c_rss.getString(rss_i_category);
					rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					
					SmallRSSItem smallrssitem = new SmallRSSItem();
					
					smallrssitem.setRssId(rss_c_rss_id);
					smallrssitem.setTitle(rss_c_title);
					smallrssitem.setDescr(rss_c_descr);
					smallrssitem.setFullText(rss_c_fulltext);
					smallrssitem.setEnclosure(rss_c_enclosure);
					smallrssitem.setPubDate(rss_c_pubdate);
					smallrssitem.setLink(rss_c_link);
					smallrssitem.setCategory(rss_c_category);
					smallrssitem.setFeedOrder(rss_c_feed_order);
					smallArrayItems.add(smallrssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		return smallArrayItems;
	}
	
	/*
	 * Get feed basandoci sull'url; possono esserci più feed uguali,
	 * viene restituito l'ultimo trovato, null se nessuno.
	 */
	public RSSFeed getFeedByUrl(String url_string) {
		
		// Only the feed's own fields are filled in; unlike the id and label readers this method
		// loads no items.
		RSSFeed rssfeed = new RSSFeed();
		
		Cursor c_feed = rssDb.query(FEED_TABLE, null, "feed_url = ?",
				new String[] { String.valueOf(url_string) }, null, null, null);
		
		int feed_i_feed_id = c_feed.getColumnIndex("feed_id");
		
		int feed_i_title = c_feed.getColumnIndex("title");
		int feed_i_link = c_feed.getColumnIndex("link");
		int feed_i_description = c_feed.getColumnIndex("description");
		int feed_i_language = c_feed.getColumnIndex("language");
		int feed_i_copyright = c_feed.getColumnIndex("copyright");
		int feed_i_label = c_feed.getColumnIndex("label");
		int feed_i_hide = c_feed.getColumnIndex("hide");
		int feed_i_feed_url = c_feed.getColumnIndex("feed_url");
		
		int i = 0;
		if (c_feed != null) {
			if (c_feed.moveToFirst()) {
				do {
					i++;
					int feed_c_feed_id = c_feed.getInt(feed_i_feed_id);
					
					String feed_c_title = c_feed.getString(feed_i_title);
					String feed_c_link = c_feed.getString(feed_i_link);
					String feed_c_description = c_feed.getString(feed_i_description);
					String feed_c_language = c_feed.getString(feed_i_language);
					String feed_c_copyright = c_feed.getString(feed_i_copyright);
					String feed_c_label = c_feed.getString(feed_i_label);
					int feed_c_hide = c_feed.getInt(feed_i_hide);
					String feed_c_feed_url = c_feed.getString(feed_i_feed_url);
					
					rssfeed.setFeedId(feed_c_feed_id);
					rssfeed.setTitle(feed_c_title);
					rssfeed.setLink(feed_c_link);
					rssfeed.setDescription(feed_c_description);
					rssfeed.setLanguage(feed_c_language);
					rssfeed.setCopyright(feed_c_copyright);
					rssfeed.setLabel(feed_c_label);
					rssfeed.setHide(feed_c_hide);
					rssfeed.setFeedUrl(feed_c_feed_url);
					
				} while (c_feed.moveToNext());
			}
		}
		
		c_feed.close();
		// i counts matching rows, so zero means the URL is not stored; with several rows the
		// values left in rssfeed are those of the last row read.
		if (i == 0) {
			return null;
		} else {
			return rssfeed;
		}
	}
	
	/**
	 * Selects items by feed_url rather than feed_id, so items stored with feed_id -1, because
	 * their feed row was missing at insert time, are still returned. Rows come back in ascending
	 * feed_order with feed_id copied into each item.
	 */
	public ArrayList<RSSItem> getRSSItems(String feedUrl) {
		
		ArrayList<RSSItem> rssArrayItems = new ArrayList<RSSItem>();
		
		int rss_i_rss_id = -1;
		int rss_c_rss_id;
		int rss_i_feed_id = -1;
		int rss_c_feed_id;
		int rss_i_title = -1;
		String rss_c_title;
		int rss_i_descr = -1;
		String rss_c_descr;
		int rss_i_fulltext = -1;
		String rss_c_fulltext;
		int rss_i_enclosure = -1;
		String rss_c_enclosure;
		int rss_i_pubdate = -1;
		String rss_c_pubdate;
		int rss_i_link = -1;
		String rss_c_link;
		int rss_i_category = -1;
		String rss_c_category;
		int rss_i_feed_order = -1;
		int rss_c_feed_order;
		int rss_i_feed_url = -1;
		String rss_c_feed_url;
		

		// Bound as a parameter, so the URL is matched literally and needs no quoting.
		String where = "feed_url = ?";
		
		Cursor c_rss = rssDb.query(RSS_TABLE, null, where,
				new String[] { String.valueOf(feedUrl) }, null, null,
				"feed_order ASC");
		
		rss_i_rss_id = c_rss.getColumnIndex("rss_id");
		rss_i_feed_id = c_rss.getColumnIndex("feed_id");
		rss_i_title = c_rss.getColumnIndex("title");
		rss_i_descr = c_rss.getColumnIndex("description");
		rss_i_enclosure = c_rss.getColumnIndex("enclosure");
		rss_i_pubdate = c_rss.getColumnIndex("pubdate");
		rss_i_link = c_rss.getColumnIndex("link");
		rss_i_category = c_rss.getColumnIndex("category");
		rss_i_fulltext = c_rss.getColumnIndex("fulltext");
		rss_i_feed_order = c_rss.getColumnIndex("feed_order");
		rss_i_feed_url = c_rss.getColumnIndex("feed_url");
		
		if (c_rss != null) {
			if (c_rss.moveToFirst()) {
				
				do {
					rss_c_rss_id = c_rss.getInt(rss_i_rss_id);
					rss_c_feed_id = c_rss.getInt(rss_i_feed_id);
					rss_c_title = c_rss.getString(rss_i_title);
					rss_c_descr = c_rss.getString(rss_i_descr);
					rss_c_fulltext = c_rss.getString(rss_i_fulltext);
					rss_c_enclosure = c_rss.getString(rss_i_enclosure);
					rss_c_pubdate = c_rss.getString(rss_i_pubdate);
					rss_c_link = c_rss.getString(rss_i_link);
					rss_c_category = c_rss.getString(rss_i_category);
					rss_c_feed_order = c_rss.getInt(rss_i_feed_order);
					rss_c_feed_url = c_rss.getString(rss_i_feed_url);
					
					RSSItem rssitem = new RSSItem();
					rssitem.setFeedUrl(rss_c_feed_url);
					rssitem.setRssId(rss_c_rss_id);
					rssitem.setFeedId(rss_c_feed_id);
					rssitem.setTitle(rss_c_title);
					
					rssitem.setFullText(rss_c_fulltext);
					rssitem.setEnclosure(rss_c_enclosure);
					rssitem.setPubDate(rss_c_pubdate);
					rssitem.setLink(rss_c_link);
					rssitem.setCategory(rss_c_category);
					rssitem.setFeedOrder(rss_c_feed_order);
					rssArrayItems.add(rssitem);
					
				} while (c_rss.moveToNext());
			}
			c_rss.close();
		}
		
		return rssArrayItems;
	}
	
}
