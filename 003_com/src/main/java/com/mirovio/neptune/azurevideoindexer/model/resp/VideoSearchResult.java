/*
 * Holds one page of a video search, filled by Jackson from the response with unknown properties
 * skipped. The next page is never null here: it starts as a fresh NextPage and the setter replaces
 * null with one, so callers can read getNextPage().isDone() without a null check.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of a video search: the videos found and where the next page starts (done when there is none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoSearchResult {

    /** The paging of the results. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NextPage {
        private int pageSize;
        private int skip;
        /**
         * Starts true, so a response with no nextPage, or a nextPage without done, counts as the
         * last page.
         */
        private boolean done = true;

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

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    /**
     * Stays null when the response has no results property.
     */
    private List<VideoSearchResultItem> results;
    private NextPage nextPage = new NextPage();

    public List<VideoSearchResultItem> getResults() {
        return results;
    }

    public void setResults(List<VideoSearchResultItem> results) {
        this.results = results;
    }

    public NextPage getNextPage() {
        return nextPage;
    }

    public void setNextPage(NextPage nextPage) {
        this.nextPage = nextPage == null ? new NextPage() : nextPage;
    }
}
