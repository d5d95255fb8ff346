package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The title assets whose file matched a file search, as two parallel lists: the n-th title id
 * goes with the n-th asset id.
 */
public class FileSearchResult {

    private final List<Long> titleIdList = new ArrayList<Long>();
    private final List<Long> assetIdList = new ArrayList<Long>();

    public void addTitleRecord(long titleId, long assetId) {
        titleIdList.add(titleId);
        assetIdList.add(assetId);
    }

    public int count() {
        return titleIdList.size();
    }

    public List<Long> getTitleIdList() {
        return titleIdList;
    }

    public List<Long> getAssetIdList() {
        return assetIdList;
    }
}
