/*
 * Parses an RSS feed with SAX, turns each item into a JSONObject and caches the batch in a local
 * RSS table keyed by feed URL. getFeedAsJsonList opens the URL, picks the character encoding from
 * the XML declaration and feeds the stream to this handler. startElement, characters and
 * endElement collect text into per-item fields, and each closing item tag turns them into a
 * JSONObject. Parsing stops after 50 items. Subclasses can handle extra elements through
 * endElement_event and change the stored content through jsoncurrenct_content.
 */
package de.talsavik.messeplaner_basislibrary.basisreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader extends DefaultHandler {

  private static final String TAG = "de.talsavik.messeplaner_basislibrary.basisreader.RssReader";

  /**
   * Never assigned in this class; getFeedAsJsonList passes it to RssReaderDbHelper when there are
   * items to store.
   */
  Context context;
  /**
   * Taken once when the reader is created, so every row written by this instance carries the same
   * DATUM.
   */
  private final long feedtime = System.currentTimeMillis();
  /**
   * Neither this list nor articlesAdded is ever reset, so a second getFeedAsJsonList call on the
   * same instance adds to the same list.
   */
  private final List<JSONObject> jsonarticleList = new ArrayList<JSONObject>();
  protected JSONObject jsoncurrent = new JSONObject();
  protected StringBuffer chars = new StringBuffer();
  protected String title;
  private String description;
  private String imgLink;
  private String pubDate;
  protected String encodedContent;
  private long counter;
  private int articlesAdded;

  @Override
  public void startDocument() {
  }

  @Override
  public void endDocument() {
  }

  @Override
  public void startElement(String uri, String localName, String name,
                           Attributes attributes) {
    // Clearing the buffer at every opening tag means chars holds only the text since the last
    // start tag. endElement therefore reads an element's own text when it has no child elements.
    chars = new StringBuffer();
  }

  @Override
  public void endElement(String uri, String localName, String name)
          throws SAXException {

    // Elements are matched by local name because the parser is namespace aware, which is why
    // content:encoded arrives here as "encoded".
    if ("title".equalsIgnoreCase(localName)) {
      title = chars.toString();

    } else if ("description".equalsIgnoreCase(localName)) {

      description = chars.toString();

      int start;
      int stop;
      // Example: for the text Hi <img src="a.jpg"> there, start is 3 and tmpStr becomes the whole
      // tag up to '>'. Skipping five characters past src= leaves a.jpg"> there, cutting at the
      // first double quote gives a.jpg, and removing tmpStr leaves "Hi  there". A single quote is
      // used as the end only when no double quote follows.
      if (description.contains("<img ")) {

        start = description.indexOf("<img ");

        String tmpStr = description.substring(start);
        stop = tmpStr.indexOf('>');
        tmpStr = tmpStr.substring(0, stop + 1);

        imgLink = description.substring(start);
        start = imgLink.indexOf("src=");

        imgLink = imgLink.substring(start + 5);

        stop = imgLink.indexOf('"');
        if (-1 == stop) {
          stop = imgLink.indexOf('\''); // falls src="xxx" ein ' enthält
        }

        // If neither quote follows, the link becomes null, but the tag is still removed from the
        // description.
        imgLink = -1 == stop ? null : imgLink.substring(0, stop);
        description = description.replace(tmpStr, "");
      }

    } else if ("pubDate".equalsIgnoreCase(localName)) {
      pubDate = chars.toString();
      pubDate = Utils.modifyDateLayout(pubDate);

    } else if ("encoded".equalsIgnoreCase(localName)) {
      encodedContent = chars.toString();

      int start;
      int stop;
      // Same extraction as for description, except the image tag stays in encodedContent.
      // Whichever of description and encoded ends later sets imgLink.
      if (encodedContent.contains("<img ")) {

        start = encodedContent.indexOf("<img ");

        imgLink = encodedContent.substring(start);
        start = imgLink.indexOf("src=");

        imgLink = imgLink.substring(start + 5);
        stop = imgLink.indexOf('"');

        if (-1 == stop) {
          stop = imgLink.indexOf('\''); // falls src="xxx" ein ' enthält
        }

        imgLink = -1 == stop ? null : imgLink.substring(0, stop);

      }

    } else if (endElement_event(uri, localName, name)) {
      // if true, skip default to return ok

    }

    // This check sits outside the chain, so a closing item tag is finalised even after
    // endElement_event has seen it. A fresh object and cleared fields are prepared so values never
    // carry into the next item. When the 50th item is added, a plain SAXException aborts parsing;
    // getFeedAsJsonList catches it and still stores the items gathered.
    if ("item".equalsIgnoreCase(localName)) {
      counter++;
      jsoncurrenct_generator();
      jsonarticleList.add(jsoncurrent);
      jsoncurrent = new JSONObject();
      clear_variables();

      articlesAdded++;
      if (ARTICLES_DOWNLOAD_LIMIT <= articlesAdded) {
        throw new SAXException();
      }
    }

  }

  // Override this function or
  // function end return false
  protected boolean endElement_event(String uri, String localName, String name) {
    // Returns false by default. Subclasses override it to pick up elements the chain above does
    // not know, and its return value does not change what happens next.
    return false;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // SAX may deliver one element's text in several chunks, so the chunks are appended rather than
    // assigned.
    chars.append(new String(ch, start, length));
  }

  /**
   * Returns an empty string for null; otherwise replaces each listed character of the upper
   * Latin-1 range with its named HTML entity, so a-umlaut becomes &auml;. In this class it is
   * applied to the title placed in the h3 heading of the content field.
   */
  protected static String StringToHtml(String s) {
    if (s == null) {
      return "";
    }
    s = s.replaceAll("\u00A1", "&iexcl;");
    s = s.replaceAll("\u00A2", "&cent;");
    s = s.replaceAll("\u00A3", "&pound;");
    s = s.replaceAll("\u00A4", "&curren;");
    s = s.replaceAll("\u00A5", "&yen;");
    s = s.replaceAll("\u00A6", "&brvbar;");
    s = s.replaceAll("\u00A7", "&sect;");
    s = s.replaceAll("\u00A8", "&uml;");
    s = s.replaceAll("\u00A9", "&copy;");
    s = s.replaceAll("\u00AA", "&ordf;");
    s = s.replaceAll("\u00AB", "&laquo;");
    s = s.replaceAll("\u00AD", "&shy;");
    s = s.replaceAll("\u00AE", "&reg;");
    s = s.replaceAll("\u00AF", "&macr;");
    s = s.replaceAll("\u00B0", "&deg;");
    s = s.replaceAll("\u00B1", "&plusmn;");
    s = s.replaceAll("\u00B2", "&sup2;");
    s = s.replaceAll("\u00B3", "&sup3;");
    s = s.replaceAll("\u00B4", "&acute;");
    s = s.replaceAll("\u00B5", "&micro;");
    s = s.replaceAll("\u2022", "&middot;");
    s = s.replaceAll("\u00B8", "&cedil;");
    s = s.replaceAll("\u00B9", "&sup1;");
    s = s.replaceAll("\u00BA", "&ordm;");
    s = s.replaceAll("\u00BB", "&raquo;");
    s = s.replaceAll("\u00BC", "&frac14;");
    s = s.replaceAll("\u00BD", "&frac12;");
    s = s.replaceAll("\u00BE", "&frac34;");
    s = s.replaceAll("\u00BF", "&iquest;");
    s = s.replaceAll("\u00C0", "&Agrave;");
    s = s.replaceAll("\u00C1", "&Aacute;");
    s = s.replaceAll("\u00C2", "&Acirc;");
    s = s.replaceAll("\u00C3", "&Atilde;");
    s = s.replaceAll("\u00C4", "&Auml;");
    s = s.replaceAll("\u00C5", "&Aring;");
    s = s.replaceAll("\u00C6", "&AElig;");
    s = s.replaceAll("\u00C7", "&Ccedil;");
    s = s.replaceAll("\u00C8", "&Egrave;");
    s = s.replaceAll("\u00C9", "&Eacute;");
    s = s.replaceAll("\u00CA", "&Ecirc;");
    s = s.replaceAll("\u00CB", "&Euml;");
    s = s.replaceAll("\u00CC", "&Igrave;");
    s = s.replaceAll("\u00CD", "&Iacute;");
    s = s.replaceAll("\u00CE", "&Icirc;");
    s = s.replaceAll("\u00CF", "&Iuml;");
    s = s.replaceAll("\u00D0", "&ETH;");
    s = s.replaceAll("\u00D1", "&Ntilde;");
    s = s.replaceAll("\u00D2", "&Ograve;");
    s = s.replaceAll("\u00D3", "&Oacute;");
    s = s.replaceAll("\u00D4", "&Ocirc;");
    s = s.replaceAll("\u00D5", "&Otilde;");
    s = s.replaceAll("\u00D6", "&Ouml;");
    s = s.replaceAll("\u00D7", "&times;");
    s = s.replaceAll("\u00D8", "&Oslash;");
    s = s.replaceAll("\u00D9", "&Ugrave;");
    s = s.replaceAll("\u00DA", "&Uacute;");
    s = s.replaceAll("\u00DB", "&Ucirc;");
    s = s.replaceAll("\u00DC", "&Uuml;");
    s = s.replaceAll("\u00DD", "&Yacute;");
    s = s.replaceAll("\u00DE", "&THORN;");
    s = s.replaceAll("\u00DF", "&szlig;");
    s = s.replaceAll("\u00E0", "&agrave;");
    s = s.replaceAll("\u00E1", "&aacute;");
    s = s.replaceAll("\u00E2", "&acirc;");
    s = s.replaceAll("\u00E3", "&atilde;");
    s = s.replaceAll("\u00E4", "&auml;");
    s = s.replaceAll("\u00E5", "&aring;");
    s = s.replaceAll("\u00E6", "&aelig;");
    s = s.replaceAll("\u00E7", "&ccedil;");
    s = s.replaceAll("\u00E8", "&egrave;");
    s = s.replaceAll("\u00E9", "&eacute;");
    s = s.replaceAll("\u00EA", "&ecirc;");
    s = s.replaceAll("\u00EB", "&euml;");
    s = s.replaceAll("\u00EC", "&igrave;");
    s = s.replaceAll("\u00ED", "&iacute;");
    s = s.replaceAll("\u00EE", "&icirc;");
    s = s.replaceAll("\u00EF", "&iuml;");
    s = s.replaceAll("\u00F0", "&eth;");
    s = s.replaceAll("\u00F1", "&ntilde;");
    s = s.replaceAll("\u00F2", "&ograve;");
    s = s.replaceAll("\u00F3", "&oacute;");
    s = s.replaceAll("\u00F4", "&ocirc;");
    s = s.replaceAll("\u00F5", "&otilde;");
    s = s.replaceAll("\u00F6", "&ouml;");
    s = s.replaceAll("\u00F7", "&divide;");
    s = s.replaceAll("\u00F8", "&oslash;");
    s = s.replaceAll("\u00F9", "&ugrave;");
    s = s.replaceAll("\u00FA", "&uacute;");
    s = s.replaceAll("\u00FB", "&ucirc;");
    s = s.replaceAll("\u00FC", "&uuml;");
    s = s.replaceAll("\u00FD", "&yacute;");
    s = s.replaceAll("\u00FE", "&thorn;");
    s = s.replaceAll("\u00FF", "&yuml;");

    return s;
  }

  protected void jsoncurrenct_content() {
    try {
      String htmlTitle = StringToHtml(title);
      // content puts the escaped title as a heading in front of the encoded body, while body keeps
      // the encoded text alone.
      jsoncurrent.put("content", "<h3>" + htmlTitle + "</h3>"
              + encodedContent);
      jsoncurrent.put("body", encodedContent);

    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

  }

  /**
   * Called once per closing item tag. JSONObject.put with a null value removes the key, so an item
   * missing a field simply lacks that key in the stored JSON.
   */
  protected void jsoncurrenct_generator() {
    try {
      // Store the item fields into the current JSON object
      jsoncurrent.put("title", title);
      jsoncurrent.put("date", pubDate);
      jsoncurrent.put("description", description);
      jsoncurrent.put("imglink", imgLink);

      jsoncurrenct_content();

    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }
  }

  /**
   * Errors of any kind during parsing are logged and do not stop the storage step. A feed cut
   * short by the item limit or a network error therefore still saves what was read, and the
   * returned list is the one the handler filled.
   */
  List<JSONObject> getFeedAsJsonList(String xmlFileURL) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      XMLReader xr = parser.getXMLReader();

      URL url = new URL(xmlFileURL);
      BufferedInputStream stream = new BufferedInputStream(url.openStream());
      // Read in the encoding the document declares (after a UTF-8 byte order mark);
      // a feed that declares none is read as ISO-8859-1.
      byte[] kopf = new byte[200];
      // mark lets the header bytes be read again. Decoding them as ISO-8859-1 maps each byte to
      // one character, so the pattern finds the declaration whatever the real encoding. Math.max
      // turns an end-of-stream -1 into an empty string. reset then rewinds, so the parser gets the
      // document from its first byte.
      stream.mark(kopf.length);
      Matcher deklaration = Pattern.compile("^(\u00EF\u00BB\u00BF)?<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)")
              .matcher(new String(kopf, 0, Math.max(stream.read(kopf), 0), "ISO-8859-1"));
      stream.reset();
      InputSource input = new InputSource(stream);
      // group(2) is the declared encoding name, for example UTF-8.
      input.setEncoding(deklaration.find() ? deklaration.group(2) : "ISO-8859-1");

      xr.setContentHandler(this);
      xr.parse(input);
    } catch (SAXException e) {
      Log.e("RssReader SAX", e.toString());
    } catch (ParserConfigurationException e) {
      Log.e("RssReader ParserConfig", e.toString());
    } catch (Exception e) {
      Log.e("RSS Handler IO", e.toString());
    }

    try {
      // Only a non-empty result replaces the cached rows, so a download that yields nothing keeps
      // the previous copy of this feed.
      if (!jsonarticleList.isEmpty()) {
        RssReaderDbHelper mDbHelper = new RssReaderDbHelper(context);
        mDbHelper.createDataBase();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String selection_orders = "URL=?";
        String[] selectionArgs_orders = {xmlFileURL};
        // Earlier rows for this URL are deleted first, so POSITION values 0 to n-1 occur once per
        // feed.
        db.delete("RSS", selection_orders, selectionArgs_orders);

        Bitmap bitmap;
        byte[] imgData;
        JSONObject jsonObject;
        for (int i = 0; i < jsonarticleList.size(); i++) {

          jsonObject = jsonarticleList.get(i);
          if (jsonObject != null) {
            try {

              ContentValues values = new ContentValues();
              values.put("URL", xmlFileURL);
              values.put("POSITION", i);
              values.put("JSON_DATA", jsonObject.toString());
              values.put("DATUM", feedtime);

              // IMG is never set in this class. When another source puts a Bitmap there, it is
              // stored as JPEG at quality 100 in IMG_DATA; other rows get no image column.
              if (jsonObject.has("IMG")) {
                bitmap = (Bitmap) jsonObject.get("IMG");
                if (bitmap != null) {
                  ByteArrayOutputStream stream = new ByteArrayOutputStream();
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                  imgData = stream.toByteArray();
                  values.put("IMG_DATA", imgData);
                }
              }

              db.insert("RSS", null, values);
            } catch (JSONException e) {
              Log.e(TAG, e.toString());
            }
          }
        }
        db.close();
      }

    } catch (Exception e) {
      Log.e("RSS DB ERROR", "DB" + e);
    }

    return jsonarticleList;
  }

  /**
   * Resets the per-item fields so an item without, for example, a description does not inherit the
   * previous item's value.
   */
  protected void clear_variables() {
    title = null;
    description = null;
    imgLink = null;
    pubDate = null;
    encodedContent = null;
  }

  /**
   * Reaching this many items ends parsing through the exception thrown in endElement.
   */
  private static final int ARTICLES_DOWNLOAD_LIMIT = 50;
}
