/*
 * Copies a title's id, as text, into a field of the title's first TITLE asset. The field is chosen
 * by an XPath that arrives as the rule's single "fieldXPath" parameter. A blank XPath makes the
 * rule log a warning and return an unmodified result. Otherwise the id is written and the result
 * is marked modified.
 */
package com.ericsson.cms.customrules.support.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CopyTitleIdToField implements CustomNormalizationRule {

	private static final String COPY_TITLEID_TO_FIELD = "CopyTitleIdToField";
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CopyTitleIdToField.class));
	private static final String FIELD_XPATH = "fieldXPath";

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(COPY_TITLEID_TO_FIELD,locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {

        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();

        // This parameter key is the one runRule reads to find the target field.
        crp.add(new CustomRuleParameter(FIELD_XPATH, "Field XPath", CustomRuleParameter.ParameterDataType.STRING));

        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {

        LOGGER.info(String.format("Running rule %s for Title %s", COPY_TITLEID_TO_FIELD, title.getId()));

        RuleResults result = new RuleResults(title);
        String fieldXPath = (String)parameters.get(FIELD_XPATH);
        // StringUtils.isBlank treats null, empty and whitespace-only values alike, so all three
        // stop the rule before any write.
        if (StringUtils.isBlank(fieldXPath)){
            LOGGER.warn("The necessary fieldXPath is empty");
            return result;
        }

        // Only the first TITLE asset is updated; any others are left as they are.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        // The id is stored through toString, so title 42 gives the field value "42".
        titleAsset.updateFieldValue(fieldXPath, title.getId().toString());
        // The result is marked modified whenever the XPath is non-blank.
        result.setModified(true);
       
        LOGGER.debug(String.format("Custom normalization rule: %s ran successfully", COPY_TITLEID_TO_FIELD));

        return result;
    }

}
