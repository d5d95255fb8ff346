/*
 * Checks a License and each of its LicenseDetails against required-field, length, date-order,
 * uniqueness and range rules, and collects every failure as a readable message. validate runs the
 * license-level checks first. Then, for each detail, it runs the storage/metadata, distribution,
 * asset enhancement and pricing checks in that order, all adding to one shared list. Only after
 * all checks have run is a single ContractManagerValidationException thrown, and it carries the
 * whole list. Most date rules first pass their dates through resetTime, so they compare calendar
 * days, and getLocation adds the section and the detail's delivery location, platform and device
 * to detail messages. Required, percentage and custom-field checks are inherited from
 * ContractManagerValidator, and custom values are checked once for each screen.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Declares no instance fields of its own: every check gets the message list and the managers as
 * arguments.
 */
public class LicenseValidator extends ContractManagerValidator implements ILicenseValidator {

    /**
     * Pattern for dates shown in messages; each method builds its own SimpleDateFormat from it
     * instead of sharing one, since SimpleDateFormat instances are not thread-safe.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Nothing is thrown until every check has run, so the caller sees all failures at once; if the
     * list stays empty the method returns normally. A license with an empty detail collection gets
     * only the license-level checks.
     */
    @Override
    public void validate(License license, IFieldManager fieldManager, EntityManager entityManager) throws ContractManagerValidationException {

        List<String> validationMessages = new ArrayList<String>();

        validateLicenseFields(license, validationMessages, fieldManager, entityManager);

        // Details are checked in the collection's iteration order, which also sets the order of
        // their messages.
        for (LicenseDetails ld : license.getLicenseDetails()) {
            validateLicenseDetails(license, ld, validationMessages, fieldManager, entityManager);
        }
        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    /**
     * License-level rules; the empty string passed as location means these messages carry no
     * section suffix.
     */
    private void validateLicenseFields(License license, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {
        // A deal object without an id counts as missing, yet its dates are still used by the
        // comparisons below.
        if (license.getDeal() == null || license.getDeal().getIdDeal() == null) {
            validationMessages.add("Deal is required");
        }

        validateRequired(license.getName(), "Name", "", validationMessages);

        validateRequired(license.getLicenseType(), "Type", "", validationMessages);

        validateRequired(license.getCreationDate(), "Creation Date", "", validationMessages);

        validateRequired(license.getExpiryDate(), "Expiry Date", "", validationMessages);

        validateRequired(license.getEffectiveDate(), "Effective Date", "", validationMessages);

        // Null notes pass; exactly 250 characters passes and 251 is reported.
        if (license.getNotes() != null && license.getNotes().length() > 250) {
            validationMessages.add("The notes length should not exceed 250 characters");
        }

        // Date-order rules run only when all three license dates are present; a missing one is
        // reported once as required above and adds no ordering messages.
        if (license.getCreationDate() != null && license.getExpiryDate() != null && license.getEffectiveDate() != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            // Truncating license and deal dates to midnight makes each rule compare whole days.
            Date creationDateNoTime = this.resetTime(license.getCreationDate());
            Date effectiveDateNoTime = this.resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = this.resetTime(license.getExpiryDate());
            // A deal date becomes null when there is no deal or the deal date is unset, and every
            // rule below that needs it is then skipped.
            Date dealCreationDateNoTime = license.getDeal() != null ? this.resetTime(license.getDeal().getCreationDate()) : null;
            Date dealEffectiveDateNoTime = license.getDeal() != null ? this.resetTime(license.getDeal().getEffectiveDate()) : null;
            Date dealExpiryDateNoTime = license.getDeal() != null ? this.resetTime(license.getDeal().getExpiryDate()) : null;

            // A creation date on the same day as the effective date passes.
            if (creationDateNoTime != null && effectiveDateNoTime != null && creationDateNoTime.after(effectiveDateNoTime)) {
                validationMessages.add("The Creation Date should not be after the Effective Date (" + sdf.format(effectiveDateNoTime) + ")");
            }

            if (creationDateNoTime != null && dealCreationDateNoTime != null && creationDateNoTime.before(dealCreationDateNoTime)) {
                validationMessages.add("The Creation Date should not be before the Deal Creation Date (" + sdf.format(dealCreationDateNoTime) + ")");
            }

            if (effectiveDateNoTime != null && dealEffectiveDateNoTime != null && effectiveDateNoTime.before(dealEffectiveDateNoTime)) {
                validationMessages.add("The Effective Date should not be before the Deal Effective Date (" + sdf.format(dealEffectiveDateNoTime) + ")");
            }

            // An effective date on the same day as the deal expiry fails, because !before also
            // rejects equality.
            if (effectiveDateNoTime != null && dealExpiryDateNoTime != null && !effectiveDateNoTime.before(dealExpiryDateNoTime)) {
                validationMessages.add("The Effective Date should be before the Deal Expiry Date (" + sdf.format(dealExpiryDateNoTime) + ")");
            }

            // Truncation matters here: effective at 09:00 and expiry at 17:00 on the same day both
            // become midnight of that day, are equal, and so fail this rule.
            if (expiryDateNoTime != null && effectiveDateNoTime != null && !expiryDateNoTime.after(effectiveDateNoTime)) {
                validationMessages.add("The Expiry Date should be after the Effective Date (" + sdf.format(effectiveDateNoTime) + ")");
            }

            // An expiry on the deal effective day fails, because !after rejects equality.
            if (expiryDateNoTime != null && dealEffectiveDateNoTime != null && !expiryDateNoTime.after(dealEffectiveDateNoTime)) {
                validationMessages.add("The Expiry Date should be after the Deal Effective Date (" + sdf.format(dealEffectiveDateNoTime) + ")");
            }

            // An expiry on the deal expiry day is allowed; only a later day is reported.
            if (expiryDateNoTime != null && dealExpiryDateNoTime != null && expiryDateNoTime.after(dealExpiryDateNoTime)) {
                validationMessages.add("The Expiry Date should not be after the Deal Expiry Date (" + sdf.format(dealExpiryDateNoTime) + ")");
            }
        }

        // License custom values are checked for the LICENSE screen with no location suffix.
        super.validateCustomFields(license.getLicenseCustomLicFieldValues(), ScreenName.LICENSE, validationMessages, "", fieldManager, entityManager);

    }

    /**
     * Runs the four section checks for one detail; each adds its own messages and also checks the
     * detail's custom values for its own screen.
     */
    private void validateLicenseDetails(License license, LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {
        this.validateStorageMetadataFields(license, ld, validationMessages, fieldManager, entityManager);

        this.validateDistributionFields(license, ld, validationMessages, fieldManager, entityManager);

        this.validateAssetEnhancementFields(ld, validationMessages, fieldManager, entityManager);

        this.validatePricingFields(license, ld, validationMessages, fieldManager, entityManager);
    }

    /**
     * Requires languages and the poster art and preview flags, then checks this section's dates
     * against each other and against the license period.
     */
    private void validateStorageMetadataFields(License license, LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {
        final String errorLocation = " for Storage and Metadata";
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        // A null or an empty language collection gives one required-field message.
        if (ld.getLanguages() == null || ld.getLanguages().isEmpty()) {
            validationMessages.add("Language is required" + getLocation(ld, errorLocation));
        }

        validateRequired(ld.getSmPosterArtRequired(), "Poster Art Required", getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getSmPreviewRequired(), "Preview Required", getLocation(ld, errorLocation), validationMessages);

        // Equal effective and expiry days pass; only an expiry day earlier than the effective day
        // is reported.
        if (ld.getSmEffectiveDate() != null && ld.getSmExpiryDate() != null) {
            Date smEffectiveDateNoTime = this.resetTime(ld.getSmEffectiveDate());
            Date smExpiryDateNoTime = this.resetTime(ld.getSmExpiryDate());

            if (smExpiryDateNoTime != null && smEffectiveDateNoTime != null && smExpiryDateNoTime.before(smEffectiveDateNoTime)) {
                validationMessages.add("The Expiry Date should not be before than the Effective Date (" + sdf.format(smEffectiveDateNoTime) + ")" + getLocation(ld, errorLocation));
            }
        }

        // Either license date may be null here; the range checks below then skip and only the
        // required checks apply.
        Date effectiveDateNoTime = this.resetTime(license.getEffectiveDate());
        Date expiryDateNoTime = this.resetTime(license.getExpiryDate());

        if (ld.getSmEffectiveDate() == null) {
            validationMessages.add("Effective Date is required" + getLocation(ld, errorLocation));
        } else if (effectiveDateNoTime != null && expiryDateNoTime != null && (ld.getSmEffectiveDate().before(effectiveDateNoTime) || ld.getSmEffectiveDate().after(expiryDateNoTime))) {
            validationMessages.add("The Effective Date must be within the License Effective Date (" + sdf.format(effectiveDateNoTime) + ") and License Expiry Date (" + sdf.format(expiryDateNoTime) + ")"
                    + getLocation(ld, errorLocation));
        }
        if (ld.getSmExpiryDate() == null) {
            validationMessages.add("Expiry Date is required" + getLocation(ld, errorLocation));
        } else {
            // Truncated before the range test, so any time on the license expiry day still passes.
            Date smExpiryDateNoTime = this.resetTime(ld.getSmExpiryDate());
            if (effectiveDateNoTime != null && expiryDateNoTime != null && (smExpiryDateNoTime.before(effectiveDateNoTime) || smExpiryDateNoTime.after(expiryDateNoTime))) {
                validationMessages.add("The Expiry Date must be within the License Effective Date (" + sdf.format(effectiveDateNoTime) + ") and License Expiry Date (" + sdf.format(expiryDateNoTime) + ")"
                        + getLocation(ld, errorLocation));
            }
        }

        // Storage custom values are checked for the STORAGE_METADATA screen with this section's
        // location suffix.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.STORAGE_METADATA, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);

    }

    /**
     * Adds at most one duplicate-combination message per detail, then checks each row's delivery,
     * due and return dates against each other and against the license period.
     */
    private void validateDistributionFields(License license, LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {

        final String errorLocation = " for Distribution";

        // Copied into a list so rows can be reached by index for the pairwise scan and for row
        // numbers in messages; numbering follows the collection's iteration order.
        List<DistributionManagement> distributionManagementList = new ArrayList<>(ld.getDistributionManagements());

        boolean uniqueViolated = false;

        // Compares each pair once (y starts after x) on delivery method id, media id and metadata
        // format, with null equal to null; the first match ends both loops. For example, two rows
        // with no media, the same method id and the same format count as duplicates.
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm1 = distributionManagementList.get(x);
            Long methodKey1 = null;
            if (dm1.getDeliveryMethod() != null) {
                methodKey1 = dm1.getDeliveryMethod().getIdDeliveryMethod();
            }
            Long mediaKey1 = null;
            if (dm1.getMedia() != null) {
                mediaKey1 = dm1.getMedia().getIdMedia();
            }
            String formatKey1 = dm1.getMetadataFormat();

            for (int y = x + 1; y < distributionManagementList.size(); y++) {
                DistributionManagement dm2 = distributionManagementList.get(y);
                Long methodKey2 = null;
                if (dm2.getDeliveryMethod() != null) {
                    methodKey2 = dm2.getDeliveryMethod().getIdDeliveryMethod();
                }
                Long mediaKey2 = null;
                if (dm2.getMedia() != null) {
                    mediaKey2 = dm2.getMedia().getIdMedia();
                }
                String formatKey2 = dm2.getMetadataFormat();
                if (this.compareLongs(methodKey1, methodKey2) && this.compareLongs(mediaKey1, mediaKey2) && this.compareStrings(formatKey1, formatKey2)) {
                    uniqueViolated = true;
                    break;
                }
            }
            if (uniqueViolated) {
                break;
            }
        }
        if (uniqueViolated) {
            validationMessages.add("The combination of the following fields should be unique: Type of Media, Delivery Method and Meta Format" + getLocation(ld, errorLocation));
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm = distributionManagementList.get(x);

            Date deliveryDateNoTime = this.resetTime(dm.getDeliveryDate());
            Date dueDateNoTime = this.resetTime(dm.getDueDate());
            Date returnDateNoTime = this.resetTime(dm.getReturnDate());
            Date effectiveDateNoTime = this.resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = this.resetTime(license.getExpiryDate());

            // A return date needs a delivery date strictly before it, so delivery and return on
            // the same day are reported.
            if (returnDateNoTime != null) {
                if (deliveryDateNoTime == null) {
                    validationMessages.add("Delivery Date is required" + getLocation(ld, errorLocation));
                } else if (!deliveryDateNoTime.before(returnDateNoTime)) {
                    validationMessages.add("The Delivery Date has to be earlier than the Return Date (" + sdf.format(returnDateNoTime) + ")" + getLocation(ld, errorLocation));
                }
            }

            // Delivery on the due day passes; delivery a day before the due day is reported.
            if (dueDateNoTime != null && deliveryDateNoTime != null && deliveryDateNoTime.before(dueDateNoTime)) {
                validationMessages.add("The Delivery Date cannot be earlier than the Due Date (" + sdf.format(dueDateNoTime) + ")" + getLocation(ld, errorLocation));
            }

            // Each date is checked against the license period with both ends included; x counts
            // from zero, so the first row shows as row 1, and these messages carry no section
            // suffix.
            this.validateDatesWithin(deliveryDateNoTime, "Delivery Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);
            this.validateDatesWithin(dueDateNoTime, "Due Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);
            this.validateDatesWithin(returnDateNoTime, "Return Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);

        }
        // Distribution custom values are checked for the DISTRIBUTION screen with this section's
        // location suffix.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.DISTRIBUTION, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Checks three percentage fields, then three flag-and-value pairs, then splits the revenue
     * pricing rows by type and checks each group on its own.
     */
    private void validatePricingFields(License license, LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {

        final String errorLocation = " for Pricing";

        this.validatePercentage(ld.getPrGuaranteedBuyRate(), "Guaranteed Buy Rate", getLocation(ld, errorLocation), validationMessages);
        this.validatePercentage(ld.getPrLostBuys(), "Lost Buys", getLocation(ld, errorLocation), validationMessages);

        this.validatePercentage(ld.getPrRevenueShare(), "Revenue Share", getLocation(ld, errorLocation), validationMessages);

        // A null flag counts as not required. These three messages end with the bare section name,
        // not the full getLocation suffix.
        if (ld.getPrUpfrontPaymentRequired() != null && ld.getPrUpfrontPaymentRequired() && ld.getPrUpfrontPayment() == null) {
            validationMessages.add("The Upfront Payment is required" + errorLocation);
        }

        if (ld.getPrOverageRequired() != null && ld.getPrOverageRequired() && ld.getPrOverage() == null) {
            validationMessages.add("The Overage is required" + errorLocation);
        }

        if (ld.getPrInstallmentPlanRequired() != null && ld.getPrInstallmentPlanRequired() && ld.getPrInstallmentPlan() == null) {
            validationMessages.add("The Installment Plan is required" + errorLocation);
        }
        //divide Revenue Pricings to Tiered Pricing and Revenue Share
        Set<RevenuePricing> tieredPricingSet = new HashSet<RevenuePricing>();
        Set<RevenuePricing> revenueShareSet = new HashSet<RevenuePricing>();
        for (RevenuePricing revenuePricing : ld.getRevenuePricings()) {
            // Only TP rows go to Tiered Pricing; every other type, including a null type, goes to
            // Revenue Share.
            if (RevenuePricingType.TP.equals(revenuePricing.getType())) {
                tieredPricingSet.add(revenuePricing);
            } else {
                revenueShareSet.add(revenuePricing);
            }
        }
        //validate the records from both Tiered Pricing and Revenue Share tables separately.
        validateRows(tieredPricingSet, license, ld, validationMessages, "Tiered Pricing", errorLocation);
        validateRows(revenueShareSet, license, ld, validationMessages, "Revenue Share", errorLocation);

        // Pricing custom values are checked for the PRICING screen with this section's location
        // suffix.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.PRICING, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Checks one group of rows. A row with a threshold skips all date rules; a row without one
     * needs both dates, which must be in order, lie inside the license period and not overlap a
     * row visited later. At most one overlap message is added per group.
     */
    private void validateRows(Set<RevenuePricing> revenuePricingsSet, License license, LicenseDetails ld, List<String> validationMessages, String revenuePricingType, String errorLocation) {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date fromDate1, toDate1, fromDate2, toDate2;
        boolean overlap = false;
        // Holds the rows visited so far; the overlap scan skips them, so each pair is compared
        // only once, from the row visited first in the set's iteration order.
        Set<RevenuePricing> rpTempSet = new HashSet<RevenuePricing>();
        for (RevenuePricing rp1 : revenuePricingsSet) {
            rpTempSet.add(rp1);

            if (rp1.getPrice() == null) {
                // The label depends on the row's own type: TP rows ask for a price, and all others
                // ask for a percentage.
                validationMessages.add("The " + ((rp1.getType() == RevenuePricingType.TP) ? "price" : "percentage") + " field is required in " + revenuePricingType + " records" + getLocation(ld, errorLocation));
            }

            if (rp1.getThreshold() == null) {
                fromDate1 = this.resetTime(rp1.getFromDt());
                toDate1 = this.resetTime(rp1.getToDt());
                // Both truncated dates must be present; otherwise the row gets the
                // threshold-or-date-range message from the else branch.
                if (fromDate1 != null && toDate1 != null) {
                    if (fromDate1.after(toDate1)) {
                        validationMessages.add("The From Date (" + sdf.format(fromDate1) + ") should not be after the To Date (" + sdf.format(toDate1) + ") in " + revenuePricingType + " records"
                                + getLocation(ld, errorLocation));
                    }

                    if (license.getEffectiveDate() != null && license.getExpiryDate() != null) {
                        if (rp1.getToDt() != null && rp1.getFromDt() != null) {
                            // These two bounds compare the dates with their times, not the
                            // truncated ones, and their messages carry no location suffix.
                            if (license.getEffectiveDate().after(rp1.getFromDt())) {
                                validationMessages.add("The From Date (" + sdf.format(fromDate1) + ") cannot be earlier than the license Effective date (" + sdf.format(license.getEffectiveDate())
                                        + ")");
                            }

                            if (license.getExpiryDate().before(rp1.getToDt())) {
                                validationMessages.add("The To Date (" + sdf.format(toDate1) + ") should be earlier than the license Expiry date (" + sdf.format(license.getExpiryDate()) + ")");
                            }
                        }
                    }

                    // Once an overlap is found, later rows skip the scan, so the group gets a
                    // single overlap message.
                    if (!overlap) {
                        for (RevenuePricing rp2 : revenuePricingsSet) {

                            // The other row is compared whenever both its dates are set, whether
                            // or not it has a threshold.
                            if (!rpTempSet.contains(rp2)) {
                                fromDate2 = this.resetTime(rp2.getFromDt());
                                toDate2 = this.resetTime(rp2.getToDt());

                                if (fromDate2 != null && toDate2 != null) {
                                    // An overlap means the other row's from or to day falls inside
                                    // this row's range, with both ends included. For example,
                                    // 01/01 to 01/31 and 01/31 to 02/28 overlap, because 01/31
                                    // lies within the first range.
                                    if ((!fromDate2.before(fromDate1) && !fromDate2.after(toDate1)) || (!toDate2.before(fromDate1) && !toDate2.after(toDate1))) {
                                        validationMessages.add("The date ranges should not overlap in " + revenuePricingType + " records" + getLocation(ld, errorLocation));
                                        overlap = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // neither a threshold nor a complete date range is given
                    validationMessages.add("The Threshold field or the date range should be filled in " + revenuePricingType + " records");
                }
            }
        }
    }

    /**
     * Requires all seven asset enhancement flags, then checks the detail's custom values for the
     * ASSET_ENHANCEMENT screen.
     */
    private void validateAssetEnhancementFields(LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {

        final String errorLocation = " for Asset Enhancement";

        this.validateRequired(ld.getAeAdRemoval(), "Ad Removal Allowed", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeContentEdit(), "Content Edit Allowed", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeContentSecurity(), "Content Security Required", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeFingerprinting(), "Fingerprinting Required", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeQualityCheck(), "Quality Check Required", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeTranscoding(), "Transcoding Required", getLocation(ld, errorLocation), validationMessages);
        this.validateRequired(ld.getAeWatermarking(), "Watermarking Required", getLocation(ld, errorLocation), validationMessages);

        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.ASSET_ENHANCEMENT, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);

    }

    /**
     * Adds a message when date falls before d1 or after d2, with both bounds included; a null in
     * any of the three dates skips the check, and row counts from zero and is printed plus one.
     */
    private void validateDatesWithin(Date date, String field, Date d1, Date d2, int row, List<String> validationMessages) {
        if (date != null && d1 != null && d2 != null) {
            if (date.compareTo(d1) < 0 || date.compareTo(d2) > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String d1Text = sdf.format(d1);
                String d2Text = sdf.format(d2);

                validationMessages.add(new StringBuilder().append("In row ").append(row + 1).append(", the ").append(field).append(" should be within ").append(d1Text).append(" and ")
                        .append(d2Text).toString());
            }
        }
    }

    /**
     * Returns a new date set to midnight in the JVM default time zone, or null for null input. For
     * example, 03/15 14:30 becomes 03/15 00:00, so comparisons between results see only the
     * calendar day.
     */
    private Date resetTime(Date date) {
        Date resetDate = null;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            resetDate = cal.getTime();
        }

        return resetDate;
    }

    /**
     * Builds the message suffix naming the section and the delivery location, platform and device of the details.
     */
    private String getLocation(LicenseDetails ld, String errorLocation) {
        // Begins with the section text plus a space, such as " for Pricing ".
        String location = errorLocation + " ";

        // The platform is added only when a delivery location is present, and the device only when
        // the platform is too; with no location the suffix ends "(Default)", as in " for Pricing
        // (Default)".
        if (ld.getDeliveryLocation() != null) {
            location += "(" + ld.getDeliveryLocation();
            if (ld.getPlatform() != null) {
                location += "," + ld.getPlatform().getDescription();
                if (ld.getDevice() != null) {
                    location += "," + ld.getDevice().getDeviceName();
                }
            }

            location += ")";
        } else {
            location += "(Default)";
        }

        return location;
    }

    private boolean compareLongs(Long value1, Long value2) {
        // The identity test covers two nulls and the same instance; otherwise equals decides, and
        // a null paired with a non-null is unequal.
        boolean isEqual = (value1 == value2);
        if (!isEqual) {
            isEqual = ((value1 != null && value1.equals(value2)) || (value2 != null && value2.equals(value1)));
        }

        return isEqual;
    }

    private boolean compareStrings(String value1, String value2) {
        // Two nulls are equal and a null against a non-null is unequal, so rows that both lack a
        // format match in the duplicate check.
        boolean isEqual = (value1 == value2);
        if (!isEqual) {
            isEqual = (value1 != null && value1.equals(value2));
        }

        return isEqual;
    }

}
