package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset grouping others: a package, a series, a season ... An offer package also lists the
 * titles it references; a season knows its series' document id and its own season asset id.
 */
public class Group extends Asset {

    private static final long serialVersionUID = 1L;

    public enum GroupType {
        PACKAGE, SERIES, SEASON, MOVIE, PREVIEW, MOVIESEGMENTGROUP, PREVIEWSEGMENTGROUP
    }

    private List<Long> referencedTitleIds = new ArrayList<Long>();
    private String seriesDocumentId;
    private String seasonAssetId;

    public void setType(String type) {
        setAssetType(type);
    }

    public void setType(GroupType type) {
        setAssetType(type.name());
    }

    public List<Long> getReferencedTitleIds() {
        return referencedTitleIds;
    }

    public void setReferencedTitleIds(List<Long> referencedTitleIds) {
        this.referencedTitleIds = referencedTitleIds;
    }

    public String getSeriesDocumentId() {
        return seriesDocumentId;
    }

    public void setSeriesDocumentId(String seriesDocumentId) {
        this.seriesDocumentId = seriesDocumentId;
    }

    public String getSeasonAssetId() {
        return seasonAssetId;
    }

    public void setSeasonAssetId(String seasonAssetId) {
        this.seasonAssetId = seasonAssetId;
    }
}
