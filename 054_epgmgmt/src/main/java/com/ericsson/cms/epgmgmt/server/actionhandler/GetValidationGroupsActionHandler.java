/*
 * Answers a list request for all validation groups. The manager returns them already sorted by the
 * action's sort property and direction, and RuleUtil turns each one into a basic client model, in
 * that order, before they are wrapped in a ValidationGroupListResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.ValidationGroupListResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetValidationGroupsActionHandler extends RuleActionHandlerBase implements
		ActionHandler<GetValidationGroupsAction, ValidationGroupListResult> {

	@Override
	public Class<GetValidationGroupsAction> getActionType() {
		return GetValidationGroupsAction.class;
	}

	@Override
	public ValidationGroupListResult execute(GetValidationGroupsAction action)
			throws DispatchException {
		// Sorting happens in the manager, and the loop below keeps that order.
		List<ValidationGroup> validationRulesList = 
				this.getValidationGroupManager().getAllValidationGroups(action.getSortProperty(),action.isAscending());
		List<UiValidationGroup> uiValidationRulesList = new ArrayList<UiValidationGroup>();
		// No provider-task or rule associations are fetched here, because only the group itself is
		// passed to createBasicValidationGroup.
		for (ValidationGroup vg : validationRulesList) {
			uiValidationRulesList.add(RuleUtil.createBasicValidationGroup(vg));
		}
		return new ValidationGroupListResult(uiValidationRulesList);
	}

}
