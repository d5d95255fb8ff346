/*
 * Fills the Id and Position fields of each ad avail on a title's movie asset, one pair per avail
 * TimeCodeTwo. runRule finds the distribution profile name, first from a title custom field and
 * otherwise from the associated distribution site. It then fetches the sid pattern and URL prefix
 * preferences for that profile over the adaptor service and converts the pattern into a sid string
 * with a workflow request. Last, updateAvailIDandPositionField builds a marker data URL per avail.
 * The steps must run in this order, since each needs the previous result, and a failure in the
 * preference, pattern or update step is logged and ends the rule early.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <br>
 * <b>Description: </b>Reads the marker data sid pattern and URL prefix preferences of the distribution profile, builds a
 * marker data URL for each avail TimeCodeTwo of the movie asset and populates the avail Id and Position fields.<br>
 * <br>
 * <b>Parameters: MRR Metadata Step Name, used as prefix of the preference keys</b> <br>
 * <br>
 * Preference entries:
 * 
 * marker.data.urlparameter.sidPrefixPattern marker.data.urlPrefix
 *
 * Resulting position value: &lt;urlPrefix>?vdur=&lt;runtime in seconds>&slid=&lt;sid>-&lt;avail index>&tpcl=&lt;PREROLL|MIDROLL|POSTROLL>
 */
public class PrepareMarkerDataToAvailPositionField implements CustomNormalizationRule {

