package com.ericsson.cms.search;

/** Re-saves or deletes in Elasticsearch the titles whose index writes failed. */
public interface IElasticSearchTitleSyncCleanupService {

    /** Synchronizes at most nbr of the failed titles. */
    void syncTitles(int nbr) throws Exception;
}
