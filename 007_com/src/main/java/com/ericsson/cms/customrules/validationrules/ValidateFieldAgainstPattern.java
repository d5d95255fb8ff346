package com.ericsson.cms.customrules.validationrules;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Validates contents of a field for values matching a specified pattern.
 * <p>
 * This custom validation rule validates the contents of a user specified field against a set of patterns. If a
 * field value does not match any of the patterns, the rule is triggered. The user can specify up to five patterns
 * to verify the field content.
 * 
 * Null/empty/empty space patterns and the pattern "empty" will be ignored.
 *  </p>
 * 
 *
 */
public class ValidateFieldAgainstPattern implements CustomValidationRule {

    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(ValidateFieldAgainstPattern.class);
    /** Name of custom validation rule. */
    private static final String VALIDATE_AVAIL_CUSTOM_FIELD = "ValidateFieldAgainstPattern";
    /** Prefix of the Parameter, Pattern" used to compare with Avail Pattern field. */
    private static final String PATTERN = "Pattern";
    /** Parameter name used to hold field name. */
    private static final String FIELD_TO_VALIDATE = "Field_To_Validate";
    /** Maximum number of pattern values allowed. */
    private static final int MAX_PATTERN_NUMBER = 5;
    /** Empty pattern. */
    private static final String EMPTY = "empty";

    @Override
    public String getName(final Locale locale) {
        return NameLookup.lookupValue(VALIDATE_AVAIL_CUSTOM_FIELD, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(final Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<>();
        // Add a parameter for field.
        crp.add(new CustomRuleParameter(FIELD_TO_VALIDATE, FIELD_TO_VALIDATE,
                                        CustomRuleParameter.ParameterDataType.STRING));
        // Add parameters "Pattern"
        for (int index = 1; index <= MAX_PATTERN_NUMBER; index++) {
            String fieldNameParameter = getIndexedParameterName(PATTERN, index);
            crp.add(new CustomRuleParameter(fieldNameParameter, fieldNameParameter, CustomRuleParameter.ParameterDataType.STRING));
        }
        return crp;
    }

    @Override
    public boolean evalulteCriteria(final Map<String, Object> parameterMap, final Title title) {

        String fieldToValidateXpath = (String) parameterMap.get(FIELD_TO_VALIDATE);
        // A missing field means the rule cannot be checked, so it reports not triggered rather
        // than failing the title.
        if (null == fieldToValidateXpath || fieldToValidateXpath.trim().isEmpty()) {
            logger.error("Parameter:" + FIELD_TO_VALIDATE + " is mandatory");
            return false;
        }

        // Only the first MOVIE asset is checked; a title with no MOVIE asset is not triggered.
        if (title.getAssets(AssetType.MOVIE.name()).isEmpty()) {
            return false;
        }
        Asset movieAsset = title.getAssets(AssetType.MOVIE.name()).get(0);
        List<Field> fieldsToValidate = movieAsset.getFields(fieldToValidateXpath);

        // No avails, exit.
        if (fieldsToValidate.isEmpty()) {
            return false;
        }

        // Collect all non-empty patterns to validate field values against.
        List<String> patternList = new ArrayList<>();
        for (int index = 1; index <= MAX_PATTERN_NUMBER; index++) {
            String fieldNameParameter = getIndexedParameterName(PATTERN, index);
            String pattern = (String) parameterMap.get(fieldNameParameter);
            // Skip null or empty patterns.
            if (null == pattern || pattern.trim().isEmpty()) {
                continue;
            }
            // Patterns are stored untrimmed, so surrounding spaces become part of the regex.
            patternList.add(pattern);
        }
        
        Pattern patternObj = null;
        Matcher match = null;

        boolean isInvalid = false;
        List<String> invalidValues = new ArrayList<>();
        
        // For each field value.
        for (Field field: fieldsToValidate) {
            boolean isMatched = false;
            String value = field.getValue();
            // For each Pattern.
            try {
                for (String p: patternList) {
                    // The literal "empty", in any case, is skipped. If every pattern is skipped,
                    // the list is effectively empty and every value counts as invalid.
                    if (p.equalsIgnoreCase(EMPTY)) {
                        continue;
                    }
                    // Each pattern is recompiled for every field value. A malformed regex reaches
                    // the catch below only once a value is being checked.
                    patternObj = Pattern.compile(p);
                    // A null field value makes matcher throw, which also lands in the catch and
                    // returns false.
                    match = patternObj.matcher(value);
                    
                    // matches() needs the whole value to fit, so "ab" fails the pattern "a" while
                    // find() would pass it.
                    if (match.matches()) {
                        isMatched = true;
                        break; // exit loop if matched; continue to the next field value.
                    }
                }
            } catch (Exception e) {
                //if the pattern is malformed, return false
                logger.error(e.getMessage());
                // Any exception, malformed pattern or not, aborts the whole check as not
                // triggered, even if invalid values were already found.
                return false;
            }
            if (!isMatched) {
                isInvalid = true;
                invalidValues.add(value);
            }
        }
        
        if (isInvalid) {
            StringBuffer strBuf = new StringBuffer();
            for (String value : invalidValues) {
                strBuf.append("[");
                strBuf.append(value);
                strBuf.append("]");
            }
            logger.error("Avails: " + strBuf + " valiation failed");
        }
        // True means at least one value matched none of the patterns, which triggers the rule.
        return isInvalid;        
    }

    /**
     * Construct parameter name by adding index to the parameter name.
     * (e.g., "name1" for index 1, "name5" for index 5."
     *
     * @param parameterNamePrefix the parameter name prefix
     * @param index the index
     * @return the indexed parameter name
     */
    protected String getIndexedParameterName(final String parameterNamePrefix, final int index) {
        // For example, "Pattern" with index 3 gives "Pattern3".
        return parameterNamePrefix + Integer.toString(index);
    }


}
