package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.TitleListType;

/**
 * A title list: an ordered list of title assets (e.g. a barker playlist) with its own named
 * properties, limited to titles of one content class when that is set.
 */
public class AssetList implements IAssetList {

    private static final long serialVersionUID = 1L;

    private Long id;
    private TitleListType type;
    private String name;
    private String description;
    private Long contentClass;
    private List<AssetListAssetMap> assetsMap = new ArrayList<AssetListAssetMap>();
    private List<AssetListMetadata> metadata = new ArrayList<AssetListMetadata>();

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public TitleListType getType() {
        return type;
    }

    public void setType(TitleListType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The id of the content class the list's titles must have, or null for any. */
    public Long getContentClass() {
        return contentClass;
    }

    public void setContentClass(Long contentClass) {
        this.contentClass = contentClass;
    }

    public List<AssetListAssetMap> getAssetsMap() {
        return assetsMap;
    }

    public List<AssetListMetadata> getMetadata() {
        return metadata;
    }

    /** The list's property of the given name, or null. */
    public AssetListMetadata getAssetListMetadata(String name) {
        for (AssetListMetadata m : metadata) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }
}
