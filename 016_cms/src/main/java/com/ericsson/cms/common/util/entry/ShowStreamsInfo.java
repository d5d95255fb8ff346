/*
 * Holds the parsed streams of one media item: one video attribute map plus ordered lists of audio
 * and subtitle maps, each keyed by attribute name.
 */
package com.ericsson.cms.common.util.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowStreamsInfo implements Serializable {

    /**
     * The fields start as empty collections, so getters return non-null values when nothing was
     * parsed, until setVideo replaces video.
     */
    private Map<String, String> video = new HashMap<>();

    private List<Map<String, String>> audios = new ArrayList<>();

    private List<Map<String, String>> subtitles = new ArrayList<>();

    public Map<String, String> getVideo() {
        return video;
    }

    public void setVideo(Map<String, String> video) {
        this.video = video;
    }

    /**
     * The getters return the live lists, so changes made through them alter this object.
     */
    public List<Map<String, String>> getAudios() {
        return audios;
    }

    public void appendAudio(Map<String, String> audio) {
        this.audios.add(audio);
    }

    public List<Map<String, String>> getSubtitle() {
        return subtitles;
    }

    public void appendSubtitle(Map<String, String> subtitle) {
        this.subtitles.add(subtitle);
    }
}
