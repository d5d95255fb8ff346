package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Copies categories from linked child titles onto this title, skipping values already present.
 */
public class ConsolidateCategoryForUA implements CustomNormalizationRule {

	private static final Logger logger = Logger.getLogger(ConsolidateCategoryForUA.class);
	private static final String RULE_NAME = "ConsolidateCategoryForUA";

	private static final String CATEGORY_NAME = "/Fields/Categories/Category/Text";
	private static final String CHILDASSETLINKS_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	//No parameters for the rule.
	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);

		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null) {
			return result;
		}

		List<Field> newCategories = new ArrayList<Field>();
		List<Field> oldCategories = new ArrayList<Field>();

		List<Field> listUA = titleAsset.getFields(CATEGORY_NAME);
		// Replaced by the parent asset and root of the last existing category; if there are none,
		// the new fields attach to these fresh objects.
		Asset o = new Item();
		Asset o1 = new Group();
		for (Field f : listUA) {
			logger.debug("Field UA: " + f.getTtvXPath());
			logger.debug("Field UA Value: " + f.getValue());
			logger.debug("Field UA Indices: " + f.getIndices());
			o = f.getParentAsset();
			o1 = f.getRoot();
			oldCategories.add(f);
		}
		List<Field> childLinkFields = titleAsset.getFields(CHILDASSETLINKS_XPATH);

		for (Field lf : childLinkFields) {
			String childPkgAssetId = lf!=null?lf.getValue():null;
			// A missing or unresolved child id is logged and that link is skipped.
			Title childTitle = TitleManagerHelper.getTitleByIdentifierId(childPkgAssetId);
			if (childTitle == null) {
				logger.warn("Title not found for package asset id: " + childPkgAssetId);
				continue;
			}

			List<Field> childCtgList = childTitle.getAssets(AssetType.TITLE.name()).get(0).getFields(CATEGORY_NAME);
			for (Field f : childCtgList) {
				logger.debug("Field: " + f.getTtvXPath());
				logger.debug("Field Value: " + f.getValue());
				logger.debug("Field Indices: " + f.getIndices());

				// Duplicates are judged by value alone, against both existing and already added
				// categories.
				if (containsCategoryFields(oldCategories, f) || containsCategoryFields(newCategories, f)) {
					continue;
				} else {
					Field newf = new Field(f);
					logger.debug("Adding it.");
					List<Integer> indices = f.getIndices();
					// New fields take the next position after all categories counted so far, e.g.
					// with 3 existing and 1 added the next gets index 5. Slot 2 of the index list
					// is assumed to be the category position.
					int newIndex = oldCategories.size() + newCategories.size() + 1;
					indices.set(2, newIndex);
					logger.debug("Field New Indices: " + indices);
					newf.setIndices(indices);
					newf.setParentAsset(o);
					newf.setRoot(o1);
					newCategories.add(newf);
				}

			}

		}

		for (Field f : newCategories) {
			titleAsset.addField(f);
		}

		// Reported modified even when no category was added.
		result.setModified(true);

		logger.info("Ran Custom normalization rule: " + RULE_NAME);
		return result;
	}

	private boolean containsCategoryFields(List<Field> all, Field nf) {
		if (nf == null) {
			return false;
		}
		boolean contains = false;

		for (Field f : all) {
			// Throws if a compared category field has a null value.
			if (f.getValue().equals(nf.getValue())) {
				contains = true;
			}
		}
		return contains;

	}
}
