/*
 * Records the outcome of a title-level metadata validation as two title properties and returns the
 * new validation version. performOperation first increments the title's stored version counter. It
 * then maps the validation level to FAIL, PENDING or SUCCESS and stores it. The incremented
 * version is put in the acknowledgement message.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.ValidationResult;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.math.NumberUtils;

public class HandleMetadataValidationProperties extends ContentMessageDispatcher {

    protected static final String TITLE_ID = "titleId";
    protected static final String VALIDATION_RESULT_LEVEL = "validationResultLevel";
    protected static final String LATEST_VALIDATION_VERSION = "latestValidationVersion";

    protected static final String SUFFIX_VALIDATION_RESULT = ".ValidationResult";
    protected static final String SUFFIX_VALIDATION_VERSION = ".ValidationVersion";


    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage inMessage, WorkflowMessage outMessage) throws Exception{
        // Only the title id is required, and the level may be absent.
        Util.validateRequired(inMessage, new String[] {TITLE_ID});
        final long titleId = Util.getLongValue(inMessage, TITLE_ID);
        final String level = Util.getStringValueTrimmed(inMessage, VALIDATION_RESULT_LEVEL);

        // These are title based validations, stored in properties named like the asset based ones
        // with "TITLE" in place of the asset id.
        String resultPropName = "TITLE" + SUFFIX_VALIDATION_RESULT;
        String versionPropName = "TITLE" + SUFFIX_VALIDATION_VERSION;

        // Set the updated validation version for the title-level validation.
        int verint = NumberUtils.toInt(EjbServicesProvider.getTitleManager().getProperty(titleId, versionPropName));
        verint++;   // Add one to the version number
        EjbServicesProvider.getTitleManager().setProperty(titleId, versionPropName, String.valueOf(verint));
        // Boxed so the reply carries an Integer value.
        Integer latestValidationVersion = verint;

        // The level is matched case-insensitively against the enum constant names, so "ERROR" and
        // "error" both select FAIL.
        if (TitleValidationMessage.Type.Error.name().equalsIgnoreCase(level)) {
            EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                              ValidationResult.FAIL.name());
        } else if (TitleValidationMessage.Type.Warning.name().equalsIgnoreCase(level)) {
            // A warning level is not a hard failure, so the result is left PENDING.
            EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                              ValidationResult.PENDING.name());
        } else {

            // Any other level, including an empty or null one, is recorded as SUCCESS because
            // equalsIgnoreCase is false for both.
            EjbServicesProvider.getTitleManager().setProperty(titleId, resultPropName,
                                                              ValidationResult.SUCCESS.name());
        }

        // The reply is a fresh acknowledgement built from the request, replacing the passed-in
        // response message.
        outMessage = WorkflowMessageFactory.createAckMessage(inMessage);
        outMessage.putValue(LATEST_VALIDATION_VERSION, latestValidationVersion);
        return outMessage;
    }

}
