/*
 * Turns license data into the shapes a rules component uses: license id/name pairs, a flat
 * catalogue of fields, and wrapped license records. getFields puts a fixed set of built-in fields
 * from FieldIdentifier first, then the custom fields read per screen from the field manager. Each
 * custom field gets a screen-prefixed display name and identifier, a data type mapped from its
 * field type, and a list of options. buildCustomFieldList reloads the frequency and currency lists
 * held in instance fields before building options, because createOptionList reads them. The
 * getLicense methods find the license assigned to a title, optionally at a site, and wrap the full
 * record with the custom fields and both lookup lists.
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

@Local(IRulesLicensingProvider.class)
@Stateless
public class RulesLicensingProvider implements IRulesLicensingProvider
{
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
	
	/**
	 * Replaced on every buildCustomFieldList call, then read by createOptionList and handed to
	 * each wrapper; it must be loaded before a Frequency field is turned into options.
	 */
	private List<Frequency> frequencyList;
	/**
	 * Same lifecycle as frequencyList: reloaded by buildCustomFieldList and read for Currency
	 * fields.
	 */
	private List<Currency>  currencyList;
	/**
	 * The initial empty set is replaced by each field's own dropdown set in createOptionList; only
	 * the default branch there reads it.
	 */
	private Set<FieldDropdown> dropDownFieldSet = new HashSet<FieldDropdown>();
	
	private LicenseKeyName createKeyName(Long key, String name)
	{
		LicenseKeyName licenseKeyName = new LicenseKeyName();
		licenseKeyName.setLicenseId(key);
		licenseKeyName.setName(name);
		return licenseKeyName;
	}
	
	@Override
	public List<LicenseKeyName> getAllLicenses(){
        // Each License becomes an id/name pair, kept in the order the manager returns; an empty
        // source list gives an empty result.
        List<License> licenseList = licenseManager.getAllLicenses();
        List<LicenseKeyName> returnList = new ArrayList<LicenseKeyName>(0);
        for(License license : licenseList){
            LicenseKeyName licenseKeyName =  createKeyName(license.getIdLicense(),license.getName());
            returnList.add(licenseKeyName);
        }
        return returnList; 
	}

    @Override
    public List<RulesLicensingField> getFields()
    {
        List<RulesLicensingField> list = getRegularFields(); 
        if (list != null)
        {
            // Custom fields are appended after the built-in ones, so built-ins always come first;
            // building them also reloads the frequency and currency lists.
            list.addAll(buildCustomFieldList());
        }
        else
        {
            return new ArrayList<RulesLicensingField>(0);
        }
        return list;
    }

	@Override
	public RulesLicenseWrapper getLicense(long titleId, long siteId) {
        RulesLicenseWrapper wrapper = null;
        // Null when no license is assigned to this title and site pair, in which case null is
        // returned.
        License license = assetsManager.getLicenseByAssetIdSiteId(titleId, siteId);
		if (license != null)
		{
		    // Only the id of the found license is used; the wrapper receives the record loaded by
		    // getFullLicense.
		    License fullLicense = licenseManager.getFullLicense(license.getIdLicense());
		    // Java evaluates arguments left to right, so buildCustomFieldList runs before
		    // frequencyList and currencyList are read, and the wrapper gets the freshly reloaded
		    // lists.
		    wrapper = new RulesLicenseWrapper(fullLicense, siteId, buildCustomFieldList(), frequencyList, currencyList);
		}
		return wrapper;
	}
	
	@Override
    public RulesLicenseWrapper getLicense(long titleId) {
        RulesLicenseWrapper wrapper = null;
        License license = assetsManager.getLicenseByAssetId(titleId);
        if (license != null)
        {
            License fullLicense = licenseManager.getFullLicense(license.getIdLicense());
            // Same flow as the site-specific overload, but the lookup is by title alone and the
            // wrapper gets a null site id.
            wrapper = new RulesLicenseWrapper(fullLicense, null, buildCustomFieldList(), frequencyList, currencyList);
        }
        return wrapper;
    }	

	/**
	 * Reloads the frequencies and currencies and builds the custom fields of
	 * the license, storage, distribution and asset enhancement screens.
	 */
	private List<RulesLicensingField> buildCustomFieldList()
	{
		// These must be reloaded first, because the createRulesLicensingList calls below reach
		// createOptionList, which iterates them for Frequency and Currency fields.
		frequencyList = frequencyManager.getAllFrequencies();
		currencyList =  currencyManager.getAllCurrencies();
		List<RulesLicensingField> customFieldList = new ArrayList<RulesLicensingField>(0);
		List<Field> fieldLicenseList = fieldManager.findByScreenName(ScreenName.LICENSE, "fieldOrder", true);
		List<Field> fieldStorageList = fieldManager.findByScreenName(ScreenName.STORAGE_METADATA, "fieldOrder", true);
		List<Field> fieldAssetList = fieldManager.findByScreenName(ScreenName.ASSET_ENHANCEMENT, "fieldOrder", true);
		List<Field> fieldDistributionList = fieldManager.findByScreenName(ScreenName.DISTRIBUTION, "fieldOrder", true);

		// Output order follows these checks (license, storage, distribution, asset enhancement),
		// not the fetch order above; a null or empty list for a screen adds nothing.
		if ((fieldLicenseList != null) && (!fieldLicenseList.isEmpty()))
		{
			customFieldList.addAll(createRulesLicensingList(fieldLicenseList, ScreenName.LICENSE));
		}
		if ((fieldStorageList != null) && (!fieldStorageList.isEmpty()))
		{
			customFieldList.addAll(createRulesLicensingList(fieldStorageList, ScreenName.STORAGE_METADATA));
		}
		if ((fieldDistributionList != null) && (!fieldDistributionList.isEmpty()))
		{
			customFieldList.addAll(createRulesLicensingList(fieldDistributionList, ScreenName.DISTRIBUTION));
		}
		if ((fieldAssetList != null) && (!fieldAssetList.isEmpty()))
		{
			customFieldList.addAll(createRulesLicensingList(fieldAssetList, ScreenName.ASSET_ENHANCEMENT));
		}
		return customFieldList;
	}
	
	
	private List<RulesLicensingField> createRulesLicensingList(List<Field> fieldList, ScreenName screenName)
	{
		List<RulesLicensingField> list  = new ArrayList<RulesLicensingField>(0);
		for (Field field: fieldList)
		{
			RulesLicensingField rlField = createRulesLicensingField(field, screenName);
			list.add(rlField);
		}
		return list;
	}
	
	private RulesLicensingField createRulesLicensingField(Field field, ScreenName screenName)
	{
		// Display name and identifier share the screen prefix but differ in suffix: a
		// license-screen field named Territory with id 42 gives "License/Territory" and
		// "License/42".
		String  displayName  = createCustomFieldDisplayName(screenName, field);
		String identifier = createCustomFieldIdentifier(screenName, field);
		DataType dataType = createCustomFieldDataType(field);
		List<RulesLicensingFieldOption<?>> optionList = createOptionList(screenName, field);
		RulesLicensingField rlField = new RulesLicensingField(displayName, dataType, identifier, optionList);
		return rlField;
	}
	
	/**
	 * Populates the Currency and the Frequency Values, or the field's dropdown values
	 * for any other field type
	 * @param screenName
	 * @param field
	 * @return
	 */
	private List<RulesLicensingFieldOption<?>> createOptionList(ScreenName screenName, Field field)
	{
		// Overwrites shared instance state for every field, so the set always belongs to the field
		// currently being converted.
		dropDownFieldSet = field.getFieldDropdowns();
		List<RulesLicensingFieldOption<?>> optionList = new ArrayList<RulesLicensingFieldOption<?>>();
		
		// Each option uses the same string as label and value: the description for Frequency, the
		// name-and-symbol for Currency, and the dropdown value for any other type, in the set's
		// iteration order.
		switch (field.getType())
		{
			case Frequency:
				for (Frequency freq : frequencyList)
				{
					RulesLicensingFieldOption<String> rlfo = new RulesLicensingFieldOption<String>(freq.getDescription(), freq.getDescription());
                    optionList.add(rlfo);
				}
                break;
                
			case Currency:
                for (Currency cur: currencyList)
                {
                	RulesLicensingFieldOption<String> rlfo = new RulesLicensingFieldOption<String>(cur.getNameAndSymbol(), cur.getNameAndSymbol());
                    optionList.add(rlfo);
                }
				break;
				
			default:
				for (FieldDropdown dropDown : dropDownFieldSet)
		        {
		            RulesLicensingFieldOption<String> rlfo = new RulesLicensingFieldOption<String>(dropDown.getValue(),dropDown.getValue());
		            optionList.add(rlfo);
		        }
				break;
		}
		return optionList;
	}
	
	private String createCustomFieldDisplayName(ScreenName screenName, Field field)
	{
		StringBuilder sb = new StringBuilder();
		switch (screenName)
		{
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
			// Any screen other than the four handled gives an empty prefix and an empty name.
			default:
				break;
		}
		return sb.toString();
	}
	
	/**
	 * Creates the identifier for the custom fields
	 * @param screenName
	 * @param field
	 * @return
	 */
	private String createCustomFieldIdentifier(ScreenName screenName, Field field)
	{
		StringBuilder sb = new StringBuilder();
		switch (screenName)
		{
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
			// Any screen other than the four handled yields an empty identifier string.
			default:
				break;
		}
		return sb.toString();
	}
	
	/**
	 * Populates the Datatype
	 * @param field
	 * @return
	 */
	private DataType createCustomFieldDataType(Field field)
	{
		// Percentage maps to FLOAT and Number to LONG; every other type, including Frequency,
		// Currency and dropdown fields, falls back to STRING.
		switch (field.getType())
		{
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
	
	private List<RulesLicensingField> getRegularFields() {
		
		List<RulesLicensingField> list = new ArrayList<RulesLicensingField>(0);
		
        RulesLicensingField field = null;
		// Constants are visited in enum declaration order and only the six cases below add a
		// field; any other constant is skipped because there is no default branch.
		for (FieldIdentifier identifier: FieldIdentifier.values())
        {
		    switch(identifier)
		    {
		        case LICENSE_ID:
		            // Each built-in field uses its display name as both label and identifier and
		            // carries an empty option list.
		            field = new RulesLicensingField(identifier.getDisplayName(),
		                                            DataType.LONG,
		                                            FieldIdentifier.LICENSE_ID.getDisplayName(),
		                                            new ArrayList<RulesLicensingFieldOption<?>>());
		            list.add(field);
		            break;
		        case LICENSE_EFFECTIVE_DATE:
                    field = new RulesLicensingField(identifier.getDisplayName(),
                                                    DataType.DATE,
                                                    FieldIdentifier.LICENSE_EFFECTIVE_DATE.getDisplayName(),
                                                    new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;    
		        case LICENSE_EXPIRY_DATE:
                    field = new RulesLicensingField(identifier.getDisplayName(),
                                                    DataType.DATE,
                                                    FieldIdentifier.LICENSE_EXPIRY_DATE.getDisplayName(),
                                                    new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
		        case PRICING_ACTUAL_RETAIL_PRICE:
                    field = new RulesLicensingField(identifier.getDisplayName(),
                                                    DataType.FLOAT,
                                                    FieldIdentifier.PRICING_ACTUAL_RETAIL_PRICE.getDisplayName(),
                                                    new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
		        case STORAGE_AND_METADATA_POSTER:
                    field = new RulesLicensingField(identifier.getDisplayName(),
                                                    DataType.BOOLEAN,
                                                    FieldIdentifier.STORAGE_AND_METADATA_POSTER.getDisplayName(),
                                                    new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
		        case STORAGE_AND_METADATA_PREVIEW:
                    field = new RulesLicensingField(identifier.getDisplayName(),
                                                    DataType.BOOLEAN,
                                                    FieldIdentifier.STORAGE_AND_METADATA_PREVIEW.getDisplayName(),
                                                    new ArrayList<RulesLicensingFieldOption<?>>());
                    list.add(field);
                    break;
		    }
        }
		return list;		
	}
}
