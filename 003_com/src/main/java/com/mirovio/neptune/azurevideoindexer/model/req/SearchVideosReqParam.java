package com.mirovio.neptune.azurevideoindexer.model.req;

import java.util.List;

/**
 * The parameters of a video search of the Video Indexer: the query terms, the insight kinds to search in
 * (text scope, e.g. Transcript, Ocr), the partitions, and the page (size and how many results to skip).
 */
public class SearchVideosReqParam {

    private List<String> query;
    private List<String> textScope;
    private List<String> partition;
    private int pageSize;
    private int skip;

    public List<String> getQuery() {
        return query;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }

    public List<String> getTextScope() {
        return textScope;
    }

    public void setTextScope(List<String> textScope) {
        this.textScope = textScope;
    }

    public List<String> getPartition() {
        return partition;
    }

    public void setPartition(List<String> partition) {
        this.partition = partition;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }
}
