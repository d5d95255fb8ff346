/*
 * Builds a fixed test title whose package holds the four default assets plus a chain of derived
 * assets, each pointing at its source through the SourceAssetId field and tagged with a platform
 * value. With input "A", the second-level transcode gets the id "A_trascode_movie_2_ENCRYPTED" and
 * the source "A_trascode_movie_1_ENCRYPTED". The third-level encryption points at that
 * second-level transcode, so code walking the derivation can follow three levels back to
 * "A_MOVIE".
 */
package com.ericsson.cms.devices.test.common.builder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

public class ComplexTitleBuilder {

    public static final String FIELD_SOURCE_ASSET_ID = "/Fields/Derived/SourceAssetId";
    public static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
    
    private static final long TITLE_ID_VALUE = 123456;
    private static final String PROVIDER_ID = "providerId";
    
    public static Title buildTitle(String assetIdValue) {
        // A fresh TitleBuilder numbers asset ids from 1: package 1, title 2, movie 3, preview 4,
        // poster 5, the two combiner copies 6 and 7, and the five encrypted items 8 to 12.
        TitleBuilder builder = new TitleBuilder().createTitle(PROVIDER_ID, assetIdValue);
        builder.id(TITLE_ID_VALUE).addTitleAsset(assetIdValue);
        //Basic set
        builder.addMovieAsset(assetIdValue);
        builder.addPreviewAsset(assetIdValue);
        builder.addPosterAsset(assetIdValue);
        //Combiner set
        Asset combined = builder.addMovieAsset(assetIdValue + "_combine");
        // AssetBuilder.buildWith edits the asset already attached to the title, so it needs no
        // re-adding.
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_MOVIE")
            .updateFieldValue(FIELD_PLATFORM, "COMBINER");
        combined = builder.addPreviewAsset(assetIdValue + "_combine");
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_PREVIEW")
            .updateFieldValue(FIELD_PLATFORM, "COMBINER");
        //First level of trans/enc
        combined = builder.addEncryptedAsset(assetIdValue + "_trascode_movie_1");
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_MOVIE")
            .updateFieldValue(FIELD_PLATFORM, "platform1");
        combined = builder.addEncryptedAsset(assetIdValue + "_encryption_movie_1");
        // Encryption steps get an empty platform value, while transcode steps carry a named
        // platform.
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_MOVIE")
            .updateFieldValue(FIELD_PLATFORM, "");
        //Second level of trans/enc
        combined = builder.addEncryptedAsset(assetIdValue + "_trascode_movie_2");
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_trascode_movie_1_ENCRYPTED")
            .updateFieldValue(FIELD_PLATFORM, "platform2-abc");
        combined = builder.addEncryptedAsset(assetIdValue + "_encryption_movie_2");
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_trascode_movie_1_ENCRYPTED")
            .updateFieldValue(FIELD_PLATFORM, "");
        //Third level of enc
        combined = builder.addEncryptedAsset(assetIdValue + "_encryption_movie_3");
        new AssetBuilder().buildWith(combined).updateFieldValue(FIELD_SOURCE_ASSET_ID, assetIdValue + "_trascode_movie_2_ENCRYPTED")
            .updateFieldValue(FIELD_PLATFORM, "");
        //Finish
        Title createdTitle = builder.build();
        return createdTitle;
    }
}
