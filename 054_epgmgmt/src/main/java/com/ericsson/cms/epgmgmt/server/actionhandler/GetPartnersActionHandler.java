/*
 * Returns partners selected by the action's type: Receiver gives publishers, Provider gives
 * providers, and a null type gives every partner. The entities are converted for the UI with
 * PartnerUtil.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPartnersAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetPartnersActionHandler extends PartnerActionHandlerBase
		implements
			ActionHandler<GetPartnersAction, GetPartnersResult> {

	private static Logger logger = LoggerFactory.getLogger(GetPartnersActionHandler.class);

	@Override
	public Class<GetPartnersAction> getActionType() {
		return GetPartnersAction.class;
	}

	@Override
	public GetPartnersResult execute(GetPartnersAction action) throws DispatchException {

		try {
			// Starts empty, so a type matching none of the branches returns an empty list rather
			// than failing.
			List<Partner> partners = new ArrayList<Partner>();

			// The Receiver type is served by getAllPublishers.
			if (action.getType() == PartnerType.Receiver) {
				partners = getPartnerManager().getAllPublishers();
			} else if (action.getType() == PartnerType.Provider) {
				partners = getPartnerManager().getAllProviders();
			} else if (null == action.getType()) {
				partners = getPartnerManager().getAllPartners();
			}

			return new GetPartnersResult(PartnerUtil.convertEntityList(partners));
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Get partners list fail");
		}

	}

}
