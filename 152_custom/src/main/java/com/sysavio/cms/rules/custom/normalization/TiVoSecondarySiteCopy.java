/*
 * Normalises a title's licensing window into the secondary custom fields and reports the title as
 * modified. runRule reads the first licensing-window-start date from the TITLE asset and adds
 * three calendar days to it. It writes that date as the typed value of the first secondary
 * licensing-window-end custom field. It then appends new Field objects holding the start and the
 * computed end to the lists returned for the primary window xpaths. getName resolves a display
 * name through NameLookup, and getParameters reports that the rule takes no parameters.
 */
package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class TiVoSecondarySiteCopy implements CustomNormalizationRule {

	// Set up logger for the Class.
	private static final Logger logger = Logger.getLogger(TiVoSecondarySiteCopy.class);
	
	/**
	 * Resource key passed to NameLookup by getName; the bundle must contain it or the lookup
	 * fails.
	 */
	private static final String tivoSecondarySiteCopy = "tivoSecondarySiteCopy";
	private static final String tivoLicenseWindowsStartCopy = "tivoLicenseWindowsStartCopy";
	private static final String tivoLicenseWindowsEndCopy = "tivoLicenseWindowsEndCopy";
	private static final String tivoPriceCopy = "tivoPriceCopy";
	private static final String tivoRatingCopy = "tivoRatingCopy";
	
	/**
	 * Primary licensing window xpaths, queried on the TITLE asset.
	 */
	private static final String LIC_WINDOW_START = "/tns:Fields/tns:Rights/tns:LicensingWindowStart";
	private static final String LIC_WINDOW_END = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";
	private static final String SUGGESTED_PRICE="tns:Fields/tns:Rating";
	private static final String RATING="tns:Fields/tns:BillingInfo/tns:SuggestedPrice";
	
	/**
	 * Secondary values live in custom fields selected by their name attribute rather than in
	 * dedicated elements.
	 */
	private static final String LIC_WINDOW_START_SEC = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=TitleLicenseWindowStartSec]";
	private static final String LIC_WINDOW_END_SEC = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=TitleLicenseWindowEndSec]";
	private static final String RATING_SEC="/tns:Fields/tns:CustomFields/tns:CustomField[@name=TitleRatingSec]";
	private static final String PRICE_SEC="/tns:Fields/tns:CustomFields/tns:CustomField[@name=TitlePriceSec]";

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		
		// The result wraps the title being normalised; its modified flag is set on every path that
		// reaches the end.
		RuleResults result = new RuleResults(title);
		
		List<Field> startFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", LIC_WINDOW_START);
		List<Field> endFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", LIC_WINDOW_END);
		
		List<Field> ratingPriceFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", SUGGESTED_PRICE);
		
		List<Field> ratingFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", RATING);
		List<Field> ratingSecFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", RATING_SEC);
		List<Field> priceFields = title.getAsset()
				.getAllFieldsForXpath("TITLE", PRICE_SEC);
		
		List<Field> secondaryLWS = title.getAsset()
				.getAllFieldsForXpath("TITLE", LIC_WINDOW_START_SEC);
		List<Field> SecondaryLWE = title.getAsset()
				.getAllFieldsForXpath("TITLE", LIC_WINDOW_END_SEC);
		// get(0) throws IndexOutOfBoundsException when the title has no matching custom field, so
		// both secondary fields must already exist before this rule runs.
		Field lweField = SecondaryLWE.get(0);
		Field lwsField = secondaryLWS.get(0);
		
		 logger.error(lwsField.getTtvXPath());
		 logger.error(lwsField.getTtvXPathWithIndices());
		 logger.error(lwsField.getTypedValue());
		 logger.error(lwsField.getValue());
		
		// The typed value must be a java.util.Date, or the cast throws ClassCastException; an
		// empty start list fails here with IndexOutOfBoundsException.
		java.util.Date startDateDate = (java.util.Date) startFields.get(0).getTypedValue();
		String startDateString = ((java.util.Date) startFields.get(0).getTypedValue()).toString();

		
		// Calendar.getInstance uses the default time zone and locale, and add rolls over month and
		// year boundaries, so a start two days before month end yields a date in the next month.
		Calendar c = Calendar.getInstance();
		c.setTime(startDateDate);
		c.add(Calendar.DATE, 3);
		
		// Only the secondary end field is written; the secondary start field fetched above is used
		// solely for the log output.
		lweField.setTypedValue(c.getTime());
		
		// The new fields carry only a typed value and no xpath.
		Field newEnd = new Field();
		Field newStart = new Field();
		newStart.setTypedValue(startDateDate);
		newEnd.setTypedValue(c.getTime());
		startFields.add(newStart);
		endFields.add(newEnd);
	
	
		// The result reports a modification even when the new values equal the existing ones.
		result.setModified(true);

        return result;
		
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(tivoSecondarySiteCopy, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		// An empty list signals that the rule needs no user-supplied parameters.
		List<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();	
		
		return variables;
	}

}
