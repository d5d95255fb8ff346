/*
 * Builds a Title around a package group asset and attaches child assets to it. createTitle must
 * run first, since it creates the Title and its package asset that every add method appends to.
 * Each add method builds one asset through AssetBuilder with a given type and id, then appends it
 * as a child of the package in call order. The add methods return the new child asset, not the
 * builder. build returns the Title currently held.
 */
package com.ericsson.cms.devices.content.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;

public class TitleBuilder {

    /**
     * Null until createTitle runs; a later createTitle call replaces it and drops children added
     * earlier.
     */
    private Title title;

    /**
     * Only the package asset gets a provider id, and its version fields are set to major 1 and
     * minor 0.
     */
    public TitleBuilder createTitle(String providerId, String packageAssetId) {
        title = new Title();
        Asset asset = new AssetBuilder().createAssetGroup()
                .groupAssetType(Group.GroupType.PACKAGE)
                .providerId(providerId)
                .assetId(packageAssetId)
                .buildGroup();
        asset.updateFieldValue("/Fields/Version/Major", "1");
        asset.updateFieldValue("/Fields/Version/Minor", "0");
        title.setAsset(asset);
        return this;
    }

    /**
     * Returns the title item so the caller can set further fields on it.
     */
    public Asset addTitleAsset(String titleAssetId) {
        Asset asset = new AssetBuilder().createAssetItem()
                .itemAssetType(Item.ItemType.TITLE)
                .assetId(titleAssetId)
                .buildItem();
        addAsset(asset);
        return asset;
    }

    /**
     * Movie and preview assets are groups, while title, poster, encrypted and box cover assets are
     * items.
     */
    public Asset addMovieAsset(String movieAssetId) {
    	Asset asset = new AssetBuilder().createAssetGroup()
                .groupAssetType(Group.GroupType.MOVIE)
                .assetId(movieAssetId)        
                .buildGroup();
        addAsset(asset);
        return asset;
    }

    public Asset addPreviewAsset(String previewAssetId) {
        Asset asset = new AssetBuilder().createAssetGroup()
                .groupAssetType(Group.GroupType.PREVIEW)
                .assetId(previewAssetId)
                .buildGroup();
        addAsset(asset);
        return asset;
    }

    public Asset addPosterAsset(String posterAssetId) {
        Asset asset = new AssetBuilder().createAssetItem()
                .itemAssetType(Item.ItemType.POSTER)
                .assetId(posterAssetId)
                .buildItem();
        addAsset(asset);
        return asset;
    }

    public Asset addEncryptedAsset(String encryptedAssetId) {
        Asset asset = new AssetBuilder().createAssetItem()
                .itemAssetType(Item.ItemType.ENCRYPTED)
                .assetId(encryptedAssetId)
                .buildItem();
        addAsset(asset);
        return asset;
    }
    
    /**
     * The box cover asset is created with the BOXCOVER item type.
     */
    public Asset addBoxcoverdAsset(String boxcoverAssetId) {
        Asset asset = new AssetBuilder().createAssetItem()
                .itemAssetType(Item.ItemType.BOXCOVER)
                .assetId(boxcoverAssetId)
                .buildItem();
        addAsset(asset);
        return asset;
    }

    /**
     * Appends to the current package asset; without a prior createTitle, title is null and this
     * throws NullPointerException.
     */
    private TitleBuilder addAsset(Asset asset) {
        title.getAsset().addChild(asset);
        return this;
    }

    /**
     * Returns the same Title instance the builder keeps, so later add calls still change it.
     */
    public Title build() {
        return title;
    }

}
