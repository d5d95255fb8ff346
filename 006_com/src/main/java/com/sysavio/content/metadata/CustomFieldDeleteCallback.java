/*
 * Decides whether a custom field may be deleted, and throws CustomFieldDeleteCallbackException to
 * block the delete. The field's asset path picks the search index to query. Id searches on the
 * field's path with the ISEMPTY predicate follow, for packages, then series, and for poster and
 * boxcover paths also seasons. Any non-empty result counts as the field being used. When no title
 * matches, the rule manager is asked whether a rule or saved search references the same field
 * path. The after-delete hooks do nothing.
 */
package com.sysavio.content.metadata;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CustomFieldDeleteCallback implements ICustomFieldDeleteCallback {
	private static Logger logger = Logger.getLogger(CustomFieldDeleteCallback.class);
	/**
	 * The rule manager is resolved once, when the callback is built, through the named injection
	 * lookup.
	 */
	private IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local",
			IRuleManager.class);

	public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {
		String assetPath = customField.getGroup().getAssetPath();
		
		String field = getFieldPath(customField);
		IElasticSearchService elasticSearchService = ServiceRegistry.getDefault().lookup(
				IElasticSearchService.class);
		
		boolean exists;
		SearchParameters params = new SearchParameters();
		// "PACKAGE" is tested first, so a path containing both words uses the MASTER index. A path
		// with neither is rejected outright.
		if (assetPath.contains("PACKAGE")) {
			params.setTitleIndexType(ElasticSearchIndexType.MASTER);
		} else if (assetPath.contains("SERIES")) {
			params.setTitleIndexType(ElasticSearchIndexType.SERIES);
		} else {
			throw new CustomFieldDeleteCallbackException("Custom Field '" + customField.getName() + "' for asset '" + assetPath + "' cannot be deleted. Invalid Index Type.");
		}
		// No fields are needed and one hit is enough to prove use, so the search fetches ids only
		// with a page size of 1.
		params.setFields(new ArrayList<SearchParameters.FieldInfo>());
		params.setPageSize(1);

		ExpList condition1 = new ExpList();
		condition1.addItem(new ExpValue(new Predicate(field, assetPath, FieldType.ASSET,
				LogicalOperator.ISEMPTY, true)));

		try {
			exists = !elasticSearchService.advancedSearchIds(condition1, params).isEmpty();
			
            //check series if no package title uses the field.
            if (!exists && assetPath.startsWith("PACKAGE/")) { 
                // "PACKAGE/POSTER" becomes "SERIES/POSTER". The index type switched on the next
                // lines stays on the shared params for the season check as well.
                String seriesAssetPath = assetPath.replace("PACKAGE", "SERIES");
                ExpList condition2 = new ExpList();
                params.setTitleIndexType(ElasticSearchIndexType.SERIES);
                condition2.addItem(new ExpValue(new Predicate(field, seriesAssetPath, FieldType.ASSET,
						LogicalOperator.ISEMPTY, true)));
                
                exists = !elasticSearchService.advancedSearchIds(condition2, params).isEmpty();
            }
            
			// Only poster and boxcover fields are also looked up on seasons, e.g.
			// "PACKAGE/BOXCOVER" becomes "SERIES/SEASON/BOXCOVER".
			if (!exists && ("PACKAGE/POSTER".equals(assetPath) || "PACKAGE/BOXCOVER".equals(assetPath))) {
				//check seasons too
				String seasonAssetPath = assetPath.replace("PACKAGE", "SERIES/SEASON");
				ExpList condition3 = new ExpList();
				condition3.addItem(new ExpValue(new Predicate(field, seasonAssetPath, FieldType.ASSET,
						LogicalOperator.ISEMPTY, true)));
				exists = !elasticSearchService.advancedSearchIds(condition3, params).isEmpty();					
			}
		} catch (Exception e) {
			// A failing search is logged and turned into a callback exception, so the delete is
			// blocked rather than allowed.
			logger.error(e);
			throw new CustomFieldDeleteCallbackException(e.getMessage(), e);
		}
		
		if (exists) {
			throw new CustomFieldDeleteCallbackException("Custom Field '" + customField.getName() + "' for asset '" + assetPath + "' cannot be deleted. It is used in a title.");
		}

		// The rule check runs only when no title uses the field.
		if (ruleManager.isFieldUsedInRules(field)) {
			throw new CustomFieldDeleteCallbackException("Custom Field '" + customField.getName() + "' for asset '" + assetPath + "' cannot be deleted. It is used in a rule or saved search.");
		}
	}

	public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {

	}

	public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {

	}

	private String getFieldPath(CustomField customField) {
		//Generate a field path so it can be checked if the field is used in rules or saved searches.
		return "/Fields/CustomFields/CustomField[@name=" + customField.getName() + "]/@value";
	}

}
