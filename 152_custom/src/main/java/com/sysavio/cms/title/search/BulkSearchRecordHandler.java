package com.sysavio.cms.title.search;

import java.io.IOException;

import com.ericsson.cms.search.TitleSearchResult;

/** Takes the rows of a large title search one at a time (e.g. to write them out as CSV). */
public interface BulkSearchRecordHandler {

    void handleRecord(TitleSearchResult.SearchRow searchRow) throws IOException;
}
