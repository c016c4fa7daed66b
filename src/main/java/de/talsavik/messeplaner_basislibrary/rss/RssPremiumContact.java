/*
 * Feed reader for a contact list. endElement_event captures the person, role, phone and email
 * element texts from the shared chars buffer. jsoncurrenct_generator turns them into the current
 * JSON item with a title, an HTML description and separate phone, email and role keys.
 * clear_variables resets them so that one item's values do not carry into the next.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.util.Log;

import de.talsavik.messeplaner_basislibrary.basisreader.RssReader;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import org.json.JSONException;

/**
 * Personen der Premiumliste
 */
public class RssPremiumContact extends RssReader {

    private static final String TAG = LogUtils.makeLogTag(RssPremiumContact.class);

    private String person;
    private String role;
    private String phone;
    private String email;

    @Override
    public boolean endElement_event(String uri, String localName, String qName)
    {
        // Returns true only for the four contact elements; any other name returns false and leaves
        // the fields unchanged.
        boolean result = true;
        if (localName.equalsIgnoreCase("person")) {
            person = chars.toString();
        }else if (localName.equalsIgnoreCase("role")){
            role = chars.toString();
        }else if (localName.equalsIgnoreCase("phone")){
            phone = chars.toString();
        }else if (localName.equalsIgnoreCase("email")){
            email = chars.toString();
        } else
        {
            result = false;
        }
        return result;
    }

    @Override
    protected void clear_variables()
    {
        super.clear_variables();
        person = null;
        role = null;
        phone = null;
        email = null;
    }

    @Override
    protected void jsoncurrenct_generator()
    {
        super.jsoncurrenct_generator();
        // Description example: role Sales, phone 123 and email a@b give Sales<br/>123; a@b<br/>.
        // An absent part is skipped together with its separator.
        StringBuilder str = new StringBuilder();
        if (role != null)
        {
            str.append(role);
            str.append("<br/>");
        }
        if (phone != null)
        {
            str.append(phone);
            str.append("; ");
            try{
                jsoncurrent.put("phone", phone);
            }catch (JSONException jsonerror)
            {
                Log.e(TAG,jsonerror.toString());
            }
        }

        if (email != null)
        {
            str.append(email);
            str.append("<br/>");
            try{
                jsoncurrent.put("email", email);
            }catch (JSONException jsonerror)
            {
                Log.e(TAG,jsonerror.toString());
            }
        }
        try {
            // With person null, org.json's put removes the title key, which makes the list adapter
            // hide the name line.
            jsoncurrent.put("title",person);
            jsoncurrent.put("description", str.toString());
            // Contacts carry no date, so any date the base generator set is dropped.
            jsoncurrent.remove("date");
            if (phone != null) {
                jsoncurrent.put("phone", phone);
            }

             if (email != null) {
                jsoncurrent.put("email", email);
            }

            if (role != null) {
                jsoncurrent.put("role", role);
            }
        }catch (JSONException jsonerror)
        {
            Log.e(TAG,jsonerror.toString());
        }
    }

}
