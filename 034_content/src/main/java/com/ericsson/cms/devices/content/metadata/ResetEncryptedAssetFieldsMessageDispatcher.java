package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears encryption-related custom fields on a title's assets and saves the title once, so all the
 * resets below are persisted together.
 */
public class ResetEncryptedAssetFieldsMessageDispatcher extends ContentMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	private static final String QC_REQUIRED_FIELD = "/Fields/CustomFields/CustomField[@name=QC_Required]/@value";
	private static final String ENCRYPTION_REQUIRED_FIELD = "/Fields/CustomFields/CustomField[@name=Encryption_Required]/@value";
	private static final String ENCRYPTION_FIELD = "/Fields/Encryption/Value";
	private static final String FILE_RENAME_PATTERN = "/Fields/CustomFields/CustomField[@name=File_Rename_Pattern]/@value";
	private static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
	private static final String FIELD_PLATFORM_LIST = "/Fields/CustomFields/CustomField[@name=PlatformList]/@value";
	private static final String DERIVED_SOURCE_ID = "/Fields/Derived/SourceAssetId";
	private static final String ASSET_ID = "/Fields/Identifier/Id";
	private static final String IS_REPROCESS_FIELD = "/Fields/CustomFields/CustomField[@name=Is_Reprocess]/@value";
	private static final String PROCESSING_COMPLETE_FIELD = "/Fields/CustomFields/CustomField[@name=Processing_Complete]/@value";
	private static final String REQUIRED_TITLE_STATES = "/Fields/CustomFields/CustomField[@name=Required_Title_States]/@value";

	/*
	 * Steps of the reset service task. 1. For each encrypted asset in the title reset the
	 * following fields: Encryption, QC_Required, Encryption_Required, File_Rename_Pattern and
	 * PlatformList. 2. Follow the derived parents up to the nearest movie or preview asset. 3. If
	 * that movie/preview asset has Is_Reprocess set to true, set Processing_Complete of the
	 * encrypted asset to false. 4. For all Movie/Preview assets in the title reset QC_Required when
	 * the Platform field is present. 5. Set the platform list to empty. 6. Reset QC_Required of the
	 * original Movie/Preview assets (those not derived and without a platform). 7. Set the field
	 * /Fields/CustomFields/CustomField[@name=Required_Title_States]/@value of all title assets to
	 * a value of ','.
	 */
	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, TITLE_ID);

		Long titleId = Util.getLongValue(message, TITLE_ID);

		Title title = getTitleForUpdate(titleId);
		List<Asset> encryptedAssets = title.getAssets(AssetType.ENCRYPTED.name());
		for (Asset asset : encryptedAssets) {
			asset.updateFieldValue(ENCRYPTION_FIELD, "");
			asset.updateFieldValue(QC_REQUIRED_FIELD, "");
			asset.updateFieldValue(ENCRYPTION_REQUIRED_FIELD, "");
			asset.updateFieldValue(FILE_RENAME_PATTERN, "");
			asset.updateFieldValue(FIELD_PLATFORM_LIST, "");
			// The walk follows Derived/SourceAssetId links and stops at the first Movie or Preview
			// asset; it yields null when a link is empty or points at no asset of the title.
			Asset parentMovieOrPreviewAsset = getParentMovieOrPreviewAsset(title, asset);
			if (parentMovieOrPreviewAsset != null) {
				// Check if the parent asset has Is_Reprocess as true. If yes then set the
				// "Processing_Complete" field to false.
				Field f;
				String isReprocess = (f = parentMovieOrPreviewAsset.getFirstField(IS_REPROCESS_FIELD)) != null ? f.getValue() : "";
				// Boolean.valueOf is true only for "true", ignoring case; a missing field gives ""
				// and leaves Processing_Complete untouched.
				if (isReprocess != null && Boolean.valueOf(isReprocess)) {
					asset.updateFieldValue(PROCESSING_COMPLETE_FIELD, "false");
				}
			}
		}// Done step1, 2 and 3

		List<Asset> movieAssets = title.getAssets(AssetType.MOVIE.name());
		List<Asset> previewAssets = title.getAssets(AssetType.PREVIEW.name());
		List<Asset> movieAndPreviewAssetsList = new ArrayList<>();
		movieAndPreviewAssetsList.addAll(movieAssets);
		movieAndPreviewAssetsList.addAll(previewAssets);
		for (Asset asset : movieAndPreviewAssetsList) {
			Field f = asset.getFirstField(FIELD_PLATFORM);
			// Only assets that carry a Platform field get QC_Required cleared here; the others are
			// handled by resetOriginalAssetCustomFields.
			if (f != null) {
				asset.updateFieldValue(QC_REQUIRED_FIELD, "");
			}
			asset.updateFieldValue(FIELD_PLATFORM_LIST, "");
		}

		// Here we are resetting the original movie and the preview assets that were not covered by
		// the platform check in the above loop
		resetOriginalAssetCustomFields(title);

		// Change the value of the field
		// /Fields/CustomFields/CustomField[@name=Required_Title_States]/@value to a value of ","
		List<Asset> titleAssetList = title.getAssets(AssetType.TITLE.name());
		for (Asset asset : titleAssetList) {
			asset.updateFieldValue(REQUIRED_TITLE_STATES, ",");
		}

		ITitleActionSource actionSource = getActionSource(message);
		try {
			// Nothing is written until this save; a validation failure is rethrown unchecked, so
			// none of the field changes above are stored.
			EjbServicesProvider.getTitleManager().save(title, actionSource);
		} catch (TitleValidationException e) {
			throw new RuntimeException("Persist title failed: " + e);
		}
		response = WorkflowMessageFactory.createAckMessage(message);
		return response;

	}

	/**
	 * Finds the asset whose Identifier/Id equals this asset's Derived/SourceAssetId; the first
	 * match wins and null means no such asset.
	 */
	protected Asset getParentAsset(Title title, Asset currentAsset) {
		Field f;
		String derivedSourceId = (f = currentAsset.getFirstField(DERIVED_SOURCE_ID)) != null ? f.getValue() : "";
		if (derivedSourceId == null || derivedSourceId.isEmpty()) {
			return null;
		}
		List<Asset> assets = title.getAllAssets(false);
		for (Asset asset : assets) {
			String assetMetadataId = (f = asset.getFirstField(ASSET_ID)) != null ? f.getValue() : "";
			if (derivedSourceId.equals(assetMetadataId)) {
				return asset;
			}
		}

		return null;
	}

	/**
	 * Returns the asset itself if it is already a Movie or Preview. A cycle of derived links that
	 * never reaches either type would keep this loop running.
	 */
	protected Asset getParentMovieOrPreviewAsset(Title title, Asset currentAsset) {
		Asset temp = currentAsset;
		while (!temp.getAssetType().equals(AssetType.MOVIE.name()) && !temp.getAssetType().equals(AssetType.PREVIEW.name())) {
			temp = getParentAsset(title, temp);
			if (temp == null) {
				return null;
			}
		}
		return temp;
	}

	protected void resetOriginalAssetCustomFields(Title title) {
		List<Asset> movieAndPreviewAssetsList = new ArrayList<>();
		List<Asset> movieAssets = title.getAssets(AssetType.MOVIE.name());
		List<Asset> previewAssets = title.getAssets(AssetType.PREVIEW.name());
		movieAndPreviewAssetsList.addAll(movieAssets);
		movieAndPreviewAssetsList.addAll(previewAssets);
		for (Asset asset : movieAndPreviewAssetsList) {
			Field f;
			String platform = (f = asset.getFirstField(FIELD_PLATFORM)) != null ? f.getValue() : "";
			String derivedSourceId = (f = asset.getFirstField(DERIVED_SOURCE_ID)) != null ? f.getValue() : "";
			// A field whose value is null counts as empty here; only assets that are neither
			// platform-specific nor derived qualify.
			if ((platform == null || platform.isEmpty()) && (derivedSourceId == null || derivedSourceId.isEmpty())) {
				asset.updateFieldValue(QC_REQUIRED_FIELD, "");
			}
		}
	}

}
