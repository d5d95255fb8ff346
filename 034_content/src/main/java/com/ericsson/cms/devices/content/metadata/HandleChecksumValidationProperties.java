/*
 * Records per-asset checksum validation results as title properties and reports the new validation
 * versions. performOperation reads a title id and a mismatch level, then walks the asset id list.
 * For each asset it increments that asset's stored version counter and stores SUCCESS, FAIL or
 * PENDING. The result depends on whether the asset is in the mismatched list and on the level. The
 * versions are collected in the order of the asset ids and returned in an acknowledgement message.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.ValidationResult;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

public class HandleChecksumValidationProperties extends ContentMessageDispatcher {

    /**
     * Message parameter keys: the latest-versions key is written to the reply, and the others are
     * read from the request.
     */
    protected static final String TITLE_ID = "titleId";
    protected static final String MISMATCH_LEVEL = "checksumMismatchLevel";
    protected static final String ALL_ASSET_IDS = "allAssetIdList";
    protected static final String MISMATCHED_ASSET_IDS = "mismatchedAssetIdList";
    protected static final String LATEST_VALIDATION_VERSIONS = "latestValidationVersionList";

    /**
     * Appended to an asset id to form its property names, e.g. asset id "A7" uses
     * "A7.ValidationResult" and "A7.ValidationVersion".
     */
    protected static final String SUFFIX_VALIDATION_RESULT = ".ValidationResult";
    protected static final String SUFFIX_VALIDATION_VERSION = ".ValidationVersion";

    /**
     * Levels are compared case-insensitively, and any level other than INFO or FAIL, WARN
     * included, gives a mismatched asset PENDING.
     */
    protected static final String LV_FAIL = "FAIL";
    protected static final String LV_WARN = "WARN";
    protected static final String LV_INFO = "INFO";


    @SuppressWarnings("unchecked")
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage inMessage, WorkflowMessage outMessage) throws Exception{
        Util.validateRequired(inMessage, new String[] {TITLE_ID, MISMATCH_LEVEL});
        final long titleId = Util.getLongValue(inMessage, TITLE_ID);
        final String level = Util.getStringValueTrimmed(inMessage, MISMATCH_LEVEL);

        final List<String> allAssetIdList = (List<String>)inMessage.getParameterValue(ALL_ASSET_IDS);
        List<String> mismatchedAssetIdList = (List<String>)inMessage.getParameterValue(MISMATCHED_ASSET_IDS);
        // A missing mismatched list is treated as empty, so every asset in the full list ends up
        // SUCCESS.
        mismatchedAssetIdList = null == mismatchedAssetIdList ? Collections.<String>emptyList() : mismatchedAssetIdList;

        List<Integer> latestValidationVersionList = new ArrayList<Integer>();
        for (String aid : allAssetIdList) {
            // Populate validation property for the asset.
            String resultPropName = aid + SUFFIX_VALIDATION_RESULT;
            String versionPropName = aid + SUFFIX_VALIDATION_VERSION;

            // NumberUtils.toInt yields 0 for a missing or non-numeric property, so the first run
            // stores version 1 and a stored "4" becomes 5.
            int verint = NumberUtils.toInt(EjbServicesProvider.getTitleManager().getProperty(titleId, versionPropName));
            verint++;   // Add one to the version number

            // The version is advanced and saved on every run, even when the stored result would
            // not change.
            EjbServicesProvider.getTitleManager().setProperty(titleId, versionPropName, String.valueOf(verint));
            latestValidationVersionList.add(verint);

            // An asset not in the mismatched list is SUCCESS whatever the level is.
            if (!mismatchedAssetIdList.contains(aid)) {
                EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                              ValidationResult.SUCCESS.name());
            } else {
                if (LV_INFO.equalsIgnoreCase(level)) {
                    // Expected mismatch that we defined to be pass
                    EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                                  ValidationResult.SUCCESS.name());
                } else if (LV_FAIL.equalsIgnoreCase(level)) {
                    // This is really an error that should be prevented
                    EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                                  ValidationResult.FAIL.name());
                } else {
                    // This one just needs to be reviewed by a human.
                    EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                                  ValidationResult.PENDING.name());
                }
            }
        }

        // Return the updated validation versions of the assets.
        outMessage = WorkflowMessageFactory.createAckMessage(inMessage);
        // The list holds one version per asset id in iteration order, so entry i belongs to
        // element i of the incoming asset id list.
        outMessage.putValue(LATEST_VALIDATION_VERSIONS, latestValidationVersionList);
        return outMessage;
    }
}
