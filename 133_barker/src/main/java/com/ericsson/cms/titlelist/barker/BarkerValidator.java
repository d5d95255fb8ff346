/*
 * Validates barker asset lists and the title assets placed in them, reporting failures as an
 * AssetListValidationException that carries error codes. validateAssetList runs its checks in
 * stages and throws at the first stage that fails. First it checks the list's own barker metadata
 * against the other barker lists on the same channel, then its description length, then each
 * entry's Action flag and asset. validateAssetToAdd runs the per-asset checks plus a partner
 * access check, then throws once with every code it gathered. Besides checking,
 * validateBarkerAssetList writes metadata: it sets the alternating type of continuous lists to na,
 * keeps the Active flags of a channel's lists in step, and gives the evening list the day list's
 * times swapped.
 */
package com.ericsson.cms.titlelist.barker;

import static com.ericsson.cms.titlelist.barker.Constants.*;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Holds no instance state beyond the logger, so the checks share results only through the
 * exception object passed between them.
 */
public class BarkerValidator implements IAssetListValidator {

    private static final Logger logger = Logger.getLogger(BarkerValidator.class);

    @Override
    public void validateAssetList(AssetList cmsBarkerlist) throws AssetListValidationException {
        logger.info("called");
        logger.info("AssetList: " + cmsBarkerlist.getId() + ", " + cmsBarkerlist.getName());
        logger.info("Validating asset list.");

        // One exception object is shared by the two list-level checks; codes that the metadata
        // helpers record without throwing stay on it and go out with the next throw from either
        // check.
        AssetListValidationException descriptionException = new AssetListValidationException();
        validateBarkerAssetList(descriptionException, cmsBarkerlist);
        checkDescriptionSize(descriptionException, cmsBarkerlist);

        // Entries are checked in list order, and the first entry with a bad Action value or a
        // failing asset stops the whole validation, so later entries are not examined.
        for (AssetListAssetMap assetMap : cmsBarkerlist.getAssetsMap()) {
            List<AssetListElementMetadata> assetMetadataElementList = assetMap.getListElementMetadata();

            Iterator<AssetListElementMetadata> iterator = assetMetadataElementList.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                AssetListElementMetadata alem = (AssetListElementMetadata) element;
                logger.info("assetListElementMetadata Name " + alem.getName());
                logger.info("assetListElementMetadata String Value " + alem.getStringValue());
                // The Action element only accepts Y or N
                if (alem.getName().equalsIgnoreCase("Action")) {
                    // The value is trimmed and compared ignoring case, so " y " passes while "Yes"
                    // or an empty string fails with INVALID_ASSET_TYPE.
                    if (!alem.getStringValue().trim().equalsIgnoreCase("Y") && !alem.getStringValue().trim().equalsIgnoreCase("N")) {
                        // A fresh exception is used, so this failure carries only its own code and
                        // none of the codes from the list-level checks.
                        AssetListValidationException exception = new AssetListValidationException();
                        logger.info("NOT A VALID ACTION");
                        exception.add(AssetListErrorCode.INVALID_ASSET_TYPE);
                        if (exception.getCodes().size() > 0) {
                            throw exception;
                        }
                    }
                }
            }

            // Runs only after every metadata element of the entry has passed the Action check; it
            // throws on the first asset whose type, licensing or content class is rejected.
            validateAsset(assetMap.getTitle(), assetMap.getAssetId(), cmsBarkerlist);
        }

    }

    /**
     * Checks one asset before it joins the list; unlike validateAsset it also requires the current
     * user to reach the title's partner, and all four checks run before the single throw, so the
     * exception lists every failing code at once.
     */
    @Override
    public void validateAssetToAdd(Title title, long assetId, AssetList cmsBarkerlist) throws AssetListValidationException {
        logger.info("called");
        logger.info("Title: " + title.getId());
        logger.info("AssetId: " + assetId);
        logger.info("AssetList: " + cmsBarkerlist.getId() + ", " + cmsBarkerlist.getName());

        AssetListValidationException exception = new AssetListValidationException();

        logger.info("Validating a title asset prior adding it to title list.");
        checkAssetType(exception, title, assetId);
        checkLicensingDate(exception, title, cmsBarkerlist);
        checkContentClass(exception, title, cmsBarkerlist);
        checkUserAccesToTitle(exception, title);

        if (exception.getCodes().size() > 0) {
            throw exception;
        }

    }

    /**
     * Same checks as validateAssetToAdd minus the partner access check, used for entries already
     * in the list; a title that fails several checks reports all of their codes together.
     */
    private void validateAsset(Title title, long assetId, AssetList cmsBarkerlist) throws AssetListValidationException {

        AssetListValidationException exception = new AssetListValidationException();

        checkAssetType(exception, title, assetId);
        checkLicensingDate(exception, title, cmsBarkerlist);
        checkContentClass(exception, title, cmsBarkerlist);

        if (exception.getCodes().size() > 0) {
            throw exception;
        }

    }

    /**
     * Validates the barker settings of the list and reconciles them with the other barker lists on
     * its channel, writing metadata into this list and into a matched day or evening list. It
     * returns without error when the list is null, when the list manager lookup fails or finds no
     * lists, or when no barker list shares the channel.
     */
    private void validateBarkerAssetList(AssetListValidationException exception, AssetList barkerAssetsList) throws AssetListValidationException {

        if (barkerAssetsList == null) {
            return;
        }

        // Read the barker fields of the list being validated.
        long barkerIdAsset = barkerAssetsList.getId();

        // A missing field returns null and records MISSING_ASSETLIST_FIELD. A field missing from
        // the list being validated stops this method right after the reads.
        String barkerChannelIdAsset = getAssetString(barkerAssetsList, BKRF_CHANNEL_ID_NAME, exception);
        String barkerTypeAsset = getAssetString(barkerAssetsList, BKRF_BARKER_TYPE_NAME, exception);
        String barkerAltTypeAsset = getAssetString(barkerAssetsList, BKRF_ALTERNATING_TYPE_NAME, exception);
        String barkerActiveAsset = getAssetString(barkerAssetsList, BKRF_BARKER_ACTIVE_NAME, exception);
        if (exception.getCodes().size() > 0) {
            throw exception;
        }

        // A continuous list has no alternation, so any alternating type other than na is
        // overwritten with na, both in the list metadata and in the local copy used below; for
        // example cont with day becomes cont with na.
        if (BKRF_BARKER_TYPE_VALUE_CONT.equals(barkerTypeAsset)
            && !BKRF_ALTERNATING_TYPE_VALUE_NA.equals(barkerAltTypeAsset)) {
            setAssetString(barkerAssetsList, BKRF_ALTERNATING_TYPE_NAME, BKRF_ALTERNATING_TYPE_VALUE_NA, exception);
            barkerAltTypeAsset = BKRF_ALTERNATING_TYPE_VALUE_NA;
        }

        // An alternating list must name day or evening; na or any other value throws
        // INVALID_ASSET_TYPE before any other list is consulted.
        if (BKRF_BARKER_TYPE_VALUE_ALTR.equals(barkerTypeAsset)) {
            if (!BKRF_ALTERNATING_TYPE_VALUE_DAY.equals(barkerAltTypeAsset)
                && !BKRF_ALTERNATING_TYPE_VALUE_EVENING.equals(barkerAltTypeAsset)) {
                exception.add(AssetListErrorCode.INVALID_ASSET_TYPE);
                throw exception;
            }
        }

        List<AssetList> listOfAssetsList = null;

        try {
            // A NamingException is only logged and leaves the list null, which skips every channel
            // check and accepts the list as it is.
            listOfAssetsList = BarkerUtils.getAssetListManager().getAllAssetLists();
        } catch (NamingException e) {
            logger.error(e);
        }

        if (listOfAssetsList == null || listOfAssetsList.isEmpty()) {
            return;
        }

        // Get all the barker asset lists of the same channel.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(BKRF_CHANNEL_ID_NAME, barkerChannelIdAsset);
        // BarkerUtils filters the lists by the given metadata pairs, here only the channel id; the
        // result may contain this list itself, which the loop below skips by id.
        List<AssetList> listOfBkrAssetsListForChannel = BarkerUtils.getListOfBarkerAssetsList(listOfAssetsList, map);

        if (listOfBkrAssetsListForChannel == null || listOfBkrAssetsListForChannel.isEmpty()) {
            return;
        }

        // Check current assets list for duplication.
        AssetList lAlternateDayAssetList = null;
        AssetList lAlternateEveningAssetList = null;
        // Another list with the same barker type and alternating type is a duplicate. Otherwise
        // alternating lists are remembered in their day or evening slot, and a continuous list
        // clashes only when both it and this list are active (T). Fields missing on another list
        // record MISSING_ASSETLIST_FIELD without throwing and compare as null.
        for (AssetList assetsList : listOfBkrAssetsListForChannel) {

            long lIdAsset = assetsList.getId();
            String lTypeAsset = getAssetString(assetsList, BKRF_BARKER_TYPE_NAME, exception);
            String lAltTypeAsset = getAssetString(assetsList, BKRF_ALTERNATING_TYPE_NAME, exception);
            String lActiveAsset = getAssetString(assetsList, BKRF_BARKER_ACTIVE_NAME, exception);

            if (barkerIdAsset != lIdAsset) {
                if (barkerTypeAsset.equals(lTypeAsset) && barkerAltTypeAsset.equals(lAltTypeAsset)) {
                    exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
                    throw exception;
                } else {
                    if (BKRF_BARKER_TYPE_VALUE_ALTR.equals(lTypeAsset)) {
                        if (BKRF_ALTERNATING_TYPE_VALUE_DAY.equals(lAltTypeAsset)) {
                            lAlternateDayAssetList = assetsList;
                        }
                        if (BKRF_ALTERNATING_TYPE_VALUE_EVENING.equals(lAltTypeAsset)) {
                            lAlternateEveningAssetList = assetsList;
                        }
                    } else if (BKRF_BARKER_TYPE_VALUE_CONT.equals(lTypeAsset)) {
                        // For example, an active alternating list beside an active continuous list
                        // on the same channel reaches this branch and throws DUPLICATE_TITLE_TYPE.
                        if (BKRF_BARKER_ACTIVE_VALUE_TRUE.equals(barkerActiveAsset) &&
                            BKRF_BARKER_ACTIVE_VALUE_TRUE.equals(lActiveAsset) ) { 
                            exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
                            throw exception;
                        }
                    } else {
                        logger.error("Unknown barker type asset found.");
                    }
                }
            }
        }

        // After the scan this list takes its own day or evening slot, so each slot then refers to
        // at most one list per channel and the steps below can treat this list like any other.
        if (BKRF_BARKER_TYPE_VALUE_ALTR.equals(barkerTypeAsset)) {
            if (BKRF_ALTERNATING_TYPE_VALUE_DAY.equals(barkerAltTypeAsset)) {
                if (lAlternateDayAssetList != null) {
                    exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
                    throw exception;
                }
                lAlternateDayAssetList = barkerAssetsList;
            }
            if (BKRF_ALTERNATING_TYPE_VALUE_EVENING.equals(barkerAltTypeAsset)) {
                if (lAlternateEveningAssetList != null) {
                    exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
                    throw exception;
                }
                lAlternateEveningAssetList = barkerAssetsList;
            }
        }

        // Set evening barker active status;
        if (BKRF_BARKER_TYPE_VALUE_ALTR.equals(barkerTypeAsset)) {
            // When this list is the day list and an evening list exists, the evening list's Active
            // flag is set to this list's value, T or F.
            if (lAlternateEveningAssetList != null &&
                BKRF_ALTERNATING_TYPE_VALUE_DAY.equals(barkerAltTypeAsset)) {
                if (BKRF_BARKER_ACTIVE_VALUE_TRUE.equals(barkerActiveAsset)) {
                    setAssetString(lAlternateEveningAssetList, BKRF_BARKER_ACTIVE_NAME,
                        BKRF_BARKER_ACTIVE_VALUE_TRUE, exception);
                } else {
                    setAssetString(lAlternateEveningAssetList, BKRF_BARKER_ACTIVE_NAME,
                        BKRF_BARKER_ACTIVE_VALUE_FALSE, exception);
                }
            }
            // When this list is the evening list, the evening slot holds this list (set above), so
            // its Active flag is copied from the stored day list; a day list without the field
            // yields null and sets F.
            if (lAlternateDayAssetList != null &&
                BKRF_ALTERNATING_TYPE_VALUE_EVENING.equals(barkerAltTypeAsset)) {
                if (BKRF_BARKER_ACTIVE_VALUE_TRUE.equals(
                    getAssetString(lAlternateDayAssetList, BKRF_BARKER_ACTIVE_NAME, exception))) {
                    setAssetString(lAlternateEveningAssetList, BKRF_BARKER_ACTIVE_NAME,
                        BKRF_BARKER_ACTIVE_VALUE_TRUE, exception);
                } else {
                    setAssetString(lAlternateEveningAssetList, BKRF_BARKER_ACTIVE_NAME,
                        BKRF_BARKER_ACTIVE_VALUE_FALSE, exception);
                }
            }
        // Set others barkers active statuses.
        } else if (BKRF_BARKER_TYPE_VALUE_CONT.equals(barkerTypeAsset)) {
            // Activating a continuous list turns both alternating lists of the channel off; an
            // inactive continuous list leaves them untouched.
            if (BKRF_BARKER_ACTIVE_VALUE_TRUE.equals(barkerActiveAsset)) {
                if (lAlternateDayAssetList != null) {
                    setAssetString(lAlternateDayAssetList, BKRF_BARKER_ACTIVE_NAME,
                        BKRF_BARKER_ACTIVE_VALUE_FALSE, exception);
                }
                if (lAlternateEveningAssetList != null) {
                    setAssetString(lAlternateEveningAssetList, BKRF_BARKER_ACTIVE_NAME, 
                        BKRF_BARKER_ACTIVE_VALUE_FALSE, exception);
                }
            }
        } else {
            // Types other than altr and cont, such as dflt, get no active-status syncing.
            logger.error("Unknown barker type asset found.");
        }

        // Adjust startPlayoutTime and stopPlayoutTime for the case when
        // existent/current is alternate evening list and the other is alternate
        // day.
        if (lAlternateEveningAssetList != null
            && BKRF_BARKER_TYPE_VALUE_ALTR.equals(barkerTypeAsset)
            && BKRF_ALTERNATING_TYPE_VALUE_DAY.equals(barkerAltTypeAsset)) {

            logger.info("Adjusting time for existent alternating evening barker...");


            // The evening window is the day window reversed: a day list with start 06:00:00 and
            // stop 18:00:00 gives the evening list start 18:00:00 and stop 06:00:00. A missing
            // time field records MISSING_ASSETLIST_FIELD and copies null.
            String startTime = getAssetTimeString(barkerAssetsList, BKRF_PLAYOUT_START_TIME_NAME, exception);
            String stopTime = getAssetTimeString(barkerAssetsList, BKRF_PLAYOUT_STOP_TIME_NAME, exception);
            setAssetTimeString(lAlternateEveningAssetList, BKRF_PLAYOUT_START_TIME_NAME, stopTime, exception);
            setAssetTimeString(lAlternateEveningAssetList, BKRF_PLAYOUT_STOP_TIME_NAME, startTime, exception);
        }
        // Adjust startPlayoutTime and stopPlayoutTime for the case when
        // existent/current is alternate day list and the other is alternate
        // evening
        if (lAlternateDayAssetList != null && BKRF_BARKER_TYPE_VALUE_ALTR.equals(barkerTypeAsset)
            && BKRF_ALTERNATING_TYPE_VALUE_EVENING.equals(barkerAltTypeAsset)) {

            logger.info("Adjusting time for current alternating evening barker...");

            // Same swap as above, but the day list already exists and this evening list receives
            // its reversed times.
            String startTime = getAssetTimeString(lAlternateDayAssetList, BKRF_PLAYOUT_START_TIME_NAME, exception);
            String stopTime = getAssetTimeString(lAlternateDayAssetList, BKRF_PLAYOUT_STOP_TIME_NAME, exception);
            setAssetTimeString(barkerAssetsList, BKRF_PLAYOUT_START_TIME_NAME, stopTime, exception);
            setAssetTimeString(barkerAssetsList, BKRF_PLAYOUT_STOP_TIME_NAME, startTime, exception);
        }

    }

    /**
     * Writes a time value into the named field; when the field is missing, getAssetListMetadata
     * records the code and nothing is written.
     */
    private void setAssetTimeString(AssetList assetList, String name, String value,
                                    AssetListValidationException exception) {
        AssetListMetadata metadata = getAssetListMetadata(assetList, name, exception);

        if (metadata != null) {
            metadata.setTimeValue(value);
        }
    }

    /**
     * Returns the field's time value, or null when the field is missing, in which case a code has
     * been recorded.
     */
    private String getAssetTimeString(AssetList assetList, String name, AssetListValidationException exception) {
        String value = null;
        AssetListMetadata metadata = getAssetListMetadata(assetList, name, exception);

        if (metadata != null) {
            value = metadata.getTimeValue();
        }
        return value;
    }

    /**
     * String counterpart of setAssetTimeString, with the same handling of a missing field.
     */
    private void setAssetString(AssetList assetList, String name, String value,
                                AssetListValidationException exception) {
        AssetListMetadata metadata = getAssetListMetadata(assetList, name, exception);

        if (metadata != null) {
            metadata.setStringValue(value);
        }
    }

    /**
     * String counterpart of getAssetTimeString; callers compare the result with equals on the
     * constant, so a null result never matches.
     */
    private String getAssetString(AssetList assetList, String name, AssetListValidationException exception) {
        String value = null;
        AssetListMetadata metadata = getAssetListMetadata(assetList, name, exception);

        if (metadata != null) {
            value = metadata.getStringValue();
        }
        return value;

    }

    /**
     * Shared lookup for the four accessors above. A null list or name returns null without
     * recording anything, while a missing field records MISSING_ASSETLIST_FIELD and leaves
     * throwing to the caller.
     */
    private AssetListMetadata getAssetListMetadata(AssetList assetList, String name,
                                                   AssetListValidationException exception) {
        AssetListMetadata metadata = null;
        if (assetList != null && name != null){
            metadata = assetList.getAssetListMetadata(name);
            if (metadata == null) {
                exception.add(AssetListErrorCode.MISSING_ASSETLIST_FIELD);
            }            
        }
        return metadata;
    }

    /**
     * A null description passes. 100 characters is the longest accepted length; 101 throws
     * MAX_DESCRIPTION_LENGTH_EXCEEDED together with any codes already on the shared exception.
     */
    private void checkDescriptionSize(AssetListValidationException exception, AssetList cmsBarkerlist)
                                                                                                     throws AssetListValidationException {
        if (cmsBarkerlist.getDescription() != null) {
            if (cmsBarkerlist.getDescription().length() > 100) {
                exception.add(AssetListErrorCode.MAX_DESCRIPTION_LENGTH_EXCEEDED);
                throw exception;
            }
        }
    }

    private void checkUserAccesToTitle(AssetListValidationException exception, Title title) {

        // The partner user manager is looked up by name on every call.
        IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance("PartnerServices/PartnerUserManager",
                                                                                                    IPartnerUserManager.class);

        // Self-partner users may add any title; other users need one of their partners to own the
        // title, otherwise ACCESS_TITLE_DENIED is recorded.
        if (!partnerUserManager.isSelfPartnerUser()) {
            boolean hasAccess = false;
            for (Partner partner : partnerUserManager.getPartnersByCurrentUser()) {
                if (partner.getId() == title.getPartnerId()) {
                    hasAccess = true;
                    break;
                }
            }
            if (!hasAccess) {
                exception.add(AssetListErrorCode.ACCESS_TITLE_DENIED);
            }
        }
    }

    private void checkContentClass(AssetListValidationException exception, Title title, AssetList cmsBarkerlist) {
        // Applies only when the list defines a content class, and then the title's class id must
        // equal it.
        if (cmsBarkerlist.getContentClass() != null) {
            if (!title.getContentClassId().equals(cmsBarkerlist.getContentClass())) {
                exception.add(AssetListErrorCode.INVALID_CONTENT_CLASS);
            }
        }
    }

    /**
     * Uses the first field matching the path; a missing field records MISSING_ASSET_FIELD and
     * returns null, and the caller then skips that value.
     */
    private Field getAssetField(String fieldName, Asset asset, AssetListValidationException exception) {
        Field field = null;

        field = asset.getFirstField(fieldName);
        if (field == null) {
            exception.add(AssetListErrorCode.MISSING_ASSET_FIELD);
        }

        return field;
    }

    private void checkLicensingDate(AssetListValidationException exception, Title title, AssetList cmsBarkerlist) {

        // A title must carry exactly one TITLE asset, which holds the licensing window; with zero
        // or several, the window itself is not checked.
        List<Asset> titleAssets = title.getAsset().getAllAssetsOfType(Constants.TITLE_ASSET_TYPE);
        if (titleAssets.size() > 1) {
            exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
        }
        if (titleAssets.size() == 0) {
            exception.add(AssetListErrorCode.MISSING_TITLE_TYPE);
        }
        if (titleAssets.size() == 1) {
            Asset asset = titleAssets.get(0);

            String titleAssetStartLicensing = Constants.XPATH_PUBLISH;
            Field assetLicensingWindowStart = getAssetField(titleAssetStartLicensing, asset, exception);

            String titleAssetEndLicensing = Constants.XPATH_UNPUBLISH;
            Field assetLicensingWindowEnd = getAssetField(titleAssetEndLicensing, asset, exception);

            Date assetLicensingStart = null;
            if (assetLicensingWindowStart != null) {
                // The cast assumes the field's typed value is a Date.
                assetLicensingStart = (Date) assetLicensingWindowStart.getTypedValue();
            }
            Date assetLicensingEnd = null;
            if (assetLicensingWindowEnd != null) {
                assetLicensingEnd = (Date) assetLicensingWindowEnd.getTypedValue(); 
                assetLicensingEnd = checkTime(assetLicensingEnd);
            }

            logger.info("Adding title to Titlelist with Licensing Start at " + assetLicensingStart +
                        " and  Licensing End at " + assetLicensingEnd);

            // Only expiry is checked: a start in the future is accepted, and when either date is
            // null no window error is recorded. The end is compared after checkTime, so an end at
            // 00:00:00 stays valid until 23:59:59 of that day.
            if (assetLicensingStart != null && assetLicensingEnd != null &&
                assetLicensingEnd.compareTo(Calendar.getInstance().getTime()) < 0) {
                logger.info("Title " + title.getId() + " licensing window end is expired.");
                exception.add(AssetListErrorCode.INVALID_LICENSE_WINDOW);
                return;
            }

            logger.info("Title validated: " + title.getId());

        }

    }

    /**
     * An end date at midnight is moved to 23:59:59, so the last licensed day still counts.
     * Calendar.HOUR_OF_DAY is the 24-hour field, so only midnight reads as 0 here.
     */
    private Date checkTime(Date date) {
        // Calendar.getInstance uses the default time zone, so midnight is judged in that zone.
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(date);
        int hour = newDate.get(Calendar.HOUR_OF_DAY);
        int minute = newDate.get(Calendar.MINUTE);
        int second = newDate.get(Calendar.SECOND);
        if (hour == 0 & minute == 0 & second == 0) {
        	
            newDate.set(Calendar.HOUR_OF_DAY, 23);
            newDate.set(Calendar.MINUTE, 59);
            newDate.set(Calendar.SECOND, 59);
        }
        return newDate.getTime();
    }

    /**
     * Parses an hours:minutes:seconds string and sets those fields on a new Calendar, returning a
     * new Date and leaving the argument unchanged. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a part that is not a number throws
     * NumberFormatException.
     */
    private Date setTimeInfo(Date date, String time) {
        String[] splitedTime = time.split(":");
        int hour = Integer.parseInt(splitedTime[0]);
        int minute = Integer.parseInt(splitedTime[1]);
        int second = Integer.parseInt(splitedTime[2]);

        Calendar newDate = Calendar.getInstance();
        newDate.setTime(date);

        newDate.set(Calendar.HOUR, hour);
        newDate.set(Calendar.MINUTE, minute);
        newDate.set(Calendar.SECOND, second);

        return newDate.getTime();
    }

   // Only PREVIEW and MOVIE assets can be added
    private void checkAssetType(AssetListValidationException exception, Title title, long assetId) {
        // Types are matched exactly, so "movie" or "Preview" is rejected with INVALID_ASSET_TYPE.
        Asset asset = getAssetById(title, assetId);
        if (!asset.getAssetType().equals(Constants.PREVIEW_ASSET_TYPE)
        		&& !asset.getAssetType().equals("MOVIE")) {
            logger.info("Operator tried to add an invalid Asset type ");
            exception.add(AssetListErrorCode.INVALID_ASSET_TYPE);
        } else {
            logger.info("Adding title asset type: " + asset.getAssetType());
        }
    }

    /**
     * Linear search over the title's assets: the first asset with the id wins, and null is
     * returned when none matches.
     */
    private Asset getAssetById(Title title, long assetId) {
        Asset assetResult = null;
        for (Asset asset : title.getAllAssets(false)) {
            if (asset.getId() == assetId) {
                assetResult = asset;
                break;
            }
        }
        return assetResult;
    }

}
