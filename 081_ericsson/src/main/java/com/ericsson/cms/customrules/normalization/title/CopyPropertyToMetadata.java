package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.title.MetadataUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <h1>CopyPropertyToMetadata</h1>
 * This class is to save the property value to metadata. If the metadata is multiple value metadata,the 
 * property value will be split by input separator to different value and will be set to the metadata. If the metadata is
 * one value, the property value will be set to the metadata directly.
 *
 */
public class CopyPropertyToMetadata implements CustomNormalizationRule {


    private static final String COPY_PROPERTY_TO_METADATA = "CopyPropertyToMetadata";

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CopyPropertyToMetadata.class));

    private static final String PROPERTY_NAME = "PropertyName";

    private static final String FIELD_XPATH = "FieldXPath";

    private static final String MULTIPLE_FIELD = "MultipleField";

    private static final String SEPARATOR = "Separator";

    private static final Integer INDEX = 1;

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(COPY_PROPERTY_TO_METADATA, locale);
    }

    /**
     * In this Custom rule, we have four parameters : PROPERTY_NAME, FIELD_XPATH, MULTIPLE_FIELD, SEPARATOR
     */
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {

        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(PROPERTY_NAME, "Property Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(FIELD_XPATH, "Field XPath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(MULTIPLE_FIELD, "Multiple Value", CustomRuleParameter.ParameterDataType.BOOLEAN));
        crp.add(new CustomRuleParameter(SEPARATOR, "Separator", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Running rule %s for Title %s", COPY_PROPERTY_TO_METADATA, title.getId()));
        }

        RuleResults result = new RuleResults(title);

        String propertyName = (String)parameters.get(PROPERTY_NAME);
        String fieldXpath = (String)parameters.get(FIELD_XPATH);
        // The cast needs a Boolean or null; null is treated as a single value.
        Boolean isMultipleValue = (Boolean)parameters.get(MULTIPLE_FIELD);
        String separator = (String)parameters.get(SEPARATOR);

        if (StringUtils.isBlank(propertyName) || StringUtils.isBlank(fieldXpath)) {
            LOGGER.warn("The necessary propertName or fieldXpath is empty");
            return result;
        }

        // Takes the first TITLE asset; a title without one makes get(0) throw.
        Asset titleAsset = (Asset)title.getAssets(AssetType.TITLE.name()).get(0);
        ITitleManager titleManager = TitleManagerHelper.getTitleManager();
        String propertyValue = titleManager.getProperty(title.getId(), propertyName);

        if (isMultipleValue != null && isMultipleValue) {
            // A blank property passes null, not an empty list, to the multi-value update. A null
            // separator stores the property as a single value; the separator is a regular
            // expression, so "|" must be given as "\\|".
            List<String> values = StringUtils.isBlank(propertyValue) ? null
                    : (separator == null ? Arrays.asList(propertyValue) : Arrays.asList(propertyValue.split(separator)));
            MetadataUtil.updateMultipleValueField(titleAsset, fieldXpath, values);
        } else {
            // A blank or missing property clears the field to an empty string instead of leaving
            // it as it was.
            titleAsset.updateFieldValue(fieldXpath, StringUtils.isNotBlank(propertyValue) ? propertyValue : "");
        }

        // Always marked modified once the inputs are valid, even when nothing changed.
        result.setModified(true);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Custom normalization rule: %s ran successfully", COPY_PROPERTY_TO_METADATA));
        }
        return result;
    }

}
