/*
 * Copies the non-empty values of every field at a configurable source xpath on the title's first
 * TITLE asset into a named custom field as one comma-joined string. runRule checks that the source
 * xpath parameter is set and gathers the values. Only if some were found does it require the
 * target name, then it writes the string built by join. If a parameter is missing or no values are
 * found, it returns an unmodified result without writing anything.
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This rule will copy the field values to a custom field present in Title/Asset
 *
 */
public class CopyFieldValuesToCustomField implements CustomNormalizationRule {

	private static final String COPY_FIELDVALUES = "CopyFieldValuesToCustomField";
	private static final Logger logger = Logger.getLogger(CustomNormalizationRule.class);
	private static final String Source_Field_XPATH = "SourceFieldXpath";
	private static final String Target_CF = "TargetCustomField";

	public CopyFieldValuesToCustomField() {
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(COPY_FIELDVALUES, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(Source_Field_XPATH, "Source Field Xpath", CustomRuleParameter.ParameterDataType.STRING));
		crp.add(new CustomRuleParameter(Target_CF, "Target Custom Field Name", CustomRuleParameter.ParameterDataType.STRING));
		return crp;
	}

	/**
	 * Run the rule by traversing through all the fields of the source xpath and
	 * copying their values to a custom field
	 */
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + COPY_FIELDVALUES + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		boolean modified = false;

		List<String> genresList = new ArrayList<String>();
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);

		// Validate the input parameters
		String Xpath = (String) parameters.get(Source_Field_XPATH);
		// Only a missing parameter stops the rule here; a blank string passes and is trimmed to an
		// empty xpath below.
		if (null == Xpath) {
			logger.warn("The input parameter (Source Field Xpath) is invalid");
			return result;
		}

		List<Field> fields = titleAsset.getFields(Xpath.trim());
		// An empty match is only logged; the loop then does nothing and no update is made.
		if (fields != null && fields.isEmpty()) {
			logger.warn("The field of Xpath: " + Xpath + "does not exist");
		}

		for (Field f : fields) {
			String genreName = f.getValue();
			// Empty values are left out so the joined string has no ",," gaps.
			if (!genreName.isEmpty()) {
				genresList.add(genreName);
			}
		}

		if (genresList.size() > 0) {
			// The target name is checked only after values exist, so with no values a missing
			// target goes unreported.
			String targetCustomField = (String) parameters.get(Target_CF);
			if (null == targetCustomField) {
				logger.warn("The input parameter (Target Custom Field Name) is invalid");
				return result;
			}
			// The trimmed target name goes unquoted into the name predicate of the custom field
			// xpath.
			titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=" + targetCustomField.trim() + "]/@value", join(genresList));
			modified = true;
		}

		if (modified) {
			result.setModified(true);
		}
		logger.info("Ran Custom normalization rule: " + COPY_FIELDVALUES);
		return result;
	}

	// Make string from list. Only used to convert one field values into single
	// string format,does not handle such things as & character
	public String join(List<String> list) {
		// Same joining as the category rule: [A, B] gives "A,B", and an empty list gives "".
		return Arrays.toString(list.toArray()).replaceAll("\\[|\\]", "").replace(", ", ",");
	}
}
