/*
 * Builds metadata assets for tests through a fluent chain: a starter (createAssetItem,
 * createAssetGroup or buildWith) sets the one asset held, the other calls change that asset in
 * place, and buildItem or buildGroup hands it back cast to the wanted type. Every call after a
 * starter acts on the same object, so a starter must run first.
 */
package com.ericsson.cms.devices.test.common.builder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;

public class AssetBuilder {
    
    /**
     * Null until a starter runs, and every other method dereferences it.
     */
    private Asset asset;

    //Starters
    public AssetBuilder createAssetItem() {
        asset = new Item();
        return this;
    }
    
    public AssetBuilder buildWith(Asset referenceAsset) {
        // Keeps the caller's object itself, so the calls that follow change that asset in place
        // rather than a copy.
        asset = referenceAsset;
        return this;
    }
    
    //Item specific
    public AssetBuilder itemAssetType(Item.ItemType type) {
        ((Item)asset).setType(type);
        return this;
    }
    
    //Basic methods
    public AssetBuilder id(long id) {
        asset.setId(id);
        return this;
    }
    
    public AssetBuilder updateFieldValue(String path, String value) {
        asset.updateFieldValue(path, value);
        return this;
    }
    
    public AssetBuilder addField(Field field) {
        asset.addField(field);
        return this;
    }
    
    //Helper methods
    public AssetBuilder assetId(String value) {
        // Writes the identifier path that WorkflowMessageInvolvedTestBase reads back, e.g.
        // TitleBuilder stores "A_MOVIE" here for indicator "A".
        updateFieldValue("/Fields/Identifier/Id", value);
        return this;
    }
    
    public AssetBuilder providerId(String value) {
        updateFieldValue("/Fields/ProviderInfo/Identifier/Id", value);
        return this;
    }
    
    public AssetBuilder createAssetGroup() {
        asset = new Group();
        return this;
    }
    
    public AssetBuilder groupAssetType(Group.GroupType groupType) {
        ((Group)asset).setType(groupType);
        return this;
    }
    
    public AssetBuilder addFile(String path) {
        File newFile = new File();
        newFile.setPath(path);
        asset.addChild(newFile);
        return this;
    }
    
    public AssetBuilder addFile(String path, String checksum, String fileType) {
        File newFile = new File();
        newFile.setPath(path);
        // The path goes both to the file's own path and to its URL field; the type field is
        // written only when fileType is non-null and non-empty.
        newFile.updateFieldValue(FieldName.FILE_URL.toString(), path);
        newFile.updateFieldValue(FieldName.FILE_CHECKSUM.toString(), checksum);
        if (fileType != null && !fileType.isEmpty())
            newFile.updateFieldValue(FieldName.TYPE.toString(), fileType);
        asset.addChild(newFile);
        return this;
    }
    
    //Finishers
    public Item buildItem() {
        // Throws ClassCastException if the held asset is a Group, and returns null if no starter
        // ran.
        return (Item)asset;
    }
    
    public Group buildGroup() {
        return (Group)asset;
    }
}
