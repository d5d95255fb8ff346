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
 * Rule that adds an avail id and an avail position URL for each avail TimeCodeTwo field of the
 * movie asset, using settings read from the site's distribution profile.
 */
public class PrepareMarkerDataToAvailPositionField implements CustomNormalizationRule{
	
	private static final String PREPARE_MARKER_DATA = "PrepareMarkerDataToAvailPositionField";
	/**
	 * The get-preference and generate-string requests are identified by these message UIDs.
	 */
	private static final String MSG_UID_GET_PREFERENCE = "01ut13" + ".801";
	private static final String MSG_UID_GENERATE_STRING_BY_PATTERN = "01MA50";
	
	private static final String DIST_PROFILE_NAME = "distProfileName";
	private static final String SID = "marker.data.urlparameter.sidPrefixPattern";
	private static final String URL_PREFIX = "marker.data.urlPrefix";
	private static final String ADAPTER_SERVICE_URL_CMS_5_X = "http://app:7070/workflow/services/AdaptorService";
	private static final String ADAPTER_SERVICE_URL_CMS_4X_3X = "http://app:8080/workflow/services/AdaptorService";
	
	private static final String AD_AVAIL_TIMECODETWO_XPATH = "/Fields/Avails/Avail/TimeCodeTwo";
	private static final String AD_AVAIL_ID_XPATH = "/Fields/Avails/Avail/Id";
	private static final String AD_AVAIL_POSITION_XPATH = "/Fields/Avails/Avail/Position";
	private static final String RUN_TIME_XPATH = "/Fields/Duration/Duration";
	
	private static final int INDICATOR = 1;
	
