package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * One season of a series, as the season search returns it.
 */
public class SeriesInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String seriesDocumentId;
    public String seasonAssetId;
}
