/*
 * Feed reader for the premium overview. endElement_event captures each item's ausstellername and
 * ausstellerid from the chars buffer. jsoncurrenct_content builds the display HTML, and
 * jsoncurrenct_generator adds the exhibitor id and name to the current JSON item after the base
 * fields are set.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.util.Log;

import de.talsavik.messeplaner_basislibrary.basisreader.RssReader;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import org.json.JSONException;

/**
 * Premiumlisten Übersicht
 */
public class RssPremiumOverview extends RssReader {

    private static final String TAG = LogUtils.makeLogTag(RssPremiumOverview.class);

    private String ausstellername = "";
    private String ausstellerid = "";
    @Override
    protected void jsoncurrenct_content()
    {
        try {
            // content shows the exhibitor name as a small heading and the title as a larger one
            // above the encoded body, both passed through StringToHtml; body keeps the encoded
            // content alone.
            final String title_Str   = StringToHtml(title);
            final String ausstellername_Str = StringToHtml(ausstellername);
            jsoncurrent.put("content" , "<h5>" + ausstellername_Str + "</h5>" +
                    "<h3>" + title_Str + "</h3>" +  encodedContent);
            jsoncurrent.put("body" , encodedContent);
        }   catch (JSONException jsonerror)
        {
            Log.e(TAG, jsonerror.toString());
        }
    }


    @Override
    protected void jsoncurrenct_generator()
    {
        super.jsoncurrenct_generator();

        try
        {
            jsoncurrent.put("ausstellerid",ausstellerid);
            // The exhibitor name is stored as topline, separate from the item title.
            jsoncurrent.put("topline",ausstellername);
        }catch (JSONException jsonerror)
        {
            Log.e(TAG, jsonerror.toString());
        }

    }

    @Override
    public boolean endElement_event(String uri, String localName, String qName)
    {
        // Only the two exhibitor elements are handled here; any other name returns false.
        boolean result = true;
        if ("ausstellername".equalsIgnoreCase(localName)) {
            ausstellername = chars.toString();
        }else if ("ausstellerid".equalsIgnoreCase(localName)) {
            ausstellerid = chars.toString();
        } else
        {
            result = false;
        }
        return result;
    }
}
