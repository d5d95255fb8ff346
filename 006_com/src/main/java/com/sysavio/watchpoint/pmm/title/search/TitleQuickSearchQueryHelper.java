package com.sysavio.watchpoint.pmm.title.search;

/**
 * The query helper of the quick (text) title search; the search itself runs in Elasticsearch, so
 * it holds only the builders the title search service hands it.
 */
public class TitleQuickSearchQueryHelper extends QueryHelperBase {

    public TitleQuickSearchQueryHelper() {
        super();
    }
}
