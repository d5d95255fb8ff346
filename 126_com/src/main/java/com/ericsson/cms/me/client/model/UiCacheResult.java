/*
 * Carries one provider match as a Java-serializable bean of display strings plus a ranking and a
 * status. The status is a free String, not a UiCacheResultStatus value, so any text can be stored
 * in it.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;

/**
 * A provider's match of a title on the conflict-resolution screen (id: the stored result; remote id: the provider's).
 */
public class UiCacheResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String remoteId;
    private String title;
    /**
     * The year is text here, as it is in UiTitle.
     */
    private String year;
    private String type;
    private String actors;
    /**
     * A primitive int, so an unset ranking reads as 0 rather than null.
     */
    private int ranking;
    /**
     * Free text. Nothing here ties it to the UiCacheResultStatus names, so any comparison with
     * them depends on matching the spelling exactly.
     */
    private String status;
    /**
     * A string, not image bytes, unlike the image slots of the category beans.
     */
    private String thumbnail;

    public UiCacheResult() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
