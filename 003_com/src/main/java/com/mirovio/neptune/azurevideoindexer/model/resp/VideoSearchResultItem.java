package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A video the search found: its ids (the external id is the one the indexing caller gave) and its matches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoSearchResultItem {

    private String id;
    private String externalId;
    private String name;
    private List<VideoSearchMatch> searchMatches;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoSearchMatch> getSearchMatches() {
        return searchMatches;
    }

    public void setSearchMatches(List<VideoSearchMatch> searchMatches) {
        this.searchMatches = searchMatches;
    }
}
