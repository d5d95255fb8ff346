/*
 * Adapts license data for the rules-licensing interface in three ways: it lists licenses as
 * id/name pairs, builds the catalogue of fields a rule can refer to, and returns a title's license
 * inside a RulesLicenseWrapper. The catalogue starts with a fixed set of built-in fields from
 * FieldIdentifier, followed by custom fields read from four screens. Each custom field gets a
 * display name and identifier prefixed by its screen, a DataType derived from its type, and option
 * values taken from frequencies, currencies or its own dropdown entries. License lookups go
 * through ISmAssetsManager, then reload the full license before wrapping it.
 */
package com.ericsson.extended.impl;

import com.ericsson.ejb.Currency;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.License;
import com.ericsson.enumeration.FieldIdentifier;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.extended_interface.IRulesLicensingField.DataType;
import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.LicenseKeyName;
import com.ericsson.extended_interface.impl.RulesLicenseWrapper;
import com.ericsson.extended_interface.impl.RulesLicensingField;
import com.ericsson.extended_interface.impl.RulesLicensingFieldOption;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;
import com.ericsson.service.ISmAssetsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local (IRulesLicensingProvider.class)
public class RulesLicensingProvider implements IRulesLicensingProvider {

    private static final Log log = LogFactory.getLog(RulesLicensingProvider.class);

    // Container-injected local beans. The assets manager finds the license linked to a title, the
    // license manager reloads it in full, and the field, currency and frequency managers supply
    // custom field definitions and option values.
    @EJB
    private ISmAssetsManager assetsManager;

    @EJB
    private ICMLicenseManager licenseManager;

    @EJB
    private IFieldManager fieldManager;

    @EJB
    private ICurrencyManager currencyManager;

    @EJB
    private IFrequencyManager frequencyManager;

    // Holds the dropdown entries of the field currently being converted; createOptionList replaces
    // it on every call and only its default branch reads it.
    private Set<FieldDropdown> dropDownFieldSet = new HashSet<FieldDropdown>();

    private LicenseKeyName createKeyName(Long key, String name) {
        LicenseKeyName licenseKeyName = new LicenseKeyName();
        licenseKeyName.setLicenseId(key);
        licenseKeyName.setName(name);
        return licenseKeyName;
    }

    // Maps each license to its id and name, keeping the order returned by the license manager.
    public List<LicenseKeyName> getAllLicenses() {
        List<License> licenseList = licenseManager.getAllLicenses();
        List<LicenseKeyName> returnList = new ArrayList<LicenseKeyName>(0);
        for (License license : licenseList) {
            LicenseKeyName licenseKeyName = createKeyName(license.getIdLicense(), license.getName());
            returnList.add(licenseKeyName);
        }
        return returnList;
    }

    public List<RulesLicensingField> getFields() {
        // Built-in fields come first and custom fields are appended after them in the same list.
        List<RulesLicensingField> list = getRegularFields();
        if (list != null) {
            list.addAll(buildCustomFieldList());
            return list;
        }
        return new ArrayList<RulesLicensingField>(0);
    }

    // Returns null when no single active, unexpired license for the title covers the site.
    // Otherwise the license is reloaded by id and wrapped together with the site, a freshly built
    // custom field list, and all frequencies and currencies.
    @Override
    public RulesLicenseWrapper getLicense(long titleId, long siteId) {
        RulesLicenseWrapper wrapper = null;
        License license = assetsManager.getLicenseByAssetIdSiteId(titleId, siteId);
        if (license != null) {
            License fullLicense = licenseManager.getFullLicense(license.getIdLicense());
            wrapper = new RulesLicenseWrapper(fullLicense, siteId, buildCustomFieldList(),
                    frequencyManager.getAllFrequencies(), currencyManager.getAllCurrencies());

        }
        return wrapper;
    }

    // Same as the site variant but without the site filter, so the wrapper gets a null site.
    @Override
    public RulesLicenseWrapper getLicense(long titleId) {
        RulesLicenseWrapper wrapper = null;
        License license = assetsManager.getLicenseByAssetId(titleId);
        if (license != null) {
            License fullLicense = licenseManager.getFullLicense(license.getIdLicense());
            wrapper = new RulesLicenseWrapper(fullLicense, null, buildCustomFieldList(),
                    frequencyManager.getAllFrequencies(), currencyManager.getAllCurrencies());
        }
        return wrapper;
    }

