/*
 * Locks a title identified by a provider id and a package asset id. Both fields are read trimmed
 * and combined into a lock file name by the inherited getTitleLockFileName. That name and the
 * request's owner are passed to requestLock. The result is returned in an ack under "acquired".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class LockTitleByProviderAndAssetIdMessageDispatcher extends WorkflowLockMessageDispatcherBase {
    private final static String PROVIDER_ID = "providerId";
    private final static String PACKAGE_ASSET_ID = "packageAssetId";

    public LockTitleByProviderAndAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // Both fields are checked as required before either is read.
        Util.validateRequired(request, new String[]{PROVIDER_ID, PACKAGE_ASSET_ID});
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID);
        String packageAssetId = Util.getStringValueTrimmed(request, PACKAGE_ASSET_ID);

        // The provider id comes first and the package asset id second, matching the call's
        // parameter order.
        String lockFileName = getTitleLockFileName(providerId, packageAssetId);

        boolean lockAcquired = requestLock(lockFileName, getOwner(request));

        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
        // new Boolean(...).toString() yields the same "true" or "false" text as the
        // Boolean.toString used by the other dispatchers.
        responseMessage.putValue("acquired", new Boolean(lockAcquired).toString());

        return responseMessage;
    }

}
