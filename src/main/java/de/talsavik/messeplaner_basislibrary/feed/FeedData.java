/*
 * Holds one feed entry's id, title, URL and content in final fields set once in the constructor
 * and read through getters.
 */
package de.talsavik.messeplaner_basislibrary.feed;

public class FeedData {
    private final String id;
    private final String title;
    private final String url;
    private final String content;


    /**
     * The text argument is stored as the content that getContent returns; no argument is checked
     * for null.
     */
    public FeedData(String id, String title, String url, String text) {
        this.url = url;
        this.title = title;
        this.id = id;
        this.content = text;
    }

    public String getContent() {
        return content;
    }

    public String getID() {
        return id;
    }

    public String getTitel() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
