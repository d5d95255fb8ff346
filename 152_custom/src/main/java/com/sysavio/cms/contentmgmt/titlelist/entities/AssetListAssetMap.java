package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.sysavio.watchpoint.pmm.entities.Title;

/** One entry of a title list: an asset of a title, with the values the list keeps for it. */
public class AssetListAssetMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Title title;
    private long assetId;
    private List<AssetListElementMetadata> listElementMetadata = new ArrayList<AssetListElementMetadata>();

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public List<AssetListElementMetadata> getListElementMetadata() {
        return listElementMetadata;
    }

    /** The value of the given name kept for this entry, or null. */
    public AssetListElementMetadata getAssetListElementMetadata(String name) {
        for (AssetListElementMetadata metadata : listElementMetadata) {
            if (name.equals(metadata.getName())) {
                return metadata;
            }
        }
        return null;
    }
}
