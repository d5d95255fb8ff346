package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * The texts of the site partner and schedules tabs (default English bundle; GWT generates the
 * implementation from SitePartnerConstants.properties). I18nSitePartnerConstants reads each through its
 * key, the method name, and falls back to this bundle.
 */
public interface SitePartnerConstants extends ConstantsWithLookup {

	String partnerTabName();

	String fieldLabelContextId();

	String fieldLabelProviderId();

	String fieldLabelLookupKey();

	String fieldLabelNotes();

	String fieldLabelContact();

	String fieldLabelFirstName();

	String fieldLabelLastName();

	String fieldLabelEmail();

	String rowLabelName();

	String buttonLabelSave();

	String buttonLabelAdd();

	String labelWidgetName();

	String labelWidgetValue();

	String errorDuplicateProviderId();

	String errorDuplicateLookupKey();

	String errorInvalidEmail();

	String errorEmptyPropertyName();

	String errorEmptyPropertyValue();

	String errorDuplicateProperty();

	String errorFirstNameNumericChars();

	String errorLastNameNumericChars();

	String labelNameDistSchedule();

	String schedulesTabName();

	String fieldLabelMonth();

	String fieldLabelYear();

	String buttonLabelSearch();

	String buttonLabelCreateDistSchedule();

	String jan();

	String feb();

	String mar();

	String apr();

	String may();

	String jun();

	String jul();

	String aug();

	String sep();

	String oct();

	String nov();

	String dec();

	String sun();

	String mon();

	String tue();

	String wed();

	String thu();

	String fri();

	String sat();

	String copyAssociatedResources();

	String labelResource();

	String labelResourceGroup();

	String rsyncResourceStatus();
}
