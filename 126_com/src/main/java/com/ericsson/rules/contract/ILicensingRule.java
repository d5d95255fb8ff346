package com.ericsson.rules.contract;

import java.util.List;

/** The licensing rules: rules that tie titles to the licenses (contracts) they fall under. */
public interface ILicensingRule {

    /** The ids of the licenses whose rules match the title. */
    List<Long> identifyLicenses(Long titleId);

    /** The rule associated with the license, or null when there is none. */
    LicensingRule getLicensingRule(Long licenseId);
}
