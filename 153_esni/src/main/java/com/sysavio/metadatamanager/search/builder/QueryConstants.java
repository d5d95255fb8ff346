package com.sysavio.metadatamanager.search.builder;

/** Keywords the search query builders put together. */
public final class QueryConstants {

    public static final String SELECT = "SELECT ";

    private QueryConstants() {
    }
}
