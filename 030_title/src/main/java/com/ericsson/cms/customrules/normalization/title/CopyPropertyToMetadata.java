package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.TrackableArrayList;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies one title property into the metadata of the title's first TITLE asset, either as one
 * field value or split across several fields at the same XPath.
 */
public class CopyPropertyToMetadata implements CustomNormalizationRule {

    private static final String COPY_PROPERTY_TO_METADATA = "CopyPropertyToMetadata";

    private static final Logger LOGGER = LoggerFactory.getLogger(CopyPropertyToMetadata.class);

    private static final String PROPERTY_NAME = "PropertyName";

    private static final String FIELD_XPATH = "FieldXPath";

    private static final String MULTIPLE_FIELD = "MultipleField";

    private static final String SEPARATOR = "Separator";

    /**
     * Each field created in the multiple-field path gets the indices [1, 1, n], with n counting up
     * from 1.
     */
    private static final Integer INDEX = 1;

    /**
     * Return a human readable rule name.
     *
     * @param locale the locale for the return String. This can be ignored (return the string in any language) if i18n is not needed.
     * @return the human readable name of the rule
     */
    @Override
    public String getName(final Locale locale) {
        return NameLookup.lookupValue(COPY_PROPERTY_TO_METADATA, locale);
    }

    /**
     * Return a list of CustomRuleParameter objects that are required for this rule to run.
     *
     * A CustomRuleParameter objects contain all the information needed to describe a parameter used in this
     * rule.
     *
     * @param locale the locale for the return String. This can be ignored (return the string in any language) if i18n is not needed.
     * @return a list of CustomROuleParameter objects
     */
    @Override
    public List<CustomRuleParameter> getParameters(final Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<>();
        crp.add(new CustomRuleParameter(PROPERTY_NAME, "Property Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(FIELD_XPATH, "Field XPath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(MULTIPLE_FIELD, "Multiple Field", CustomRuleParameter.ParameterDataType.BOOLEAN));
        crp.add(new CustomRuleParameter(SEPARATOR, "Separator", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    /**
     * Build and return a RuleResults object that indicates the result of this rule execution.
     *
     * @param parameters Map of Object's that contain values for some or all of the parameters in the map. The previously specified
     *                   parameters should be accessed with their parmeter name as the key of the map
     * @param title the Title that will be normalized
     * @return a RuleResults object that indicates whether the rule made changes and a list of RuleResult which has changes made
     * details
     */
    @Override
    public RuleResults runRule(final Map<String, Object> parameters, final Title title) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Running rule {} for Title {}", COPY_PROPERTY_TO_METADATA, title.getId());
        }
        final RuleResults result = new RuleResults(title);

        final String propertyName = (String) parameters.get(PROPERTY_NAME);
        final String fieldXPath = (String) parameters.get(FIELD_XPATH);
        final Boolean multipleField = (Boolean) parameters.get(MULTIPLE_FIELD);
        final String separator = (String) parameters.get(SEPARATOR);

        // Only the first TITLE asset is written; get(0) throws if the title has none.
        final Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        final ITitleManager titleManager = TitleManagerHelper.getTitleManager();
        final String propertyValue = titleManager.getProperty(title.getId(), propertyName);

        // A null or empty property leaves the metadata untouched and the result unmodified.
        if (StringUtils.isEmpty(propertyValue)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Can't find any property by property name: {}", propertyName);
            }
            return result;
        }
        // A null MultipleField parameter counts as false, so the single-field path is taken.
        if (multipleField != null && multipleField) {
            // Existing fields at the XPath are removed from the asset's own field list first, so
            // old values do not remain beside the new ones.
            final TrackableArrayList allFields = (TrackableArrayList) titleAsset.getFields();
            final List<Field> originFields = titleAsset.getFields(fieldXPath);
            for (Field field : originFields) {
                allFields.remove(field);
            }
            // String.split treats the separator as a regular expression, so characters such as "|"
            // or "." must be escaped. Trailing empty pieces are dropped. For example, "a,b,c" with
            // "," gives three fields indexed [1,1,1], [1,1,2] and [1,1,3]. A missing separator keeps
            // the whole value in one field.
            final String[] propertyArray = separator != null ? propertyValue.split(separator) : new String[] {propertyValue};
            int index = 1;
            for (String property : propertyArray) {
                Field updatedField = new Field();
                updatedField.setIndices(Arrays.asList(INDEX, INDEX, index++));
                updatedField.setTtvXPath(fieldXPath);
                updatedField.setParentAsset(titleAsset);
                // The root is the asset's own root, or the asset itself when it has none.
                updatedField.setRoot(titleAsset.getRoot() == null ? titleAsset : titleAsset.getRoot());
                updatedField.setValue(property);
                titleAsset.addField(updatedField);
            }

        } else {
            // The whole property value is written unsplit, and the Separator parameter is ignored.
            titleAsset.updateFieldValue(fieldXPath, propertyValue);
        }
        // Marked modified whenever the property is non-empty, even if the written value equals the
        // old one.
        result.setModified(true);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Custom normalization rule: {} ran successfully", COPY_PROPERTY_TO_METADATA);
        }
        return result;
    }
}
