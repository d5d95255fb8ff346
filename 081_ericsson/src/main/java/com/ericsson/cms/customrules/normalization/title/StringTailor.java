/*
 * Removes text from title metadata. For up to ten numbered pairs of a field XPath and a regular
 * expression, every match of the expression is deleted from that field's value on the title's
 * TITLE asset. getParameters declares the pairs, and runRule reads them back under the same names,
 * both built by getIndexedParameterName. runRule walks the indexes in order, so a later pair on
 * the same field sees the value already shortened by earlier pairs.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

public class StringTailor implements CustomNormalizationRule {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(StringTailor.class));
    private static final String RULE_NAME = "StringTailor";

    protected static final String PARAM_FIELD_XPATH = "FieldXPath";
    protected static final String PARAM_REG_EXP = "RegularExpression";

    /**
     * Number of XPath/expression pairs. Both getParameters and runRule count from 1 up to and
     * including this value, which gives 20 parameters.
     */
    protected static final int MAX_PARAM = 10;

    /**
     * Get name to be shown in UI.
     *
     * @param  locale
     *            the locale, e.g. en_GB
     * @return the localized rule name
     */
    @Override
    public String getName(final Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
    }

    /**
     * Get parameters shown in rules manager UI.
     *
     * @return the indexed field XPath and regular expression parameters
     */
    @Override
    public List<CustomRuleParameter> getParameters(final Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<>();

        for (int index = 1; index <= MAX_PARAM; index++) {
            String param_xpath = getIndexedParameterName(PARAM_FIELD_XPATH, index);
            String param_reg = getIndexedParameterName(PARAM_REG_EXP, index);
            // Each pair is added XPath first, then expression, and the parameter name also serves
            // as its label.
            crp.add(new CustomRuleParameter(param_xpath, param_xpath, CustomRuleParameter.ParameterDataType.STRING));
            crp.add(new CustomRuleParameter(param_reg, param_reg, CustomRuleParameter.ParameterDataType.STRING));
        }

        return crp;
    }

    /**
     * Remove the parts matching each regular expression from the value of the related field.
     *
     * @param parameters
     *            as defined in getParameters()
     * @param title
     * @return RuleResult with setModified(true)
     */
    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());

        RuleResults result = new RuleResults(title);

        // Get title asset
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        if (titleAsset == null){
            return result;
        }

        // For each parameter
        for (int index = 1; index <= MAX_PARAM; index++) {
            String param_xpath = getIndexedParameterName(PARAM_FIELD_XPATH, index);
            String param_reg = getIndexedParameterName(PARAM_REG_EXP, index);

            // Get parameter values
            String fieldXPath = ObjectUtils.toString(parameters.get(param_xpath));
            String regExp = ObjectUtils.toString(parameters.get(param_reg));

            if (fieldXPath == null || "".equals(fieldXPath.trim()) || regExp == null || "".equals(regExp.trim())) {
                continue;
            }

            // Only the first field that matches the XPath is read and changed.
            Field field = titleAsset.getFirstField(fieldXPath);
            if (field == null) {
                logger.debug("Field [" + fieldXPath + "] not found!");
                continue;
            }

            // Update field value if needed
            String fieldValue = field.getValue();
            if (fieldValue != null) {
                // Every match is deleted, not just the first: value "Movie (HD)" with expression "
                // \(HD\)" becomes "Movie". An invalid expression makes replaceAll throw
                // PatternSyntaxException, which ends the rule.
                String newValue = fieldValue.replaceAll(regExp, "");
                logger.debug("Updating field [" + fieldXPath + "] from \"" + fieldValue + "\" to \"" + newValue + "\"");

                // The value is written back even when nothing matched.
                titleAsset.updateFieldValue(fieldXPath, newValue);
            }
        }

        // The result is marked modified whether or not any field was found or changed.
        result.setModified(true);
        logger.info("Ran Custom normalization rule: " + RULE_NAME);
        return result;
    }

    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        // For example, prefix FieldXPath with index 3 gives FieldXPath3.
        return parameterNamePrefix + Integer.toString(index);
    }
}
