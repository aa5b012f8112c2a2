/*
 * Public-field holder, filled from JSON strings by FullListResponseListener.
 */
package models;

/** One article or video of the lists: its id, title (webViewUrl), image address and date. */
public class ListItem {
    public String id;
    public String webViewUrl;
    public String imageUrl;
    public String date;
}
