/*
 * Joins head, body and tail unchanged; nothing is escaped or inserted.
 */
package html;

public final class HtmlTemplate {
    // The page is the head, then the content, then the tail
    public static String wrap(String head, String body, String tail) {
        return head + body + tail;
    }
}
