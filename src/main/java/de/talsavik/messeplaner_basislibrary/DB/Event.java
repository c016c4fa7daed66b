/*
 * Holds one event row as strings with German and English variants and turns it into display text
 * and HTML. getTitle and getText pick the language through Utils, with a German fallback. The
 * private helpers build image markup, a hall and booth line, and in-app links named MAP,
 * AUSSTELLER and EVENT. getEventDetail puts all of these into a caller-supplied template by
 * replacing fixed markers.
 */
package de.talsavik.messeplaner_basislibrary.DB;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.Utils;

public class Event {

    /**
     * Markers matched literally by getEventDetail; every occurrence of each is replaced.
     */
    private static final String PLATZHALTER_TITLE = "$$TITLE$$";
    private static final String PLATZHALTER_TEXT = "$$TEXT$$";
    private static final String PLATZHALTER_IMG = "$$IMG$$";
    private static final String PLATZHALTER_DATE = "$$DATE$$";
    private static final String PLATZHALTER_BOOTH = "$$BOOTH$$";
    private static final String PLATZHALTER_MAPURL = "$$MAPURL$$";
    private static final String PLATZHALTER_EXHIBITOR = "$$EXHIBITOR$$";
    private static final String PLATZHALTER_EXHIBITORURL = "$$EXHIBITORURL$$";
    private static final String PLATZHALTER_BOOKMARK_STATE = "$$BOOKMARK_STATE$$";
    private static final String PLATZHALTER_EVENTLINK = "$$EVENTLINK$$";

    /**
     * Raw column values, any of which may be null; the getters below turn null into an empty
     * string for the fields they cover.
     */
    private final String ev_id;
    private final String event_start;
    private final String event_end;
    private final String title_de;
    private final String title_en;
    private final String text_de;
    private final String text_en;
    private final String event_image_big;
    private final String event_image_small;
    private final String event_hall;
    private final String event_booth;
    private final String is_pressevent;
    private final String pressevent_hall;
    private final String pressevent_booth;
    private final String customer_name;
    private final String customer_id;
    private final String category_de;
    private final String category_en;
    /**
     * The only mutable field; equality and the EVENT link both depend on it.
     */
    private String id;

    /**
     * The parameter order ends with category_de before category_en, as in the field order.
     */
    public Event(String id, String ev_id, String event_start, String event_end, String title_de,
                 String title_en, String text_de, String text_en, String event_image_big, String event_image_small,
                 String event_hall, String event_booth, String is_pressevent, String pressevent_hall, String pressevent_booth,
                 String customer_name, String customer_id, String category_de, String category_en) {
        this.id = id;
        this.ev_id = ev_id;
        this.event_start = event_start;
        this.event_end = event_end;
        this.title_de = title_de;
        this.title_en = title_en;
        this.text_de = text_de;
        this.text_en = text_en;
        this.event_image_big = event_image_big;
        this.event_image_small = event_image_small;
        this.event_hall = event_hall;
        this.event_booth = event_booth;
        this.is_pressevent = is_pressevent;
        this.pressevent_hall = pressevent_hall;
        this.pressevent_booth = pressevent_booth;
        this.customer_name = customer_name;
        this.customer_id = customer_id;
        this.category_de = category_de;
        this.category_en = category_en;
    }


    public String getTitle() {
        // Falls back to the German title when the language choice gives null or empty text, and a
        // missing German title becomes an empty string, so this never returns null.
        String title = Utils.getLanguageString(title_en, title_de);
        if (title == null || title.isEmpty()) {
            title = title_de;
        }
        return title == null ? "" : title;
    }

