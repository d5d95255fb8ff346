/*
 * Value object pairing a title id and last-modified stamp with an optional series id and an index
 * type; instances sort by title id and are equal by ids and timestamp.
 */
package com.ericsson.cms.search;

import java.util.Objects;

public class BulkSaveTitleCacheItem implements Comparable<BulkSaveTitleCacheItem> {
    private final Long titleId;
    /**
     * Not final because only the four-argument constructor sets it; otherwise it stays null.
     */
    private Long seriesId;
    private final Long lastModified;
    private final ElasticSearchIndexType indexType;

    public BulkSaveTitleCacheItem(Long titleId, Long lastModified, ElasticSearchIndexType indexType) {
        this.titleId = titleId;
        this.lastModified = lastModified;
        this.indexType = indexType;
    }

    /**
     * Delegates to the three-argument constructor, then fills in the series id.
     */
    public BulkSaveTitleCacheItem(Long titleId, Long seriesId, Long lastModified, ElasticSearchIndexType indexType) {
        this(titleId, lastModified, indexType);
        this.seriesId = seriesId;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public Long getTitleId() {
        return titleId;
    }

    public ElasticSearchIndexType getIndexType() {
        return indexType;
    }

    /**
     * Orders by titleId alone, so two items for one title with different timestamps compare as 0.
     */
    @Override
    public int compareTo(BulkSaveTitleCacheItem another) {
        return Long.compare(this.titleId, another.getTitleId());
    }

    /**
     * indexType is ignored; titleId and lastModified must be non-null here, while seriesId may be
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BulkSaveTitleCacheItem that = (BulkSaveTitleCacheItem) o;
        return titleId.equals(that.titleId) &&
                Objects.equals(seriesId, that.seriesId) &&
                lastModified.equals(that.lastModified);
    }

    /**
     * Hashes exactly the fields equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(titleId, seriesId, lastModified);
    }

    /**
     * Leaves indexType out of the text.
     */
    @Override
    public String toString(){
        return "[titleId: " + titleId + ", seriesId: " + seriesId + ", lastModified: " + lastModified + "]";
    }
}
