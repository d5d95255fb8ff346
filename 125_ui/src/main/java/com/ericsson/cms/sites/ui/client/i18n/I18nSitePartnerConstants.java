/*
 * Supplies localized labels, button texts, validation errors, and month and weekday names for the
 * partner and schedules tabs. Every accessor follows one pattern. It reads the compiled default
 * from a GWT-generated SitePartnerConstants instance, hands that default with a key string to a
 * UILocalizedMessageUtil built for "site", and returns its result. The accessors share only these
 * two fields and need no particular call order. getString applies the same steps to a key passed
 * in as an argument.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

public class I18nSitePartnerConstants {

    /**
     * Created by GWT deferred binding when each wrapper is built. It holds the compiled-in
     * defaults that every accessor reads before the lookup.
     */
    private SitePartnerConstants messages = GWT.create(SitePartnerConstants.class);

    /**
     * One util per wrapper instance, built with the "site" argument. All accessors route their key
     * and default through it.
     */
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("site");

    /**
     * Does nothing itself. Both fields are set by their initializers before this body runs, so
     * each new wrapper makes its own GWT.create call and builds its own util.
     */
    public I18nSitePartnerConstants() {
    }

    /**
     * Each key literal equals its method's name. When adding an accessor, keep that match, because
     * only the key string reaches getMessage and the method name plays no part in the lookup.
     */
    public String partnerTabName() {
        String defVal = messages.partnerTabName();

        return messageUtil.getMessage("partnerTabName", defVal);
    }

    public String fieldLabelContextId() {
        String defVal = messages.fieldLabelContextId();

        return messageUtil.getMessage("fieldLabelContextId", defVal);
    }

    public String fieldLabelProviderId() {
        String defVal = messages.fieldLabelProviderId();

        return messageUtil.getMessage("fieldLabelProviderId", defVal);
    }

    public String fieldLabelLookupKey() {
        String defVal = messages.fieldLabelLookupKey();

        return messageUtil.getMessage("fieldLabelLookupKey", defVal);
    }

    public String fieldLabelNotes() {
        String defVal = messages.fieldLabelNotes();

        return messageUtil.getMessage("fieldLabelNotes", defVal);
    }

    public String fieldLabelContact() {
        String defVal = messages.fieldLabelContact();

        return messageUtil.getMessage("fieldLabelContact", defVal);
    }

    public String fieldLabelFirstName() {
        String defVal = messages.fieldLabelFirstName();

        return messageUtil.getMessage("fieldLabelFirstName", defVal);
    }

    public String fieldLabelLastName() {
        String defVal = messages.fieldLabelLastName();

        return messageUtil.getMessage("fieldLabelLastName", defVal);
    }

    public String fieldLabelEmail() {
        String defVal = messages.fieldLabelEmail();

        return messageUtil.getMessage("fieldLabelEmail", defVal);
    }

    public String rowLabelName() {
        String defVal = messages.rowLabelName();

        return messageUtil.getMessage("rowLabelName", defVal);
    }

    public String buttonLabelSave() {
        String defVal = messages.buttonLabelSave();

        return messageUtil.getMessage("buttonLabelSave", defVal);
    }

    public String buttonLabelAdd() {
        String defVal = messages.buttonLabelAdd();

        return messageUtil.getMessage("buttonLabelAdd", defVal);
    }

    public String labelWidgetName() {
        String defVal = messages.labelWidgetName();

        return messageUtil.getMessage("labelWidgetName", defVal);
    }

    public String labelWidgetValue() {
        String defVal = messages.labelWidgetValue();

        return messageUtil.getMessage("labelWidgetValue", defVal);
    }

    /**
     * These error texts take no arguments. The generated default is always computed first, even
     * when getMessage returns other text for the key.
     */
    public String errorDuplicateProviderId() {
        String defVal = messages.errorDuplicateProviderId();

        return messageUtil.getMessage("errorDuplicateProviderId", defVal);
    }

    public String errorDuplicateLookupKey() {
        String defVal = messages.errorDuplicateLookupKey();

        return messageUtil.getMessage("errorDuplicateLookupKey", defVal);
    }

    public String errorInvalidEmail() {
        String defVal = messages.errorInvalidEmail();

        return messageUtil.getMessage("errorInvalidEmail", defVal);
    }

    public String errorEmptyPropertyName() {
        String defVal = messages.errorEmptyPropertyName();

        return messageUtil.getMessage("errorEmptyPropertyName", defVal);
    }

    public String errorEmptyPropertyValue() {
        String defVal = messages.errorEmptyPropertyValue();

        return messageUtil.getMessage("errorEmptyPropertyValue", defVal);
    }

    public String errorDuplicateProperty() {
        String defVal = messages.errorDuplicateProperty();

        return messageUtil.getMessage("errorDuplicateProperty", defVal);
    }

    /**
     * Both numeric-character errors are plain constants, so they cannot include the offending name
     * in the text.
     */
    public String errorFirstNameNumericChars() {
        String defVal = messages.errorFirstNameNumericChars();

        return messageUtil.getMessage("errorFirstNameNumericChars", defVal);
    }

    public String errorLastNameNumericChars() {
        String defVal = messages.errorLastNameNumericChars();

        return messageUtil.getMessage("errorLastNameNumericChars", defVal);
    }

    /**
     * From here the accessors serve the schedules tab, with the same two steps: read the generated
     * default, then look it up by key.
     */
    public String labelNameDistSchedule() {
        String defVal = messages.labelNameDistSchedule();

        return messageUtil.getMessage("labelNameDistSchedule", defVal);
    }

    public String schedulesTabName() {
        String defVal = messages.schedulesTabName();

        return messageUtil.getMessage("schedulesTabName", defVal);
    }

    public String fieldLabelMonth() {
        String defVal = messages.fieldLabelMonth();

        return messageUtil.getMessage("fieldLabelMonth", defVal);
    }

    public String fieldLabelYear() {
        String defVal = messages.fieldLabelYear();

        return messageUtil.getMessage("fieldLabelYear", defVal);
    }

    public String buttonLabelSearch() {
        String defVal = messages.buttonLabelSearch();

        return messageUtil.getMessage("buttonLabelSearch", defVal);
    }

    public String buttonLabelCreateDistSchedule() {
        String defVal = messages.buttonLabelCreateDistSchedule();

        return messageUtil.getMessage("buttonLabelCreateDistSchedule", defVal);
    }

    /**
     * Months are twelve separate accessors keyed "jan" through "dec". A caller holding a month
     * index must map it to the right accessor itself, or pass the same short key to getString.
     */
    public String jan() {
        String defVal = messages.jan();

        return messageUtil.getMessage("jan", defVal);
    }

    public String feb() {
        String defVal = messages.feb();

        return messageUtil.getMessage("feb", defVal);
    }

    public String mar() {
        String defVal = messages.mar();

        return messageUtil.getMessage("mar", defVal);
    }

    public String apr() {
        String defVal = messages.apr();

        return messageUtil.getMessage("apr", defVal);
    }

    public String may() {
        String defVal = messages.may();

        return messageUtil.getMessage("may", defVal);
    }

    public String jun() {
        String defVal = messages.jun();

        return messageUtil.getMessage("jun", defVal);
    }

    public String jul() {
        String defVal = messages.jul();

        return messageUtil.getMessage("jul", defVal);
    }

    public String aug() {
        String defVal = messages.aug();

        return messageUtil.getMessage("aug", defVal);
    }

    public String sep() {
        String defVal = messages.sep();

        return messageUtil.getMessage("sep", defVal);
    }

    public String oct() {
        String defVal = messages.oct();

        return messageUtil.getMessage("oct", defVal);
    }

    public String nov() {
        String defVal = messages.nov();

        return messageUtil.getMessage("nov", defVal);
    }

    public String dec() {
        String defVal = messages.dec();

        return messageUtil.getMessage("dec", defVal);
    }

    /**
     * Weekday accessors are keyed "sun" through "sat". The class offers no index-to-day mapping,
     * so callers pick the accessor by name.
     */
    public String sun() {
        String defVal = messages.sun();

        return messageUtil.getMessage("sun", defVal);
    }

    public String mon() {
        String defVal = messages.mon();

        return messageUtil.getMessage("mon", defVal);
    }

    public String tue() {
        String defVal = messages.tue();

        return messageUtil.getMessage("tue", defVal);
    }

    public String wed() {
        String defVal = messages.wed();

        return messageUtil.getMessage("wed", defVal);
    }

    public String thu() {
        String defVal = messages.thu();

        return messageUtil.getMessage("thu", defVal);
    }

    public String fri() {
        String defVal = messages.fri();

        return messageUtil.getMessage("fri", defVal);
    }

    public String sat() {
        String defVal = messages.sat();

        return messageUtil.getMessage("sat", defVal);
    }

    /**
     * final on the local only forbids reassigning the default inside the method; the lookup
     * behaves the same as in the accessors above.
     */
    public String copyAssociatedResources() {
        final String defVal = messages.copyAssociatedResources();

        return messageUtil.getMessage("copyAssociatedResources", defVal);
    }

    public String labelResource() {
        final String defVal = messages.labelResource();

        return messageUtil.getMessage("labelResource", defVal);
    }

    public String labelResourceGroup() {
        final String defVal = messages.labelResourceGroup();

        return messageUtil.getMessage("labelResourceGroup", defVal);
    }

    public String rsyncResourceStatus() {
        final String defVal = messages.rsyncResourceStatus();

        return messageUtil.getMessage("rsyncResourceStatus", defVal);
    }

    /**
     * getString("jan") sends the key "jan" as jan() does, but it takes its default from
     * messages.getString rather than from messages.jan().
     */
    public String getString(String key) {
        // The fallback is the key itself, so a key the generated constants lack, e.g. "noSuchKey",
        // still reaches getMessage with "noSuchKey" as its default.
        String defVal = key;

        try {
            // Only MissingResourceException is caught; any other exception from this lookup
            // propagates to the caller.
            defVal = messages.getString(key);
        } catch (MissingResourceException ex) {
            // ignore
        }

        return messageUtil.getMessage(key, defVal);
    }
}
