/*
 * Enables or disables the normalization groups named in an action and reports one outcome per
 * group. execute loops over the groups and calls enableGroup, which copies the group's id and name
 * into a result entry and then either disables the group by key or calls checkAndEnableGroup. That
 * method loads the stored group by id, skips groups that are already enabled, and enables a group
 * only when validateGroup returns no error keys. Otherwise the keys are returned in the entry
 * instead of raising an error. A DataValidationException from the manager stops the whole batch as
 * a ValidationException.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.EnableNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupResult;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.ericsson.cms.epgmgmt.shared.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class EnableNormalizationGroupsActionHandler extends RuleActionHandlerBase implements
		ActionHandler<EnableNormalizationGroupsAction, EnableRuleGroupsResult> {
	private static Logger logger = LoggerFactory.getLogger(EnableNormalizationGroupsActionHandler.class);

	@Override
	public Class<EnableNormalizationGroupsAction> getActionType() {
		return EnableNormalizationGroupsAction.class;
	}

	@Override
	public EnableRuleGroupsResult execute(EnableNormalizationGroupsAction action) throws DispatchException {
		EnableRuleGroupsResult result = new EnableRuleGroupsResult();
		for (UiRuleGroup group : action.getGroups()) {
			// Groups handled before a failing one have already been changed when the exception
			// escapes, and no partial result is returned.
			try {
				result.getResults().add(enableGroup(action, group));
			} catch (DataValidationException e) {
				logger.error("Data validation error:", e);
				throw new ValidationException(e.getValidationMessages());
			}
		}
		return result;
	}

	private EnableRuleGroupResult enableGroup(EnableNormalizationGroupsAction action, UiRuleGroup group)
			throws DataValidationException {
		EnableRuleGroupResult r = new EnableRuleGroupResult();
		r.setId(group.getId());
		r.setName(group.getName());
		// A single flag on the action applies to every group in the batch.
		if (action.isEnable()) {
			checkAndEnableGroup(group, r);
		} else {
			getNormalizationGroupManager().disableGroup(group.getKey());
		}
		return r;
	}

	private void checkAndEnableGroup(UiRuleGroup group, EnableRuleGroupResult r) throws DataValidationException {
		// The lookup uses the group's id, while enabling and disabling use its key.
		NormalizationGroup ng = getNormalizationGroupManager().getGroup(group.getId());
		// An already-enabled group is not revalidated, so its entry gets no error keys set.
		if (ng.getEnabled()) {
			return;
		}

		r.setErrorKeys(validateGroup(ng));
		if (CollectionUtils.isEmpty(r.getErrorKeys())) {
			getNormalizationGroupManager().enableGroup(group.getKey());
		}
	}

	private List<String> validateGroup(NormalizationGroup ng) {
		List<String> errorKeys = new ArrayList<String>();
		// The group fails only when it is global for neither providers nor publishers and has no
		// tasks. For example, both flags false with a null or empty task list yields the single
		// key ruleGroupNoPartner.
		if (!ng.isGlobalForProviders() && !ng.isGlobalForPublishers() && CollectionUtils.isEmpty(ng.getTasks())) {
			errorKeys.add("ruleGroupNoPartner");
		}
		return errorKeys;
	}

}
