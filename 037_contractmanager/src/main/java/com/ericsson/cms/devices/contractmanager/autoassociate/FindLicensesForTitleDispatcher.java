/*
 * Finds the active licenses that can apply to a title. The licensing rule service proposes
 * candidate license ids for the title, and only when it returns some does the license manager
 * narrow them with getActiveLicenses. The ack always carries licenseIdList as a list, which is
 * empty when there are no candidates or the manager returns null. Both services are looked up
 * through JNDI on each request.
 */
package com.ericsson.cms.devices.contractmanager.autoassociate;

import com.ericsson.cms.devices.contractmanager.CMDispatcher;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.service.ICMLicenseProxyService;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class FindLicensesForTitleDispatcher extends CMDispatcher {

    private static final String LICENSE_RULE_SERVICE = "cms/LicensingRuleImpl/local";
    private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";
    public static final String TITLE_ID = "titleId";
    public static final String LICENSES_LIST = "licenseIdList";

    public FindLicensesForTitleDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage workflowMessage) {
        WorkflowMessage response = null;

        // A missing or blank titleId throws IllegalArgumentException from here, which
        // CMDispatcher.send turns into a nack.
        validateRequiredParameters(workflowMessage, TITLE_ID);

        Long titleId = null;

        try {
            titleId = Long.parseLong(getTrimmedStringValue(workflowMessage, TITLE_ID));
        } catch (NumberFormatException e) {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            response.putValue("error-message", "NumberFormatException: The value "
                    + getTrimmedStringValue(workflowMessage, TITLE_ID) + " is not valid for field " + TITLE_ID + ".");

            return response;
        }

        ILicensingRule licensingRule = getLicensingRuleService();
        List<Long> probableLicenses = licensingRule.identifyLicenses(titleId);

        List<Long> licenses = null;

        // With a null or empty candidate list the license manager is neither looked up nor called,
        // since there is nothing to narrow.
        if (probableLicenses != null && !probableLicenses.isEmpty()) {
            ICMLicenseProxyService licenseManager = getCMLicenseService();
            licenses = licenseManager.getActiveLicenses(probableLicenses);
        }

        // Either branch can leave licenses null, so it is replaced by an empty list and the ack
        // never carries a null licenseIdList.
        if (licenses == null) {
            licenses = new ArrayList<Long>(0);
        }

        response = WorkflowMessageFactory.createAckMessage(workflowMessage);
        response.putValue(LICENSES_LIST, licenses);

        return response;
    }

    /**
     * Both lookups turn a NamingException into a RuntimeException naming the JNDI entry, which
     * send reports as a nack.
     */
    private ILicensingRule getLicensingRuleService() {
        ILicensingRule service;
        try {
            service = (ILicensingRule) InitialContext.doLookup(LICENSE_RULE_SERVICE);
        } catch (NamingException e) {
            String msg = "Failed to lookup the Contract Manager service(" + LICENSE_RULE_SERVICE + ").";
            throw new RuntimeException(msg);
        }

        return service;
    }

    private ICMLicenseProxyService getCMLicenseService() {
        ICMLicenseProxyService service;
        try {
            service = (ICMLicenseProxyService) InitialContext.doLookup(LICENSE_MANAGER_SERVICE);
        } catch (NamingException e) {
            String msg = "Failed to lookup the Contract Manager service(" + LICENSE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }

        return service;
    }
}