    // Rebuilt from the database on every call, both for getFields and for each wrapper; the debug
    // log reports how long all four lookups and conversions took.
    private List<RulesLicensingField> buildCustomFieldList() {
        long startTime = System.currentTimeMillis();
        List<RulesLicensingField> customFieldList = new ArrayList<RulesLicensingField>(0);
        // Each screen's fields are fetched with the same ordering arguments, so every group keeps
        // one consistent order.
        List<Field> fieldLicenseList = fieldManager.findByScreenName(ScreenName.LICENSE, "fieldOrder", true);
        List<Field> fieldStorageList = fieldManager.findByScreenName(ScreenName.STORAGE_METADATA, "fieldOrder", true);
        List<Field> fieldAssetList = fieldManager.findByScreenName(ScreenName.ASSET_ENHANCEMENT, "fieldOrder", true);
        List<Field> fieldDistributionList = fieldManager.findByScreenName(ScreenName.DISTRIBUTION, "fieldOrder", true);
        // Groups are appended in the order license, storage, distribution, asset enhancement,
        // which differs from the fetch order above; a null or empty group adds nothing.
        if (fieldLicenseList != null && !fieldLicenseList.isEmpty()) {
            customFieldList.addAll(createRulesLicensingList(fieldLicenseList, ScreenName.LICENSE));
        }
        if (fieldStorageList != null && !fieldStorageList.isEmpty()) {
            customFieldList.addAll(createRulesLicensingList(fieldStorageList, ScreenName.STORAGE_METADATA));
        }
        if (fieldDistributionList != null && !fieldDistributionList.isEmpty()) {
            customFieldList.addAll(createRulesLicensingList(fieldDistributionList, ScreenName.DISTRIBUTION));
        }
        if (fieldAssetList != null && !fieldAssetList.isEmpty()) {
            customFieldList.addAll(createRulesLicensingList(fieldAssetList, ScreenName.ASSET_ENHANCEMENT));
        }
        long stopTime = System.currentTimeMillis();

        log.debug("buildCustomFieldList took time totally: " + (stopTime - startTime) + "ms");

        return customFieldList;
    }

    // Converts each field in order, giving one RulesLicensingField per Field.
    private List<RulesLicensingField> createRulesLicensingList(List<Field> fieldList, ScreenName screenName) {
        List<RulesLicensingField> list = new ArrayList<RulesLicensingField>(0);
        for (Field field : fieldList) {
            RulesLicensingField rlField = createRulesLicensingField(field, screenName);
            list.add(rlField);
        }
        return list;
    }

    // Combines the four derived parts; the display name and identifier share a screen prefix but
    // differ in using the field's name versus its id.
    private RulesLicensingField createRulesLicensingField(Field field, ScreenName screenName) {
        String displayName = createCustomFieldDisplayName(screenName, field);
        String identifier = createCustomFieldIdentifier(screenName, field);
        DataType dataType = createCustomFieldDataType(field);
        List<RulesLicensingFieldOption<?>> optionList = createOptionList(screenName, field);
        RulesLicensingField rlField = new RulesLicensingField(displayName, dataType, identifier, optionList);
        return rlField;
    }

    // Frequency and Currency fields ignore their dropdowns and offer every frequency description
    // or currency name-and-symbol instead. All other types offer their own dropdown values, so a
    // type with no dropdowns gets an empty option list.
    private List<RulesLicensingFieldOption<?>> createOptionList(ScreenName screenName, Field field) {
        RulesLicensingFieldOption<String> rlfo = null;
        // Overwritten for each field, so the default branch below always reads the dropdowns of
        // this field.
        this.dropDownFieldSet = field.getFieldDropdowns();
        List<RulesLicensingFieldOption<?>> optionList = new ArrayList<RulesLicensingFieldOption<?>>();
        switch (field.getType()) {
            case Frequency:
                List<Frequency> allFrequencies = frequencyManager.getAllFrequencies();
                for (Frequency freq : allFrequencies) {
                    // Each option uses the same string as both its label and its value.
                    rlfo = new RulesLicensingFieldOption<String>(freq.getDescription(), freq.getDescription());
                    optionList.add(rlfo);
                }
                break;
            case Currency:
                List<Currency> allCurrencies = currencyManager.getAllCurrencies();
                for (Currency cur : allCurrencies) {
                    rlfo = new RulesLicensingFieldOption<String>(cur.getNameAndSymbol(), cur.getNameAndSymbol());
                    optionList.add(rlfo);
                }
                break;
            default:
                for (FieldDropdown dropDown : dropDownFieldSet) {
                    rlfo = new RulesLicensingFieldOption<String>(dropDown.getValue(), dropDown.getValue());
                    optionList.add(rlfo);
                }
                break;
        }
        return optionList;
    }

