/*
 * Fetches a partner by id through the manager inherited from PartnerActionHandlerBase and converts
 * it for the UI with PartnerUtil.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPartnerAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetPartnerActionHandler extends PartnerActionHandlerBase
		implements
			ActionHandler<GetPartnerAction, PartnerResult> {

	private static Logger logger = LoggerFactory.getLogger(GetPartnerActionHandler.class);

	@Override
	public Class<GetPartnerAction> getActionType() {
		return GetPartnerAction.class;
	}

	@Override
	public PartnerResult execute(GetPartnerAction action) throws DispatchException {
		// Any exception from the lookup or the conversion is logged with its stack trace and
		// rethrown as a DispatchException naming the id. The cause is not attached, so the trace
		// exists only in the log.
		try {
			return new PartnerResult(PartnerUtil.convertEntity(getPartnerManager().getPartner(action.getId())));
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Get partner[" + action.getId() + "] fail");
		}
	}
}
