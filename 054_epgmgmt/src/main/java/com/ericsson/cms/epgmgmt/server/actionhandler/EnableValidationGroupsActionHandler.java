/*
 * Enables or disables the validation groups named in an action and returns one result entry per
 * group, holding its id, name and any error keys. To enable a group, checkAndEnableGroup loads the
 * stored group by id, does nothing if it is already enabled, and otherwise enables it only when
 * validateGroup reports no errors. A disable request switches the group off by key without any
 * check. A DataValidationException from the manager ends the batch as a ValidationException
 * carrying its messages.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupResult;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.ericsson.cms.epgmgmt.shared.EnableValidationGroupsAction;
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
public class EnableValidationGroupsActionHandler extends RuleActionHandlerBase implements
		ActionHandler<EnableValidationGroupsAction, EnableRuleGroupsResult> {
	private static Logger logger = LoggerFactory.getLogger(EnableValidationGroupsActionHandler.class);

	@Override
	public Class<EnableValidationGroupsAction> getActionType() {
		return EnableValidationGroupsAction.class;
	}

	@Override
	public EnableRuleGroupsResult execute(EnableValidationGroupsAction action) throws DispatchException {
		EnableRuleGroupsResult result = new EnableRuleGroupsResult();
		for (UiRuleGroup group : action.getGroups()) {
			// Groups processed before a failure stay changed, because the exception is rethrown
			// with no partial result.
			try {
				result.getResults().add(enableGroup(action, group));
			} catch (DataValidationException e) {
				logger.error("Data validation error:", e);
				throw new ValidationException(e.getValidationMessages());
			}
		}
		return result;
	}

	private EnableRuleGroupResult enableGroup(EnableValidationGroupsAction action, UiRuleGroup group)
			throws DataValidationException {
		EnableRuleGroupResult r = new EnableRuleGroupResult();
		r.setId(group.getId());
		r.setName(group.getName());
		// The enable flag is read from the action, so all groups in one request go the same
		// direction.
		if (action.isEnable()) {
			checkAndEnableGroup(group, r);
		} else {
			getValidationGroupManager().disableGroup(group.getKey());
		}
		return r;
	}

	private void checkAndEnableGroup(UiRuleGroup group, EnableRuleGroupResult r) throws DataValidationException {
		ValidationGroup vg = getValidationGroupManager().getGroup(group.getId());
		// Already-enabled groups are skipped without validation and keep an entry with no error
		// keys set.
		if (vg.getEnabled()) {
			return;
		}

		r.setErrorKeys(validateGroup(vg));
		if (CollectionUtils.isEmpty(r.getErrorKeys())) {
			getValidationGroupManager().enableGroup(group.getKey());
		}
	}

	private List<String> validateGroup(ValidationGroup vg) {
		List<String> errorKeys = new ArrayList<String>();
		// A group needs either the global flag or at least one task. A non-global group with a
		// null or empty task list gets the single key ruleGroupNoPartner and stays disabled.
		if (!vg.isGlobal() && CollectionUtils.isEmpty(vg.getTasks())) {
			errorKeys.add("ruleGroupNoPartner");
		}
		return errorKeys;
	}

}
