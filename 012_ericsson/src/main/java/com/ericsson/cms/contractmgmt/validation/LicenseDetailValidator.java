/*
 * Validates a license detail and gathers its errors into one list shared by the private checks.
 * validate throws one ContractManagerValidationException with every message at the end. There are
 * two early exits: a null detail, and a missing language list. The second throws from inside
 * validateStorageAndMetadata with the messages gathered so far and skips every later check.
 * Language ids are confirmed through EntityManager.find. Storage, revenue-pricing and distribution
 * dates are compared with the parent license's effective and expiry dates. Custom field values go
 * to the inherited validateCustomFields for the LICENSE screen.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseDetailValidator;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

public class LicenseDetailValidator extends ContractManagerValidator implements
        ILicenseDetailValidator {

    /**
     * Pattern used only to show the license bounds in date-range messages. validateDatesWithin
     * builds a new formatter from it on each call.
     */
    private static String DATE_FORMAT = "MM/dd/yyyy";

    @Override
    public void validate(LicenseDetails licenseDetail, IFieldManager fieldManager, EntityManager entityManager)
            throws ContractManagerValidationException {
        List<String> validationMessages = new ArrayList<String>();

        // Nothing else can be checked without a detail, so this throws at once with a single
        // message.
        if (licenseDetail == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.null"));
            throw new ContractManagerValidationException(validationMessages);
        }

        // Runs first because it may throw when languages are missing. In that case the pricing,
        // distribution, asset and custom-field checks never run.
        validateStorageAndMetadata(licenseDetail, validationMessages, entityManager);

        validateLicenseDetailsFields(licenseDetail, validationMessages,
                fieldManager, entityManager);

        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    private void validateLicenseDetailsFields(LicenseDetails licenseDetail,
            List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager)
            throws ContractManagerValidationException {

        // Pricing tab
        validatePrice(licenseDetail, validationMessages, entityManager);
        // Both collections are copied into lists so that rows can be addressed by index. The
        // 1-based row numbers in messages come from these indexes.
        validateRows(new ArrayList<RevenuePricing>(licenseDetail.getRevenuePricings()),
                licenseDetail.getLicense(), validationMessages, entityManager);
        validateDistributionData(new ArrayList<DistributionManagement>(
                licenseDetail.getDistributionManagements()),
                licenseDetail.getLicense(), validationMessages);
        this.validateAssetEnhancement(licenseDetail, validationMessages);
        // Custom field values are checked by the base class against the LICENSE screen's fields.
        // Its messages go into the same list, so they are thrown together with the rest.
        super.validateCustomFields(
                licenseDetail.getLicenseDetailsCustomLicFieldValues(),
                ScreenName.LICENSE, validationMessages, "", fieldManager, entityManager);
    }

    // Storage Tab and Metadata tab
    private void validateStorageAndMetadata(LicenseDetails licenseDetail,
            List<String> validationMessages, EntityManager entityManager) throws ContractManagerValidationException {

        // These flags must be set, but false is accepted; only null is reported.
        if (licenseDetail.getSmPreviewRequired() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.preview.required"));
        }
        if (licenseDetail.getSmPosterArtRequired() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.poster.art.required"));
        }

        // The exception thrown here carries every message gathered so far, including the preview
        // and poster-art ones, not only the language message.
        if (licenseDetail.getLanguages() == null
                || licenseDetail.getLanguages().isEmpty()) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.language"));
            //Exit immediately if languages are not present.
            throw new ContractManagerValidationException(validationMessages);
        }

        //Check if the languages are known by the database else display an error message.

        for (Language language : licenseDetail.getLanguages()) {
            Language lang = null;

            try {
                // find returns null when the id is unknown, and a failure also leaves lang null, so
                // the language is reported by name below.
                lang = entityManager.find(Language.class, language.getIdLanguage());
            } catch (Exception e) {
                // unknown language, reported below
            }
            // The message names the language by its display text, not its id, since the id did not
            // resolve.
            if (lang == null) {
                Object values[] = { language.getLanguage() };

                validationMessages.add(MessageFormat.format(ValidationMessages
                        .getString("license.detail.language.error"), values));
            }
        }

        //check storage effective and expiry date.

        Date effectiveDate = licenseDetail.getSmEffectiveDate();
        Date expiryDate = licenseDetail.getSmExpiryDate();
        // A storage effective date equal to or after the license's effective date passes; only a
        // strictly earlier date is reported. A license with its effective date is expected
        // whenever a storage effective date is given.
        if (effectiveDate != null) {
            if (!effectiveDate.equals(licenseDetail.getLicense().getEffectiveDate())) {
                if (effectiveDate.before(licenseDetail.getLicense().getEffectiveDate())) {
                    validationMessages.add(ValidationMessages.getString("license.detail.effective.storageDateMessage"));
                }
            }
        }

        // This mirrors the effective-date check: only a storage expiry strictly after the license
        // expiry is reported.
        if (expiryDate != null) {
            if (!expiryDate.equals(licenseDetail.getLicense().getExpiryDate())) {
                if (expiryDate.after(licenseDetail.getLicense().getExpiryDate())) {
                    validationMessages.add(ValidationMessages.getString("license.detail.expiry.storageDateMessage"));
                }
            }
        }
    }

    private void validatePrice(LicenseDetails licenseDetail,
            List<String> validationMessages, EntityManager entityManager) throws ContractManagerValidationException {
        // Each of the three rates is optional. When present, it must lie within the inclusive
        // range 0 to 100 after conversion to float, so 100 passes and 100.5 is reported.
        if (licenseDetail.getPrGuaranteedBuyRate() != null) {
            Float buyrate = new Float(licenseDetail.getPrGuaranteedBuyRate()
                    .floatValue());
            if ((buyrate < 0.0F) || (buyrate > 100.0F)) {
                validationMessages.add(ValidationMessages
                        .getString("license.detail.pricingTabBuyRate"));
            }
        }
        if (licenseDetail.getPrLostBuys() != null) {
            Float lost = new Float(licenseDetail.getPrLostBuys().floatValue());
            if ((lost < 0.0F) || (lost > 100.0F)) {
                validationMessages.add(ValidationMessages
                        .getString("license.detail.pricingTabLostBuys"));
            }
        }
        if (licenseDetail.getPrRevenueShare() != null) {
            Float revenue = new Float(licenseDetail.getPrRevenueShare()
                    .floatValue());
            if ((revenue < 0.0F) || (revenue > 100.0F)) {
                validationMessages.add(ValidationMessages
                        .getString("license.detail.pricingTabRevenueShare"));
            }
        }
    }

    // Checks all row dates, thresholds, prices and license dates are correct
    private void validateRows(List<RevenuePricing> rows, License license, List<String> validationMessages, EntityManager entityManager) {

        // For each row the price is required. Rows without a threshold, and every RS row, must
        // have both dates and then get date-range and overlap checks. Rows of another type that
        // have a threshold skip the date checks.
        if (rows != null) {
            boolean overlap = false;
            Set<RevenuePricing> rpTempSet = new HashSet<RevenuePricing>();

            for (int i = 0; i < rows.size(); i++) {
                RevenuePricing rp1 = rows.get(i);
                // The set holds every row visited so far, including the current one. The inner
                // search skips those rows, so each pair is compared only once, on the earlier
                // row's turn.
                rpTempSet.add(rp1);
                RevenuePricingType type = rp1.getType();

                // errors if price is null
                if (rp1.getPrice() == null) {
                    // Message arguments are the type, the 1-based row number, and the label
                    // "Percentage" for RS rows or "Price" for all others.
                    Object values[] = { type, (i + 1),
                            (type.equals(RevenuePricingType.RS) ? "Percentage"
                                    : "Price") };
                    validationMessages
                            .add(MessageFormat
                                    .format(ValidationMessages
                                            .getString("license.detail.pricingTabPriceRequired"),
                                            values));
                }

                if (rp1.getThreshold() == null
                        || type.equals(RevenuePricingType.RS)) {

                    // Error if to date or from date is null
                    if (rp1.getToDt() == null || rp1.getFromDt() == null) {
                        // When either date is missing, the row is reported, and the date-order and
                        // overlap checks are skipped for it, since they compare both dates.
                        Object values[] = { type, (i + 1) };
                        validationMessages
                                .add(MessageFormat
                                        .format(ValidationMessages
                                                .getString("license.detail.pricingTabDatesThresholdOverlap"),
                                                values));
                    }
                    // The TO date should not be before the FROM date,
                    else {
                        validateRevenuePricingDate(validationMessages, license, type, i, rp1);
                        // Check for overlapping entries
                        if (!overlap) {
                            // Two date ranges overlap when rp2 starts or ends inside rp1, or rp1
                            // starts inside rp2, with inclusive bounds. For example, 01/01–01/31
                            // against 01/31–02/15 overlaps, because the shared day is neither
                            // before nor after the other bound.
                            for (int j = 0; j < rows.size(); j++) {
                                RevenuePricing rp2 = rows.get(j);
                                // overlap if the two are not the same
                                if (!rpTempSet.contains(rp2)
                                        && rp2.getFromDt() != null
                                        && rp2.getToDt() != null
                                        // Date wise
                                        && ((!rp2.getFromDt().before(
                                                rp1.getFromDt()) && !rp2
                                                .getFromDt()
                                                .after(rp1.getToDt())) || (!rp2
                                                .getToDt().before(
                                                        rp1.getFromDt()) && !rp2
                                                .getToDt()
                                                .after(rp1.getToDt()))
                                                || (!rp1.getFromDt().before(
                                                        rp2.getFromDt()) && !rp1
                                                .getFromDt()
                                                .after(rp2.getToDt())))) {
                                    // Threshold for RS stream Start.
                                    if (type.equals(RevenuePricingType.RS) &&
                                            rp1.getThreshold() != null
                                            && rp2.getThreshold() != null) {
                                        // For overlapping RS rows where both have thresholds, the
                                        // rows clash only when the thresholds are numerically
                                        // equal after parsing their string forms as floats, for
                                        // example 100 and 100.0. Different thresholds may share
                                        // dates, and the search goes on.
                                        Float rp1FloatVal = Float
                                                .parseFloat(rp1.getThreshold()
                                                        .toString());
                                        Float rp2FloatVal = Float
                                                .parseFloat(rp2.getThreshold()
                                                        .toString());
                                        if (rp1FloatVal.floatValue() == rp2FloatVal
                                                .floatValue()) {
                                            Object values[] = { type };
                                            validationMessages
                                                    .add(MessageFormat
                                                            .format(ValidationMessages
                                                                    .getString("license.detail.pricingTabDatesThresholdOverlap"),
                                                                    values));
                                            // Setting the flag ends this search, and the outer
                                            // loop skips all later searches. So one call reports
                                            // at most one overlap message.
                                            overlap = true;
                                            break;
                                        }
                                        // Threshold for RS stream End.
                                    } else {
                                        // This branch covers date overlaps of non-RS rows, and of
                                        // RS rows where either row lacks a threshold.
                                        Object values[] = { type };
                                        validationMessages
                                                .add(MessageFormat
                                                        .format(ValidationMessages
                                                                .getString("license.detail.pricingTabDatesOverlap"),
                                                                values));
                                        overlap = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void validateRevenuePricingDate(List<String> validationMessages,
            License license, RevenuePricingType type, int i,
            RevenuePricing rp1) {
        // A To date equal to the From date is allowed; only a strictly earlier To date is
        // reported.
        if (rp1.getToDt().before(rp1.getFromDt())) {
            Object values[] = { type, (i + 1) };
            validationMessages
                    .add(MessageFormat
                            .format(ValidationMessages
                                    .getString("license.detail.pricingTabToDateBeforeFrom"),
                                    values));
        }

        // Check Dates against license effective/expiry dates
        if (license.getEffectiveDate() != null
                && license.getExpiryDate() != null && rp1.getToDt() != null
                && rp1.getFromDt() != null) {
            // if effective after revenue start date, flag error
            if (license.getEffectiveDate().after(rp1.getFromDt())) {
                // A row may not start before the license takes effect; a From date on the
                // effective date itself passes.
                Object values[] = { type, (i + 1),
                        license.getEffectiveDate().toString() };
                validationMessages
                        .add(MessageFormat
                                .format(ValidationMessages
                                        .getString("license.detail.pricingTabLicenseEffectiveAfterFromDate"),
                                        values));
            }
            // if expiry before revenue stop date, flag error
            if (license.getExpiryDate().before(rp1.getToDt())) {
                // A row may not end after the license expires; a To date on the expiry date itself
                // passes.
                Object values[] = { type, (i + 1),
                        license.getExpiryDate().toString() };
                validationMessages
                        .add(MessageFormat
                                .format(ValidationMessages
                                        .getString("license.detail.pricingTabLicenseExpiryBeforeToDate"),
                                        values));
            }
        }
    }

    // Distribution data
    private void validateDistributionData(
            List<DistributionManagement> distributionManagements,
            License license, List<String> validationMessages) {

        // Check the rows are unique
        validateUnique(distributionManagements, validationMessages);
        // Get the license dates
        Date licenseEffectiveDate = license.getEffectiveDate();
        // Either bound may be null; validateDatesWithin then leaves that side unchecked.
        Date licenseExpiryDate = license.getExpiryDate();

        // Each row gets a cost check, checks on how its dates relate to each other, and range
        // checks against the license. Messages here carry no row number except the range ones.
        for (int x = 0; x < distributionManagements.size(); x++) {
            // Get all the fields and their dates so we can do comparisons
            DistributionManagement dm = distributionManagements.get(x);
            Date deliveryDate = dm.getDeliveryDate();
            Date dueDate = dm.getDueDate();
            Date returnDate = dm.getReturnDate();
            BigDecimal cost = dm.getDeliveryCost();
            // A cost of zero is allowed; only a negative cost is reported.
            if ((cost != null) && (cost.floatValue() < 0.0F)) {
                validationMessages
                        .add(ValidationMessages
                                .getString("license.detail.distributionManagement.cost.positive"));
            }

            // DatePicker validations
            if (returnDate != null) {
                // A return date requires a delivery date strictly before it. A delivery on the
                // same instant as the return is reported.
                if (deliveryDate == null) {
                    validationMessages
                            .add(ValidationMessages
                                    .getString("license.detail.deliveryDateRequired"));
                } else if (!deliveryDate.before(returnDate)) {
                    validationMessages
                            .add(ValidationMessages
                                    .getString("license.detail.deliveryDateNotBeforeReturn"));
                }
            }

            if (dueDate != null && deliveryDate != null) {
                // Delivery must be on or after the due date. For example, due 03/10 with delivery
                // 03/09 is reported.
                if (deliveryDate.before(dueDate)) {
                    validationMessages
                            .add(ValidationMessages
                                    .getString("license.detail.deliveryDateBeforeDue"));
                }
            }

            // validate that the delivery, due and return dates are within the
            // license dates
            validateDatesWithin(deliveryDate, ValidationMessages.getString("license.detail.platformDeliveryDateColumn"), licenseEffectiveDate,
                    licenseExpiryDate, x, validationMessages);
            // Each of the three dates is checked separately, so one row can add up to three range
            // messages, labelled by column.
            validateDatesWithin(dueDate, ValidationMessages.getString("license.detail.platformDueDateColumn"), licenseEffectiveDate,
                    licenseExpiryDate, x, validationMessages);
            validateDatesWithin(returnDate, ValidationMessages.getString("license.detail.platformReturnDateColumn"), licenseEffectiveDate,
                    licenseExpiryDate, x, validationMessages);
        }
    }

    /**
     * Compares every pair once, with y starting after x, and adds one identical message per
     * duplicate pair. Three matching rows give three messages: pairs 0-1, 0-2 and 1-2. Every row
     * must have a delivery method and media, because their ids are read directly.
     */
    private void validateUnique(
            List<DistributionManagement> distributionManagementList,
            List<String> validationMessages) {
        // Check that we don't have any duplicate rows in the grid.
        // It uses delivery method, media and metadatafomat columns values to search for.
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm1 = distributionManagementList.get(x);
            Long methodKey1 = dm1.getDeliveryMethod().getIdDeliveryMethod();
            Long mediaKey1 = dm1.getMedia().getIdMedia();
            String formatKey1 = dm1.getMetadataFormat();
            // Search for a row in the grid that also has these values
            for (int y = x + 1; y < distributionManagementList.size(); y++) {
                DistributionManagement dm2 = distributionManagementList.get(y);
                Long methodKey2 = dm2.getDeliveryMethod()
                        .getIdDeliveryMethod();
                Long mediaKey2 = dm2.getMedia().getIdMedia();
                String formatKey2 = dm2.getMetadataFormat();

                // If MediaKey equals and Method key values equal,
                // and FormatKey equals, or is null in both, then this row already present.
                if (compareLongs(methodKey1, methodKey2)
                        && compareLongs(mediaKey1, mediaKey2)
                        && compareStrings(formatKey1, formatKey2)) {
                    validationMessages
                            .add(ValidationMessages
                                    .getString("license.detail.distributionManagementUniqueViolation"));
                }
            }
        }
    }

    private boolean compareLongs(Long value1, Long value2) {
        // Reference equality makes two nulls equal, while equals() catches equal values held in
        // distinct Long objects. A null on only one side gives false.
        boolean isEqual = (value1 == value2);

        if (!isEqual && value1 != null && value1.equals(value2)) {
            isEqual = true;
        }
        return isEqual;
    }

    private boolean compareStrings(String value1, String value2) {
        // Follows the same rule as compareLongs, so two rows that both lack a metadata format
        // count as having the same format.
        boolean isEqual = (value1 == value2);

        if (!isEqual && value1 != null && value1.equals(value2)) {
            isEqual = true;
        }
        return isEqual;
    }

    /**
     * Adds an error if the given date is set and lies outside the range d1 to
     * d2.
     */
    private void validateDatesWithin(Date date, String field, Date d1, Date d2,
            int row, List<String> validationMessages) {
        // A bound that is not set is not checked, and is shown empty. The range is inclusive.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        if (date != null) {
            // The message lists the 1-based row, the column label and the two formatted bounds.
            // For example, a due date past the license expiry on the first row reports row 1.
            if ((d1 != null && date.compareTo(d1) < 0) || (d2 != null && date.compareTo(d2) > 0)) {
                String d1Text = d1 == null ? "" : formatter.format(d1);
                String d2Text = d2 == null ? "" : formatter.format(d2);
                Object values[] = { row + 1, field, d1Text, d2Text };

                validationMessages
                        .add(MessageFormat
                                .format(ValidationMessages
                                        .getString("license.detail.dateNotWithinError"),
                                        values));
            }
        }
    }

    /**
     * Each of the seven asset-enhancement settings must be non-null, and each missing one adds its
     * own message, so all seven can appear together.
     */
    private void validateAssetEnhancement(LicenseDetails licenseDetail,
            List<String> validationMessages) {

        if (licenseDetail.getAeWatermarking() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.watermarking.required"));
        }

        if (licenseDetail.getAeAdRemoval() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.adremoval.required"));
        }

        if (licenseDetail.getAeContentEdit() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.contentedit.required"));
        }

        if (licenseDetail.getAeContentSecurity() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.contentsecurity.required"));
        }

        if (licenseDetail.getAeFingerprinting() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.fingerprinting.required"));
        }

        if (licenseDetail.getAeQualityCheck() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.qualitycheck.required"));
        }

        if (licenseDetail.getAeTranscoding() == null) {
            validationMessages.add(ValidationMessages
                    .getString("license.detail.transcoding.required"));
        }

    }
}