    /**
     * Key passed to NameLookup for the display name and used in log messages.
     */
    private static final String PREPARE_MARKER_DATA = "PrepareMarkerDataToAvailPositionField";
    /**
     * Workflow message ids for the preference request and the pattern request, passed to
     * constructMessage.
     */
    private static final String MSG_UID_GET_PREFERENCE = "01ut13.801";
    private static final String MSG_UID_GENERATE_STRING_BY_PATTERN = "01MA50";
    private static final String DIST_PROFILE_NAME = "distProfileName";
    private static final String SID = "marker.data.urlparameter.sidPrefixPattern";
    private static final String URL_PREFIX = "marker.data.urlPrefix";
    /**
     * getAdaptorServiceURL probes this endpoint first and uses the next one only when the probe
     * throws.
     */
    private static final String ADAPTER_SERVICE_URL_CMS_5_X = "http://app:7070/workflow/services/AdaptorService";
    private static final String ADAPTER_SERVICE_URL_CMS_4X_3X = "http://app:8080/workflow/services/AdaptorService";
    private static final String AD_AVAIL_TIMECODETWO_XPATH = "/Fields/Avails/Avail/TimeCodeTwo";
    private static final String AD_AVAIL_ID_XPATH = "/Fields/Avails/Avail/Id";
    private static final String AD_AVAIL_POSITION_XPATH = "/Fields/Avails/Avail/Position";
    private static final String RUN_TIME_XPATH = "/Fields/Duration/Duration";
    /**
     * Checked on the title asset before falling back to the distribution site's configuration.
     */
    private static final String DIST_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=Dist_Profile]/@value";
    /**
     * Fills the fixed slots of the four-element index list built by getIndices.
     */
    private static final int INDICATOR = 1;
    private static final String MRR_METADATA_STEP_NAME = "MRR_Metadata_Step_Name";

    private static final Logger logger = Logger.getLogger(PrepareMarkerDataToAvailPositionField.class);

    @Override
    public String getName(java.util.Locale locale) {
        return NameLookup.lookupValue(PREPARE_MARKER_DATA, locale);
    }

    /**
     *
     * @param locale
     *            Locale (unused)
     * @return A <code>List</code> of custom rule parameters
     */
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> variables = new ArrayList<>();
        // the step name prefixes the preference keys read from the dist profile
        variables.add(new CustomRuleParameter(MRR_METADATA_STEP_NAME, "MRR Metadata Step Name",
                CustomRuleParameter.ParameterDataType.STRING));
        return variables;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameterMap, Title siteTitle) {
        
        // May be absent; a null value leaves the preference keys unprefixed, while "Step1" gives
        // keys such as "Step1.marker.data.urlPrefix".
        String mrrMetadataStepName = (String) parameterMap.get(MRR_METADATA_STEP_NAME);
        logger.info("Running rule: " + PREPARE_MARKER_DATA + " for Title " + siteTitle.getId());
        logger.info(MRR_METADATA_STEP_NAME + " = " + mrrMetadataStepName);
        
        mrrMetadataStepName = (mrrMetadataStepName != null) ? mrrMetadataStepName + "." : "";
                
        RuleResults result = new RuleResults(siteTitle);

        // get(0) expects the title asset list to have at least one entry.
        Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
        if (null == titleAsset) {
            logger.error("Site Title is not generated properly");
        }

        Field cfDistProfileField = titleAsset.getFirstField(DIST_PROFILE_XPATH);
        // The title custom field wins; only when it is missing is the distribution site consulted.
        String distProfileName = (cfDistProfileField!=null)? cfDistProfileField.getValue():getDistProfileName(siteTitle);
        if (null == distProfileName) {
            logger.error("The dist profile parameter is not set");
            return result;
        }
        logger.info("Distribution Profile: " + distProfileName);

        String dataURLparameterSidPattern = null;
        String markerDataURLPrefix = null;
        // A null preference is turned into an exception so that both failure kinds share one
        // log-and-return path.
        try {
            // Extract these config items using web services
            dataURLparameterSidPattern = getPreference(distProfileName, mrrMetadataStepName + SID);
            markerDataURLPrefix = getPreference(distProfileName, mrrMetadataStepName + URL_PREFIX);

            if (null == dataURLparameterSidPattern || null == markerDataURLPrefix) {
                throw new Exception("Failed to retrieve config items.");
            }

        } catch (Exception e) {
            // Stop execution if that is the case
            logger.error("Failed to retrieve all config items from dist profile " + distProfileName);
            return result;
        }

        String dataURLparameterSid = null;
        try {
            // The pattern is converted once and the same sid is shared by every avail.
            dataURLparameterSid = generateStringByPattern(siteTitle, dataURLparameterSidPattern);
        } catch (Exception e) {
            logger.error("Failed to convert pattern" + dataURLparameterSidPattern);
            return result;
        }
        try {
            // The result is marked modified only when at least one avail was processed without
            // error.
            boolean updated = updateAvailIDandPositionField(siteTitle, dataURLparameterSid, markerDataURLPrefix);
            if (updated) {
                result.setModified(true);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            return result;
        }
        logger.info("Ran Custom normalization rule: " + PREPARE_MARKER_DATA);
        return result;
    }

    /**
     * Derives vdur from the runtime and, for each avail, tpcl from the TimeCodeTwo offset, then
     * adds an Id and a Position field at that avail's index; it returns false when the movie has
     * no TimeCodeTwo fields.
     */
    private boolean updateAvailIDandPositionField(Title siteTitle, String dataURLparameterSid, String markerDataURLPrefix)
            throws Exception {
        boolean modified = false;
        Asset movieAsset = siteTitle.getAssets(AssetType.MOVIE.name()).get(0);
        if (null == movieAsset) {
            throw new Exception("The movie asset does not exist");
        }
        // If there is duration filed on movie asset, use it as vdur.
        // Or use duration field on title asset.
        Field runTimeField = movieAsset.getField(RUN_TIME_XPATH);
        if (null == runTimeField) {
            Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
            runTimeField = titleAsset.getField(RUN_TIME_XPATH);
            if (null == runTimeField) {
                throw new Exception("The field " + RUN_TIME_XPATH + " does not exist");
            }
        }
        long runtimeInSec = 0;
        String runtimeStr = null;
        try {
            runtimeStr = runTimeField.getValue();
            // For example, "01:30:00" gives 5400 seconds, used as vdur and as the MIDROLL/POSTROLL
            // boundary.
            runtimeInSec = convertTimeToSec(runtimeStr);
        } catch (Exception e) {
            throw new Exception("Convert time error for the runtime field value " + runtimeStr + e.getMessage());
        }

        List<Field> listAdAvailTimeCodeTwoField = movieAsset.getFields(AD_AVAIL_TIMECODETWO_XPATH);

        String timecode = null;
        String startOffsetStr = null;
        String tcpl = null;
        String slid = null;
        String markerDataUrl = null;
        long startOffsetLong = 0;
        int sequence = 0;
        for (Field timeCodeTwo : listAdAvailTimeCodeTwoField) {
            timecode = timeCodeTwo.getValue();
            try {
                // BOS and EOS become concrete times before conversion, so EOS always yields the
                // runtime itself.
                startOffsetStr = parseTimeCode(runtimeStr, timecode);
                startOffsetLong = convertTimeToSec(startOffsetStr);
            } catch (Exception e) {
                throw new Exception("Convert time error for the startOffset value" + startOffsetStr);
            }
            tcpl = retrieveDataUrlTcplParameter(runtimeInSec, startOffsetLong);
            List<Integer> indices = timeCodeTwo.getIndices();
            // The third index is the avail's position in Avails and becomes the sid suffix, so sid
            // "ABC" at index 2 gives "ABC-2".
            sequence = indices.get(2);
            slid = dataURLparameterSid + "-" + sequence;
            // removeUnnecessaryParaInURLPrefix
            int parameterStartIndex = markerDataURLPrefix.indexOf("?");
            if (parameterStartIndex > -1) {
                markerDataUrl = markerDataURLPrefix.substring(0, parameterStartIndex) + "?vdur=" + runtimeInSec + "&slid=" + slid
                        + "&tpcl=" + tcpl;
            } else {
                markerDataUrl = markerDataURLPrefix + "?vdur=" + runtimeInSec + "&slid=" + slid + "&tpcl=" + tcpl;
            }

            // Both new fields share the avail index of this TimeCodeTwo, so Id and Position land
            // in the same Avail element.
            Field availIDField = createField(AD_AVAIL_ID_XPATH, slid, indices);
            movieAsset.addField(availIDField);
            Field availPositionField = createField(AD_AVAIL_POSITION_XPATH, markerDataUrl, indices);

            movieAsset.addField(availPositionField);
            modified = true;
        }
        return modified;
    }

    /**
     * Only the avail position (third index) is carried over from the source indices; the other
     * slots are reset to INDICATOR.
     */
    private Field createField(String xpath, String value, List<Integer> indices) {
        Field f = new Field();
        f.setTtvXPath(xpath);
        List<Integer> indicators = getIndices(indices.get(2));
        f.setIndices(indicators);
        f.setValue(value);
        return f;
    }

    /**
     * Returns [1, 1, pos1, 1]; for example, pos1 = 3 gives [1, 1, 3, 1].
     */
    private List<Integer> getIndices(int pos1) {
        List<Integer> indices = new ArrayList<>();
        indices.add(INDICATOR);
        indices.add(INDICATOR);
        indices.add(pos1);
        indices.add(INDICATOR);
        return indices;
    }

    /**
     * Sends the profile name as "user" and the entry as "key", and returns the response's "value"
     * parameter, which may be null; runRule treats a null as a failure.
     */
    public String getPreference(String distProfileName, String configEntry) throws Exception {

        // get preference from cms using the adaptor

        WorkflowMessage response = null;
        String value = null;

        Map<String, String> payload = new HashMap<String, String>();
        payload.put("user", distProfileName);
        payload.put("key", configEntry);

        WorkflowMessage request = constructMessage(MSG_UID_GET_PREFERENCE, payload, WorkflowMessage.MessageType.control);

        try {
            // The endpoint is probed again on every preference request, so each of the two calls
            // in runRule makes its own HEAD request.
            String url = getAdaptorServiceURL();
            IRouter msgSender = new AdaptorRouterImpl(url);
            response = msgSender.send(request);
        } catch (Exception e) {
            // When retrieving dist profile parameters fail to proceed.
            throw new Exception("Retrieving preferences from dist profile " + distProfileName + "failed!");
        }

        if (null == response) {
            // When retrieving dist profile parameters fail to proceed.
            throw new Exception("Retrieving preferences from dist profile " + distProfileName + "failed!");
        }

        value = (String) response.getParameterValue("value");
        return value;
    }

    /**
     * Sends the title asset id, title id and pattern as "pattern1", and returns the "result1"
     * parameter; unlike getPreference it uses the fixed IRouter workflow adaptor URL and lets send
     * exceptions reach runRule.
     */
    public String generateStringByPattern(Title siteTitle, String pattern) throws Exception {
        String sidPrefix = null;
        Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
        // When this returns null, the sid becomes the text "null" in each slid.
        if (null == titleAsset) {
            return null;
        }
        long titleAssetId = titleAsset.getId();
        WorkflowMessage response = null;
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("assetId", titleAssetId + "");
        payload.put("titleId", siteTitle.getId().toString());
        payload.put("pattern1", pattern);

        WorkflowMessage request = constructMessage(MSG_UID_GENERATE_STRING_BY_PATTERN, payload, WorkflowMessage.MessageType.control);
        IRouter msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());

        response = msgSender.send(request);
        sidPrefix = (String) response.getParameterValue("result1");
        logger.debug(pattern + " is converted to: " + sidPrefix);
        return sidPrefix;
    }
    
    /**
     * Chooses between two adaptor endpoints with a HEAD request; a non-200 answer from the first
     * leaves the result null without trying the second, since only an exception starts the
     * fallback.
     */
    private String getAdaptorServiceURL() throws MalformedURLException, IOException {
        String url = null;
        HttpURLConnection connection = null;
        int responseCode = 0;
        try {
            connection = (HttpURLConnection) new URL(ADAPTER_SERVICE_URL_CMS_5_X).openConnection();
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                url = ADAPTER_SERVICE_URL_CMS_5_X;
                logger.debug(url);
            }
        } catch (Exception e) {
            // If this second probe also throws, the exception propagates to getPreference, which
            // wraps it.
            connection = (HttpURLConnection) new URL(ADAPTER_SERVICE_URL_CMS_4X_3X).openConnection();
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                url = ADAPTER_SERVICE_URL_CMS_4X_3X;
                logger.debug(url);
            }
        }
        return url;
    }

    /**
     * Returns null when no distribution site is associated or the site has no configuration
     * parameters; otherwise returns the "distProfileName" entry, which may itself be null.
     */
    public String getDistProfileName(Title siteTitle) {
        ISiteManager siteManager = getSiteManager();
        long sitTitleId = siteTitle.getId();
        DistributionSite ds = siteManager.getAssociatedDistributionSite(sitTitleId);
        Map<String, String> distConfParams = null;
        if (ds != null) {
            distConfParams = ds.getDistConfParams();
        }
        if (null == distConfParams) {
            return null;
        }
        final String distProfileName = distConfParams.get(DIST_PROFILE_NAME);
        logger.debug("The distribution profile is " + distProfileName);
        return distProfileName;
    }

    /**
     * Copies every payload entry into the built message as a value, then sets the message type.
     */
    private WorkflowMessage constructMessage(String msgUID, Map<String, String> paraMap, WorkflowMessage.MessageType type) {
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        WorkflowMessage request = msgBuilder.createWorkflowMessage(msgUID).build();
        for (String key : paraMap.keySet()) {
            request.putValue(key, paraMap.get(key));
        }
        request.setType(type);
        return request;
    }

    /**
     * Looks up a fresh site manager instance on every call through the injection utility.
     */
    private synchronized ISiteManager getSiteManager() {
        ISiteManager siteManager = null;
        siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

        return siteManager;
    }

    /**
     * Needs at least three colon-separated numeric segments, and any extra segment is ignored;
     * "00:02:30" gives 150, while "12:30" throws and a non-numeric segment raises
     * NumberFormatException.
     */
    private long convertTimeToSec(String time) throws Exception {
        long timeInseLong = 0;
        String[] segments = time.split(":");
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        if (segments.length >= 3) {
            hours = Integer.parseInt(segments[0]);
            minutes = Integer.parseInt(segments[1]);
            seconds = Integer.parseInt(segments[2]);
            timeInseLong = hours * 3600 + minutes * 60 + seconds;
            return timeInseLong;
        }

        throw new Exception("Time format is not expected: " + time);

    }

    /**
     * An offset of 0 gives PREROLL and any offset strictly between 0 and the runtime gives
     * MIDROLL. Everything else gives POSTROLL, including an offset equal to the runtime (as EOS
     * produces) or a negative one; with a runtime of 5400, offset 5400 is POSTROLL.
     */
    private String retrieveDataUrlTcplParameter(long runtimeInSec, long startOffsetLong) {
        String tcpl = null;
        if (0 == startOffsetLong) {
            tcpl = "PREROLL";
        } else if (startOffsetLong > 0 && startOffsetLong < runtimeInSec) {
            tcpl = "MIDROLL";
        } else {
            tcpl = "POSTROLL";
        }
        return tcpl;
    }

    /**
     * BOS and EOS are matched regardless of case; any other value is passed through unchanged for
     * convertTimeToSec to check.
     */
    private String parseTimeCode(String runtimeStr, String timecode) {
        String result = null;

        if (timecode.equalsIgnoreCase("BOS")) {
            result = "00:00:00";
        } else if (timecode.equalsIgnoreCase("EOS")) {
            result = runtimeStr;
        } else {
            result = timecode;
        }
        return result;
    }

}
