/*
 * For each mismatched asset id, compares the validation version carried by the workflow with the
 * version stored as a title property. Ids whose stored version is newer are skipped. Every other
 * id gets its validation result property set to FAIL, IGNORE or PENDING, chosen by mtOutput. The
 * ids that were updated are returned, in input order, under remainingAssetIdList.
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
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

/**
 * This WPCL dispatcher updates to IGNORE, PENDING, or FAIL the validation result of the mismatched asset IDs.
 * It removes the mismatched asset IDs that have newer validation version number in the property.
 * 
 *
 */
public class FilterAssetsWithChecksumMismatch extends ContentMessageDispatcher {
    protected static final String TITLE_ID = "titleId";
    protected static final String MT_OUTPUT = "mtOutput";
    protected static final String MT_FAIL = "FAIL";
    protected static final String MT_IGNORE = "IGNORE";
    protected static final String ALL_ASSET_IDS = "allAssetIdList";
    protected static final String VALIDATION_VERSIONS = "validationVersionList";
    protected static final String MISMATCHED_ASSET_IDS = "mismatchedAssetIdList";
    protected static final String REMAINING_ASSET_IDS = "remainingAssetIdList";
    protected static final String SUFFIX_VALIDATION_RESULT = ".ValidationResult";
    protected static final String SUFFIX_VALIDATION_VERSION = ".ValidationVersion";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, new String[] { TITLE_ID });
        long titleId = Util.getLongValue(request, TITLE_ID);
        String mtOutput = Util.getStringValueTrimmed(request, MT_OUTPUT);
        // Only titleId is checked as required. Each mismatched id must appear in allAssetIdList,
        // whose position selects its entry in validationVersionList, so these two lists are
        // parallel.
        List<String> allAssetIdList = (List<String>) request.getParameterValue(ALL_ASSET_IDS);
        List<String> validationVersionList = (List<String>) request.getParameterValue(VALIDATION_VERSIONS);
        List<String> mismatchedAssetIdList = (List<String>) request.getParameterValue(MISMATCHED_ASSET_IDS);

        List<String> result = new ArrayList<>();

        for (String mid : mismatchedAssetIdList) {
            // Properties are keyed per asset: asset id "A1" uses "A1.ValidationResult" and
            // "A1.ValidationVersion".
            String resultPropName = mid + SUFFIX_VALIDATION_RESULT;
            String versionPropName = mid + SUFFIX_VALIDATION_VERSION;
            // An id absent from allAssetIdList gives -1 here, and the following get then throws
            // IndexOutOfBoundsException.
            int pos = allAssetIdList.indexOf(mid);
            // NumberUtils.toInt yields 0 for a null or non-numeric string, so an unparsable
            // version counts as version 0.
            int verInWorkflow = NumberUtils.toInt(validationVersionList.get(pos));
            int verInProperty = NumberUtils.toInt(EjbServicesProvider.getTitleManager().getProperty(titleId, versionPropName));

            // The comparison is strict. For example, workflow version 3 with property version 4 is
            // skipped, while property version 3 or lower is updated.
            if (verInProperty > verInWorkflow) {
                continue;
            }

            // The match ignores case, so "fail" selects FAIL. A null or unrecognised mtOutput
            // falls through to PENDING.
            if (MT_FAIL.equalsIgnoreCase(mtOutput)) {
                EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName, ValidationResult.FAIL.name());
            } else if (MT_IGNORE.equalsIgnoreCase(mtOutput)) {
                EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName, ValidationResult.IGNORE.name());
            } else {
                EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName, ValidationResult.PENDING.name());
            }
            // Only ids whose property was written are returned. Duplicates in the input are
            // processed and returned again.
            result.add(mid);
        }

        response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(REMAINING_ASSET_IDS, result);
        return response;
    }
}
