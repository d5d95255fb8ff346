/*
 * Lists the custom rules known to the rule loader that fit the requested use. Each loaded metadata
 * entry is converted to a client-side form, then kept or dropped by its rule type according to the
 * action's validation and ingest flags. The result keeps the loader's order and is empty when no
 * rule matches.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiCustomRuleType;
import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaData;
import com.ericsson.cms.epgmgmt.normalizationrules.CustomRuleLoader;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.utils.RuleUtil;
import com.ericsson.cms.epgmgmt.shared.GetCustomRuleMetadataAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.UiCustomRuleData;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetCustomRuleMetadataHandler implements ActionHandler<GetCustomRuleMetadataAction, ListResult<UiCustomRuleData>> {

	@Override
	public Class<GetCustomRuleMetadataAction> getActionType() {
		return GetCustomRuleMetadataAction.class;
	}

	@Override
	public ListResult<UiCustomRuleData> execute(GetCustomRuleMetadataAction action) {
		List<CustomRuleMetaData> metadatas = CustomRuleLoader.getMetaData();
		List<UiCustomRuleData> uiCusotmRuleDatas = new ArrayList<UiCustomRuleData>();
		for (CustomRuleMetaData metaData : metadatas) {
			// Conversion happens before filtering because the rule type is checked on the
			// converted UI enum, not on the raw metadata.
			UiCustomRuleData uiRuleMetaData = convertToUiResult(metaData);
			boolean isForIngest = action.isForIngest();
			boolean isValidation = action.isValidation();
			if (isRuleMeetCondtion(uiRuleMetaData, isValidation, isForIngest)) {
				uiCusotmRuleDatas.add(uiRuleMetaData);
			}
		}
		ListResult<UiCustomRuleData> result = new ListResult<UiCustomRuleData>();
		result.setList(uiCusotmRuleDatas);
		return result;
	}

	private boolean isRuleMeetCondtion(UiCustomRuleData uiRuleMetaData, boolean isValidation, boolean isForIngest) {
		// The validation flag wins over the ingest flag, and with neither set, export rules are
		// chosen. For example, isValidation false and isForIngest true keeps INGEST_NORMALIZATION
		// and ALL_NORMALIZATION, so an ALL_NORMALIZATION rule appears in both the ingest and the
		// export lists.
		UiCustomRuleType ruleType = uiRuleMetaData.getRuleType();
		if (isValidation) {
			return ruleType == UiCustomRuleType.VALIDATION;
		} else if (isForIngest) { 
			return ruleType == UiCustomRuleType.INGEST_NORMALIZATION || ruleType == UiCustomRuleType.ALL_NORMALIZATION;
		} else {
			return ruleType == UiCustomRuleType.EXPORT_NORMALIZATION || ruleType == UiCustomRuleType.ALL_NORMALIZATION;
		}
	}

	/**
	 * Only reads from the loaded metadata; each call builds a fresh UI object.
	 */
	private UiCustomRuleData convertToUiResult(CustomRuleMetaData metaData) {
		UiCustomRuleData metaDataResult = new UiCustomRuleData();
		metaDataResult.setGlobalName(metaData.getGlobalName());
		metaDataResult.setRuleClass(metaData.getRuleClass());
		metaDataResult.setDisplayName(metaData.getDisplayName());
		metaDataResult.setRuleDesc(metaData.getDescription());
		metaDataResult.setRuleType(UiCustomRuleType.getValue(metaData.getRuleType()));
		metaDataResult.setParams(RuleUtil.convertToUiParameters(metaData.getParameters()));
		return metaDataResult;
	}
}
