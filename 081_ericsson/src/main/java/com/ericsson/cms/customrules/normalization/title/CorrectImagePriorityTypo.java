/*
 * Fixes a misspelled image priority for one title: it reads the LAST_DISTRIBUTED_IMAGE_PRIORITY
 * property through a title manager obtained by injection, rewrites ":Hightest" to ":Highest", and
 * stores the value back. The rule takes no parameters. It returns a RuleResults wrapping the
 * title, and never sets its modified flag, even when the property was rewritten.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * There is a typo issue for ImagePriority "LAST_DISTRIBUTED_IMAGE_PRIORITY" property.
 * This customer rule is used change Hightest to Highest for those title whose ImagePriority "LAST_DISTRIBUTED_IMAGE_PRIORITY" contains typo.
 */
public class CorrectImagePriorityTypo implements CustomNormalizationRule{
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CorrectImagePriorityTypo.class));

	private static final String CORRECT_IMAGE_PRIORITY_TYPO = "CorrectImagePriorityTypo";
	private static final String LAST_DISTRIBUTED_IMAGE_PRIORITY = "LAST_DISTRIBUTED_IMAGE_PRIORITY";
	
    /**
     * Get rule name.
     */
    public String getName(Locale locale) {
    	// The fixed rule key is turned into a localized display name through NameLookup.
    	return NameLookup.lookupValue(CORRECT_IMAGE_PRIORITY_TYPO, locale);
    }

    /**
     * Get rule parameters.
     */
    public List<CustomRuleParameter> getParameters(Locale locale) {
        // A fresh empty list on each call, since the rule needs no configuration.
        return new ArrayList<CustomRuleParameter>();
    }
    
    /**
     * Main entrance of the rule.
     * Change Hightest to Highest for those title whose ImagePriority "LAST_DISTRIBUTED_IMAGE_PRIORITY" contains typo.
     */
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		LOGGER.info("Running rule: " + CORRECT_IMAGE_PRIORITY_TYPO + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		
		Long titleId = title.getId();
		// Without an id there is no key for the property lookup, so the rule stops and returns the
		// untouched result.
		if(titleId == null){
			LOGGER.warn("Title id is: " + title.getId() + ", quit the processing!");
			return result;
		}
		
    	ITitleManager titleManager = getTitleManager();
    	String lastDistImagePriority = titleManager.getProperty(titleId, LAST_DISTRIBUTED_IMAGE_PRIORITY);
    	// Only the colon-prefixed spelling matches, so "X:Hightest" becomes "X:Highest" while a
    	// bare "Hightest" stays as it is. replace changes every occurrence in the value, and the
    	// property is written back only when a typo was found.
    	if(StringUtils.isNotEmpty(lastDistImagePriority) && lastDistImagePriority.contains(":Hightest")){
    		lastDistImagePriority = lastDistImagePriority.replace(":Hightest", ":Highest");
    		titleManager.setProperty(title.getId(), LAST_DISTRIBUTED_IMAGE_PRIORITY, lastDistImagePriority);
    	}
		return result;
	}
    
    /**
     * The manager is resolved again on each runRule call rather than kept in a field.
     */
    private static ITitleManager getTitleManager() {
        return InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
    }
}
