package com.sysavio.neptune.widgettoolkit.client.menu;

/**
 * A menu entry that shows the page at a URL (a component web application) in the portal.
 */
public class URLMenuItem extends MenuItemBase {

    private String url;

    protected URLMenuItem() {
    }

    public URLMenuItem(String name, String displayName, String url) {
        super(name, displayName);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
