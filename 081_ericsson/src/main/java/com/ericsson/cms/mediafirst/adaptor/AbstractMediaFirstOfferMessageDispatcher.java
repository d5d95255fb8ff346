/*
 * Validates an offer request taken from a workflow message and either creates an offer or
 * creates/updates one by id through the MediaFirst REST client. The requestURl given at
 * construction decides which of the two calls performOperation makes. Comma-separated fields are
 * split into lists, price and rental window are checked against the offer type, and restrictions
 * are checked against the per-destination property. Stream limits are checked as digit-only
 * strings before any remote call is made. Every exception raised along the way is rethrown as a
 * MediaFirstRunTimeException that names the request URL.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdateOffer;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.StreamLimits;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractMediaFirstOfferMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMediaFirstOfferMessageDispatcher.class));
    /**
     * Regex for splitting comma-separated fields so that whitespace around each comma is dropped,
     * e.g. "SD , HD,UHD" becomes [SD, HD, UHD].
     */
    private static String delimiter = "\\s*,\\s*";
    /**
     * URL template that selects the operation in performOperation and is also passed to the client
     * call; it stays "" when the no-arg constructor is used.
     */
    private String requestURl = "";
    /**
     * Matches strings made only of digits, so a sign, decimal point or space makes
     * verifyStreamLimits fail.
     */
    private static final Pattern POSITIVE_INTEGER_PATTERN = Pattern.compile("^[\\d]*$");
    /**
     * Accepted quality level names; verifyQualityLevels compares them case-sensitively, so "hd" is
     * rejected.
     */
    private static List<String> validQualityLevels = Arrays.asList("SD", "HD", "UHD", "ReachSD", "ReachHD", "ReachUHD");

    public AbstractMediaFirstOfferMessageDispatcher() {
        super();
    }

    /**
     * Specialized constructor which accepts a configuration and destination object
     *
     * @param conf
     * @param destination
     */
    public AbstractMediaFirstOfferMessageDispatcher(IDispatcherConfiguration conf, IDestination destination, String requestURl) {
        super(conf, destination);
        // performOperation only calls the client when this equals one of the four templates tested
        // in isCreateOffer and isCreateOrUpdateOffer.
        this.requestURl = requestURl;
    }

    /**
     * format the price string.if format failed, IllegalArgumentException will be throw out
     * 
     * @param priceStr -the input price
     * @return -the formatted price
     */
    public double formatStringToDouble(String priceStr) {
        logger.debug("inputvalue: " + priceStr);
        // Null or empty input is rejected up front because a price is mandatory for every offer
        // type except Free.
        if (null != priceStr && !priceStr.isEmpty()) {
            try {
                double parsedPrice = Double.parseDouble(priceStr);
                // Locale.ROOT keeps '.' as the decimal separator, so the output can be parsed back
                // by Double.parseDouble under any default locale; e.g. "3.14159" is formatted as
                // "3.14" and returned as 3.14, and "7" becomes "7.00" and then 7.0.
                DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                String formatPrice = decimalFormat.format(parsedPrice);
                return Double.parseDouble(formatPrice);
            } catch (Exception e) {
               // Any parse or format failure, such as a NumberFormatException for "abc", is
               // rethrown with the original input and cause kept.
               throw new IllegalArgumentException(" Invalid price " + priceStr
                        + ",please check! error: " + e.getMessage(), e);
            }
        } else {
            throw new IllegalArgumentException(" Price is required for rent and purchase offer, please check parameter!");
        }
    }

    /**
     * verify the rentalWindowSeconds of offer
     * 
     * @param rentalWindowSecondsStr the input rental window in seconds
     * @return
     */
    public long verifyRentalWindowSeconds(String rentalWindowSecondsStr) {
        logger.debug("rentalWindowSecondsStr: " + rentalWindowSecondsStr);
        // Only the exact string "0" is rejected here; "00" or "-5" reach parseLong and are
        // returned as 0 and -5.
        if (null != rentalWindowSecondsStr && !rentalWindowSecondsStr.isEmpty() && !rentalWindowSecondsStr.equals("0")) {
            try {
                return Long.parseLong(rentalWindowSecondsStr);
            } catch (Exception e) {
                throw new IllegalArgumentException("invalid rentalWindowSeconds value: " + rentalWindowSecondsStr
                        + ", please check! error: " + e.getMessage(), e);

            }
        } else {
            throw new IllegalArgumentException("invalid rentalWindowSeconds value,please check!");
        }
    }
    
    /**
     * verify the qualityLevels of offer
     * 
     * @param qualityLevels the input quality levels
     */
    public boolean verifyQualityLevels(List<String> qualityLevels) {
    	// containsAll is true for an empty list, so an empty qualityLevels list passes.
    	return validQualityLevels.containsAll(qualityLevels);
    }
    /**
     * Validate the restriction values for offer against the valid values configured for the
     * destination. If no valid values are configured, any restriction is accepted.
     * 
     * @param resitrictions
     * @return
     */
    private boolean isValidOfferRestrictions(List<String> resitrictions) {
        try {
            // The allowed values are read per destination name and split with the same comma
            // delimiter as the input.
            String validRestrictionValue = MediaFirstProperties.getStringProperty(getDestination().getName(),
                    "mediafirst.offer.valid.restriction.values");
            List<String> validRestrictions = nullSafeSplitString(validRestrictionValue);
            // An empty configured list accepts anything; a null restrictions field becomes an
            // empty list, which containsAll always accepts.
            return validRestrictions.isEmpty() || validRestrictions.containsAll(resitrictions);
        } catch (Exception e) {
            logger.error("Getting the valid value of offer restrictions failed." + e);
        }
        // Reached only when reading the property throws, so a configuration failure counts as
        // invalid and performOperation raises a validation error.
        return false;
    }
    /**
     * Verify stream limit.
     *
     * @param streamLimits variable length argument, accept string or null element
     */
    public boolean verifyStreamLimits(String... streamLimits) {
        try {
            // A null array or a null element means that limit is absent, which counts as valid.
            if (streamLimits == null) {
                return true;
            }

            for (String limits : streamLimits) {
                if (limits == null) {
                    continue;
                }

                if (!POSITIVE_INTEGER_PATTERN.matcher(limits).matches()) {
                    logger.error("StreamLimits is not a positive integer.");
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            logger.error("Verify streamLimits fail.", e);
            return false;
        }
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            WorkflowMessage response = null;
            // These four fields must be present before anything is read; the remaining fields may
            // be null.
            Util.validateRequired(workflowMessage, "offerGroup");
            Util.validateRequired(workflowMessage, "qualityLevels");
            Util.validateRequired(workflowMessage, "startUtc");
            Util.validateRequired(workflowMessage, "endUtc");
            String mfPackageId = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            String mfOfferId = Util.getStringValueTrimmed(workflowMessage, "offerId");
            String endUtc = Util.getStringValueTrimmed(workflowMessage, "endUtc");
            String offerGroup = Util.getStringValueTrimmed(workflowMessage, "offerGroup");
            String priceStr = Util.getStringValueTrimmed(workflowMessage, "price");
            String qualityLevels = Util.getStringValueTrimmed(workflowMessage, "qualityLevels");
            String rentalWindowSecondsStr = Util.getStringValueTrimmed(workflowMessage,
                    "rentalWindowSeconds");
            String startUtc = Util.getStringValueTrimmed(workflowMessage, "startUtc");
            String offerType = Util.getStringValueTrimmed(workflowMessage, "offerType");
            String restrictions = Util.getStringValueTrimmed(workflowMessage, "restrictions");
            // Each comma-separated field becomes a list, and a null field becomes an empty list
            // rather than null.
            List<String> qualityLevelsList = nullSafeSplitString(qualityLevels);
            List<String> offerGroupList = nullSafeSplitString(offerGroup);
            List<String> restrictionsList = nullSafeSplitString(restrictions);
            String offerTarget = Util.getStringValueTrimmed(workflowMessage, "offerTarget");
            String termLanguage = Util.getStringValueTrimmed(workflowMessage, "termLanguage");
            String termDescription = Util.getStringValueTrimmed(workflowMessage,
                    "termDescription");
            // The price is parsed here for every offer type, so a non-numeric price makes even a
            // Free offer fail; for Free offers this unrounded value (or null) is what is sent.
            Double price = convertDouble(priceStr);
            // offerType is compared ignoring case; every type except Free has its price required
            // and rounded to two decimals, e.g. "9.999" becomes 10.0.
            if (!offerType.equalsIgnoreCase("Free")) {
                logger.debug("priceStr: " + priceStr);
                price = formatStringToDouble(priceStr);
            }
            // A present rental window is parsed for every type, but only a Rent offer must carry
            // one that is not "0".
            Long rentalWindowSeconds = (rentalWindowSecondsStr != null) ? Long.valueOf(rentalWindowSecondsStr)
                    : null;
            if (offerType.equalsIgnoreCase("Rent")) {
                rentalWindowSeconds = verifyRentalWindowSeconds(rentalWindowSecondsStr);
            }
            // Restrictions are checked before any remote call, so an invalid restriction list
            // never reaches MediaFirst.
            if (!isValidOfferRestrictions(restrictionsList)) {
                StringBuilder validMsg = new StringBuilder(" Offer restrictions validation failed on CMS side");
                validMsg.append(",please check the input restrictions with the value of mediafirst.offer.valid.restriction.values.validation in MediaFirst.properties!");
                throw new MediaFirstRunTimeException(validMsg.toString());
            }
            String mfTitleOrPackageId = "";
            // A non-blank package id takes precedence, e.g. package "P1" and title "T1" give "P1";
            // with a blank package id the title id is used.
            mfTitleOrPackageId = (StringUtils.isBlank(mfPackageId)) ? mfTitleId : mfPackageId;
            List<CulturedString> terms = null;
            // The term list is built only when a description is given; its language may still be
            // null.
            if (termDescription != null) {
                terms = new ArrayList<>();
                terms.add(new CulturedString(termLanguage, termDescription));
            }

            String managedInHome = Util.getStringValueTrimmed(workflowMessage, "managedInHome");
            String managedOutHome = Util.getStringValueTrimmed(workflowMessage, "managedOutHome");
            String reachInHome = Util.getStringValueTrimmed(workflowMessage, "reachInHome");
            String reachOutofHome = Util.getStringValueTrimmed(workflowMessage, "reachOutofHome");

            // verify the stream limits
            if (!verifyStreamLimits(managedInHome, managedOutHome, reachInHome, reachOutofHome)) {
                // Raised inside the try block, so the catch below wraps it again with the request
                // URL prefix.
                String validMsg = "Offer streamLimits validation failed on CMS side, please make sure the value of streamLimits is numeric and not negative.";
                throw new MediaFirstRunTimeException(validMsg);
            }

            StreamLimits streamLimits = null;

            // A StreamLimits object is sent only when at least one of the four limits is present;
            // otherwise the client receives null.
            if (managedInHome != null || managedOutHome != null || reachInHome != null || reachOutofHome != null) {
                streamLimits = new StreamLimits(
                                                StringUtil.convertStringToInteger(managedInHome),
                                                StringUtil.convertStringToInteger(managedOutHome),
                                                StringUtil.convertStringToInteger(reachInHome),
                                                StringUtil.convertStringToInteger(reachOutofHome));
            }

            // The create call gets no offer id; the id is read from the response message instead.
            if (isCreateOffer()) {
                logger.debug("create offer with url: " + requestURl);
                MediaFirstResponse mfResponse = getMediaFirstRestClient().createOffer(requestURl,
                        mfTitleOrPackageId, qualityLevelsList, price, startUtc, endUtc,
                        offerGroupList, rentalWindowSeconds, offerType, restrictionsList,
                        offerTarget, terms, streamLimits);
                response = buildResponse(workflowMessage, mfResponse);
                // Boolean.TRUE.equals treats a null result as failure, and the offer id is only
                // parsed after a successful create.
                if (Boolean.TRUE.equals(mfResponse.getResult())) {
                    // The response message holds the created offer as JSON, and its id is added to
                    // the ack as "offerId".
                    CreateOrUpdateOffer offerObj = new ObjectMapper().readValue(mfResponse.getMessage(),
                            CreateOrUpdateOffer.class);
                    String offerId = offerObj.getId();
                    logger.debug("offerID = " + offerId);
                    response.putValue("offerId", offerId);
                }
            } else if (isCreateOrUpdateOffer()) {
                logger.debug("create or update offer with url: " + requestURl);
                MediaFirstResponse mfResponse = getMediaFirstRestClient().createOrUpdateOfferById(requestURl,
                        mfTitleOrPackageId, mfOfferId, qualityLevelsList, price, startUtc, endUtc,
                        offerGroupList, rentalWindowSeconds, offerType, restrictionsList, offerTarget,
                        terms,  streamLimits);
                // On the update path the response carries only what buildResponse puts in it; no
                // offer id is parsed from it.
                response = buildResponse(workflowMessage, mfResponse);
            }
            // If requestURl matches neither template, neither branch runs and null is returned.
            return response;
        } catch (Exception e) {
            String nackMsg = "An error occurs during the creation or update of the mediafirst offer for request:" + requestURl;
            logger.error(nackMsg, e);
            // The nack text is the fixed message plus the request URL followed directly by the
            // cause's message, and the cause is kept.
            throw new MediaFirstRunTimeException(nackMsg + e.getMessage(), e);
        }
    }

    private List<String> nullSafeSplitString(String original) {
        // Arrays.asList returns a fixed-size list, so callers must not add to or remove from the
        // result.
        return (original != null) ? Arrays.asList(original.split(delimiter)) : new ArrayList<String>();
    }

    private Double convertDouble(String str) {
        return (str != null) ? Double.valueOf(str) : null;
    }

    private boolean isCreateOffer() {
        // Exact string comparison: the URL must be one of the unformatted templates with %s
        // placeholders still in it.
        return requestURl.equals("/v3/packages/%s/offers") || requestURl.equals("/v3/titles/%s/offers");
    }

    private boolean isCreateOrUpdateOffer() {
        return requestURl.equals("/v3/packages/%s/offers/%s") || requestURl.equals("/v3/titles/%s/offers/%s");
    }

}
