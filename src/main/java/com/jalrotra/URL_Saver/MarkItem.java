package com.jalrotra.URL_Saver;

/**
 * One saved link, one field a column of the marks table: title holds the directory id, name the
 * page title.
 */
class MarkItem {
    /**
     * Any field may be null, since getString gives null for a NULL column.
     */
    public final String id;
    public final String title;
    public final String name;
    public final String href;
    public final String icon;

    MarkItem(String id, String title, String name, String href, String icon) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.href = href;
        this.icon = icon;
    }
}
