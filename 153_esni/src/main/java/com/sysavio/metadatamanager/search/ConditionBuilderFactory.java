package com.sysavio.metadatamanager.search;

/** Holds what the search condition builders need: the shape of the metadata documents. */
public class ConditionBuilderFactory {

    private SearchSchemaHelper searchSchemaHelper;

    public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public SearchSchemaHelper getSearchSchemaHelper() {
        return searchSchemaHelper;
    }
}
