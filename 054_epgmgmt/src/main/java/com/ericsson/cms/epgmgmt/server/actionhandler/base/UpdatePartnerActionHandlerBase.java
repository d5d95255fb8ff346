/*
 * Runs a partner update, sending only a change from an active stored partner to a deactivated one
 * through doSafeUpdate, and any other change through doUpdate. Subclasses supply both steps, while
 * executeUpdate handles lookup, the result's partner id and error translation.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.PartnerUpdateResult;
import com.ericsson.cms.epgmgmt.shared.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UpdatePartnerActionHandlerBase extends PartnerActionHandlerBase {
	private static Logger logger = LoggerFactory.getLogger(UpdatePartnerActionHandlerBase.class);

	public PartnerUpdateResult executeUpdate(final UIPartner uiPartner)
			throws DispatchException {
		try {
			Partner partnerInDb=getPartnerManager().getPartner(uiPartner.getId());
			// The stored state, not the request alone, decides the path: deactivating an already
			// inactive partner goes through doUpdate.
			boolean active2Deactive = uiPartner.isDeactive() && partnerInDb.isActive();
			
			PartnerUpdateResult updateStatus;
			if (!active2Deactive ) {
				doUpdate(uiPartner);
				updateStatus = new PartnerUpdateResult(true);
			} else {
				updateStatus = doSafeUpdate(uiPartner);
			}
			
			updateStatus.setPartnerId(partnerInDb.getId());
			
			return updateStatus;
		}catch(ValidationException e){
			logger.error("error", e);
			throw e;
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Fail to update "+uiPartner.getPartnerType()+"  due to "+ e.getMessage());
		}
	}

	abstract protected PartnerUpdateResult doSafeUpdate(final UIPartner uiPartner) throws DispatchException;

	abstract protected void doUpdate(final UIPartner uiPartner) throws DispatchException;
}
