/*
 * Names the endpoint categories; the factory picks Ingest or Export from a flag and never returns
 * Backup.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

/**
 * The category of endpoint
 */
public enum EndpointCategory {
    Ingest,
    Export,
    Backup;
    
    public static EndpointCategory getEndpointCategory(boolean isIngestion) {
        return isIngestion ? EndpointCategory.Ingest : EndpointCategory.Export;
    }
}
