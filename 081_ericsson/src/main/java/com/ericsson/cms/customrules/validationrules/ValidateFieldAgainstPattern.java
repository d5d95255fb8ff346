package com.ericsson.cms.customrules.validationrules;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
 * <p>
 * Custom validation rule ValidateFieldAgainstPattern.
 * </p>
 * <p>
 * Checks that every value of the given field of the movie asset matches at
 * least one of the given Java regular expressions (custom rule parameters).
 * </p>
 */

public class ValidateFieldAgainstPattern implements CustomValidationRule {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ValidateFieldAgainstPattern.class));
    private static final String VALIDATE_AVAIL_CUSTOM_FIELD = "ValidateFieldAgainstPattern";
    private static final String PATTERN = "Pattern";
    private static final String FIELD_TO_VALIDATE = "Field_To_Validate";

    private static final int MAX_PATTERN_NUMBER = 5;
    private static final String EMPTY = "empty";

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(VALIDATE_AVAIL_CUSTOM_FIELD, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(FIELD_TO_VALIDATE, FIELD_TO_VALIDATE, CustomRuleParameter.ParameterDataType.STRING));

        // Parameter names will be of form : Pattern1, Pattern2...Pattern(N)
        for (int index = 1; index <= MAX_PATTERN_NUMBER; index++) {
            String fieldNameParameter = getIndexedParameterName(PATTERN, index);
            crp.add(new CustomRuleParameter(fieldNameParameter, fieldNameParameter, CustomRuleParameter.ParameterDataType.STRING));
        }
        return crp;
    }

    /***
     * 
     * @param parameterMap
     *            <p>
     *            Input parameters values for the custom rule.
     *            </p>
     * @param title
     *            <p>
     *            Instance of Title passed to the custom validation rule.
     *            </p>
     * @return true if any value of the field matches none of the patterns
     ***/
    @Override
    public boolean evalulteCriteria(Map<String, Object> parameterMap, Title title) {
        String fieldToValidateXpath = (String) parameterMap.get(FIELD_TO_VALIDATE);
        if (null == fieldToValidateXpath || fieldToValidateXpath.trim().isEmpty()) {
            logger.error("Parameter:" + FIELD_TO_VALIDATE + " is mandatory");
            return false;
        }

        // Only the first movie asset is checked. A title with no movie asset is not triggered.
        if (title.getAssets(AssetType.MOVIE.name()).isEmpty()) {
            return false;
        }
        Asset movieAsset = title.getAssets(AssetType.MOVIE.name()).get(0);
        List<Field> fieldsToValidate = movieAsset.getFields(fieldToValidateXpath);
        // An absent field counts as valid.
        if (fieldsToValidate.isEmpty()) {
            return false;
        }

        // Get the pattern list
        List<String> patternList = new ArrayList<String>();
        // Reads Pattern1 to Pattern5, the same names getParameters declares. Blank or missing
        // slots are skipped, so the patterns need not be contiguous.
        for (int index = 1; index <= MAX_PATTERN_NUMBER; index++) {
            String fieldNameParameter = getIndexedParameterName(PATTERN, index);
            String pattern = (String) parameterMap.get(fieldNameParameter);
            if (null == pattern || pattern.trim().isEmpty()) {
                continue;
            }
            patternList.add(pattern);
        }

        Pattern patternObj = null;
        Matcher match = null;
        boolean isInvalid = false;
        List<String> invalidValues = new ArrayList<String>();

        for (Field field : fieldsToValidate) {
            boolean isMatched = false;
            String value = field.getValue();
            try {
                for (String p : patternList) {
                    // The literal "empty", in any case, marks an unused slot and is never
                    // compiled. If every slot is blank or "empty", no value can match and any
                    // present field fails.
                    if (p.equalsIgnoreCase(EMPTY)) {
                        continue;// Pattern can be empty
                    }

                    patternObj = Pattern.compile(p);
                    match = patternObj.matcher(value);
                    // matches() needs the whole value to match, not just a substring. For example,
                    // "ab\d" accepts "ab1" but rejects "xab1".
                    if (match.matches()) {
                        isMatched = true;
                        break;
                    }
                }
            }

            catch (Exception e) {
                logger.error(e.getMessage());
                return false;

            }
            // A value fails only when it matches none of the patterns.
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
        // True means the title fails validation.
        return isInvalid;
    }

    /**
     * For example, ("Pattern", 3) gives "Pattern3".
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        return parameterNamePrefix + Integer.toString(index);
    }

}