    public String getText() {
        // Unlike getTitle, this can return null when the German text is null, which is why
        // getEventDetail guards it.
        String text = Utils.getLanguageString(text_en, text_de);
        if (text == null || text.isEmpty()) {
            text = text_de;
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Two events are equal when their id strings match, whatever their other fields hold.
        return id.equals(event.id);

    }

    private String getImageAsHtml() {
        String result = "";
        // Example: an image value of a.jpg gives <img src="a.jpg"/>; no image gives an empty
        // string, so the marker simply disappears.
        if (!getEvent_image_big().isEmpty()) {
            result = "<img src=\"" + getEvent_image_big() + "\"/>";
        }
        return result;
    }

    public String getEvenDate() {
        return Utils.getEventDate(this.getEvent_start(), this.getEvent_end());
    }

    public String getEventLocation() {
        String result = "";
        // Example: hall 3 and booth B12 give the halle_leerzeichen text plus 3, a comma, then the
        // stand_leerzeichen text plus B12. A booth without a hall yields an empty string.
        if (!getEvent_hall().isEmpty()) {
            result = MesseApplication.getContext().getString(R.string.halle_leerzeichen) + getEvent_hall();
            if (!getEvent_booth().isEmpty()) {
                result += ", " + MesseApplication.getContext().getString(R.string.stand_leerzeichen) + getEvent_booth();
            }
        }
        return result;
    }

    private String getEventLocationLinkAsHtml() {
        // The ID parameter is the number getAusstellerIdFromAID returns for the customer id, not
        // the customer id itself. With hall 3 and booth B12 the href reads
        // MAP?HALLE=3&STAND=B12&ID= followed by that number.
        long idOfAIdInDatabase = MesseApplication.getAppData().getAusstellerIdFromAID(getCustomer_id());
        String hrefStr = "MAP"
                + "?" + "HALLE" + "=" + getEvent_hall()
                + "&" + "STAND" + "=" + getEvent_booth()
                + "&" + "ID" + "=" + idOfAIdInDatabase;
        String link = "<a href=\"" + hrefStr + "\" class=\"buttonstyle\">" + MesseApplication.getContext().getString(R.string.hallenplan) + "</a>";
        return link;
    }

    private String getAusstellerLinkAsHtml() {
        // Reads the field directly, so a null customer_id is concatenated as the text null, unlike
        // the map link, which goes through getCustomer_id.
        String hrefStr = "AUSSTELLER"
                + "?" + "AID" + "=" + customer_id;
        String link = "<a href=\"" + hrefStr + "\" class=\"buttonstyle\">" + MesseApplication.getContext().getString(R.string.aussteller_details) + "</a>";
        return link;
    }

    public String getEventDetail(String template) {
        // The replacements run in sequence on the growing result, so inserted text that contains a
        // later marker is replaced as well. The bookmark marker always becomes the fixed text
        // is_bookmarked.
        String result = template
                .replace(PLATZHALTER_IMG, getImageAsHtml())
                .replace(PLATZHALTER_DATE, getEvenDate())
                .replace(PLATZHALTER_TITLE, getTitle())
                .replace(PLATZHALTER_TEXT, getText() == null ? "" : getText())
                .replace(PLATZHALTER_EXHIBITOR, getCustomer_name())
                .replace(PLATZHALTER_BOOTH, getEventLocation())
                .replace(PLATZHALTER_MAPURL, getEventLocationLinkAsHtml())
                .replace(PLATZHALTER_EXHIBITORURL, getAusstellerLinkAsHtml())
                .replace(PLATZHALTER_BOOKMARK_STATE, "is_bookmarked")
                .replace(PLATZHALTER_EVENTLINK, getEventDetailLink());
        return result;
    }

    private String getEventDetailLink() {
        // Example: id 42 gives EVENT?EVENTID=42.
        String link = "EVENT"
                + "?" + "EVENTID" + "=" + id;
        return link;
    }

    /**
     * These getters return an empty string for null, so callers can use isEmpty and concatenation
     * without null checks.
     */
    private String getCustomer_id() {
        return this.customer_id == null ? "" : this.customer_id;
    }

    private String getEvent_booth() {
        return this.event_booth == null ? "" : this.event_booth;
    }

    private String getEvent_hall() {
        return this.event_hall == null ? "" : this.event_hall;
    }

    private String getEvent_image_big() {
        return this.event_image_big == null ? "" : this.event_image_big;
    }

    private String getEvent_start() {
        return this.event_start == null ? "" : this.event_start;
    }

    public String getCustomer_name() {
        return this.customer_name == null ? "" : this.customer_name;
    }

    public String getEvent_end() {
        return this.event_end == null ? "" : this.event_end;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}
