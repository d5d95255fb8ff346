package com.ericsson.cms.tools.ui.client;

import java.io.Serializable;

/**
 * One link of the tools portlet: where it goes and the name shown for it.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String href;

    private String displayName;

    public Link() {
    }

    public Link(String href, String displayName) {
        this.href = href;
        this.displayName = displayName;
    }

    public String getHref() {
        return href;
    }

    public String getDisplayName() {
        return displayName;
    }
}
