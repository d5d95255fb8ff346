/*
 * Builds a title whose root is a PACKAGE group, then attaches child assets under that package. A
 * counter hands out database ids in call order, and each child's identifier is the given indicator
 * plus a type suffix. createTitle or buildWith must run before the other methods, since all of
 * them go through the held title.
 */
package com.ericsson.cms.devices.test.common.builder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;

public class TitleBuilder {
    
    private Title title;
    /**
     * The next asset id: each asset created reads it and then increments it, so ids follow call
     * order starting at 1.
     */
    private long assetid = 1;

    public TitleBuilder createTitle(String providerId, String assetIdIndicator) {
        title = new Title();
        // The package takes the first id and gets "_PACKAGE" appended, e.g. indicator "A" yields
        // id 1 and "A_PACKAGE", with version 1.0.
        Asset packageAsset = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.PACKAGE).providerId(providerId)
                .id(assetid++).assetId(assetIdIndicator + "_PACKAGE").buildGroup();
        packageAsset.updateFieldValue("/Fields/Version/Major", "1");
        packageAsset.updateFieldValue("/Fields/Version/Minor", "0");
        title.setAsset(packageAsset);
        return this;
    }
    
    public TitleBuilder buildWith(Title updateTitle, long assetStart) {
        title = updateTitle;
        // Resetting the counter lets assets added to an existing title take ids from a chosen
        // start, e.g. past those already in use.
        assetid = assetStart;
        return this;
    }
    
    public TitleBuilder id(long id) {
        title.setId(id);
        return this;
    }
    
    public TitleBuilder addDefaultAssets(String assetIdIndicator) {
        addTitleAsset(assetIdIndicator);
        addMovieAsset(assetIdIndicator);
        addPreviewAsset(assetIdIndicator);
        addPosterAsset(assetIdIndicator);
        return this;
    }
    
    public Asset addTitleAsset(String assetIdIndicator) {
        Asset newAsset = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.TITLE).id(assetid++).assetId(assetIdIndicator + "_TITLE").buildItem();
        addAsset(newAsset);
        return newAsset;
    }
    
    public Asset addMovieAsset(String assetIdIndicator) {
        Asset newAsset = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.MOVIE).id(assetid++).assetId(assetIdIndicator + "_MOVIE").buildGroup();
        addAsset(newAsset);
        return newAsset;
    }
    
    public Asset addPreviewAsset(String assetIdIndicator) {
        Asset newAsset = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.PREVIEW).id(assetid++).assetId(assetIdIndicator + "_PREVIEW").buildGroup();
        addAsset(newAsset);
        return newAsset;
    }
    
    public Asset addPosterAsset(String assetIdIndicator) {
        Asset newAsset = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.POSTER).id(assetid++).assetId(assetIdIndicator + "_POSTER").buildItem();
        addAsset(newAsset);
        return newAsset;
    }
    
    public Asset addEncryptedAsset(String assetIdIndicator) {
        Asset newAsset = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.ENCRYPTED).id(assetid++).assetId(assetIdIndicator + "_ENCRYPTED").buildItem();
        addAsset(newAsset);
        return newAsset;
    }
    
    public TitleBuilder addAsset(Asset newAsset) {
        // Every child goes directly under the package rather than under another child; derivation
        // is expressed only through fields such as SourceAssetId set by callers.
        title.getAsset().addChild(newAsset);
        return this;
    }
    
    public Title build() {
        return title;
    }
}
