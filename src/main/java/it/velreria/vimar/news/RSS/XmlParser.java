/*
 * Downloads an RSS feed as text, rewrites configured numeric character references in it, parses it
 * into a DOM tree, and copies channel and item fields into RSSFeed and RSSItem objects.
 * getXmlStringFromXmlUrl is static and produces the string that getFeed takes. getFeed creates its
 * own XmlParser, calls initXmlParser on it, and then walks the children of every channel element.
 * getNodeListByTag and getRootElement read the root element, so they work only after initXmlParser
 * has parsed successfully. For each item, pubDate may have its offset replaced by changeGmt, and
 * it is then reformatted from Constants.xmlDateFormat to Constants.programDateFormat.
 */
package it.velreria.vimar.news.RSS;

import it.velreria.vimar.news.R;
import it.velreria.vimar.news.VIMAR_News;
import it.velreria.vimar.news.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	
	/**
	 * dom and root hold the document from the last successful initXmlParser call, and stay null on
	 * a fresh instance until one succeeds.
	 */
	private Document dom;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Element root;	
	
	
	/**
	 * Takes the XML text itself, not a URL. Parse and configuration errors are only printed, so a
	 * failed parse leaves dom and root as they were before the call.
	 */
	public void initXmlParser(String xmlDescriptor){		
		factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities of the downloaded feed, where the parser allows it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// features not supported by this parser
		}
		try {
			builder = factory.newDocumentBuilder();
			// The text is already decoded, so the parser reads characters from the StringReader
			// rather than decoding bytes.
			InputSource is = new InputSource(new StringReader(xmlDescriptor));
			dom = builder.parse(is);
			root = dom.getDocumentElement();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}			        
	}
	
	public Document getDom()
	{
		return dom;
	}	
	
	public Element getRootElement()
	{
		return root;
	}
	
	/**
	 * Matches the exact tag name on every descendant of root, in document order, not only on its
	 * direct children.
	 */
	public NodeList getNodeListByTag(String Tag){
		return root.getElementsByTagName(Tag);
	}
	
	/**
	 * 
	 * @param xmlUrl : It is the XML url from which we have to parse the XML feed
	 * @return an XML string read from xmlUrl, with the configured character substitutions applied
	 * @throws IOException
	 */
	public static String getXmlStringFromXmlUrl(String xmlUrl) throws IOException
	{		
		// Stays empty when connecting or reading fails, because the catch below swallows those
		// errors, and the substitutions then run on the empty string.
		String xmlFeedString = "";
		// A malformed address throws MalformedURLException, an IOException, out of the method
		// before the try block.
		URL url = new URL(xmlUrl);		
		
		try {

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Only connecting is limited, to CONN_TIMEOUT (60,000 ms); no read timeout is set here.
			conn.setConnectTimeout(Constants.CONN_TIMEOUT);
			conn.connect();

			InputStream INST = conn.getInputStream();
			if ( INST != null) {
				StringBuilder sb = new StringBuilder();
				try {
					String feedEnc = VIMAR_News.getContext().getResources().getString(R.string.feed_encription);
					// Decodes with the charset named by the feed_encription string resource. An
					// unknown charset name throws, and the catch below leaves the result empty.
					BufferedReader reader = new BufferedReader(new InputStreamReader(INST, feedEnc));
					// readLine drops line terminators, so each line gets a trailing space to keep
					// text on adjacent lines apart: "<a>\n<b>" becomes "<a> <b> ".
					for (String line = reader.readLine(); line != null; line = reader
							.readLine())
						sb.append(line).append(" ");
				} finally {
					INST.close();
				}
				xmlFeedString = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		// Each comma-separated entry is "code#replacement", and it turns "&#code;" into the
		// replacement in the raw text before any parsing. The entry "123#x" replaces "&#123;" with
		// "x". An entry with nothing after "#" has no [1] element and throws out of this method.
		String[] splitArray = VIMAR_News.getContext().getResources().getString(R.string.feed_substitutions).split(",");
		for (int i=0; i < splitArray.length; i++)
		{				
			String src = "&#" + splitArray[i].split("#")[0] + ";";
			String rpl = splitArray[i].split("#")[1];							
			// replaceAll reads src as a regular expression and rpl as a replacement pattern, so a
			// "$" or "\" in a replacement is treated as a group reference or an escape.
			xmlFeedString = xmlFeedString.replaceAll(src, rpl);						
		}
		
		return xmlFeedString;
	}
		
	
	/**
	 * @param rssXml : It is the RSS dataset to be parsed XML
	 * @param  gmt : It is the gmt to be changed
	 * @return RSS feed with content parsed
	 */
	public RSSFeed  getFeed(String rssXml, String gmt){		
		// At most FEED_ITEMS_LIMIT (10) items are kept per channel, because cont restarts for every
		// channel. Channel fields are overwritten, so the last matching element wins, across
		// channels too.
		XmlParser xp = new XmlParser();		
		// Parses into a separate instance, so this object's own dom and root are not changed.
		xp.initXmlParser(rssXml);
		NodeList channel_NodeList = xp.getNodeListByTag("channel");

		RSSFeed parsedFeed = new RSSFeed();

		for(int i=0; i<channel_NodeList.getLength(); i++)
		{
			// The child list includes whitespace text nodes. Their "#text" names match none of the
			// branches, so they are skipped.
			NodeList childChannel_NodeList = channel_NodeList.item(i).getChildNodes();
			int cont = 0;
			for (int k=0; k < childChannel_NodeList.getLength(); k++)
			{
				try
				{
					if (childChannel_NodeList.item(k)!=null && childChannel_NodeList.item(k).getNodeName()!=null)
					{
						// Channel tags match regardless of case. Only the first child's value is
						// used, so a title that starts with a child element is ignored.
						if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("title")==0 && childChannel_NodeList.item(k).getFirstChild()!=null && childChannel_NodeList.item(k).getFirstChild().getNodeValue()!=null)
						{
							parsedFeed.setTitle(childChannel_NodeList.item(k).getFirstChild().getNodeValue().trim());									
						}
						else if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("link")==0 && childChannel_NodeList.item(k).getFirstChild()!=null && childChannel_NodeList.item(k).getFirstChild().getNodeValue()!=null)
						{
							parsedFeed.setLink(childChannel_NodeList.item(k).getFirstChild().getNodeValue().trim());
						}
						else if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("description")==0 && childChannel_NodeList.item(k).getFirstChild()!=null && childChannel_NodeList.item(k).getFirstChild().getNodeValue()!=null)
						{
							parsedFeed.setDescription(childChannel_NodeList.item(k).getFirstChild().getNodeValue().trim());
						}
						else if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("language")==0 && childChannel_NodeList.item(k).getFirstChild()!=null && childChannel_NodeList.item(k).getFirstChild().getNodeValue()!=null)
						{
							parsedFeed.setLanguage(childChannel_NodeList.item(k).getFirstChild().getNodeValue().trim());
						}
						else if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("copyright")==0 && childChannel_NodeList.item(k).getFirstChild()!=null && childChannel_NodeList.item(k).getFirstChild().getNodeValue()!=null)
						{
							parsedFeed.setCopyright(childChannel_NodeList.item(k).getFirstChild().getNodeValue().trim());
						}
						else if (childChannel_NodeList.item(k).getNodeName().compareToIgnoreCase("item")==0 && cont < Constants.FEED_ITEMS_LIMIT)
						{																					
							try
							{
								RSSItem	rssItem = new RSSItem();
								NodeList item_NodeList = childChannel_NodeList.item(k).getChildNodes();
								if (item_NodeList!=null)
								{
									for (int j=0; j < item_NodeList.getLength(); j++)
									{																										
										if (item_NodeList.item(j)!=null && item_NodeList.item(j).getNodeName()!=null)
										{
											// Item tags match with exact case, so "Title" or
											// "PUBDATE" inside an item is ignored.
											if ("title".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)
											{
												rssItem.setTitle(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());
											}
											else if ("description".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)											
											{
												rssItem.setDescription(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());
											}
											else if ("fulltext".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)
											{
												rssItem.setFullText(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());
											}
											else if ("enclosure".compareTo(item_NodeList.item(j).getNodeName())==0)											
											{
												try
												{
													// A missing url attribute makes getNamedItem return
													// null. The exception is swallowed and the enclosure
													// is left unset.
													rssItem.setEnclosure(item_NodeList.item(j).getAttributes().getNamedItem("url").getNodeValue().trim());													
												}
												catch (Exception e) 
												{
												}
											}
											else if ("pubDate".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)
											{
												try
												{
													String temp = item_NodeList.item(j).getFirstChild().getNodeValue().trim();	
													// With a null gmt, the date is parsed with the
													// offset the feed gave.
													if (gmt!=null)
														temp = changeGmt(temp,gmt);
													// If parsing fails, the error is printed and pubDate
													// stays unset, but the item is still added.
													Date pubDate = Constants.xmlDateFormat.parse(temp);													
													rssItem.setPubDate(Constants.programDateFormat.format(pubDate));													
												}
												catch (DOMException e) 
												{
													e.printStackTrace();
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}
											else if ("guid".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)
											{
												rssItem.setGuid(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());
											}
											else if ("link-web".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)
											{
												rssItem.setLink(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());										
											}
											else if ("category".compareTo(item_NodeList.item(j).getNodeName())==0 && item_NodeList.item(j).getFirstChild()!=null && item_NodeList.item(j).getFirstChild().getNodeValue()!=null)										
											{												
												try
												{
													rssItem.setCategory(""+item_NodeList.item(j).getFirstChild().getNodeValue().trim());
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}	
								}	
								// The item is added and counted even if none of its children
								// matched.
								parsedFeed.addItem(rssItem);																																		
								cont ++;
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}catch (Exception e){}
			}
		}
		return parsedFeed;		
	}	
	
	/**
	 * Cuts the date at the first '+', or at the first '-' only when there is no '+', and appends
	 * gmt in place of the rest. "10:00:00 +0100" with gmt "+0200" gives "10:00:00 +0200", and
	 * "10:00:00 -0500" gives "10:00:00 +0200". The clock time is not shifted. A date with neither
	 * sign is returned unchanged.
	 */
	private String changeGmt(String sourceDate, String gmt) {
		String result = sourceDate;
		String sign = "+";

		try {

			if (sourceDate.indexOf(sign) > -1 || sourceDate.indexOf("-") > -1) {
				if(sourceDate.indexOf(sign) < 0)
					sign = "-";
				result = sourceDate.substring(0, sourceDate.indexOf(sign)) + gmt;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
