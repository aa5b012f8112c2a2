/*
 * Public-field holder with no behaviour; unset fields stay null, and id stays 0.
 */
package models;

/**
 * A prayer of the menu (id, title) or a line of a prayer (line number as id, text, translation).
 */
public class PrayItem {
    public int id;
    public String title;
    public String text;
    public String translation;
}
