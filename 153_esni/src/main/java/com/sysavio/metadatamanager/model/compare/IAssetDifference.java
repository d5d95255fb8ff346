package com.sysavio.metadatamanager.model.compare;

import java.util.List;

import com.sysavio.metadatamanager.model.Asset;

/**
 * How two matching assets (or an asset that only one tree has) differ: in their fields and in
 * their children.
 */
public interface IAssetDifference {

    boolean isAsset1Defined();

    Asset getAsset1();

    boolean isAsset2Defined();

    Asset getAsset2();

    boolean hasFieldDifferences();

    List<IFieldDifference> getFieldDifferences();

    boolean hasChildAssetDifferences();

    List<IAssetDifference> getChildAssetDifferences();

    /** Whether anything differs here or below. */
    boolean isDifferent();
}
