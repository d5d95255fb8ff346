/*
 * Copies one field from an offer title to every title the offer references, then saves each
 * referenced title. The rule parameters give the field XPath and whether the field holds multiple
 * values. runRule looks up the referenced title IDs through the title manager and reads all values
 * at that XPath from the offer's first TITLE asset. It writes them into the first TITLE asset of
 * each referenced title. The offer title itself is left unchanged.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.title.MetadataUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This rule used to set reference title(s) metadata after offer title be created or updated. Current support field XPath and field value which be multiple value
 */
public class SyncMetadataFromOfferToReferenceTitles implements CustomNormalizationRule {
    private static final String RULE_NAME = "SyncMetadataFromOfferToReferenceTitles";

    private static final String MULTIPLE_VALUE = "MultipleValue";
    private static final String FIELD_XPATH = "FieldXPath";

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SyncMetadataFromOfferToReferenceTitles.class));

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title offerTitle) {
        LOGGER.debug(String.format("Running rule %s for Title %s", RULE_NAME, offerTitle.getId()));

        RuleResults result = new RuleResults(offerTitle);

        String fieldXpath = (String) parameters.get(FIELD_XPATH);
        Boolean isMultipleValue = (Boolean) parameters.get(MULTIPLE_VALUE);

        // Without both parameters the rule does nothing and returns an unmodified result.
        if (StringUtils.isBlank(fieldXpath) || isMultipleValue == null) {
            LOGGER.warn("The necessary field XPath or multiple Value is empty");
            return result;
        }

        ITitleManager titleManager = TitleManagerHelper.getTitleManager();

        List<Long> referenceTitleIds;
        try {
            referenceTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitle.getId());
        } catch (TitleValidationException e) {
            // A failed lookup stops the whole rule, and the error carries the offer ID.
            throw new RuleExecutionException(String.format("Fail occur when get reference titles for offer %s", offerTitle.getId()), e);
        }
        // An offer that references no titles leaves everything unchanged.
        if (referenceTitleIds == null || referenceTitleIds.isEmpty()) {
            return result;
        }

        List<Field> fields = offerTitle.getAssets(AssetType.TITLE.name()).get(0).getFields(fieldXpath);
        LOGGER.debug(String.format("Get title (%s) asset field for xPath(%s) value is %s", offerTitle.getId(), fieldXpath, fields));
        // The values are read from the offer once, in field order, and reused for every referenced
        // title.
        List<String> values = fields.stream().map(FieldBase::getValue).collect(Collectors.toList());
        TitleActionSource source = new TitleActionSource("Rules", null, "sys");
        for (Long titleId : referenceTitleIds) {
            Title title = titleManager.get(titleId);
            Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
            // In multiple-value mode the full list goes to MetadataUtil. Otherwise only the first
            // value is written, or an empty string when the offer has no such field, so values
            // ["A", "B"] give "A".
            if (isMultipleValue) {
                // Sync for multiple value fields
                MetadataUtil.updateMultipleValueField(titleAsset, fieldXpath, values);
            } else {
                titleAsset.updateFieldValue(fieldXpath, CollectionUtils.isEmpty(values) ? "" : values.get(0));
            }
            try {
                // Each referenced title is saved on its own, under the "Rules" source with user
                // "sys". A validation failure is only logged, so the remaining titles are still
                // processed and earlier saves stay in place.
                titleManager.save(title, (ITitleActionSource) source);
            } catch (TitleValidationException e) {
                //Don't need to throw
                String errorMsg = String.format("Fail occur when update reference title %s, ", title.getId());
                LOGGER.error(errorMsg, e);
            }
        }
        // Set as soon as any references exist, even if some saves failed.
        result.setModified(true);

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<>();
        // The keys must match the constants runRule reads, and the second argument is the label
        // shown in the UI.
        crp.add(new CustomRuleParameter(FIELD_XPATH, "Field XPath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(MULTIPLE_VALUE, "Multiple Value", CustomRuleParameter.ParameterDataType.BOOLEAN));

        return crp;
    }
}
