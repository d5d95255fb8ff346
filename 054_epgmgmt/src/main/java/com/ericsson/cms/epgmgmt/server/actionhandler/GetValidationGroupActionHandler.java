/*
 * Serves a request for one validation group by id: it loads the group entity, fetches the group's
 * provider-task and rule associations by the same id, and lets RuleUtil merge all three into the
 * client model returned in a ValidationGroupResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetValidationGroupAction;
import com.ericsson.cms.epgmgmt.shared.ValidationGroupResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetValidationGroupActionHandler extends RuleActionHandlerBase implements
		ActionHandler<GetValidationGroupAction, ValidationGroupResult> {

	@Override
	public Class<GetValidationGroupAction> getActionType() {
		return GetValidationGroupAction.class;
	}

	@Override
	public ValidationGroupResult execute(GetValidationGroupAction action)
			throws DispatchException {
		// Whatever getGroup returns is handed to RuleUtil without a null check.
		ValidationGroup vg = this.getValidationGroupManager().getGroup(
				action.getId());
		return new ValidationGroupResult(RuleUtil.createUiValidationGroup(vg,
				getValidationGroupManager()
						.getAllProviderTaskAssociationsById(action.getId()),
				getValidationGroupManager().getAllRuleAssociationsById(
						action.getId())));
	}

}
