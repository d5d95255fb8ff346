/*
 * Copies a title property, read through the title manager, into a metadata field of the title's
 * first TITLE asset. The four rule parameters name the property, the field XPath, whether the
 * field repeats, and the separator. In single mode the field value is overwritten. In repeating
 * mode, every existing field at the XPath is removed and one new field is added per separated
 * part, each with an index list from getIndices so that the last level counts 1, 2, 3. A blank
 * property name or XPath leaves the title untouched; otherwise the result is marked modified.
 */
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * "Copy Property To Metadata" normalization Rule for copying property value to a metadata field,
 * if the field is a unbounded field, it will copy the splitting property value to different fields.
 */
public class CopyPropertyToMetadata implements CustomNormalizationRule {

    private static final String COPY_PROPERTY_TO_METADATA = "CopyPropertyToMetadata";
    private static final Logger LOGGER = LoggerFactory.getLogger(CopyPropertyToMetadata.class);

    private static final String PROPERTY_NAME = "PropertyName";
    private static final String FIELD_XPATH = "FieldXPath";
    private static final String MULTIPLE_FIELD = "MultipleField";
    private static final String SEPARATOR = "Separator";

    /**
     * Index used for every XPath level above the last one, so new fields always sit under the
     * first parent element.
     */
    private static final Integer INDEX = 1;

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(COPY_PROPERTY_TO_METADATA, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        // These keys must match the ones runRule reads, and MultipleField must stay BOOLEAN
        // because runRule casts its value to Boolean.
        final ArrayList<CustomRuleParameter> crp = new ArrayList<>();
        crp.add(new CustomRuleParameter(PROPERTY_NAME, "Property Name", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(FIELD_XPATH, "Field XPath", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(MULTIPLE_FIELD, "Multiple Field", CustomRuleParameter.ParameterDataType.BOOLEAN));
        crp.add(new CustomRuleParameter(SEPARATOR, "Separator", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Running rule {} for Title {}", COPY_PROPERTY_TO_METADATA, title.getId());
        }

        RuleResults result = new RuleResults(title);
        String propertyName = (String) parameters.get(PROPERTY_NAME);
        String fieldXPath = (String) parameters.get(FIELD_XPATH);
        Boolean multipleField = (Boolean) parameters.get(MULTIPLE_FIELD);
        String separator = (String) parameters.get(SEPARATOR);

        // Returns before any lookup, with the result left unmodified.
        if (StringUtils.isBlank(propertyName) || StringUtils.isBlank(fieldXPath)) {
            LOGGER.warn("The necessary propertName or fieldXPath is empty");
            return result;
        }

        // get(0) requires the title to carry at least one TITLE asset; only that first one is
        // edited.
        Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
        ITitleManager titleManager = TitleManagerHelper.getTitleManager();

        String propertyValue = titleManager.getProperty(title.getId(), propertyName);

        // A null MultipleField counts as false, so the single-field branch runs.
        if (multipleField != null && multipleField) {
            // Existing fields at the XPath are removed from the asset's own field list before new
            // ones are added, so a rerun replaces them instead of duplicating them; when the
            // property is blank, the fields are removed and none are added.
            TrackableArrayList<Field> allFields = (TrackableArrayList<Field>) titleAsset.getFields();
            List<Field> originFields = titleAsset.getFields(fieldXPath);
            for (Field field : originFields) {
                allFields.remove(field);
            }

            if (StringUtils.isNotBlank(propertyValue)) {
                // String.split treats the separator as a regular expression and drops trailing
                // empty parts. A missing separator keeps the whole value in one field.
                String[] propertyArray = separator != null ? propertyValue.split(separator) : new String[] {propertyValue};

                // Indices start at 1: with separator "," and value "a,b", field "a" gets last
                // index 1 and "b" gets 2.
                int index = 1;
                for (String property : propertyArray) {
                    Field updatedField = new Field();
                    updatedField.setIndices(getIndices(fieldXPath, index++));
                    updatedField.setTtvXPath(fieldXPath);
                    updatedField.setParentAsset(titleAsset);
                    // An asset with no root of its own is used as the root.
                    updatedField.setRoot(titleAsset.getRoot() == null ? titleAsset : titleAsset.getRoot());
                    updatedField.setValue(property);

                    // Add field to asset
                    titleAsset.addField(updatedField);
                }
            }
        } else {
            // A blank or missing property clears the single field to an empty string instead of
            // keeping its old value.
            titleAsset.updateFieldValue(fieldXPath, StringUtils.isNotBlank(propertyValue) ? propertyValue : "");
        }

        // Set even when the copied value equals the old one.
        result.setModified(true);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Custom normalization rule: {} ran successfully", COPY_PROPERTY_TO_METADATA);
        }
        return result;
    }

    /*
    * Get the indices from the xpath, and the last index is the param "pos1".
    * */
    private List<Integer> getIndices(String fieldXPath, int pos1) {
        // Worked example: "/Fields/Genres/Genre/@value" loses its first character and the trailing
        // attribute, giving "Fields/Genres/Genre", three segments, so pos1 3 yields [1, 1, 3].
        // Without "/@", the whole path after the first character is counted.
        List<Integer> indices = new ArrayList<>();
        int fieldXpathIndices = fieldXPath.substring(1, fieldXPath.lastIndexOf("/@") > -1 ? fieldXPath.lastIndexOf("/@") : fieldXPath.length()).split("/").length;
        IntStream.range(0, fieldXpathIndices - 1).forEach(index -> indices.add(INDEX));
        indices.add(pos1);
        return indices;
    }

}