    // For example, a field named Territory on the license screen becomes License/Territory.
    private String createCustomFieldDisplayName(ScreenName screenName, Field field) {
        StringBuilder sb = new StringBuilder();
        switch (screenName) {
            case LICENSE:
                sb.append("License/").append(field.getName());
                break;
            case STORAGE_METADATA:
                sb.append("Storage and Metadata Management/").append(field.getName());
                break;
            case ASSET_ENHANCEMENT:
                sb.append("Asset Enhancement Management/").append(field.getName());
                break;
            case DISTRIBUTION:
                sb.append("Distribution Management/").append(field.getName());
                break;
        }
        return sb.toString();
    }

    // Uses the field id instead of the name, so the same field becomes License/15 when its id is
    // 15; this stays stable if the name is changed.
    private String createCustomFieldIdentifier(ScreenName screenName, Field field) {
        StringBuilder sb = new StringBuilder();
        switch (screenName) {
            case LICENSE:
                sb.append("License/").append(field.getIdField());
                break;
            case STORAGE_METADATA:
                sb.append("Storage and Metadata Management/").append(field.getIdField());
                break;
            case ASSET_ENHANCEMENT:
                sb.append("Asset Enhancement Management/").append(field.getIdField());
                break;
            case DISTRIBUTION:
                sb.append("Distribution Management/").append(field.getIdField());
                break;
        }
        return sb.toString();
    }

    // Date maps to DATE, Percentage to FLOAT and Number to LONG. Every other type, including
    // Frequency and Currency, maps to STRING, which matches their string options.
    private DataType createCustomFieldDataType(Field field) {
        switch (field.getType()) {
            case Date:
                return DataType.DATE;
            case Percentage:
                return DataType.FLOAT;
            case Number:
                return DataType.LONG;
            default:
                return DataType.STRING;
        }
    }

    // Walks FieldIdentifier in declaration order and builds exactly six fields, one for each
    // constant handled here. Each field uses the constant's display name as both its name and its
    // identifier, with no options.
    private List<RulesLicensingField> getRegularFields() {
        List<RulesLicensingField> list = new ArrayList<RulesLicensingField>(0);
        RulesLicensingField field = null;
        for (FieldIdentifier identifier : FieldIdentifier.values()) {
            switch (identifier) {
                case LICENSE_ID:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.LONG,
                            FieldIdentifier.LICENSE_ID.getDisplayName(), new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                case LICENSE_EFFECTIVE_DATE:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.DATE,
                            FieldIdentifier.LICENSE_EFFECTIVE_DATE.getDisplayName(),
                            new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                case LICENSE_EXPIRY_DATE:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.DATE,
                            FieldIdentifier.LICENSE_EXPIRY_DATE.getDisplayName(),
                            new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                case PRICING_ACTUAL_RETAIL_PRICE:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.FLOAT,
                            FieldIdentifier.PRICING_ACTUAL_RETAIL_PRICE.getDisplayName(),
                            new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                case STORAGE_AND_METADATA_POSTER:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.BOOLEAN,
                            FieldIdentifier.STORAGE_AND_METADATA_POSTER.getDisplayName(),
                            new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                case STORAGE_AND_METADATA_PREVIEW:
                    field = new RulesLicensingField(identifier.getDisplayName(), DataType.BOOLEAN,
                            FieldIdentifier.STORAGE_AND_METADATA_PREVIEW.getDisplayName(),
                            new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
                // Other identifiers are not exposed as rule fields.
                default:
                    break;
            }
        }
        return list;
    }
}
