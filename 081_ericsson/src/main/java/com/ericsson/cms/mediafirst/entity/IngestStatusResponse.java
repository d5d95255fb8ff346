package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One title's entry in a page of MediaFirst ingest statuses. The MediaFirst request id is not part
 * of the entry: the monitor sets it from the response header. Entries sort by start time (UTC
 * strings of one format), earliest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestStatusResponse implements Comparable<IngestStatusResponse> {

    private String titleId;
    private IngestStatus status;
    private String startUtc;
    private String mfRequestId;

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public IngestStatus getStatus() {
        return status;
    }

    public void setStatus(IngestStatus status) {
        this.status = status;
    }

    public String getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public String getMfRequestId() {
        return mfRequestId;
    }

    public void setMfRequestId(String mfRequestId) {
        this.mfRequestId = mfRequestId;
    }

    @Override
    public int compareTo(IngestStatusResponse other) {
        return String.valueOf(startUtc).compareTo(String.valueOf(other.startUtc));
    }
}
