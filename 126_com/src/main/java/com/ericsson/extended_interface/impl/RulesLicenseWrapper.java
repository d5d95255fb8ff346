/*
 * Answers value lookups by identifier string against one License and an optional site id.
 * getFieldValue first checks a fixed set of built-in identifiers and otherwise hands off to
 * findCustomFieldValue. That method requires the identifier to be registered in customFieldList,
 * parses it as screen/fieldId, and reads either license-level or per-site custom values.
 * getCustomFieldValue then converts the stored string according to the field's type. Every lookup
 * returns a list with zero or one element.
 */
package com.ericsson.extended_interface.impl;

import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.enumeration.FieldIdentifier;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.extended_interface.IRulesLicenseWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(IRulesLicenseWrapper.class)
@Stateless
public class RulesLicenseWrapper implements IRulesLicenseWrapper {

	/**
	 * All state is fixed by the constructor; a null license makes every lookup return an empty
	 * list.
	 */
	private License license;
	private Long siteId;
	/**
	 * Must be non-null before a custom lookup, because findRulesLicensingField iterates it without
	 * a check.
	 */
	List<RulesLicensingField> customFieldList;
	private List<Frequency> frequencyList;
	private List<Currency> currencyList;

	public License getLicense() {
		return license;
	}

	public RulesLicenseWrapper(License license, Long siteId,
			List<RulesLicensingField> fieldsList,
			List<Frequency> frequencyList, List<Currency> currencyList) {
		this.license = license;
		this.siteId = siteId;
		this.customFieldList = fieldsList;
		this.frequencyList = frequencyList;
		this.currencyList = currencyList;
	}

	public boolean isSiteIdNull() {
		if (siteId == null)
			return true;

		return false;
	}

	/**
	 * String.matches treats each display name as a regular expression that has to match the whole
	 * identifier. The checks run in order, and an identifier that matches none of the built-in
	 * names is treated as a custom field.
	 */
	@Override
	public List<Object> getFieldValue(String identifier) {
		List<Object> list = new ArrayList<Object>(0);
		if (license == null)
			return list;

		// Check Hardcoded Fields
		if (identifier.matches(FieldIdentifier.LICENSE_ID.getDisplayName()))
			return addObjectToList(list, license.getIdLicense());

		if (identifier.matches(FieldIdentifier.LICENSE_EFFECTIVE_DATE.getDisplayName()))
			return addObjectToList(list, license.getEffectiveDate());

		if (identifier.matches(FieldIdentifier.LICENSE_EXPIRY_DATE.getDisplayName()))
			return addObjectToList(list, license.getExpiryDate());

		if (identifier.matches(FieldIdentifier.PRICING_ACTUAL_RETAIL_PRICE.getDisplayName())) {
			if (license.getLicenseDetails() != null)
				for (LicenseDetails details : license.getLicenseDetails()) {
					// Site selection: with no site id, the details row with no delivery location
					// is used; otherwise the row whose delivery location equals siteId is used.
					// For example, siteId 7 picks the row with location 7, and the first matching
					// row wins.
					if ((isSiteIdNull() && details.getDeliveryLocationId() == null)
							|| (!isSiteIdNull()
									&& details.getDeliveryLocationId() != null && details
										.getDeliveryLocationId().longValue() == siteId.longValue()))
						return addObjectToList(list,
								(details.getPrActualRetailPrice() != null ? details
										.getPrActualRetailPrice().floatValue()
										: null));
				}
			// No details row matched the site, so the result is empty.
			return list;
		}

		if (identifier
				.matches(FieldIdentifier.STORAGE_AND_METADATA_POSTER
						.getDisplayName())) {
			if (license.getLicenseDetails() != null)
				for (LicenseDetails details : license.getLicenseDetails()) {
					if ((isSiteIdNull() && details.getDeliveryLocationId() == null)
							|| (!isSiteIdNull()
									&& details.getDeliveryLocationId() != null && details
										.getDeliveryLocationId().longValue() == siteId.longValue()))
						return addObjectToList(list,
								details.getSmPosterArtRequired());
				}
			return list;
		}

		if (identifier
				.matches(FieldIdentifier.STORAGE_AND_METADATA_PREVIEW
						.getDisplayName())) {
			if (license.getLicenseDetails() != null)
				for (LicenseDetails details : license.getLicenseDetails()) {
					if ((isSiteIdNull() && details.getDeliveryLocationId() == null)
							|| (!isSiteIdNull()
									&& details.getDeliveryLocationId() != null && details
										.getDeliveryLocationId().longValue() == siteId.longValue()))
						return addObjectToList(list,
								details.getSmPreviewRequired());
				}
			return list;
		}

		// Only Custom Fields Remaining
		return findCustomFieldValue(identifier);
	}

