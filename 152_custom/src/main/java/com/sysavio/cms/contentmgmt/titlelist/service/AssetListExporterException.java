package com.sysavio.cms.contentmgmt.titlelist.service;

/** A title list that could not be exported. */
public class AssetListExporterException extends Exception {

    private static final long serialVersionUID = 1L;

    public AssetListExporterException(String message) {
        super(message);
    }

    public AssetListExporterException(String message, Throwable cause) {
        super(message, cause);
    }
}
