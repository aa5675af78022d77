/*
 * Downloads an article body on a background thread and hands the result to a callback as an
 * ArticleDisplayer. The constructor rewrites the page address to its XML variant and starts the
 * thread only when that rewrite succeeds. run checks the status code, fetches and parses the XML,
 * and joins the text of "titolo" and "testo" nodes under each "p" of every "articolo" element. A
 * non-empty result is also stored on the item and cached under its RSS id; an empty result or a
 * failure sends the error article instead.
 */
package it.velreria.vimar.news.tasks;

import android.util.Log;
import android.widget.TextView;

import it.velreria.vimar.news.RSS.RSSItem;
import it.velreria.vimar.news.RSS.XmlParser;
import it.velreria.vimar.news.cache.ArticleCache;
import it.velreria.vimar.news.navigation.CurrentState;
import it.velreria.vimar.news.utils.Constants;
import it.velreria.vimar.news.utils.ImageReceivedCallback;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleReceiver extends Thread {
	
	String url_string;
	ImageReceivedCallback callback;
	TextView view;
	// The item opened with this view: another may be current by the time the text arrives.
	RSSItem item = CurrentState.currentRssItem;
    
    public ArticleReceiver(String url, ImageReceivedCallback callback, TextView view) {
    	
    	// Everything from ".shtml" on is replaced, e.g. "a/b.shtml?x=1" becomes "a/b_msite.xml";
    	// with no match or a null URL no field is set and no thread starts.
    	int trunkate_index = (url!=null)?url.indexOf(".shtml"):(-1);
    	
    	if (trunkate_index != -1) {
    		this.url_string = url.substring(0, trunkate_index).concat("_msite.xml");
    		this.view = view;
    		this.callback = callback;
    		this.start();
    	}
    }

    public void run() {
    	try {
    		String article = ""; 
    		XmlParser xp = new XmlParser();
    		
    		if ((this.url_string==null)||("".equals(this.url_string))) {
    		}
    		else {
                URL url = new URL(url_string); 
                HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
                conn.setConnectTimeout(Constants.CONN_TIMEOUT);
                conn.connect();

                // This connection is used only to read the status code and is dropped at once; the
                // body is fetched by a second request below, which this timeout does not cover.
                int respCode = conn.getResponseCode();
                conn.disconnect();
                if (respCode==200) {
                	String rssXml = XmlParser.getXmlStringFromXmlUrl(url_string);
                	xp.initXmlParser(rssXml);
	                NodeList articolo_NodeList = xp.getNodeListByTag("articolo");
	                
	                // Only each node's first child is read; a title ends with a space and a text
	                // with a blank line, e.g. titolo "A" and testo "B" give "A B\n\n".
	                for (int i=0; i<articolo_NodeList.getLength(); i++) {
	                	NodeList articolo_child = articolo_NodeList.item(i).getChildNodes();
	                	
	                	for (int j=0; j<articolo_child.getLength(); j++) {
	                		if (articolo_child.item(j).getNodeName().equalsIgnoreCase("p")) {
	                			NodeList p = articolo_child.item(j).getChildNodes();
	                			
	                			for (int k=0; k<p.getLength(); k++) {
	                				Node testo = p.item(k);
	                				
	                				if ((testo.getNodeName().equalsIgnoreCase("titolo"))&&(testo.getFirstChild()!=null)) {
	                					article = article +testo.getFirstChild().getNodeValue().trim() + " ";
	                				}
	                				
	                				if (testo.getNodeName().equalsIgnoreCase("testo")) {
	                					if (testo.getFirstChild()!=null) {
	                						article = article +testo.getFirstChild().getNodeValue().trim() + "\n\n";
	                					}
	                					else {
	                						article = article + "";
	                					}
	                				}
	                			}
	                		}
	                	}
	                } 
                }
    		}
    		
            if(!article.equals(null)&&!article.equals("")) {
            	ArticleDisplayer displayer = new ArticleDisplayer(view, article);
            	callback.onArticleReceived(displayer);
            	
            	if (!article.equals("") && !article.equals(null)) {
            		// The text goes to the item captured when this receiver was built, even if
            		// another article is current by now.
            		item.setFullText(article);
            		ArticleCache.putIntoArticleCaache(item.getRssId(), article);
            	}
            }
            else {
            	Log.i(this.getClass().getSimpleName(), "download articolo non riuscito:" + this.url_string);
            	Log.i(this.getClass().getSimpleName(), "Using error default article");
            	// The error article is shown but, unlike real text, is neither stored on the item
            	// nor cached.
            	article = ArticleCache.errorArticle;
            	ArticleDisplayer displayer = new ArticleDisplayer(view, article);
            	callback.onArticleReceived(displayer);
            }
            
        } catch (SocketTimeoutException e) {
        	// On a connect timeout the error article is shown through the callback, and nothing is
        	// cached.
        	if (view!=null)
        		callback.onArticleReceived(new ArticleDisplayer(view, ArticleCache.errorArticle));
        } catch(Exception e) {
        	// Any other failure, such as a parse error or an unreadable node, also shows the error
        	// article without caching it.
        	e.printStackTrace();
        	Log.i(this.getClass().getSimpleName(), "Download articolo non riuscito:" + this.url_string);
        	Log.i(this.getClass().getSimpleName(), "Using error default fulltext");
        	ArticleDisplayer displayer = new ArticleDisplayer(view, ArticleCache.errorArticle);
        	callback.onArticleReceived(displayer);
        } 
    } 
}
