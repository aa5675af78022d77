/*
 * Shared static settings for the news feed: refresh and cleanup timings, request limits,
 * connection timeout, date formatters, and the identifiers used to find or fetch an external
 * viewer app for the front-page image. Numeric delays are in milliseconds unless their own comment
 * gives another unit. The formatters are single shared instances, so every caller parses and
 * formats through the same objects.
 */
package it.velreria.vimar.news.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

	/**
	 * 24 h × 60 min × 60 s × 1000 ms gives 86400000, which still fits in an int.
	 */
	public static final int ONE_DAY = 86400000;	//dimensione in millisec di un giorno
	public static final int FEED_ITEMS_LIMIT = 10;	//numero di elementi da richiedere al server per l'update del feed
	public static final int FEED_UPDATE_DELAY = 300000;	//intervallo in ms tra un update feed e l'altro (5min)
	public static final int FEED_UPDATE_TIMER = 3000;	//tempo di attesa per dare il via all'update feed
	public static final int FEED_FULL_UPDATE_TIMER = 900000;	//intervallo in ms tra un update feed full e l'altro (15min)
	/**
	 * Counted in whole days, not milliseconds, unlike the other delays here.
	 */
	public static final int NEWS_CLEAN_DELAY = 1;	//giorni di tolleranza per la pulitura delle news obsolete
	public static final int CONN_TIMEOUT = 60000;	//timeout connessione (1min)
	public static final String CORRIERE_PP_PREFIX = "http://mobile.corriere.it/primapagina/";	//prefisso del link per la prima pagina del corriere
	public static final String CORRIERE_PP_SUFFIX = "_small.jpg";	//suffisso del link per la prima pagina del corriere
	
	/**
	 * Fixed to Locale.US so that day and month names in feed dates are read as English names
	 * whatever the device locale is; the other formatters use the default locale.
	 */
	public static final SimpleDateFormat xmlDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);	//formattatore tipo data usato nel file xml
	public static final SimpleDateFormat programDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//formattatore tipo data interno al programma
	public static final SimpleDateFormat guiDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");	//formattatore tipo data x la GUI
	public static final SimpleDateFormat stupidFormat = new SimpleDateFormat("HH:mm");	//formattatore tipo data stupido
	/**
	 * Produces digits only, year then month then day, with no separators.
	 */
	public static final SimpleDateFormat todayImgFormat = new SimpleDateFormat("yyyyMMdd");	//formattatore tipo data per la prima pagina
	public static final SimpleDateFormat stupidDayFormat = new SimpleDateFormat("EEE, dd MMM yyyy"); //formattatore data aggiornamento
	
	/**
	 * These fields are not final, unlike the settings above, so they can be reassigned at run
	 * time.
	 */
	public static String CORRIERE_APK_URL = "http://www.corriere.it/tablet/download/alessitab.shtml";
	public static String CORRIERE_APK_PACKAGE_NAME = "com.kipcast.corriere.viewer";
	public static String CORRIERE_APK_CLASS_NAME = "com.kipcast.corriere.pdfviewer.CorriereMainActivity";
	public static String CORRIERE_APK_CATEGORY = "android.intent.category.LAUNCHER";
	public static String CORRIERE_APK_TYPE = "";
	public static String CORRIERE_APK_ACTION = "android.intent.action.MAIN";
}
