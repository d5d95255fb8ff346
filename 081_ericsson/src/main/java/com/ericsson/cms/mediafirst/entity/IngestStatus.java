/*
 * Lists the ingest states; toString returns the alias, which for every constant equals its name.
 */
package com.ericsson.cms.mediafirst.entity;

public enum IngestStatus {
    NotStarted("NotStarted"),
    Uploading("Uploading"),
    InProgress("InProgress"),
    Failed("Failed"),
    Succeeded("Succeeded"),
    Canceled("Canceled"),
    Timeout("Timeout");

    private String alias;

    IngestStatus(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString(){
        return alias;
    }
}