	private static final Logger logger = Logger.getLogger(PrepareMarkerDataToAvailPositionField.class);
	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(PREPARE_MARKER_DATA, locale);
	}
	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		List<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
		return variables;
	}
	@Override
	public RuleResults runRule(Map<String, Object> parameterMap, Title siteTitle) {
		logger.info("Running rule: PrepareMarkerDataToAvailPositionField for Title " + siteTitle.getId());
		RuleResults result = new RuleResults(siteTitle);
		// Without a distribution profile no settings can be read, so the title is returned
		// unmodified.
		String distProfileName = getDistProfileName(siteTitle);
		if (distProfileName == null) {
			logger.error("The dist profile parameter is not set");
			return result;
		}
		String dataURLparameterSidPattern = null;
		String markerDataURLPrefix = null;
		try {
			// Reading config from dist profile
			dataURLparameterSidPattern = getPreference(distProfileName, SID);
			markerDataURLPrefix = getPreference(distProfileName, URL_PREFIX);
			// Both settings are required; a null from either is treated as a failure.
			if (dataURLparameterSidPattern == null || markerDataURLPrefix == null) {
				throw new Exception("Failed to retrieve config items.");
			}
		}catch (Exception e){
			logger.error("Failed to retrieve all config items from dist profile " + distProfileName);
			return result;
		}
		
		//Determine dataURLparameterSid by converting the configured pattern
		String dataURLparameterSid = null;
		try {
			dataURLparameterSid = generateStringByPattern(siteTitle, dataURLparameterSidPattern);
		} catch (Exception e1) {
			logger.error("Failed to convert pattern" + dataURLparameterSidPattern);
			return result;
		}
		
		//Read the duration and avail time codes, then add avail id and position fields
		try {
			boolean updated = updateAvailIDandPositionField(siteTitle, dataURLparameterSid, markerDataURLPrefix);
			if (updated == true){
				result.setModified(true);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return result;
		}
		logger.info("Ran Custom normalization rule: PrepareMarkerDataToAvailPositionField");
		return result;
	}
	/**
	 * Function to update avail identifier and avail position fields.
	 * 
	 * @param siteTitle The title assigned to a site.
	 * @param dataURLparameterSid The SID prefix used to build the avail identifiers.
	 * @param markerDataURLPrefix The prefix of the marker data URL.
	 * 
	 * @return return the status of updated or not.
	 *  
	 * @throws Exception if the movie asset, the duration field or a time value is not usable.
	 * 
	 */
	private boolean updateAvailIDandPositionField(Title siteTitle, String dataURLparameterSid, String markerDataURLPrefix) throws Exception{
			boolean modified = false;
			// get(0) fails on an empty asset list before the null check below can be reached.
			Asset movieAsset = siteTitle.getAssets(AssetType.MOVIE.name()).get(0);
			if (movieAsset == null){
				throw new Exception("The movie asset does not exist");
			}
			
			// Falls back to the title asset when the movie asset has no duration field.
			Field runTimeField = movieAsset.getField(RUN_TIME_XPATH);
			if (runTimeField == null){
				Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
				runTimeField = titleAsset.getField(RUN_TIME_XPATH);
				if (runTimeField == null){
					throw  new Exception("The field " + RUN_TIME_XPATH + " does not exist");
				}
			}
			long runtimeInSec = 0;
			String runtimeStr = null;
			try{
				runtimeStr = runTimeField.getValue();
				runtimeInSec = convertTimeToSec(runtimeStr);
			}catch (Exception e){
				throw new Exception("Convert time error for the runtime field value " + runtimeStr + e.getMessage() );
			}
			
			List<Field> listAdAvailTimeCodeTwoField = movieAsset.getFields(AD_AVAIL_TIMECODETWO_XPATH);
			
			String timecode = null;
			String startOffsetStr = null;
			String tcpl = null; 
			String slid = null;
			String markerDataUrl = null;
			long startOffsetLong = 0;
			int sequence = 0;
			for (Field timeCodeTwo : listAdAvailTimeCodeTwoField){
				timecode = timeCodeTwo.getValue();
				try{
					// BOS becomes 00:00:00 and EOS becomes the runtime itself, which always yields
					// PREROLL and POSTROLL.
					startOffsetStr = parseTimeCode(runtimeStr, timecode);
					startOffsetLong = convertTimeToSec(startOffsetStr);
				}catch (Exception e){
					throw new Exception("Convert time error for the startOffset value"
							+ startOffsetStr);
				}
				tcpl = retrieveDataUrlTcplParameter(runtimeInSec, startOffsetLong);
				List<Integer> indices = timeCodeTwo.getIndices();
				// The third index of the TimeCodeTwo field is the avail's sequence and is also
				// reused for the new fields.
				sequence = indices.get(2);
				slid = dataURLparameterSid + "-" + sequence;
				int parameterStartIndex = markerDataURLPrefix.indexOf("?");
				if (parameterStartIndex > -1) {
					markerDataUrl = markerDataURLPrefix.substring(0,
							parameterStartIndex) + "?vdur=" + runtimeInSec
							+ "&slid=" + slid + "&tpcl=" + tcpl;
				} else {
					markerDataUrl = markerDataURLPrefix + "?vdur="
							+ runtimeInSec + "&slid=" + slid + "&tpcl=" + tcpl;
				}
				
				Field availIDField = createField(AD_AVAIL_ID_XPATH, slid, indices);
				movieAsset.addField(availIDField); //update avail identifier
				Field availPositionField = createField(AD_AVAIL_POSITION_XPATH, markerDataUrl, indices);
				movieAsset.addField(availPositionField); //update avail position
				modified = true;
			}
			return modified;
	}
	/**
	 * Function to create a new field.
	 * 
	 * @param xpath Xpath of the new field.
	 * @param value The value of the field.
	 * @param indices Indices of the source field; the third one is used as the avail sequence.
	 * 
	 * @return return the created new field.
	 *  
	 */
	
	private Field createField(String xpath, String value, List<Integer> indices){
		Field f = new Field();
		f.setTtvXPath(xpath);
		List<Integer> indicators = getIndices(indices.get(2));
		f.setIndices(indicators);
		f.setValue(value);
		return f;
	}
	/**
	 * Builds the four indices [1, 1, pos1, 1] so the new fields sit under the same avail as the
	 * source time code.
	 */
	private List<Integer> getIndices(int pos1){
		List<Integer> indices = new ArrayList<Integer>();
		indices.add(INDICATOR);
		indices.add(INDICATOR);
		indices.add(pos1);
		indices.add(INDICATOR);
		return indices;
	}
	/**
	 * Function to read preference.
	 * 
	 * @param distProfileName The parameter distProfileName.
	 * @param configEntry The parameter of configEntry.
	 * 
	 * @return return the value of the preference.
	 * 
	 * @throws Exception if the preference could not be retrieved.
	 *  
	 */
	public String getPreference(String distProfileName, String configEntry) throws Exception{

		WorkflowMessage response=null; 
		String value = null;
		Map<String, String> payload = new HashMap<String, String>();
		payload.put("user", distProfileName);
		payload.put("key", configEntry);
		WorkflowMessage request = constructMessage(MSG_UID_GET_PREFERENCE, payload, WorkflowMessage.MessageType.control);
		try {
			// A null URL here makes the router constructor or send fail, and that failure is
			// reported as a retrieval failure.
			String url = getAdaptorServiceURL();
			IRouter msgSender = new AdaptorRouterImpl(url);
			response = msgSender.send(request);
		} catch (Exception e) {
			throw new Exception(
					"Retrieving preferences from dist profile "
							+ distProfileName + "failed!");
		}
		if (response == null) {
			throw new Exception(
					"Retrieving preferences from dist profile "
							+ distProfileName + "failed!");
		} else {
			value = (String) response.getParameterValue("value");
		}
		return value;
	}
	/**
	 * Function to generate String by Pattern.
	 * 
	 * @param siteTitle The title assigned to a site.
	 * @param pattern The pattern used to generate dataURLparameterSid.
	 * 
	 * @return return dataURLparameterSid.
	 * 
	 * @throws Exception if sending the request fails.
	 *  
	 */
	public String generateStringByPattern(Title siteTitle, String pattern) throws Exception{
		String sidPrefix = null;
		Asset titleAsset = siteTitle.getAssets(AssetType.TITLE.name()).get(0);
		if (titleAsset == null){
			return null;
		}
		long titleAssetId = titleAsset.getId();
		WorkflowMessage response = null;	
		Map<String, String> payload = new HashMap<String, String>();
		payload.put("assetId", titleAssetId+"");
		payload.put("titleId", siteTitle.getId().toString());
		payload.put("pattern1", pattern);
		// generate message
		WorkflowMessage request = constructMessage(
				MSG_UID_GENERATE_STRING_BY_PATTERN, payload,
				WorkflowMessage.MessageType.control);

		// send the request
		IRouter msgSender = new AdaptorRouterImpl(
				IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
		// A null response leads to a NullPointerException, which runRule logs as a conversion
		// failure.
		response = msgSender.send(request);
		sidPrefix = (String) response.getParameterValue("result1");

		logger.debug(pattern + " is converted to: " + sidPrefix);
		return sidPrefix;
	}
	/**
	 * Function to get AdaptorService URL.
	 * 
	 * @return return url, or null if no adaptor service answered.
	 * 
	 * @throws MalformedURLException.
	 * @throws IOException.
	 *  
	 */
	private String getAdaptorServiceURL() throws MalformedURLException, IOException {
		String url = null;
		HttpURLConnection connection = null;
		int responseCode = 0;
		try {
			// The first address is probed with HEAD; if it can't be reached, the second address is
			// tried. A non-200 reply from the first address returns null without trying the
			// second.
			connection = (HttpURLConnection) new URL(ADAPTER_SERVICE_URL_CMS_5_X).openConnection();
			connection.setRequestMethod("HEAD");
			responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				// use the CMS 5.x adaptor service
				url = ADAPTER_SERVICE_URL_CMS_5_X;
				logger.debug(url);
			}
		} catch (Exception e) {
			// A failure while probing the second address propagates to getPreference.
			connection = (HttpURLConnection) new URL(ADAPTER_SERVICE_URL_CMS_4X_3X).openConnection();
			connection.setRequestMethod("HEAD");
			responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				// use the CMS 4.x adaptor service
				url = ADAPTER_SERVICE_URL_CMS_4X_3X;
				logger.debug(url);
			}

		}
		return url;
	}
	/**
	 * Function to get dist profile name.
	 * 
	 * @param siteTitle The title assigned to a site.
	 * 
	 * @return return the distProfileName, or null if it is not configured.
	 *  
	 */
	public String getDistProfileName(Title siteTitle){
		ISiteManager siteManager = getSiteManager();
		long sitTitleId = siteTitle.getId();
		// A site without a distribution site or without config parameters yields null.
		DistributionSite ds = siteManager.getAssociatedDistributionSite(sitTitleId);
		Map<String, String> distConfParams = null;
		if (ds != null) {
			distConfParams = ds.getDistConfParams();
		}
		if (distConfParams == null) {
			return null;
		} else {
			String distProfileName = distConfParams.get(DIST_PROFILE_NAME);
			logger.debug("The distribution profile is " + distProfileName);
			return distProfileName;
		}
	}
	private WorkflowMessage constructMessage(String msgUID,
			Map<String, String> paraMap, WorkflowMessage.MessageType type) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(msgUID)
				.build();
		for (String key : paraMap.keySet()) {
			request.putValue(key, paraMap.get(key));
		}
		request.setType(type);
		return request;
	}  
	/**
	 * Looks up the site manager on every call rather than caching it.
	 */
	private synchronized ISiteManager getSiteManager(){
		ISiteManager siteManager = null;
		siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		return siteManager;
	}
	/**
	 * Reads the first three colon-separated fields as hours, minutes and seconds and ignores any
	 * further field. For example "01:30:15" gives 5415 and "00:10:00:12" gives 600. Non-numeric
	 * parts throw NumberFormatException.
	 */
	private long convertTimeToSec(String time) throws Exception{
		long timeInseLong = 0;
		String[] segments = time.split(":");
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		if (segments.length >= 3){
			hours = Integer.parseInt(segments[0]);
			minutes = Integer.parseInt(segments[1]);
			seconds = Integer.parseInt(segments[2]);
			timeInseLong = hours*60*60 + minutes*60 + seconds;
		}else{
			throw new Exception("Time format is not expected: " + time);
		}
		return timeInseLong;
	}
	/**
	 * An offset equal to or greater than the runtime, or negative, yields POSTROLL.
	 */
	private String retrieveDataUrlTcplParameter(long runtimeInSec, long startOffsetLong){
		/*
		There are three possible values :
		  PREROLL (if startsAt = 0 )
		  MIDROLL (if startsAt > 0 and < duration)
		  POSTROLL (otherwise)
		*/
		String tcpl = null;
		if (startOffsetLong == 0){
			tcpl = "PREROLL";
		}else if ((startOffsetLong > 0 ) && (startOffsetLong < runtimeInSec)){
			tcpl = "MIDROLL";
		}else {
			tcpl = "POSTROLL";
		}
		return tcpl;
	}
	private String parseTimeCode(String runtimeStr, String timecode){
		String result = null;
		if (timecode.equalsIgnoreCase("BOS")){
			result = "00:00:00";
		}else if(timecode.equalsIgnoreCase("EOS")){
			result = runtimeStr;
		}else{
			result = timecode;
		}
		return result;
	}
}
