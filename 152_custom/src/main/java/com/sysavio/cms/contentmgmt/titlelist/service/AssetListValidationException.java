package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.ArrayList;
import java.util.List;

/** A title list that is not valid; collects the reasons found before it is thrown. */
public class AssetListValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<AssetListErrorCode> codes = new ArrayList<AssetListErrorCode>();

    public void add(AssetListErrorCode code) {
        codes.add(code);
    }

    public List<AssetListErrorCode> getCodes() {
        return codes;
    }

    @Override
    public String getMessage() {
        return codes.toString();
    }
}
