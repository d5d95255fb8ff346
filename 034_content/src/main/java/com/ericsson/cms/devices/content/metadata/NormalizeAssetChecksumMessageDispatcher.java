/*
 * Copies each asset's checksum from the custom field named Checksum into the standard checksum
 * field, and saves the title when anything was copied. performOperation loads the title with
 * getTitleForUpdate and hands all its assets to validateAndUpdateAssetChecksum. It saves through
 * the title manager only when that method reports a change. A TitleValidationException from the
 * save is rethrown as CMAdditionalException with the cause kept, and otherwise the reply is a
 * plain acknowledgement.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class NormalizeAssetChecksumMessageDispatcher extends ContentMessageDispatcher {

	/**
	 * Paths into an asset's field tree: the value is read from the custom-field path and written
	 * to the standard checksum path.
	 */
	private static final String CHECKSUM_XPATH = "/Fields/Content/Checksum"; // standard
																				// checksum
																				// field
	private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id"; // Asset
																			// ID
	private static final String CHECKSUM_CUSTOM_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=Checksum]/@value"; // previous
																														// checksum
																														// field

	private static final String TITLE_ID = "titleId";

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(NormalizeAssetChecksumMessageDispatcher.class));

	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage responseMessage)
			throws Exception {

		// Only the title id is required.
		Util.validateRequired(message, new String[] { TITLE_ID });

		long titleId = Util.getLongValue(message, TITLE_ID);

		Title title = getTitleForUpdate(titleId);
		@SuppressWarnings("unchecked")
		ArrayList<Asset> assetList = (ArrayList<Asset>) title.getAllAssets(false);

		// Assets are updated in place inside the loaded title, so saving the title persists them.
		boolean changed = validateAndUpdateAssetChecksum(assetList);

		// The save is skipped when no asset had a non-blank custom checksum.
		if (changed) {
			try {

				EjbServicesProvider.getTitleManager().save(title, this.getActionSource(message));
			} catch (TitleValidationException e) {
				final String errorMsg = "Failed to save title after updating asset, error: "
						+ e.getLocalizedMessage();
				throw new CMAdditionalException(errorMsg, e);
			}
		}

		return WorkflowMessageFactory.createAckMessage(message);
	}

	/**
	 * Returns true if at least one asset's standard checksum was overwritten. Any existing
	 * standard value is replaced, even if it is equal.
	 */
	private boolean validateAndUpdateAssetChecksum(ArrayList<Asset> assetList) {
		boolean changed = false;
		logger.debug("Copy checksum from custom field Checksum to standard field " + CHECKSUM_XPATH
				+ " for following assets: ");

		for (Asset asset : assetList) {

			// The asset id is read only for debug logging.
			logger.debug("---> " + asset.getAssetType() + ", " + nullSafeGetFieldValue(asset, ASSET_ID_XPATH));

			String checksumCustomFieldValue = nullSafeGetFieldValue(asset, CHECKSUM_CUSTOM_FIELD_XPATH);

			// isNotBlank rejects null, empty and whitespace-only values, so such assets are left
			// untouched and do not count as changed.
			if (StringUtils.isNotBlank(checksumCustomFieldValue)) {
				logger.debug(asset.getAssetType() + "(" + nullSafeGetFieldValue(asset, ASSET_ID_XPATH)
						+ ") custom field Checksum value:" + checksumCustomFieldValue);
				asset.updateFieldValue(CHECKSUM_XPATH, checksumCustomFieldValue);
				asset.setFieldTree(asset.getFieldTree());
				changed = true;
			}

		}
		return changed;
	}
}
