/*
 * Writes one title property whose name and value come from the rule's two string parameters.
 * runRule rejects a missing or empty name or value, leaves the result unmodified in that case, and
 * otherwise stores the value through the title manager. The literal value "EMPTY" stands for an
 * empty string, because an empty parameter would fail validation.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpdateTitlePropertyValue implements CustomNormalizationRule {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTitlePropertyValue.class));
	

	private static final String RULE_NAME = "UpdateTitlePropertyValue";
	private static final String TITLE_PROP_NAME = "TitlePropertyName";
    private static final String TITLE_PROP_VALUE = "TitlePropertyValue";
    private static final String PROPERTY_VALUE_EMPTY = "EMPTY";
    
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
        // The two parameters declared here are the keys runRule reads back from its parameters
        // map.
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();

        crp.add(new CustomRuleParameter(TITLE_PROP_NAME, "Title Property Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(TITLE_PROP_VALUE, "Title Property Value", CustomRuleParameter.ParameterDataType.STRING));

        return crp;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
    	logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		boolean modified = false;        

		long titleId = title.getId();        
        
        String propName = (String)parameters.get(TITLE_PROP_NAME);
		// A missing or empty name ends the rule before anything is written.
		if (propName == null || propName.isEmpty()) {
			logger.warn("The input parameter ("+TITLE_PROP_NAME+") is invalid");
			return result;
		}

		String propValue = (String) parameters.get(TITLE_PROP_VALUE);
		// An empty value is refused here, so clearing a property needs the "EMPTY" keyword below.
		if (propValue == null || propValue.isEmpty()) {
			logger.warn("The input parameter ("+TITLE_PROP_VALUE+") is invalid");
			return result;
		}
		
		 // Only the exact, case-sensitive text "EMPTY" is replaced; "empty" is stored as given.
		 if(PROPERTY_VALUE_EMPTY.equals(propValue)) {
			 propValue = "";
		 }
		
		getTitleManager().setProperty(titleId, propName, propValue);
		logger.info("Updated title property: " + propName + " value: " + propValue);
    	// Any call that passes both checks reports the title as modified.
    	modified = true;

        result.setModified(modified);

        return result;
    }


    private ITitleManager getTitleManager() {
	    return TitleManagerHelper.getTitleManager();
	}
    
}
