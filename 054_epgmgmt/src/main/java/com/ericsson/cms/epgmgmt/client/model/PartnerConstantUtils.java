package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;

/**
 * The localized word for a partner's kind ("Provider", "Receiver") that the partner messages
 * put in their text.
 */
public final class PartnerConstantUtils {

    private static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();

    private PartnerConstantUtils() {
    }

    public static String getPartnerType(UIPartner partner) {
        return CONSTANTS.getString(partner.getPartnerType().getLocalizeKey());
    }

    /** The kind as the object of a save action ("... the provider"), in lower case. */
    public static String getPartnerActionType(UIPartner partner) {
        return getPartnerType(partner).toLowerCase();
    }
}
