package com.ericsson.cms.search;

import java.io.Serializable;

/** A match of the video indexer's insight search in a title's video: where, of what kind, what text. */
public class AVIMatchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String startTime;
    private final String type;
    private final String text;
    private final String exactText;

    public AVIMatchItem(String startTime, String type, String text, String exactText) {
        this.startTime = startTime;
        this.type = type;
        this.text = text;
        this.exactText = exactText;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExactText() {
        return exactText;
    }
}
