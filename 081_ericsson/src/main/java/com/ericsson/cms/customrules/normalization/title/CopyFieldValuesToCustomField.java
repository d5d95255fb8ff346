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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <h1>Copy field list to custom field</h1>
 * The rule can be used to set a list of comma separated field value to one custom field
 * Specify source field xpath and Target Custom Field
 */
public class CopyFieldValuesToCustomField implements CustomNormalizationRule {

    private static final String COPY_FIELDVALUES = "CopyFieldValuesToCustomField";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CopyFieldValuesToCustomField.class));
    private static final String Source_Field_XPATH = "SourceFieldXpath";
    private static final String Target_CF = "TargetCustomField";
    private static final String IGNORE_SOURCE_VALUES_ORDER = "IgnoreSourceValuesOrder";
    private static final String COMMA = ",";

    /**
     * This method returns user defined Rule name
     * 
     * @param locale
     *            the preferred locale to return the rule name in
     * @return User friendly name for this normalization rule
     */

    public String getName(Locale locale) {
        return NameLookup.lookupValue(COPY_FIELDVALUES, locale);
    }

    /**
     * Contains the parameters for the current normalization rule. User can specify the source field xpath, the
     * custom field name where the values will be set and whether the order of the source values is ignored
     * 
     * @param locale
     *            the preferred locale to return the parameter in
     * @return List of CustomRuleParameters containing the definition of parameters required by the rule
     */
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(Source_Field_XPATH, "Source Field Xpath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(Target_CF, "Target Custom Field Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(IGNORE_SOURCE_VALUES_ORDER, "Ignore Source Values Order", CustomRuleParameter.ParameterDataType.BOOLEAN));
        return crp;
    }

    /**
     * This method is implemented to create the core functionality of the rule.
     * 
     * @param parameters
     *            pairs of name and value pairs containing the input parameters for the rule.
     * 
     * @param title
     *            the title to normalize
     * 
     * @return A rule result object that contains the updated Title object. The RuleResult object is marked modified
     *         when the rule modifies an asset.
     */

    public RuleResults runRule(Map<String, Object> parameters, Title title) {

        logger.info("Running rule: " + COPY_FIELDVALUES + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);

        boolean modified = false;
        List<String> sourceFieldValList = new ArrayList<>();
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        String xpath = (String)parameters.get(Source_Field_XPATH);
        if (null == xpath) {
            logger.warn("The input parameter (Source Field Xpath) is invalid");
            return result;
        }
        List<Field> fields = titleAsset.getFields(xpath.trim());
        // An empty list is only logged and the rule goes on; a null list would make the loop below
        // throw.
        if (fields != null && fields.isEmpty()) {
            logger.warn("The field of Xpath: " + xpath + "does not exist");
        }
        for (Field f : fields) {
            String sourceFieldVal = f.getValue();
            // Blank values are dropped, so they neither add empty entries to the join nor count in
            // the compare.
            if (StringUtils.isNotBlank(sourceFieldVal)) {
                sourceFieldValList.add(sourceFieldVal);
            }
        }
        logger.info("Ran Custom normalization rule: " + COPY_FIELDVALUES);
        // With no source values the target custom field is left unchanged and the result is not
        // modified.
        if (sourceFieldValList.isEmpty()) {
            return result;
        }
        String targetCustomField = (String)parameters.get(Target_CF);
        if (null == targetCustomField) {
            logger.warn("The input parameter (Target Custom Field Name) is invalid");
            return result;
        }
        // A missing parameter gives the text "null", which parses to false, so the order of values
        // is then taken into account and the field is always rewritten.
        boolean ignoreSourceValuesOrder = Boolean.parseBoolean(String.valueOf(parameters.get(IGNORE_SOURCE_VALUES_ORDER)));
        String fieldXpath = ("/Fields/CustomFields/CustomField[@name=" + targetCustomField.trim() + "]/@value");
        String oldTCFieldVal = (titleAsset.getField(fieldXpath) == null) ? null : titleAsset.getField(fieldXpath).getValue();
        // Only when order is ignored and a target value already exists is the write skipped, when
        // both hold the same values in any order; for example "b,a" against source [a, b] is left
        // alone.
        if (ignoreSourceValuesOrder && StringUtils.isNotBlank(oldTCFieldVal)) {
            // The old value is split on bare commas, matching the format that join writes.
            List oldTCFieldValList = Arrays.asList(oldTCFieldVal.split(COMMA));
            // if the target custom field values are same as source field values , then ignore the update
            if (!compare(sourceFieldValList, oldTCFieldValList)) {
                titleAsset.updateFieldValue(fieldXpath, join(sourceFieldValList));
                modified = true;
            }
        } else {
            titleAsset.updateFieldValue(fieldXpath, join(sourceFieldValList));
            modified = true;
        }
        if (modified) {
            result.setModified(true);
        }
        return result;
    }

    /**
     * Util method will join items in a list into a single comma separated string
     * 
     * @param list
     *            items to be joined
     * @return A string of items in a list separated by commas
     */
    public String join(List<String> list) {
        // Same join as the categories rule: "[a, b]" becomes "a,b"; brackets inside values are
        // removed as well.
        return Arrays.toString(list.toArray()).replaceAll("\\[|\\]", "").replace(", ", COMMA);
    }

    /**
     * Both lists are sorted in place, so each must allow changes; Arrays.asList allows sorting.
     * Duplicates count, so [a, a] does not match [a].
     */
    private <T extends Comparable<T>> boolean compare(List<T> a, List<T> b) {
        if (a.size() != b.size()) {
            return false;
        }
        Collections.sort(a);
        Collections.sort(b);
        return a.equals(b);
    }
}
