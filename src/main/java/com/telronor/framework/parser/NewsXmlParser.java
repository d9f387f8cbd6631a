/*
 * Parses RSS-style XML into a DOM and turns each item element into an RssItem. getNodeList or
 * getNodeListFromInputStream parses the stream and returns the children of the first channel
 * element. The caller walks those children and passes items one by one to parseRssItem.
 * parseRssItem reads each field by tag name, taking the author and content tag names from
 * DataSatellite resources, and recurses through getRelatedRssItems for nested related items. One
 * shared instance holds the application, which it uses for resources and date formatting.
 */
package com.telronor.framework.parser;

import android.text.Html;
import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataSatellite;
import com.telronor.framework.datasatellite.TimeFormatCache;
import com.telronor.framework.parser.interfaces.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewsXmlParser {
    protected static final String TAG = "NewsXmlParser";
    private MMAFApplication application;
    private static final String EMAIL = "email";
    private static final String TITLE = "title";
    private static final String LINK = "link";
    private static final String PUB_DATE = "pubDate";
    private static final String DESCRIPTION = "description";
    private static final String ITEM = "item";
    private static final String CATEGORY = "category";
    private static final String UPDATED = "updated";
    private static final String ID = "guid";
    private static final String IMAGE = "enclosure";
    private static final String RELATED = "related";

    private static NewsXmlParser instance = null;

    /**
     * Keys of the map getNodeList returns: the category text and the channel's child NodeList.
     */
    public static final Integer RETURN_CATEGORY = 0;
    public static final Integer RETURN_NODELIST = 1;

    private NewsXmlParser(MMAFApplication application) {
        this.application = application;
    }

    /**
     * The application from the first call is kept, and arguments passed on later calls are
     * ignored.
     */
    public static NewsXmlParser getInstance(MMAFApplication application) {
        if (instance == null) {
            instance = new NewsXmlParser(application);
        }
        return instance;
    }

    /**
     * Returns null when the document has no channel element. On a parse or I/O failure the map
     * still comes back, with an empty category and a null node list. The category is the text of
     * the first category element anywhere in the document, not one per item, with HTML entities
     * decoded.
     */
    public Map<Integer, Object> getNodeList(InputStream ips) {
        Map<Integer, Object> resultMap = new HashMap<Integer, Object>();
        NodeList nodeList = null;
        String category = "";

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(ips);
            doc.getDocumentElement().normalize();

            // The channel's children may include whitespace text and non-item elements such as
            // title, so callers must filter by node name.
            Node channel = doc.getElementsByTagName("channel").item(0);
            if (channel == null) {
                Log.i(TAG, "parseRssItemsFromXML - !!!!!!!!!!!!   Something wrong with xml!!! ");
                return null;
            }

            nodeList = channel.getChildNodes();

            NodeList categories = doc.getElementsByTagName(CATEGORY);
            if (categories.getLength() > 0) {
                Node categoryNode = categories.item(0);
                if (categoryNode.getFirstChild() != null && categoryNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    category = Html.fromHtml(categoryNode.getFirstChild().getNodeValue()).toString();
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        resultMap.put(RETURN_CATEGORY, category);
        resultMap.put(RETURN_NODELIST, nodeList);

        return resultMap;
    }

    /**
     * Parses the same way as getNodeList but skips the category. Returns null for a missing
     * channel or a parse failure.
     */
    public NodeList getNodeListFromInputStream(InputStream ips) {
        NodeList nodeList = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(ips);
            doc.getDocumentElement().normalize();

            Node channel = doc.getElementsByTagName("channel").item(0);
            if (channel != null) {
                nodeList = channel.getChildNodes();
            } else {
                Log.i(TAG, "parseRssItemsFromXML - !!!!!!!!!!!!   Something wrong with xml!!! ");
                nodeList = null;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodeList;
    }


    /**
     * Builds one RssItem from the child elements of node and ignores unknown elements. A field's
     * value is its first child only when that child is a plain text node. An element that is
     * empty, or that starts with a comment or a CDATA section, therefore yields null.
     */
    public RssItem parseRssItem(Node node) {
        DataSatellite ds = application.getDataSatellite();
        // Looked up from resources on every call rather than held as constants like the other tag
        // names.
        String authorNameTag = ds.getResource("pl__ServerSide_XMLFormat_AuthorNameTag");
        String contentTag = ds.getResource("pl__ServerSide_XMLFormat_ContentTag");

        NodeList fields = node.getChildNodes();
        RssItem result = new RssItem();

        for (int i = 0; i < fields.getLength(); i++) {
            Node curr = fields.item(i);
            if (curr.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) curr;
                String fildName = curr.getNodeName();

                String value = null;
                if (element.getFirstChild() != null && element.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                    value = element.getFirstChild().getNodeValue();
                }
                if (fildName.equals(TITLE) && value != null)
                    result.setTitle(Html.fromHtml(value).toString());
                if (fildName.equals(LINK))
                    result.setLink(value);
                if (fildName.equals(DESCRIPTION) && value != null)
                    result.setDescription(Html.fromHtml(value).toString());
                if (fildName.equals(ID))
                    result.setId(value);
                // pubDate fills both the display timestamp and the updated timestamp. An updated
                // element overwrites the updated timestamp and the numeric one. So with pubDate
                // before updated, the numeric time comes from updated, while with the reverse
                // order pubDate's value wins.
                if (fildName.equals(PUB_DATE) && value != null) {
                    String dateString = value;
                    Date date = TimeFormatCache.getInstance(application).getDate(dateString);
                    if (date != null)
                        result.setLongTimeStamp(date.getTime());
                    result.setTimeStamp(TimeFormatCache.getInstance(application).getFormatedDate(dateString));
                    result.setUpdatedTimeStamp(TimeFormatCache.getInstance(application).getFormatedDate(dateString));
                }
                if (fildName.equals(UPDATED) && value != null) {
                    String dateString = value;
                    Date date = TimeFormatCache.getInstance(application).getDate(dateString);
                    if (date != null)
                        result.setLongTimeStamp(date.getTime());
                    result.setUpdatedTimeStamp(TimeFormatCache.getInstance(application).getFormatedDate(dateString));
                }
                if (fildName.equals(EMAIL)) {
                    result.setEmail(value);
                }
                if (fildName.equals(authorNameTag) && value != null) {
                    result.setAuthor(Html.fromHtml(value).toString());
                }
                if (fildName.equals(contentTag) && value != null) {
                    // "&nbsp;" and "&amp;" are removed first, and the shorter "nbsp;" and "amp;"
                    // passes then catch what is left. As a result an escaped ampersand disappears
                    // entirely rather than becoming "&".
                    value = value.replaceAll("&nbsp;", "").replaceAll("&amp;", "").replaceAll("nbsp;", "").replaceAll("amp;", "");
                    // route links in the content through the app's own link scheme
                    result.setContent(Html.toHtml(Html.fromHtml(value.replace("<a href=\"", "<a href=\"" + application.getPackageName() + ".link://"))).toString());
                }
                if (fildName.equals(IMAGE)) {
                    // Only the url attribute is read; getAttribute gives an empty string when that
                    // attribute is absent.
                    result.setImageUrl(element.getAttribute("url"));
                }
                if (fildName.equals(RELATED)) {
                    result.setRelated(getRelatedRssItems(element));
                }
            }
        }
        return result;
    }

    /**
     * Maps each nested item's guid to its title, parsing each item through parseRssItem. A
     * repeated guid keeps the last title, and an item without a guid is stored under a null key.
     * Children not named item are skipped.
     */
    private Map<String, String> getRelatedRssItems(Node node) {
        Map<String, String> result = null;
        if (node != null) {
            result = new HashMap<String, String>();
            NodeList items = node.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node curr = items.item(i);
                if (curr.getNodeName().equals(ITEM)) {
                    RssItem article = parseRssItem(curr);
                    result.put(article.getId(), article.getTitle());
                }
            }
        }
        return result;
    }

}
