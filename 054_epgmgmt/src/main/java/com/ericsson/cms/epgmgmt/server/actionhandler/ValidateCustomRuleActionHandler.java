/*
 * Validates custom normalization rule parameters for each rule named in the action and returns the
 * error messages found as a list. Each entry's UI parameters are converted by RuleUtil and checked
 * by CustomRuleLoader. An empty list means every rule passed.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.normalizationrules.CustomRuleLoader;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.ericsson.cms.epgmgmt.shared.ValidateCustomRuleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class ValidateCustomRuleActionHandler implements ActionHandler<ValidateCustomRuleAction, ListResult<String>> {
	private static Logger logger = LoggerFactory.getLogger(ValidateCustomRuleActionHandler.class);

	@Override
	public Class<ValidateCustomRuleAction> getActionType() {
		return ValidateCustomRuleAction.class;
	}

	@Override
	public ListResult<String> execute(ValidateCustomRuleAction action) {
		Map<String, List<UiParameter>> rule2params = action.getRule2params();

		List<String> errors = new ArrayList<String>();
		try {
			// Errors accumulate across rules, so one result can hold messages from several rules;
			// an empty map yields an empty list.
			for (Map.Entry<String, List<UiParameter>> rule2Param : rule2params.entrySet()) {
				String globalName = rule2Param.getKey();
				List<UiParameter> params = rule2Param.getValue();
				errors.addAll(CustomRuleLoader.validate(globalName, RuleUtil.convert(params)));
			}

			return new ListResult<String>(errors);
		} catch (Exception e) {
			errors.add(e.getMessage());
			logger.error(e.getMessage(), e);
			return new ListResult<String>(errors);
		}

	}
}
