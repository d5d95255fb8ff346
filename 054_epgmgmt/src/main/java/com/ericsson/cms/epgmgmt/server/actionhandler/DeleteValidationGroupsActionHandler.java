/*
 * Removes every validation group listed in a delete action, one manager call per group using the
 * group's key, and answers with an empty result.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DeleteValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeleteValidationGroupsActionHandler extends RuleActionHandlerBase implements
		ActionHandler<DeleteValidationGroupsAction, VoidResult> {

	@Override
	public Class<DeleteValidationGroupsAction> getActionType() {
		return DeleteValidationGroupsAction.class;
	}

	@Override
	public VoidResult execute(DeleteValidationGroupsAction action) throws DispatchException {
		// Removals run in list order. An exception from one removal stops the loop, so later
		// groups in the list are never processed.
		for (UiRuleGroup group : action.getGroups()) {
			getValidationGroupManager().removeValidationGroupById(group.getKey());
		}
		return new VoidResult();
	}

}
