/*
 * Locks a title directly from a provider ID and a package asset ID supplied in the request, with
 * no metadata lookups. Both trimmed values go to getTitleLockFileName, and the resulting name is
 * requested for the message owner. The outcome is acknowledged as acquired "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class LockTitleByProviderAndAssetIdMessageDispatcher extends WorkflowLockMessageDispatcherBase {

	private static final String PROVIDER_ID = "providerId";
	private static final String PACKAGE_ASSET_ID = "packageAssetId";
	private static final String ACQUIRED = "acquired";

	public LockTitleByProviderAndAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{PROVIDER_ID, PACKAGE_ASSET_ID});
		
		String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID);
		String packageAssetId = Util.getStringValueTrimmed(request, PACKAGE_ASSET_ID);
		
		// LockTitleMessageDispatcher and ReleaseTitleMessageDispatcher pass the pair they look up
		// from a title ID to this same method.
		String lockFileName = getTitleLockFileName(providerId, packageAssetId);
		boolean lockAcquired = requestLock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(ACQUIRED, new Boolean(lockAcquired).toString());
		return responseMessage;
	}
	
}
