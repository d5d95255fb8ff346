/*
 * Base for tests that handle workflow messages: setUp replaces the ApplicationProperties singleton
 * with a mock, and the helpers build item or group assets with random identifiers. A derived asset
 * copies its parent's identifier into its SourceAssetId field.
 */
package com.ericsson.cms.devices.test.common;

import com.ericsson.cms.devices.test.common.builder.AssetBuilder;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.workflow.util.ApplicationProperties;

import java.util.Random;

import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * PowerMock's runner, together with PrepareForTest on ApplicationProperties, is what lets setUp
 * stub the static getInstance call.
 */
@RunWith(PowerMockRunner.class)
@PrepareForTest(ApplicationProperties.class)
public class WorkflowMessageInvolvedTestBase {

    public void setUp() {
        try {
            ApplicationProperties mockAppProperties = PowerMockito.mock(ApplicationProperties.class);
            // Any property key then reads as "mockValue".
            Mockito.when(mockAppProperties.getProperty(Mockito.anyString())).thenReturn("mockValue");
            PowerMockito.mockStatic(ApplicationProperties.class);
            PowerMockito.when(ApplicationProperties.getInstance()).thenReturn(mockAppProperties);
        } catch (Exception e) {
            // Wrapping the failure in an unchecked exception keeps setUp free of a throws clause.
            throw new RuntimeException("Error setting up test class.", e);
        }
    }

    protected Asset createOriginalAsset(Object assetType, long assetDbId) {
        // Any type other than Group.GroupType is cast to Item.ItemType, so other objects throw
        // ClassCastException. The identifier is the enum name, an underscore and a random long
        // that may be negative, e.g. "MOVIE_-42".
        if (assetType instanceof Group.GroupType) {
            return new AssetBuilder().createAssetGroup().groupAssetType((Group.GroupType) assetType).id(assetDbId)
                    .assetId(((Group.GroupType) assetType).name() + "_" + Long.valueOf(new Random(System.nanoTime()).nextLong()).toString())
                    .buildGroup();
        } else {
            return new AssetBuilder().createAssetItem().itemAssetType((Item.ItemType) assetType).id(assetDbId)
                    .assetId(((Item.ItemType) assetType).name() + "_" + Long.valueOf(new Random(System.nanoTime()).nextLong()).toString())
                    .buildItem();
        }
    }

    protected Asset createDerivedAsset(Object assetType, long assetDbId, Asset parentAsset) {
        Asset item = createOriginalAsset(assetType, assetDbId);
        // Reads the parent's identifier, which createOriginalAsset always sets, and stores it as
        // the new asset's source.
        String parentAssetId = parentAsset.getFirstField("/Fields/Identifier/Id").getValue();
        item.updateFieldValue("/Fields/Derived/SourceAssetId", parentAssetId);
        return item;
    }

}
