/*
 * Fetches a partner by its uuid through the manager inherited from PartnerActionHandlerBase and
 * converts it for the UI with PartnerUtil.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPartnerByUuidAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetPartnerByUuidActionHandler extends PartnerActionHandlerBase
		implements
			ActionHandler<GetPartnerByUuidAction, PartnerResult> {

	private static Logger logger = LoggerFactory.getLogger(GetPartnerByUuidActionHandler.class);

	@Override
	public Class<GetPartnerByUuidAction> getActionType() {
		return GetPartnerByUuidAction.class;
	}

	@Override
	public PartnerResult execute(GetPartnerByUuidAction action) throws DispatchException {
		// Any exception from the lookup or the conversion is logged with its stack trace and
		// rethrown as a DispatchException naming the uuid. The cause is not attached, so the trace
		// exists only in the log.
		try {
			return new PartnerResult(PartnerUtil.convertEntity(getPartnerManager().getPartnerByUuid(action.getUuid())));
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Get partner by uuid[" + action.getUuid() + "] fail");
		}
	}
}
