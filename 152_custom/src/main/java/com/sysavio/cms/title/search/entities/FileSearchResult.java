package com.sysavio.cms.title.search.entities;

import java.io.Serializable;

/** A title asset whose file matched a file search: the title and the asset holding the file. */
public class FileSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long titleId;
    private final Long assetId;

    public FileSearchResult(Long titleId, Long assetId) {
        this.titleId = titleId;
        this.assetId = assetId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }
}