	/**
	 * Skipping null keeps the result at zero or one element, so callers can test isEmpty instead
	 * of checking for null entries.
	 */
	private List<Object> addObjectToList(List<Object> list, Object obj) {
		if (obj != null)
			list.add(obj);
		return list;
	}

	private List<Object> findCustomFieldValue(String identifier) {
		List<Object> objList = new ArrayList<Object>(0);
		if (license == null)
			return objList;

		// Unlike the built-in checks, this lookup uses exact string equality against the
		// registered identifiers.
		RulesLicensingField field = findRulesLicensingField(identifier);
		if (field == null)
			return objList;

		// Determine Screen Name
		ScreenName screenName = null;
		// Determine Field Id
		long fieldId = -1;
		String[] temp = null;
		// The screen checks run in order, so an identifier containing "License" is treated as a
		// license field first. The text after the first slash is parsed as the field id; for
		// example "Distribution Management/5" gives DISTRIBUTION and 5. A non-numeric id throws
		// NumberFormatException.
		if (identifier.contains("License")) {
			screenName = ScreenName.LICENSE;
			temp = identifier.split("/");
			fieldId = new Long(temp[1]);
		} else if (identifier.contains("Storage and Metadata Management")) {
			screenName = ScreenName.STORAGE_METADATA;
			temp = identifier.split("/");
			fieldId = new Long(temp[1]);
		} else if (identifier.contains("Distribution Management")) {
			screenName = ScreenName.DISTRIBUTION;
			temp = identifier.split("/");
			fieldId = new Long(temp[1]);
		} else if (identifier.contains("Asset Enhancement Management")) {
			screenName = ScreenName.ASSET_ENHANCEMENT;
			temp = identifier.split("/");
			fieldId = new Long(temp[1]);
		}

		switch (screenName) {
		case LICENSE:
			return addObjectToList(
					objList,
					getCustomFieldValue(license.getLicenseCustomLicFieldValues(),
							fieldId));

		case STORAGE_METADATA:
		case DISTRIBUTION:
		case ASSET_ENHANCEMENT:
			// The three detail-level screens share one path: they read the custom values of the
			// details row for the current site, using the same rule as getFieldValue.
			for (LicenseDetails details : license.getLicenseDetails()) {
				if ((isSiteIdNull() && details.getDeliveryLocationId() == null)
						|| (!isSiteIdNull()
								&& details.getDeliveryLocationId() != null && details
									.getDeliveryLocationId().longValue() == siteId.longValue()))
					return addObjectToList(
							objList,
							getCustomFieldValue(
									details.getLicenseDetailsCustomLicFieldValues(),
									fieldId));
			}
		}

		return objList;
	}

	/**
	 * Scans the values for the first one whose field id equals fieldId and converts its stored
	 * string. Date, Percentage and Number are parsed into Date, Float and Long. Frequency,
	 * Currency and dropdown fields are resolved to display text through the matching list. Any
	 * other type returns the raw string. Null is returned when nothing matches or the stored value
	 * is null.
	 */
	private Object getCustomFieldValue(Set<CustomLicFieldValue> customFieldValues, long fieldId) {
		Object fieldValue = null;
		for (CustomLicFieldValue value : customFieldValues) {
			Field field = value.getField();
			if (field.getIdField().longValue() == fieldId) {
				if (value.getValue() != null) {
					switch (field.getType()) {
					case Date:
						fieldValue = new Date(value.getValue());
						break;
					case Percentage:
						fieldValue = new Float(value.getValue());
						break;
					case Number:
						fieldValue = new Long(value.getValue());
						break;
					case Frequency:
						fieldValue = value.getDisplayableValue(null, frequencyList, null);
						break;
					case Currency:
						fieldValue = value.getDisplayableValue(currencyList, null, null);
						break;
					default:
						if (field.getDropdown())
							fieldValue = value.getDisplayableValue(null, null, field.getFieldDropdowns());
						else
							fieldValue = value.getValue();
						break;
					}
				}
				// The scan stops at the first matching field even when its value is null, so later
				// values with the same id are never read.
				break;
			}
		}

		return fieldValue;
	}

	private RulesLicensingField findRulesLicensingField(String identifier) {
		for (RulesLicensingField field : customFieldList) {
			if (field.getFieldIdentifier().equals(identifier))
				return field;
		}

		return null;
	}

}
