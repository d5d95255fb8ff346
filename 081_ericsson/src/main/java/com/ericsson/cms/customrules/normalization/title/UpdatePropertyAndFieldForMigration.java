/*
 * Combines a title's per-type version properties into one summary property and then marks the
 * title's migration as finished. runRule reads every property through the title manager and keeps
 * each key containing ".Version" other than "TITLE.Version". It writes them as "prefix:value;"
 * pairs into CurrentProcessVersion. It then switches any Migrate_Status custom field on the first
 * TITLE asset from "to_be_migrated" to "done". Nothing is written, and the result stays
 * unmodified, when no version property matches.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpdatePropertyAndFieldForMigration implements CustomNormalizationRule {

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(UpdatePropertyAndFieldForMigration.class));

	private static final String RULE_NAME = "UpdatePropertyAndFieldForMigration";
	private static final String TITLE_PROP_NAME = "CurrentProcessVersion";
	private static final String MIGRATE_STATUS = "/Fields/CustomFields/CustomField[@name=Migrate_Status]/@value";

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);
		boolean modified = false;
		long titleId = title.getId();
		StringBuilder builder = new StringBuilder();
		Map<String, String> properties = getTitleManager().getProperties(titleId);
		for (Map.Entry<String, String> property : properties.entrySet()) {
			if (property.getKey().contains(".Version") && !("TITLE.Version".equals(property.getKey()))) {
				// The prefix is the key up to its first dot, and the value is trimmed:
				// "VIDEO.Version" = " 3 " appends "VIDEO:3;", and "A.B.Version" gives prefix "A".
				builder.append(property.getKey(), 0, property.getKey().indexOf(".")).append(":")
						.append(property.getValue().trim()).append(";");
			}
		}

		// An empty builder means no version property matched, so neither the property nor the
		// status field is touched.
		if (builder.toString().isEmpty()) {
			logger.info("Null value to update property " + TITLE_PROP_NAME);
			return result;
		}

		getTitleManager().setProperty(titleId, TITLE_PROP_NAME, builder.toString());
		logger.info("Updated title property: " + TITLE_PROP_NAME + " value: " + builder);

		// Only the first asset of type TITLE is examined.
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null) {
			return result;
		}

		List<Field> statusFields = titleAsset.getFields(MIGRATE_STATUS);
		for (Field field : statusFields) {
			// A null entry in the field list is treated as having no status and is skipped.
			String migrateStatus = field != null ? field.getValue() : null;
			if ("to_be_migrated".equals(migrateStatus)) {
				// The update goes through the asset by XPath rather than through the field object
				// in hand.
				titleAsset.updateFieldValue(MIGRATE_STATUS, "done");
			}
		}

		// The result counts as modified once the property has been written, even when no status
		// field changed.
		modified = true;

		result.setModified(modified);

		return result;
	}

	private ITitleManager getTitleManager() {
		return TitleManagerHelper.getTitleManager();
	}

}
