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

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class prepares marker data and updates AVAIL_ID and AVAIL_POSITION fields
 * of the Marvin package in CMS.
 * The logic is as follows:
 * 1. find the profile name - for the current title.
 * 2. Retrieve config items from the profile: the pattern for data URL sid parameter 
 *    and the data URL prefix.
 * 3. Run the pattern through the adaptor to get the converted data URL sid value. 
 * 4. Calculate the TPCL value by using the avail time info.
 * 5. Construct the AVAIL_ID and AVAIL_POSITION fields. 
 *
 */
public class PrepareMarkerDataToAvailPositionField implements CustomNormalizationRule {
    
    /** The PrepareMarkerDataToAvailPositionField rule ID */
    private static final String PREPARE_MARKER_DATA = "PrepareMarkerDataToAvailPositionField";
    /** The UID of the message to request the get preference from Adaptor */
    private static final String MSG_UID_GET_PREFERENCE = "01ut13.801";
    /** The UID of the message to request the string generation by pattern from Adaptor */
    private static final String MSG_UID_GENERATE_STRING_BY_PATTERN = "01MA50";
    /** The key of the dist profile name parameter */
    private static final String DIST_PROFILE_NAME = "distProfileName";
    /** The config item key of the SID pattern used for Marker data url */
    private static final String SID = "marker.data.urlparameter.sidPrefixPattern";
    /** The config item key of the prefix used for Marker data url */
    private static final String URL_PREFIX = "marker.data.urlPrefix";
    /** The adapter service url for CMS 5.x */
    private static final String ADAPTER_SERVICE_URL_CMS_5_X 
    = "http://app:7070/workflow/services/AdaptorService";
    /** The adapter service url for CMS 4.x and 3.x */
    private static final String ADAPTER_SERVICE_URL_CMS_4X_3X 
    = "http://app:8080/workflow/services/AdaptorService";
    /** The ptah of the Available TimeCodeTwo field */
    private static final String AD_AVAIL_TIMECODETWO_XPATH 
    = "/Fields/Avails/Avail/TimeCodeTwo";
    /** The path of the AVAIL_ID field which need to be updated */
    private static final String AD_AVAIL_ID_XPATH = "/Fields/Avails/Avail/Id";
    /** The path of the AVAIL_POSITION field which need to be updated */
    private static final String AD_AVAIL_POSITION_XPATH = 
    "/Fields/Avails/Avail/Position";
    /** The runtime field xpath of the package XML */
    private static final String RUN_TIME_XPATH 
    = "/Fields/Duration/Duration";
    /** It is used to fill the xpath indices which is referring the column */
    private static final int INDICATOR = 1;
    /** The logger */
    private static final Logger logger = 
        Logger.getLogger(PrepareMarkerDataToAvailPositionField.class);

    
    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(PREPARE_MARKER_DATA, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> variables 
        = new ArrayList<CustomRuleParameter>();
        return variables;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title siteTitle) {
        logger.info("Running rule: " + PREPARE_MARKER_DATA 
                + " for Title " + siteTitle.getId());
        
        RuleResults result = new RuleResults(siteTitle);

        //get the dist profile name
        String distProfileName = getDistProfileName(siteTitle);
        if (distProfileName == null) {
            logger.error("The dist profile parameter is not set");
            return result;
        }
        
        String dataURLparameterSidPattern = null;
        String markerDataURLPrefix = null;
        try {
            // retrieve the sid pattern 
            dataURLparameterSidPattern = getPreference(
                    distProfileName, SID);
              //retreive marker data url prefix    
            markerDataURLPrefix = getPreference(distProfileName, URL_PREFIX);
            // Both config items are required; a null from either ends the rule with the title
            // unmodified.
            if (dataURLparameterSidPattern == null || markerDataURLPrefix == null) {
                throw new Exception("Failed to retrieve config items.");
            }
        } catch (Exception e) {
            logger.error("Failed to retrieve all config items from dist profile " 
                    + distProfileName);
            return result;
        }
        String dataURLparameterSid = null;
        
        try {
            // A null result from the pattern conversion is rejected here; it would otherwise
            // become the literal text "null" in the avail id.
            dataURLparameterSid = generateStringByPattern(siteTitle, 
                    dataURLparameterSidPattern);
            if (dataURLparameterSid == null) {
                throw new Exception("Pattern conversion returned no value.");
            }
        } catch (Exception e) {
            logger.error("Failed to convert pattern"
                    + dataURLparameterSidPattern);
            return result;
        }
        
        // Only this step can mark the title modified; every earlier failure returns the result
        // unchanged after logging.
        try {
            boolean updated = updateAvailIDandPositionField(siteTitle, 
                    dataURLparameterSid, markerDataURLPrefix);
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
     * This method is used to prepare and update the avail id and position field values.
     * The logic is as follows:
     * 1. Loop all available TimecodeTwo fields
     * 2. Get the timecode value and convert it to seconds
     * 3. Get the runtime of the package and convert it to seconds.
     * 4. Compare the timecode with the runtime value to get the tcpl.
     * 5. Construct the avail id which is the combination of "data vod SID value" and the sequence 
     * number of the available.
     * 6. Construct the tpcl value
     * 7. Construct the avail id field
     * 8. Construct the avail position field.
     * @param siteTitle the site title
     * @param dataURLparameterSid the data url sid parameter value.
     * @param markerDataURLPrefix the data url prefix
     * @return true when the avail fields are created or updated.
     * @throws Exception if exception occurs
     */
    private boolean updateAvailIDandPositionField(Title siteTitle, 
            String dataURLparameterSid, String markerDataURLPrefix) throws Exception {
        
        boolean modified = false;
        
        //get movie asset
        Asset movieAsset = 
            siteTitle.getAssets(AssetType.MOVIE.name()).get(0);
        if (movieAsset == null) {
            throw new Exception("The movie asset does not exist");
        }
        
        //get runtime field in movie asset
        Field runTimeField = movieAsset.getField(RUN_TIME_XPATH);
        //If it is not set in movie asset, then check it in Title asset
        if (runTimeField == null) {
            //get title asset
            Asset titleAsset = siteTitle.getAssets(
                    AssetType.TITLE.name()).get(0);
            //get runtime field in title asset
            runTimeField = titleAsset.getField(RUN_TIME_XPATH);
            if (runTimeField == null) {
                throw new Exception("The field " + RUN_TIME_XPATH + " does not exist");
            }
        }
        // When the runtime value cannot be converted, this rule won't update avail info.
        long runtimeInSec = 0;
        String runtimeStr = null;
        try {
            runtimeStr = runTimeField.getValue();
            runtimeInSec = convertTimeToSec(runtimeStr);
        } catch (Exception e) {
            throw new Exception("Convert time error for the runtime field value " + runtimeStr 
                    + e.getMessage());
        }
        
        List<Field> listAdAvailTimeCodeTwoField 
            = movieAsset.getFields(AD_AVAIL_TIMECODETWO_XPATH);
        
        String timecode = null;
        String startOffsetStr = null;
        String tcpl = null;
        String slid = null;
        String markerDataUrl = null;
        long startOffsetLong = 0;
        int sequence = 0;
        // With no TimeCodeTwo fields the loop body never runs and false is returned, so the title
        // is not marked modified.
        for (Field timeCodeTwo : listAdAvailTimeCodeTwoField) {
            timecode = timeCodeTwo.getValue();
            try {
                // BOS and EOS are mapped to a clock value before conversion, so an EOS avail
                // resolves to the runtime itself and always ends up POSTROLL.
                startOffsetStr = parseTimeCode(runtimeStr, timecode);
                startOffsetLong = convertTimeToSec(startOffsetStr);
            } catch (Exception e) {
                throw new Exception("Convert time error for the startOffset value" 
                        + startOffsetStr);
            }
            
            tcpl = retrieveDataUrlTcplParameter(runtimeInSec, startOffsetLong);
            
            List<Integer> indices = timeCodeTwo.getIndices();
            // The third index of a TimeCodeTwo field is the avail's position among the Avail
            // elements, so it serves both as the sequence number in the avail id and as the index
            // the new Id and Position fields are written to.
            sequence = indices.get(2);
            // The avail id is the sid value, a dash and the avail sequence; for example sid "ABC"
            // and the second avail give "ABC-2".
            slid = dataURLparameterSid + "-" + sequence;
            
            int parameterStartIndex = markerDataURLPrefix.indexOf("?");
            if (parameterStartIndex > -1) {
                markerDataUrl = markerDataURLPrefix.substring(0, parameterStartIndex) 
                + "?vdur=" + runtimeInSec + "&" + "slid=" + slid + "&" + "tpcl=" + tcpl;
            } else {
                markerDataUrl = markerDataURLPrefix + "?vdur=" + runtimeInSec 
                + "&" + "slid=" + slid + "&" + "tpcl=" + tcpl;    
            }
            
            // Set the Avail Id field
            Field availIDField = createField(AD_AVAIL_ID_XPATH, slid, indices);
            movieAsset.addField(availIDField);
            // Set the Avail position field
            Field availPositionField = createField(AD_AVAIL_POSITION_XPATH,
                    markerDataUrl, indices);
            movieAsset.addField(availPositionField);
            
            modified = true;
        }
        return modified;
    }
    
    /**
     * Create a new field with xpath, value and indices set. 
     * @param xpath the xpath of the new field.
     * @param value the value of the field which will be set 
     * @param indices the indices list of the field which will be set 
     * @return the created field.
     */
    private Field createField(String xpath, String value, List<Integer> indices) {
        Field field = new Field();
        field.setTtvXPath(xpath);
        // Only the third index is kept from the source field; the other three are fixed at 1,
        // which places the new field in the first Avails block and first occurrence of the leaf
        // element.
        List<Integer> indicators = getIndices(indices.get(2));
        field.setIndices(indicators); 
        field.setValue(value);
        return field;
    }
    
    /**
     * Get a list of indices which the position value is set with 
     * the specified value. 
     * @param position the timecode sequence value
     * @return the new indices value
     */
    private List<Integer> getIndices(int position) {
        List<Integer> indices = new ArrayList<Integer>();
        indices.add(INDICATOR);
        indices.add(INDICATOR);
        indices.add(position);
        indices.add(INDICATOR);
        return indices;
    }
    
    /**
     * This method will retrieve the config item which is based on the key 
     * specified.
     * 
     * @param distProfileName - the dist profile name of the dist package.
     * @param configEntry - the key of the config item.
     * @return - the value of the config item.
     * @throws Exception if could not find item from dist profile
     */
    public String getPreference(String distProfileName, String configEntry) throws Exception {
         WorkflowMessage response = null;
         String value = null;
         Map<String, String> payload = new HashMap<String, String>();
         payload.put("user", distProfileName);
         payload.put("key", configEntry);
         WorkflowMessage request = constructMessage(MSG_UID_GET_PREFERENCE, payload,
                 WorkflowMessage.MessageType.control);
         
         try {
             String url = getAdaptorServiceURL();
             IRouter msgSender = new AdaptorRouterImpl(url);
             response = msgSender.send(request);
         } catch (Exception e) {
                 throw new Exception("Retrieving preferences from dist profile "
                         + distProfileName + "failed!");
         }        
         if (response == null) {
             throw new Exception("Retrieving preferences from dist profile "
                     + distProfileName + "failed!");
         }
         // A reply that carries no "value" parameter yields null, which runRule treats as a
         // missing config item.
         value = (String) response.getParameterValue("value");
         return value;
     }
    
    /**
     * This method is used to convert the pattern into the string value.
     * @param siteTitle - the current site title
     * @param pattern - the pattern string
     * @return - the string value after converted, return null if the title asset does not exist.
     * @throws Exception if failed to get the value of the field
     */
     public String generateStringByPattern(Title siteTitle, String pattern) throws Exception {
        String sidPrefix = null;
        //get the title asset to get the title id
        Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
        if (titleAsset == null) {
            return null;
        }
        long titleAssetId = titleAsset.getId();
        WorkflowMessage response = null;
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("assetId", titleAssetId + "");
        payload.put("titleId", siteTitle.getId().toString());
        payload.put("pattern1", pattern);
        WorkflowMessage request = constructMessage(MSG_UID_GENERATE_STRING_BY_PATTERN, payload,
                WorkflowMessage.MessageType.control);
        
        // Unlike getPreference, this call uses the router's built-in adaptor URL and does not
        // probe ports.
        IRouter msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());    
        response = msgSender.send(request);    
        
        sidPrefix = (String) response.getParameterValue("result1");
        logger.debug(pattern + " is converted to: " + sidPrefix);
        return sidPrefix;
    }
    
     /**
      * This method will automatically verify the Adapter Service url
      * for CMS 5.x or CMS 4.x/3.x. 
      * @return - the service url
      * @throws MalformedURLException when the url is malformed
      * @throws IOException when there is error to open connection or get url info.
      */
     private String getAdaptorServiceURL() 
     throws MalformedURLException, IOException {
         String url = null;
         
         HttpURLConnection connection = null;
         int responseCode = 0;

         //Check the adapter service for CMS 5.x first
         try {
             connection = (HttpURLConnection)
                            new URL(ADAPTER_SERVICE_URL_CMS_5_X).openConnection();
                 connection.setRequestMethod("HEAD");
             responseCode = connection.getResponseCode();
             if (responseCode == HttpURLConnection.HTTP_OK) {
                 url = ADAPTER_SERVICE_URL_CMS_5_X;
                 logger.debug(url);
             } else {
                 throw new IOException("Unexpected response code " + responseCode);
             }
         } catch (Exception e) {
             //Check the adapter service for CMS 4.x and 3.x
             connection = (HttpURLConnection)
                        new URL(ADAPTER_SERVICE_URL_CMS_4X_3X).openConnection();
             connection.setRequestMethod("HEAD");
             responseCode = connection.getResponseCode();
             if (responseCode == HttpURLConnection.HTTP_OK) {
                 url = ADAPTER_SERVICE_URL_CMS_4X_3X;
                 logger.debug(url);
             }
         }
         // Null is returned when the chosen probe answers with anything but 200; a failure of the
         // second probe propagates as an exception.
         return url;
     }
    
    /**
     * This is a helper method to get the distribution profile name.
     * @param siteTitle the site title
     * @return the distribution profile name 
     */
    public String getDistProfileName(Title siteTitle) {
        ISiteManager siteManager = getSiteManager();
        long sitTitleId = siteTitle.getId();
        DistributionSite ds = siteManager.getAssociatedDistributionSite(sitTitleId);
        Map<String, String> distConfParams = null;
        if (ds != null) {
            distConfParams = ds.getDistConfParams();
        }
        // No associated site and no config map both mean no profile name; the caller then skips
        // the rule.
        if (distConfParams == null) {
            return null;
        }
        String distProfileName = distConfParams.get(DIST_PROFILE_NAME);
        logger.debug("The distribution profile is " + distProfileName);
        return distProfileName;
    }
    
    /**
     * This method will use the workflow message builder to construct the workflow message.
     * 
     * @param msgUID  - the message id
     * @param paraMap - request data
     * @param type    - message type
     * @return the built WorkflowMessage
     */
    private WorkflowMessage constructMessage(String msgUID, 
            Map<String, String> paraMap, WorkflowMessage.MessageType type) {

        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        WorkflowMessage request = msgBuilder.createWorkflowMessage(msgUID).build();

        // Each payload entry becomes a message value under the same key.
        for (String key : paraMap.keySet()) {
            request.putValue(key, paraMap.get(key));
        }
        request.setType(type);
        return request;
    }

    /**
     *  This method lookup the ISiteManager from the Context.
     *  @return ISiteManager  -   the stateless session bean.
     */
    private synchronized ISiteManager getSiteManager() {
        ISiteManager siteManager = null;

        try {
            siteManager = (ISiteManager) new InitialContext().
            lookup("cms/SiteManager/local");
            return siteManager;
        } catch (NamingException e) {
            throw new RuntimeException("Exception while finding SiteManager: ", e);
        }
    }
    
    /**
     * This method converts time format to seconds.
     * 
     * @param time the time value which could be string of timecode
     * @return the number of seconds of the time value passed in
     * @throws Exception - exception while time is converted to seconds
     */
    private long convertTimeToSec(String time) throws Exception {
        long timeInseLong = 0;
        String[] segments = time.split(":");
        int hours = 0, minutes = 0, seconds = 0;
        // Fewer than three colon-separated parts, e.g. "90" or "01:30", is rejected rather than
        // read as minutes or seconds.
        if (segments.length >= 3) {
            hours = Integer.parseInt(segments[0]);
            minutes = Integer.parseInt(segments[1]);
            seconds = Integer.parseInt(segments[2]);
            // Example: "01:02:03" gives 1*3600 + 2*60 + 3 = 3723. Any fourth segment such as
            // frames is ignored, and a non-numeric segment throws NumberFormatException.
            timeInseLong = hours * 60 * 60 + minutes * 60 + seconds;
            return timeInseLong;
        } else {
            throw new Exception("Time format is not expected: " + time);
        }        
    }
    
    /**
     * This method could retrieve data url TPCL parameter value based on 
     * the runtime and the avail start offset value.
     * 
     * @param runtimeInSec - runtime value in seconds of the package
     * @param startOffsetLong - start offset value in seconds of the avail
     * @return - the TPCL parameter value to be used in the avail position field.
     */
    private String retrieveDataUrlTcplParameter(long runtimeInSec, long startOffsetLong) {
        String tcpl = null;
        // An offset equal to or beyond the runtime counts as POSTROLL, and a negative offset also
        // falls into the last branch.
        if (startOffsetLong == 0) {
            tcpl = "PREROLL";
        } else if (startOffsetLong > 0 && startOffsetLong < runtimeInSec) {
            tcpl = "MIDROLL";
        } else {  // startOffsetLong >= runtimeInSec
            tcpl = "POSTROLL";
        }
        return tcpl;
    }
    
    /**
     * This method is used to parse the time code string in the Available 
     * entity.
     * The "EOS" stands for "end of stream", and the "BOS" stands for "beginning of stream".
     * So when the time code is "EOS", then it should be replaced with title runtime.
     * When it is "BOS", then time code should be replaced with "00:00:00".
     * @param runtimeStr  the title run time in string format
     * @param timecode  the time code in string format
     * @return  the time code in string format after converted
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
