/*
 * Turns the group carried by a save action into a normalization group entity, using the
 * entity-mapping and task managers from the rule base. It then creates or updates that entity
 * depending on the incoming id. Data validation failures go back as their validation messages, and
 * any other failure is wrapped in a dispatch error.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.SaveNormalizationGroupAction;
import com.ericsson.cms.epgmgmt.shared.ValidationException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Creates or updates normalization group in DB and responds
 * 
 */
@Component
@Lazy
public class SaveNormalizationGroupActionHandler
	extends RuleActionHandlerBase
	implements ActionHandler<SaveNormalizationGroupAction, VoidResult> {

	private static Logger logger = LoggerFactory.getLogger(SaveNormalizationGroupActionHandler.class);

	@Override
	public Class<SaveNormalizationGroupAction> getActionType() {
		return SaveNormalizationGroupAction.class;
	}

	@Override
	public VoidResult execute(SaveNormalizationGroupAction action) throws DispatchException {
		try {
			// The conversion sits inside the try, so its failures are logged and rewrapped just
			// like those of the manager calls.
			NormalizationGroup nGroup = RuleUtil.createNormalizationGroup(
				action.getGroup(),
				getEntityMappingManager(),
				getTaskManager());

			// An id of null or -1 marks a group that is not stored yet, so it is created; any
			// other id updates the stored group. For example, id 7 goes to update and -1 goes to
			// create.
			if (action.getGroup().getId() != null && action.getGroup().getId() != -1) {
				getNormalizationGroupManager().update(nGroup);
			} else {
				getNormalizationGroupManager().create(nGroup);
			}
		} catch (DataValidationException epgVE) {
			logger.error("error", epgVE);
			// This catch has to come before the general Exception catch, as Java requires. It
			// forwards the validation messages so the caller can show each one instead of a
			// generic error.
			throw new ValidationException(epgVE.getValidationMessages());
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Error while creating normalization group", e);
		}
		return new VoidResult();
	}

}
