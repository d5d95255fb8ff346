/*
 * Answers a workflow request with an ack whose "isReady" value says whether the title named by
 * "titleId" may be processed. Readiness starts from the title status and, for COMMITTED or DRAFT
 * titles, whether the original assets have files. Only if that passes are two optional checks
 * applied, each switched on by a custom field on the first TITLE asset. The metadata check reads
 * the stored TITLE.ValidationResult property and re-validates the title when it says FAIL. The
 * checksum check reads one ValidationResult property per original asset. A passing re-validation
 * writes SUCCESS back to the property, so later calls skip the re-validation.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.ValidationResult;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class GetTitleReadyForProcessing extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String IS_INCLUDE_ENCRYPTED = "isIncludeEncrypted";
    private static final String IS_READY = "isReady";
    private static final String TITLE_ID_CONS_FOR_LOG = "Title id: ";
    private static final String SUFFIX_VALIDATION_RESULT = ".ValidationResult";
    /**
     * The check is on only when Boolean.valueOf gives true, that is for a case-insensitive "true";
     * any other text or a missing field leaves it off.
     */
    public static final String FIELD_VALIDATE_META_FOR_INGESTION = "/Fields/CustomFields/CustomField[@name=Validate_Metadata_For_Ingestion]/@value";
    public static final String FIELD_ENFORCE_CHKSUMS = "/Fields/CustomFields/CustomField[@name=Enforce_Checksums]/@value";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleReadyForProcessing.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        Util.validateRequired(message, TITLE_ID);
        long titleId = Util.getLongValue(message, TITLE_ID);
        boolean isIncludeEncrypted = Util.getBooleanValue(message, IS_INCLUDE_ENCRYPTED);
        // The title is loaded once and shared by the status check and both optional checks below.
        Title title = getTitle(titleId);
        boolean isReady = checkTitleIsReady(title, isIncludeEncrypted);
        // get validation property
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        // The first TITLE-type asset is assumed to exist, and it is read even when the status
        // check has already failed.
        Field validateMetaField = titleAsset.getFirstField(FIELD_VALIDATE_META_FOR_INGESTION);
        Field enforceChksumsField = titleAsset.getFirstField(FIELD_ENFORCE_CHKSUMS);

        // if previous validation is ready, check if validation is enabled and validation passed?
        if (isReady) {
            // If Validate Metadata For Ingestion is enabled, check the property TITLE.ValidationResult.
            if (validateMetaField != null && Boolean.valueOf(validateMetaField.getValue())) {
                logger.debug(TITLE_ID_CONS_FOR_LOG + titleId + ", Validate_Metadata_For_Ingestion is true.");
                // The metadata and checksum checks run one after the other, and each can only turn
                // a true result into false, never back to true.
                if (!isMetadataValidationPassed(title)) {
                    isReady = false;
                }
            } else {
                logger.info(TITLE_ID_CONS_FOR_LOG + titleId + ", Validate_Metadata_For_Ingestion is false.");
            }

            // If Checksum Enforcement is enabled, check the checksum value in asset properties with one of two string labels SUCCESS | IGNORE
            if (enforceChksumsField != null && Boolean.valueOf(enforceChksumsField.getValue())) {
                logger.debug(TITLE_ID_CONS_FOR_LOG + titleId + ", Enforce_Checksums is true.");
                if (!isChecksumValidationPassed(title)) {
                    isReady = false;
                }
            } else {
                logger.info(TITLE_ID_CONS_FOR_LOG + titleId + ", Enforce_Checksums is false.");
            }
        }

        // The incoming response argument is discarded and replaced by a fresh ack built from the
        // request.
        response = WorkflowMessageFactory.createAckMessage(message);
        // Sent as the text "true" or "false".
        response.putValue(IS_READY, String.valueOf(isReady));
        return response;
    }

    /**
     * READY passes without looking at files. COMMITTED or DRAFT pass only if every original asset
     * (encrypted ones too when the flag is set) has at least one direct descendant file, and an
     * empty asset list passes. Any other status fails. Example: a DRAFT title with two assets, one
     * of them without files, gives false.
     */
    private boolean checkTitleIsReady(Title title, boolean isIncludeEncrypted) {
        boolean isReady = true;
        if (title.getStatus() != TitleStatus.READY && title.getStatus() != TitleStatus.COMMITTED
                && title.getStatus() != TitleStatus.DRAFT) {
            isReady = false;
        } else if (title.getStatus() == TitleStatus.COMMITTED || title.getStatus() == TitleStatus.DRAFT) {
            List<Asset> assets = PrepackCommonUtil.getOriginalAssets(title, isIncludeEncrypted);
            for (Asset asset : assets) {
                if (asset.getDirectDescendantFiles().isEmpty()) {
                    isReady = false;
                    break;
                }
            }
        }
        return isReady;
    }

    /**
     * Only a stored FAIL can block; null, SUCCESS or any other value passes without validating. On
     * FAIL the title is validated again, and a clean result overwrites the property with SUCCESS.
     */
    private boolean isMetadataValidationPassed(Title title) {
        String propName = AssetType.TITLE.name() + SUFFIX_VALIDATION_RESULT;
        String metadataValidationResult = EjbServicesProvider.getTitleManager().getProperty(title.getId(), propName);
        logger.debug(propName + ": " + metadataValidationResult);
        if (ValidationResult.FAIL.name().equals(metadataValidationResult)) {
            if (isMetadataDoubleValidationPassed(title)) {
                EjbServicesProvider.getTitleManager().setProperty(title.getId(), propName, ValidationResult.SUCCESS.name());
                logger.debug(TITLE_ID_CONS_FOR_LOG + title.getId() + ", Validate Metadata Passed!");
            } else {
                logger.info(TITLE_ID_CONS_FOR_LOG + title.getId() + ", Validate Metadata Failed!");
                return false;
            }
        } else {
            logger.debug(TITLE_ID_CONS_FOR_LOG + title.getId() + ", Validate Metadata Passed!");
        }
        return true;
    }

    /**
     * Each property name is the asset's /Fields/Identifier/Id value plus ".ValidationResult", so
     * id A1 gives "A1.ValidationResult". SUCCESS or IGNORE in any case passes. Any other stored
     * value, such as FAIL, returns false at once.
     */
    private boolean isChecksumValidationPassed(Title title) {
        for (Asset asset : PrepackCommonUtil.getOriginalAssets(title)) {
            String assetLongId = PrepackCommonUtil.nullSafeGetFieldValue(asset, "/Fields/Identifier/Id");
            String propName = assetLongId + SUFFIX_VALIDATION_RESULT;
            String cksumValidationResult = EjbServicesProvider.getTitleManager().getProperty(title.getId(), propName);
            logger.debug(propName + ": " + cksumValidationResult);
            if (!ValidationResult.SUCCESS.name().equalsIgnoreCase(cksumValidationResult)
                    && !ValidationResult.IGNORE.name().equalsIgnoreCase(cksumValidationResult)) {
                // A missing result for an asset is not a failure; that asset is simply skipped.
                if (cksumValidationResult == null) {
                    continue;
                }
                logger.info(TITLE_ID_CONS_FOR_LOG + title.getId() + ", Enforce Checksums Failed!");
                return false;
            }
        }
        logger.debug(TITLE_ID_CONS_FOR_LOG + title.getId() + ", Enforce Checksums Passed!");
        return true;
    }

    // Runs a full validation of the title; it passes when no error messages are reported.
    private boolean isMetadataDoubleValidationPassed(Title title) {
        // The try block always overwrites this starting value.
        boolean isValid = true;

        try {
            List<TitleValidationMessage> validationMessage = EjbServicesProvider.getTitleManager().validate(title, false);
            // Only Error-type messages fail the check; other message types or an empty list pass.
            isValid = validationMessage.stream().noneMatch(v -> TitleValidationMessage.Type.Error.equals(v.getType()));
        } catch (TitleValidationException e) {
            // A validation exception is logged and counted as a failure instead of being thrown
            // on.
            logger.error(e);
            isValid = false;
        }

        return isValid;
    }
}
