/*
 * Handles a partner-removal action by passing the action's id to the partner manager from the
 * partner handler base, then answering with an empty result.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.RemovePartnerByIdAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RemovePartnerByIdActionHandler
	extends PartnerActionHandlerBase
	implements ActionHandler<RemovePartnerByIdAction, VoidResult> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<RemovePartnerByIdAction> getActionType() {
		return RemovePartnerByIdAction.class;
	}

	/**
	 * The id is not checked here. Any failure raised by the manager leaves execute unchanged, and
	 * a VoidResult is built only after removePartnerById returns.
	 */
	@Override
	public VoidResult execute(RemovePartnerByIdAction action) throws DispatchException {
		// delete partner
		getPartnerManager().removePartnerById(action.getId());
		return new VoidResult();
	}
}
