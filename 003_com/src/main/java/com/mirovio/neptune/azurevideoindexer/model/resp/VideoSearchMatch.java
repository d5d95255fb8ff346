package com.mirovio.neptune.azurevideoindexer.model.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where a video matched the search: the time in the video, the insight kind, the text around the match and
 * the matched text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoSearchMatch {

    private String startTime;
    private String type;
    private String text;
    private String exactText;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExactText() {
        return exactText;
    }

    public void setExactText(String exactText) {
        this.exactText = exactText;
    }
}
