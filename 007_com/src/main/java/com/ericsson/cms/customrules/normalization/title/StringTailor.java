/*
 * Strips every match of up to ten configured regular expressions from fields of a title's first
 * TITLE asset. getParameters declares ten numbered pairs (FieldXPath1/RegularExpression1 through
 * FieldXPath10/RegularExpression10), and runRule reads the same names back from the parameter map.
 * Both build those names through getIndexedParameterName. Pairs run in index order, so a later
 * pair on the same field sees the value already trimmed by earlier ones.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * This rule is used to clean unnecessary part of string:
 * every match of a configured regular expression is removed
 * from the configured field of the title asset.
 */
public class StringTailor implements CustomNormalizationRule {
	
	private static final Logger logger = Logger.getLogger(StringTailor.class);
	
	private static final String RULE_NAME = "StringTailor";
	
	protected static final String PARAM_FIELD_XPATH = "FieldXPath";
	protected static final String PARAM_REG_EXP = "RegularExpression";
	/**
	 * Bounds both the declared parameters and the processing loop, so changing it changes both at
	 * once.
	 */
	protected static final int MAX_PARAM = 10;
	
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	public List<CustomRuleParameter> getParameters(Locale locale) {
		
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		for(int index = 1; index <= MAX_PARAM; index++ ){
			String param_xpath = getIndexedParameterName(PARAM_FIELD_XPATH, index);
			String param_reg = getIndexedParameterName(PARAM_REG_EXP, index);
			
			crp.add(new CustomRuleParameter(param_xpath, param_xpath, CustomRuleParameter.ParameterDataType.STRING));
			crp.add(new CustomRuleParameter(param_reg, param_reg, CustomRuleParameter.ParameterDataType.STRING));
		}
		return crp;
	}

	/**
	 * Removes the configured regular expression matches from the configured fields.
	 */
	public RuleResults runRule(Map<String, Object> parameters, final Title title){
		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());

		RuleResults result = new RuleResults(title);

		Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null) {
			return result;
		}

		String fieldXPath, regExp;
		
		for(int index = 1; index <= MAX_PARAM; index++ ){
			String param_xpath = getIndexedParameterName(PARAM_FIELD_XPATH, index);
			String param_reg = getIndexedParameterName(PARAM_REG_EXP, index);
			
			// ObjectUtils.toString turns a missing parameter into an empty string. An unset pair
			// therefore fails the blank check below and is skipped.
			fieldXPath = ObjectUtils.toString(parameters.get(param_xpath));
			regExp = ObjectUtils.toString(parameters.get(param_reg));
			
			if(fieldXPath == null || "".equals(fieldXPath.trim())||
					regExp == null || "".equals(regExp.trim())){
				continue;
			}
			
			Field field = titleAsset.getFirstField(fieldXPath);
	        if(field == null){
	        	logger.debug("Field [" + fieldXPath + "] not found!");
	        }else{
	        	String fieldValue = field.getValue();
	        	if(fieldValue != null) {
		    		// The pattern is a Java regular expression: a configured \s*\(HD\) turns
		    		// "Movie (HD)" into "Movie". A malformed pattern throws PatternSyntaxException
		    		// here.
		    		String newValue = fieldValue.replaceAll(regExp, "");
		    		logger.debug("Updating field [" + fieldXPath + "] from \"" + fieldValue + "\" to \"" + newValue + "\"");
		    		titleAsset.updateFieldValue(fieldXPath, newValue);
	        	}
	        }	
		}
		
		// Set after the loop whatever happened in it, including when every pair was blank or no
		// field was found.
		result.setModified(true);
		logger.info("Ran Custom normalization rule: " + RULE_NAME);
		return result;
	}
	
	/**
	 * Numbering starts at 1, so ("FieldXPath", 3) yields "FieldXPath3".
	 */
	protected String getIndexedParameterName(String parameterNamePrefix, int index){
		return parameterNamePrefix + Integer.toString(index);
	}
}
