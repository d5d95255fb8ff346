/*
 * Converts the action's group into a validation group entity, then updates it when the group
 * carries an id and creates it otherwise. Data validation failures from the manager become a
 * ValidationException that carries the same messages.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.SaveValidationGroupAction;
import com.ericsson.cms.epgmgmt.shared.ValidationException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 
 * This class is to save validation group to database.
 * 
 */
@Component
@Lazy
public class SaveValidationGroupActionHandler
	extends RuleActionHandlerBase
	implements ActionHandler<SaveValidationGroupAction, VoidResult> {

	private static Logger logger = LoggerFactory.getLogger(SaveValidationGroupActionHandler.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<SaveValidationGroupAction> getActionType() {
		return SaveValidationGroupAction.class;
	}

	@Override
	public VoidResult execute(SaveValidationGroupAction action) throws DispatchException {

		// The conversion runs before the try, so any exception it raises leaves execute unwrapped
		// and is not logged here.
		ValidationGroup vGroup = RuleUtil.createValidationGroup(
			action.getGroup(),
			getEntityMappingManager(),
			getTaskManager());

		try {
			// Only a null id leads to create; every non-null id, including -1, is sent to update.
			if (action.getGroup().getId() != null) {
				getValidationGroupManager().update(vGroup);
			} else {
				getValidationGroupManager().create(vGroup);
			}
		} catch (DataValidationException epgVE) {
			// Only DataValidationException is caught. Any other exception from the manager passes
			// through unchanged.
			logger.error("Data validation error:", epgVE);
			throw new ValidationException(epgVE.getValidationMessages());
		}

		return new VoidResult();
	}
}
