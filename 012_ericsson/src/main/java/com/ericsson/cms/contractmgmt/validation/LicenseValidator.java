package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.entitymanager.CMLicenseManager;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Collects validation messages for a License and its License Details, and reports them together in
 * a single ContractManagerValidationException.
 */
public class LicenseValidator extends ContractManagerValidator implements ILicenseValidator {

/**
 * Used only to format dates in messages. Each method builds its own SimpleDateFormat because that
 * class is not thread-safe.
 */
private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Validates a license.
     *
     * @param license
     *            The License to validate.
     * @throws ContractManagerValidationException
     */
    @Override
    public void validate(final License license, final IFieldManager fieldManager, final EntityManager entityManager, final CMLicenseManager lmgr) throws ContractManagerValidationException {
        // Start with a fresh list of validation messages.
        List<String> validationMessages = new ArrayList<String>();

        // Validate the (top-level) License.
        validateLicenseFields(license, validationMessages, fieldManager, entityManager, lmgr);

        // Validate the License Detail(s) for the License.
        for (LicenseDetails ld : license.getLicenseDetails()) {
            // Every detail writes to the same list. Each message carries a location suffix from
            // getLocation so that the details can be told apart.
            validateLicenseDetails(license, ld, validationMessages, fieldManager, entityManager);
        }

        // If any validation errors occurred above, throw them all here.
        if (!validationMessages.isEmpty()) {
            // The messages from the top-level fields (after the early exit) and from every License
            // Detail are all gathered into this one exception.
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    /**
     * Validates the "top-level" license fields.
     *
     * @param license
     *            the license
     * @param validationMessages
     *            the list of messages to add error messages
     * @throws ContractManagerValidationException
     */
    private void validateLicenseFields(final License license, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager, final CMLicenseManager lmgr) throws ContractManagerValidationException {
        // During CRH Ingestion, the parent CRH being passed in should not be null
        if (license.getDeal() == null || license.getDeal().getIdDeal() == null) {
            // A deal with no id is rejected the same way as a missing deal.
            validationMessages.add(ValidationMessages.getString("license.CRHValidation"));
        }

        // Require Name and Type info.
        validateRequired(license.getName(), "Name", "", validationMessages);
        validateRequired(license.getLicenseType(), "License Type", "", validationMessages);

        // Require Creation Date, Expiry Date, and Effective Date.
        validateRequired(license.getCreationDate(), "Creation Date", "", validationMessages);
        validateRequired(license.getExpiryDate(), "Expiry Date", "", validationMessages);
        validateRequired(license.getEffectiveDate(), "Effective Date", "", validationMessages);

        // Check the length of the notes field.
        if (license.getNotes() != null && license.getNotes().length() > 250) {
            // Exactly 250 characters is still accepted; 251 fails. Null notes are not checked.
            validationMessages.add("The notes length should not exceed 250 characters");
        }

        // Stop here if any issues were found above.
        // (That is, the presence of date fields and Name and Type were validated above.)
        if (!validationMessages.isEmpty()) {
            // Fails fast before the date comparisons. The exception leaves validate() at once, so
            // no License Details are validated while a top-level field is missing.
            throw new ContractManagerValidationException(validationMessages);
        }

        /*
         * Validate that the Creation Date <= the Effective Date
         * This should already be the case, but should be validated anyway.
         */
        if (license.getCreationDate() != null && license.getExpiryDate() != null && license.getEffectiveDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            Date creationDateNoTime = resetTime(license.getCreationDate());
            Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = resetTime(license.getExpiryDate());
            // The parent deal is non-null here: a null deal adds a message at the start of this
            // method, and the throw above then stops it. The deal's own dates may still be null;
            // resetTime then returns null and the matching checks below are skipped.
            Date dealCreationDateNoTime = resetTime(license.getDeal().getCreationDate());
            Date dealEffectiveDateNoTime = resetTime(license.getDeal().getEffectiveDate());
            Date dealExpiryDateNoTime = resetTime(license.getDeal().getExpiryDate());

            // Creation on the same day as the Effective Date passes, because only a strictly later
            // creation day is rejected.
            if (creationDateNoTime != null && effectiveDateNoTime != null && creationDateNoTime.after(effectiveDateNoTime)) {
                validationMessages.add("The Creation Date should not be after the Effective Date (" + sdf.format(effectiveDateNoTime) + ")");
            }

            /**
             * Creation Date should be same or after Parent Deal Creation Date
             */
            if (creationDateNoTime != null && dealCreationDateNoTime != null && creationDateNoTime.before(dealCreationDateNoTime)) {
                validationMessages.add("The Creation Date should not be before the Deal Creation Date (" + sdf.format(dealCreationDateNoTime) + ")");

            }

            /**
             * Effective Date should be same or after Parent Deal Effective Date
             */
            if (effectiveDateNoTime != null && dealEffectiveDateNoTime != null && effectiveDateNoTime.before(dealEffectiveDateNoTime)) {
                validationMessages.add("The Effective Date should not be before the Deal Effective Date (" + sdf.format(dealEffectiveDateNoTime) + ")");
            }

            /**
             * Effective Date should be before License Expiry Date
             */
            if (expiryDateNoTime != null && effectiveDateNoTime!= null && (!expiryDateNoTime.after(effectiveDateNoTime))) {
                validationMessages.add("The Expiry Date should be after the Effective Date (" + sdf.format(effectiveDateNoTime) + ")");
            }

            /**
             * Date should be within Parent Deal Date
             */
            if (expiryDateNoTime != null && dealExpiryDateNoTime != null && expiryDateNoTime.after(dealExpiryDateNoTime)) {
                validationMessages.add("The Expiry Date should not be after the Deal Expiry Date (" + sdf.format(dealExpiryDateNoTime) + ")");
            }

        }
        super.validateCustomFields(license.getLicenseCustomLicFieldValues(), ScreenName.LICENSE, validationMessages, "", fieldManager, entityManager);

        //check external id before save of License
        try {

            final License l = lmgr.getFullLicenseForIngestByExternalId(license.getExternalId());

            if (license.getIdLicense() == null && l != null) {
                validationMessages.add("The save operation failed. License External Id '" + license.getExternalId() + "' already exists.");
                throw new ContractManagerValidationException(validationMessages);
            }

            if (!license.getName().equals(l.getName())) {
                if (license.getExternalId().equals(l.getExternalId())) {
                    validationMessages.add("The save operation failed. License External Id '" + license.getExternalId() + "' already exists.");
                    throw new ContractManagerValidationException(validationMessages);
                }
            }

        } catch (final Exception e) {
            // No error thrown here fall through so we can now create new License with unused External Id
        }
    }

    /**
     * Validates the child license detail fields.
     *
     * @param license
     *            the parent license
     * @param ld
     *            the license detail
     * @param validationMessages
     *            the list of messages to add error messages
     */
    private void validateLicenseDetails(final License license, final LicenseDetails ld, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager) {
        // All four sections run on every detail and add to the shared list; none of them throws,
        // so every problem in a detail is reported together.
        validateStorageMetadataFields(license, ld, validationMessages, fieldManager, entityManager);
        validateDistributionFields(license, ld, validationMessages, fieldManager, entityManager);
        validateAssetEnhancementFields(ld, validationMessages, fieldManager, entityManager);
        validatePricingFields(license, ld, validationMessages, fieldManager, entityManager);
    }

    /**
     * Validate the storage and metadata fields, plus the effectivity dates.
     *
     * @param license
     * @param ld
     * @param validationMessages
     */
    private void validateStorageMetadataFields(final License license, final LicenseDetails ld, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager) {
        final String errorLocation = " for Storage and Metadata";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        // There should be at least one language.
        if (ld.getLanguages() == null || ld.getLanguages().isEmpty()) {
            validationMessages.add("Language is required" + getLocation(ld, errorLocation));
        }

        // Require certain fields.
        validateRequired(ld.getSmPosterArtRequired(), "Poster Art Required", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getSmPreviewRequired(), "Preview Required", getLocation(ld, errorLocation), validationMessages);

        // There is a check that the Effective Window Date is before the Expiry Date.
        if (ld.getSmEffectiveDate() != null && ld.getSmExpiryDate() != null) {
            Date smEffectiveDateNoTime = resetTime(ld.getSmEffectiveDate());
            Date smExpiryDateNoTime = resetTime(ld.getSmExpiryDate());
            // An end date on the same day as the start date passes; only an end on an earlier day
            // fails.
            if (smExpiryDateNoTime != null && smEffectiveDateNoTime != null && smExpiryDateNoTime.before(smEffectiveDateNoTime)) {
                validationMessages.add("The Storage Management License Window End Date should not be before than the Storage Management License Window Start Date (" + sdf.format(smEffectiveDateNoTime) + ")" + getLocation(ld, errorLocation));
            }
        }

        // Check that the Effective Window Date is within ("on" is acceptable) the License's Start and Expiry.
        Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
        Date expiryDateNoTime = resetTime(license.getExpiryDate());
        // The Storage Management window start date is required for every License Detail, whatever
        // the license dates are.
        if (ld.getSmEffectiveDate() == null) {
            validationMessages.add("Effective Date is required" + getLocation(ld, errorLocation));
        } else if (effectiveDateNoTime != null && expiryDateNoTime != null &&
                (ld.getSmEffectiveDate().before(effectiveDateNoTime) || ld.getSmEffectiveDate().after(expiryDateNoTime))) {
            validationMessages.add("The Storage Management License Window Effective Date must be within the License Effective Date (" + sdf.format(effectiveDateNoTime) + ") and License Expiry Date (" + sdf.format(expiryDateNoTime) + ")" + getLocation(ld, errorLocation));
        }

        // Check that we have a SM Window Expiry Date, and that it is within ("on" is acceptable) the License's Start and Expiry.
        if (ld.getSmExpiryDate() == null) {
            validationMessages.add("Expiry Date is required" + getLocation(ld, errorLocation));
        } else {
            Date smExpiryDateNoTime = resetTime(ld.getSmExpiryDate());
            if (smExpiryDateNoTime.before(effectiveDateNoTime) || smExpiryDateNoTime.after(expiryDateNoTime)) {
                validationMessages.add("The Storage Management License Window End Date must be within the License Effective Date (" + sdf.format(effectiveDateNoTime) + ") and License Expiry Date (" + sdf.format(expiryDateNoTime) + ")" + getLocation(ld, errorLocation));
            }
        }
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.STORAGE_METADATA, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validate the distributions, including the delivery, due and return dates.
     *
     * @param license
     * @param ld
     * @param validationMessages
     */
    private void validateDistributionFields(final License license, final LicenseDetails ld, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager) {
        final String errorLocation = " for Distribution";

        // Validate the combination of Type of Media, Delivery Method, and Meta Format is unique for each distribution.
        List<DistributionManagement> distributionManagementList = new ArrayList<DistributionManagement>(ld.getDistributionManagements());
        boolean uniqueViolated = false;
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm1 = distributionManagementList.get(x);
            validatePositiveValue(dm1.getDeliveryCost(), "Cost", getLocation(ld, errorLocation), validationMessages);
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

                // Two null keys count as equal, so two rows that both lack a delivery method,
                // media and format are reported as duplicates.
                if (compareLongs(methodKey1, methodKey2) && compareLongs(mediaKey1, mediaKey2) && compareStrings(formatKey1, formatKey2)) {
                    uniqueViolated = true;
                    // Stops at the first duplicate pair. Only one uniqueness message is added per
                    // License Detail, however many duplicates exist.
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

        // Validate the distribution dates.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm = distributionManagementList.get(x);

            // Distribution dates must be within the license's effectivity dates.
            Date deliveryDateNoTime = resetTime(dm.getDeliveryDate());
            Date dueDateNoTime = resetTime(dm.getDueDate());
            Date returnDateNoTime = resetTime(dm.getReturnDate());

            Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = resetTime(license.getExpiryDate());

            // A Return Date makes the Delivery Date mandatory. Delivery must then be strictly
            // earlier, so delivery and return on the same day fail.
            if (returnDateNoTime != null) {
                if (deliveryDateNoTime == null) {
                    validationMessages.add("Delivery Date is required" + getLocation(ld, errorLocation));
                } else if (!deliveryDateNoTime.before(returnDateNoTime)) {
                    // If the return date is filled in, then it must be after the delivery date.
                    validationMessages.add("The Delivery Date has to be earlier than the Return Date (" + sdf.format(returnDateNoTime) + ")" + getLocation(ld, errorLocation));
                }
            }
            // Delivery on the Due Date itself passes; only a Delivery Date earlier than the Due
            // Date fails.
            if (dueDateNoTime != null && deliveryDateNoTime != null && deliveryDateNoTime.before(dueDateNoTime)) {
                // If the Delivery Date is filled in, then it cannot be before the due date.
                validationMessages.add("The Delivery Date cannot be earlier than the Due Date (" + sdf.format(dueDateNoTime) + ")" + getLocation(ld, errorLocation));
            }

            // All of these dates should be within the license effective dates.
            validateDatesWithin(deliveryDateNoTime, "Delivery Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);
            validateDatesWithin(dueDateNoTime, "Due Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);
            validateDatesWithin(returnDateNoTime, "Return Date", effectiveDateNoTime, expiryDateNoTime, x, validationMessages);
        }

        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.DISTRIBUTION, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validate the pricing fields.
     *
     * @param ld
     * @param validationMessages
     */
    private void validatePricingFields(final License license, final LicenseDetails ld, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager) {
        final String errorLocation = " for Pricing";

        // Validate that the "%age" fields are never negative or greater than 100.
        if (ld.getPrGuaranteedBuyRate() != null) {
            // The allowed range is 0 to 100 inclusive: 100 passes, while 100.5 and -0.1 fail.
            Float buyrate = new Float(ld.getPrGuaranteedBuyRate().floatValue());
            if (buyrate < 0 || buyrate > 100) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabBuyRate"));
            }
        }
        if (ld.getPrLostBuys() != null) {
            Float lost = new Float(ld.getPrLostBuys().floatValue());
            if (lost < 0 || lost > 100) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabLostBuys"));
            }
        }
        if (ld.getPrRevenueShare() != null) {
            Float revenue = new Float(ld.getPrRevenueShare().floatValue());
            if (revenue < 0 || revenue > 100) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabRevenueShare"));
            }
        }

        // These numeric fields should be non-negative.
        if (ld.getPrGuaranteedSubscribers() != null) {
            validatePositiveInteger(ld.getPrGuaranteedSubscribers(), "Guaranteed Subscribers", getLocation(ld, errorLocation), validationMessages);
        }

        // Money amounts and percentages.
        validatePositiveValue(ld.getPrInstallmentPlan(), "Installment Plan", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrMinimumLicenseFee(), "Minimum License Fee", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrDeemedRetailPrice(), "Deemed Retail Price", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrActualRetailPrice(), "Actual Retail Price", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrActualLicenseFee(), "Actual License Fee", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrUpfrontPayment(), "Upfront Payment", getLocation(ld, errorLocation), validationMessages);
        validatePositiveValue(ld.getPrOverage(), "Overage amounts", getLocation(ld, errorLocation), validationMessages);
        validatePercentage(ld.getPrGuaranteedBuyRate(), "Guaranteed Buy Rate", getLocation(ld, errorLocation), validationMessages);
        validatePercentage(ld.getPrLostBuys(), "Lost Buys", getLocation(ld, errorLocation), validationMessages);
        validatePercentage(ld.getPrRevenueShare(), "Revenue Share", getLocation(ld, errorLocation), validationMessages);

        // These money fields must be filled in if the related boolean is checked.
        if (ld.getPrUpfrontPaymentRequired() != null && ld.getPrUpfrontPaymentRequired() && ld.getPrUpfrontPayment() == null) {
            validationMessages.add("The Upfront Payment is required" + errorLocation);
        }
        if (ld.getPrOverageRequired() != null && ld.getPrOverageRequired() && ld.getPrOverage() == null) {
            validationMessages.add("The Overage is required" + errorLocation);
        }
        if (ld.getPrInstallmentPlanRequired() != null && ld.getPrInstallmentPlanRequired() && ld.getPrInstallmentPlan() == null) {
            validationMessages.add("The Installment Plan is required" + errorLocation);
        }

        // Validate Tiered Pricing records and Revenue Share records separately.
        Set<RevenuePricing> tieredPricingSet = new HashSet<RevenuePricing>();
        Set<RevenuePricing> revenueShareSet = new HashSet<RevenuePricing>();
        for (RevenuePricing revenuePricing : ld.getRevenuePricings()) {
            // Any type other than TP, including a null type, is treated as a Revenue Share row.
            if (RevenuePricingType.TP.equals(revenuePricing.getType())) {
                tieredPricingSet.add(revenuePricing);
            } else {
                revenueShareSet.add(revenuePricing);
            }
        }

        // Tiered Pricing and Revenue Share rows are checked as separate groups, so an overlap is
        // only reported between rows of the same kind.
        validateRows(tieredPricingSet, license, ld, validationMessages, "Tiered Pricing", errorLocation);
        validateRows(revenueShareSet, license, ld, validationMessages, "Revenue Share", errorLocation);

        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.PRICING, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validates the rows in the data grids.
     *
     * @param revenuePricingsSet
     * @param license
     * @param ld
     * @param validationMessages
     * @param revenuePricingType
     * @param errorLocation
     */
    private void validateRows(final Set<RevenuePricing> revenuePricingsSet, final License license, final LicenseDetails ld, final List<String> validationMessages, final String revenuePricingType, final String errorLocation) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        boolean overlap = false;
        // Rows are added as they are visited, so the overlap search below only sees rows still
        // ahead in the iteration.
        Set<RevenuePricing> rpTempSet = new HashSet<RevenuePricing>();

        for (RevenuePricing rp1 : revenuePricingsSet) {

            // These fields should be non-negative.
            validatePositiveValue(rp1.getThreshold(), "Threshold", getLocation(ld, errorLocation), validationMessages);
            validatePositiveValue(rp1.getPrice(), "Price", getLocation(ld, errorLocation), validationMessages);
            validatePositiveValue(rp1.getPenalty(), "Penalty", getLocation(ld, errorLocation), validationMessages);
            if (rp1.getIdRevenuePricing() != null) {
                validatePositiveValue(new BigDecimal(rp1.getIdRevenuePricing().longValue()), "Threshold", getLocation(ld, errorLocation), validationMessages);
            }

            rpTempSet.add(rp1);

            // Make sure the price/percentage is filled in.
            if (rp1.getPrice() == null) {
                // Tiered Pricing rows call the value a price; all other rows call it a percentage.
                validationMessages.add("The " + (rp1.getType() == RevenuePricingType.TP ? "price" : "percentage") + " field is required in " + revenuePricingType + " records" + getLocation(ld, errorLocation));
            }

            // Rows with a threshold skip the date checks, unless they are Revenue Share rows with a full date range.
            if (rp1.getThreshold() != null && (!rp1.getType().equals(RevenuePricingType.RS) || (rp1.getFromDt() == null || rp1.getToDt() == null))) {
                continue;
            }

            // Date fields should be within the license's effectivity dates.
            Date fromDate1 = resetTime(rp1.getFromDt());
            Date toDate1 = resetTime(rp1.getToDt());
            if (fromDate1 != null && toDate1 != null) {
                // Ensure range is:  FromDate <= ToDate.
                if (fromDate1.after(toDate1)) {
                    validationMessages.add("The From Date (" + sdf.format(fromDate1) + ") should not be after the To Date (" + sdf.format(toDate1) + ") in " + revenuePricingType + " records" + getLocation(ld, errorLocation));
                }

                // Check that the input dates are within the license's effectivity dates.
                if (license.getEffectiveDate() != null && license.getExpiryDate() != null) {
                    if (rp1.getToDt() != null && rp1.getFromDt() != null) {
                        if (license.getEffectiveDate().after(rp1.getFromDt())) {
                            validationMessages.add("The From Date (" + sdf.format(fromDate1) + ") cannot be earlier than the license Effective date (" + sdf.format(license.getEffectiveDate()) + ")");
                        }
                        if (license.getExpiryDate().before(rp1.getToDt())) {
                            validationMessages.add("The To Date (" + sdf.format(toDate1) + ") should be earlier than the license Expiry date (" + sdf.format(license.getExpiryDate()) + ")");
                        }
                    }
                }

                // Check that the date ranges are not overlapping.
                if (!overlap) {
                    for (RevenuePricing rp2 : revenuePricingsSet) {
                        // rpTempSet holds every row visited so far, including rp1. Each row is
                        // therefore only compared with rows the outer loop has not reached yet, so
                        // each pair is looked at once.
                        if (!rpTempSet.contains(rp2)) {
                            Date fromDate2 = resetTime(rp2.getFromDt());
                            Date toDate2 = resetTime(rp2.getToDt());
                            if (fromDate2 != null && toDate2 != null) {
                                // FromDate or ToDate within:  [fromDate1, toDate1]
                                if ((!fromDate2.before(fromDate1) && !fromDate2.after(toDate1)) || (!toDate2.before(fromDate1) && !toDate2.after(toDate1))) {
                                    validationMessages.add("The date ranges should not overlap in " + revenuePricingType + " records" + getLocation(ld, errorLocation));
                                    // Only one overlap message is added per set of rows; once set,
                                    // later rows skip the overlap search.
                                    overlap = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // This is reached only when the threshold is null and at least one of the From and
                // To dates is null.
                validationMessages.add("The Threshold field or the date range should be filled in " + revenuePricingType + " records");
            }
        }
    }

    /**
     * Validate the Asset Enhancement field(s). All fields are boolean checkboxes.
     *
     * @param ld
     * @param validationMessages
     */
    private void validateAssetEnhancementFields(final LicenseDetails ld, final List<String> validationMessages, final IFieldManager fieldManager, final EntityManager entityManager) {
        final String errorLocation = " for Asset Enhancement";

        // Require correct Asset Enhancement booleans.
        validateRequired(ld.getAeAdRemoval(), "Ad Removal Allowed", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeContentEdit(), "Content Edit Allowed", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeContentSecurity(), "Content Security Required", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeFingerprinting(), "Fingerprinting Required", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeQualityCheck(), "Quality Check Required", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeTranscoding(), "Transcoding Required", getLocation(ld, errorLocation), validationMessages);
        validateRequired(ld.getAeWatermarking(), "Watermarking Required", getLocation(ld, errorLocation), validationMessages);

        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.ASSET_ENHANCEMENT, validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validate that a date is within a pair of other dates.
     *
     * @param date
     *            The date to check.
     * @param field
     *            A label for the date.
     * @param d1
     *            A date that the first date must be after.
     * @param d2
     *            A date that the first date must be before.
     * @param row
     *            The zero-based row number.
     * @param validationMessages
     *            The list of validation errors.
     */
    private void validateDatesWithin(final Date date, final String field, final Date d1, final Date d2, final int row, final List<String> validationMessages) {
        // The date should be within [d1, d2].
        if (date != null && d1 != null && d2 != null && (date.compareTo(d1) < 0 || date.compareTo(d2) > 0)) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            String d1Text = sdf.format(d1);
            String d2Text = sdf.format(d2);
            // The row is shown one-based: row 0 appears as "In row 1". The bounds d1 and d2 are
            // themselves inside the range, so a date equal to either one passes.
            validationMessages.add("In row " + (row + 1) + ", the " + field + " should be within " + d1Text + " and " + d2Text);
        }
    }

    /**
     * Take a java.util.Date and set its time values to all zeroes, and return the new value.
     *
     * @param date
     * @return
     */
    private Date resetTime(final Date date) {
        // Returns null for null input, and callers rely on that to skip comparisons when an
        // optional date is absent.
        Date resetDate = null;
        if (date != null) {
            // Midnight is taken in the JVM default time zone. The result is a new Date and the
            // argument is left as it is, so two values on the same calendar day compare equal
            // after this.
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
     * Returns some text that provides a "location" of the record being validated.
     *
     * @param ld
     * @param errorLocation
     * @return
     */
    private String getLocation(final LicenseDetails ld, final String errorLocation) {
        // The trailing space separates the section label from the bracketed part. A detail with no
        // delivery location gives " for Pricing (Default)".
        String location = errorLocation + " ";
        if (ld.getDeliveryLocation() != null) {
            location = location + "(" + ld.getDeliveryLocation();
            // The platform is added only when a delivery location exists, and the device only when
            // a platform exists. A device with no platform is not shown.
            if (ld.getPlatform() != null) {
                location = location + "," + ld.getPlatform().getDescription();
                if (ld.getDevice() != null) {
                    location = location + "," + ld.getDevice().getDeviceName();
                }
            }
            location = location + ")";
        } else {
            location = location + "(Default)";
        }
        return location;
    }

    private boolean compareLongs(Long value1, final Long value2) {
        // == compares the boxed references. It covers the case where both are null, and also
        // identical cached instances; equals() below handles distinct objects with the same value.
        // A null and a non-null value are never equal.
        boolean isEqual = value1 == value2;
        if (!isEqual && ((value1 != null && value1.equals(value2)) || (value2 != null && value2.equals(value1)))) {
            isEqual = true;
        }
        return isEqual;
    }

    private boolean compareStrings(final String value1, final String value2) {
        // Same rule as compareLongs: both null counts as equal, and one null counts as not equal.
        boolean isEqual = value1 == value2;
        if (!isEqual && (value1 != null && value1.equals(value2))) {
            isEqual = true;
        }

        return isEqual;
    }

}
