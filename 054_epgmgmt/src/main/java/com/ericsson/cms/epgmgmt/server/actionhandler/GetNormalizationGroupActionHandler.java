/*
 * Loads one normalization group by id together with its provider task, publisher task and rule
 * associations. RuleUtil builds the full UI group from these parts, and the handler returns it.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetNormalizationGroupAction;
import com.ericsson.cms.epgmgmt.shared.NormalizationGroupResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetNormalizationGroupActionHandler extends RuleActionHandlerBase
		implements
			ActionHandler<GetNormalizationGroupAction, NormalizationGroupResult> {

	@Override
	public Class<GetNormalizationGroupAction> getActionType() {
		return GetNormalizationGroupAction.class;
	}

	@Override
	public NormalizationGroupResult execute(GetNormalizationGroupAction action) throws DispatchException {

		// The group lookup sits outside the try, so an exception from it reaches the caller
		// unwrapped rather than as a DispatchException.
		NormalizationGroup group = getNormalizationGroupManager().getGroup(action.getId());

		UiNormalizationGroup uiGroup;

		// Each of the three association lists is queried with the same action id as the group. Any
		// failure while querying them or building the UI object is rethrown as a DispatchException
		// that keeps the cause.
		try {
			uiGroup = RuleUtil.createFullNormalizationGroup(group,
				getNormalizationGroupManager().getAllProviderTaskAssociationsById(action.getId()),
				getNormalizationGroupManager().getAllPublisherTaskAssociationsById(action.getId()),
				getNormalizationGroupManager().getAllRuleAssociationsById(action.getId()));
		} catch (Exception e) {
			throw new DispatchException("Create UI normalization group object encoutered error!", e);
		}

		return new NormalizationGroupResult(uiGroup);
	}
}
