/*
 * Lists all normalization groups, sorted by the property and direction named in the action. Each
 * group becomes a basic UI group holding its provider and publisher task associations. The
 * manager's query fixes the ordering and the loop keeps it.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.NormalizationGroupListResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetNormalizationGroupsActionHandler extends RuleActionHandlerBase
		implements
			ActionHandler<GetNormalizationGroupsAction, NormalizationGroupListResult> {

	@Override
	public Class<GetNormalizationGroupsAction> getActionType() {
		return GetNormalizationGroupsAction.class;
	}

	@Override
	public NormalizationGroupListResult execute(GetNormalizationGroupsAction action) throws DispatchException {
		List<NormalizationGroup> normalizationRulesList = getNormalizationGroupManager().getAllNormalizationGroups(
			action.getSortProperty(), action.isAscending());
		// Filled in the same order as the queried list, so the requested sort carries through to
		// the result.
		List<UiNormalizationGroup> uiNormalizationRulesList = new ArrayList<UiNormalizationGroup>();

		// Two more manager queries run per group, so n groups cost 2n+1 calls. Rule associations
		// are not loaded here, unlike the single-group handler that builds the full object.
		for (NormalizationGroup normalizationGroup : normalizationRulesList) {
			long key = normalizationGroup.getId();
			List<ProviderTask> providers = getNormalizationGroupManager().getAllProviderTaskAssociationsById(key);
			List<PublisherTask> publishers = getNormalizationGroupManager().getAllPublisherTaskAssociationsById(key);

			uiNormalizationRulesList.add(RuleUtil.createBasicUiNormalizationGroup(normalizationGroup, providers,
				publishers));
		}

		return new NormalizationGroupListResult(uiNormalizationRulesList);
	}
}
