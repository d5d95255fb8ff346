package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.prepack.common.DetectableProperties;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Create or Update Display Asset with given Offer type.
 */
public class CreateOrUpdateDisplayAsset implements CustomNormalizationRule {
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateDisplayAsset.class));

	private static final String XPATH_DELIMETER = "/";
	private static final String FIELD_VALUE_DELIMETER = "\\s*,\\s*";
	private static final String EMPTY = "empty";
	protected static final String OFFER_KEY = "offerKey";
	
	private static final String MSG_UID_GET_ASSET_IDS_BY_PLATFORM_KEY = "01MA89"; 
	private static final String PRAM_VALIDATION_METHOD_CONFIGURATION = "/opt/sysavio/cms/workflow/preferences/mediafirst-offer-param-validation-method.properties";
	
	
	private DetectableProperties config = new DetectableProperties(PRAM_VALIDATION_METHOD_CONFIGURATION);
	
	private String ruleName;
	private List<MediaFirstOfferParam> offerParams;
	private MediaFirstOfferType offerType;
	
	public CreateOrUpdateDisplayAsset(MediaFirstOfferType offerType, List<MediaFirstOfferParam> offerParams, String ruleName) {
		this.offerType = offerType;
		this.offerParams = offerParams;
		this.ruleName = ruleName;
	}
	
	/**
	 * Get rule name.
	 */
	public String getName(Locale locale) {
		return NameLookup.lookupValue(this.ruleName, locale);
	}
	
	/**
	 * Get rule parameters.
	 */
	public List<CustomRuleParameter> getParameters(Locale locale) {
		List<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(OFFER_KEY, "Offer Key", CustomRuleParameter.ParameterDataType.STRING));
		
		for (MediaFirstOfferParam param : this.offerParams) {
			// Offer type is set by the subclass, not configured, so it is not offered as a rule
			// parameter.
			if (param != MediaFirstOfferParam.OFFER_TYPE) {
				crp.add(this.constructCustomRuleParameter(param));
			}
		}
		return crp;
	}
	
	/**
	 * Main entrance
	 * The modified flag is true if a display asset is created or updated.
	 */
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		boolean modified = false;
		try {
			LOGGER.info("Running rule: " + this.ruleName + " for Title " + title.getId());
			// Any failure, including runtime errors, is logged and treated as not modified, so one
			// bad title does not stop the rule run.
			modified = createOrUpdateOfferWithOfferType(parameters, title);
		} catch (Throwable e) {
			LOGGER.error("Creating or Updating Offer failed", e);
		}
		
		RuleResults result = new RuleResults(title);
		if (modified) {
			result.setModified(true);
		}
		return result;
	}
	
	/**
	 * Main method for Create Or Update Offer.
	 * 
	 * @param parameters - Rule parameters assembled by rule manager from rule config. 
	 * <br>Key -  param name, value - full xpath / fixed string 
	 * @param title TTV Title
	 * 
	 * @return boolean - The modified flag is true if a display asset is created or updated
	 * @throws Throwable
	 */
	public boolean createOrUpdateOfferWithOfferType(Map<String, Object> parameters, Title title) throws Throwable {
		List<Asset> dispalyAssetList = title.getAssets(AssetType.DISPLAY.name());
		
		Map<String, Object> parameterValues = getValueforParameters(title, parameters);
		// The offer key entry is a list of enum values built by getOfferKeys, not a string; at
		// least one recognised key is needed to match existing assets.
		if (((List<MediaFirstOfferParam>) parameterValues.get(OFFER_KEY)).isEmpty()) {
			LOGGER.error("exit. no valid offer keys configured!");
			return false;
		}

		
		String message = validateOfferAssetType(parameterValues);
		if (message != null) {
			LOGGER.error(message);
			return false;
		}
		
		// The offer type is added after key resolution so it is written to the asset but can never
		// be chosen as a match key from rule parameters.
		parameterValues.put(MediaFirstOfferParam.OFFER_TYPE.getParamName(), this.offerType.toString());
 
		List<Asset> existingAssetList = getExistingAsset(dispalyAssetList, parameterValues);
		// No matching display asset means a new one is created; exactly one is updated in place;
		// two or more are left untouched because the target is ambiguous.
		if (existingAssetList.size() == 0) {
			LOGGER.info("creating new asset...");
			
			Asset offer = createDisplayAsset(title);
			
			setValuesForAsset(offer, parameterValues, this.offerParams);
			
			return true;	
		} else if (existingAssetList.size() == 1) {
			LOGGER.info("updating existing asset...");
			
			Asset offer = existingAssetList.get(0);
			setValuesForAsset(offer, parameterValues, this.offerParams);
			
			return true;
		} else {
			LOGGER.info("Do nothing as Multi existing offers were found with given key...");
			return false;
		}
				 
	}
	
	/**
	 * Construct custom rule parameter with given param.
	 */
	public CustomRuleParameter constructCustomRuleParameter (MediaFirstOfferParam param) {
		return new CustomRuleParameter(param.getParamName(), param.getDisplayName(), CustomRuleParameter.ParameterDataType.STRING);
	}
	
	/**
	 * Get field value for parameters.
	 * <br>- Key - offer Param Name, Value - key
	 * <br>if Value contains delimeter '/' means field value comes from fields. Key - platform key, Value, xpath. If not starts with '/', means fixed value
	 * 
	 * @param title
	 * @param parameters
	 * @return Map<String, Object>
	 * @throws Throwable
	 */
	public Map<String, Object> getValueforParameters(Title title, Map<String, Object> parameters) throws Throwable {
		LOGGER.debug("getValueforParameters...");
		Map<String, Object> parameterValues = new HashMap<String, Object>();
		Iterator<Map.Entry<String, Object>> paramsIterator = parameters.entrySet().iterator();
		while(paramsIterator.hasNext()) {
			Map.Entry<String, Object> entry = paramsIterator.next();
			if (OFFER_KEY.equals(entry.getKey())) {
				parameterValues.put(entry.getKey(), getOfferKeys((String)entry.getValue()));
			} else {
				parameterValues.put(entry.getKey(), getParameterValue(title, (String)entry.getValue()));
			}
		}
		return parameterValues;
	}
	
	/**
	 * Get param value by looking up fieldValue.
	 * <br>if Value contains delimeter '/' means field value comes from fields. Key - platform key, Value, xpath. If not starts with '/', means fixed value
	 * 
	 * @param title TTV title
	 * @param fieldValue String
	 * @return String
	 * @throws Throwable
	 */
	public String getParameterValue(Title title, String fieldValue) throws Throwable {
	
		String value = "";
		// A value starting with "/" is a reference "/<platformKey>/<xpath>"; anything else is a
		// literal. For "/TITLE/Fields/Name" the key is "TITLE" and the xpath is "/Fields/Name",
		// since substring skips the key plus one character from the start.
		boolean isXpath = (fieldValue!=null && fieldValue.startsWith(XPATH_DELIMETER));
		if (isXpath) {
			String platformKey = fieldValue.split(XPATH_DELIMETER)[1];
			String xpath = fieldValue.substring(platformKey.length()+1);

			Asset asset = null;
			if (AssetType.TITLE.name().equals(platformKey)) {
				// The TITLE key takes the first title asset directly instead of sending a lookup
				// message.
				asset = title.getAssets(AssetType.TITLE.name()).get(0);
			} else {
				asset = getAssetsByPlatformKey(title, platformKey);
			}
			value = getAssetFieldValue(asset, xpath);
		} else {
			// The literal "empty", in any case, stands for an empty string; a null value that is
			// not an xpath fails on trim().
			value = EMPTY.equalsIgnoreCase(fieldValue)? "" : fieldValue.trim();
		}
		
		return value;
	}
	
	/**
	 * Create new Display Asset under Package Asset.
	 * 
	 * @param title TTV Title
	 * 
	 * @return Asset The newly Display Asset created. 
	 */
	public Asset createDisplayAsset(Title title) {
		Asset packageAsset = title.getAssets(AssetType.PACKAGE.name()).get(0);
		
		Asset newAsset = new Item();
		((Item)newAsset).setType(AssetType.DISPLAY.name());
		
		// New assets are flagged with CreateOffer=true; updated assets keep whatever flag they
		// had.
		setAssetFieldValue(newAsset, "/Fields/BillingInfo/CreateOffer", "true");
		
		packageAsset.addChild(newAsset);
		return newAsset;
	}
	
	/**
	 * Set Display Asset values with parameter values
	 * 
	 * @param displayAsset target display asset
	 * @param parameterValues Map<String, Object> input parameter values
	 * @param offerParams List<MediaFirstOfferParam> offer params
	 */
	public void setValuesForAsset(Asset displayAsset, Map<String, Object> parameterValues, List<MediaFirstOfferParam> offerParams) {
		//set values for offer fields
		for (MediaFirstOfferParam param : offerParams) {
			if (param.isMultiValueField()) {
				setValueForMultiValueField(displayAsset, param.getxPath(), (String)parameterValues.get(param.getParamName()));
			} else {
				setAssetFieldValue(displayAsset, param.getxPath(), (String)parameterValues.get(param.getParamName()));
			}
		}
	}
	
	/**
	 * Get offer Keys 
	 * 
	 * @param keys String
	 * @return offer key list
	 */
	protected List<MediaFirstOfferParam> getOfferKeys(String keys) {
		List<MediaFirstOfferParam> validKeys = new ArrayList<MediaFirstOfferParam>();
		
		// Keys are split on commas with surrounding spaces; names that getEnum does not recognise
		// are silently dropped.
		String[] keyArr = keys.split(FIELD_VALUE_DELIMETER);
		for (String key: keyArr) {
			MediaFirstOfferParam offerKey = MediaFirstOfferParam.getEnum(key);
			if (offerKey != null) {
				validKeys.add(offerKey);
			}
		}
		LOGGER.debug("validKeys:"+validKeys);
		
		return validKeys;
	}
	
	/**
	 * Get existing asset by checking of key exist in given assets.
	 * 
	 * @param dispalyAssetList List<Asset> target assets
	 * @param parameterValues Map<String, Object> parameters
	 */
	public List<Asset> getExistingAsset(List<Asset> dispalyAssetList, Map<String, Object> parameterValues) {
		LOGGER.debug("Number of  dispaly asset:" + dispalyAssetList.size());
		
		List<Asset> existingAssets = new ArrayList<Asset>();
		try {
			if (dispalyAssetList.isEmpty()) {
				return existingAssets;
			}
			
			for(Asset asset : dispalyAssetList){
				if (checkIfKeyExist(parameterValues, asset)) {
					existingAssets.add(asset);
					LOGGER.debug("asset:"+asset);
				}
			}
		} catch (ParseException e) {
			throw new IllegalStateException("Start or end UTC could not be parsed", e);
		}
		
		return existingAssets;
	}
	
	/**
	 * Get field values by looking up given fieldXpath and split with ','  if there are multi occurrences
	 * 
	 * @param asset target asset
	 * @param fieldXpath String
	 * @return String field values split by ','
	 */
	private String  getAssetFieldValue(Asset asset, String fieldXpath){
		List<Field> fields = asset.getFields(fieldXpath);
		String values = "";

		for(Field f : fields){
			if(f.getValue() == null){
				continue;
			}
			
			// Several occurrences are joined with "," and no spaces, e.g. "HD,SD"; null values are
			// skipped.
			values = values.isEmpty() ? f.getValue() : values.concat(",").concat(f.getValue());
		}
		
		return values;
	}
	
	/**
	 * Get field typed value by looking up given fieldXpath
	 * 
	 * @param asset target asset
	 * @param fieldXpath String
	 * @return Object field typed values
	 */
	private Object getAssetFieldTypedValue(Asset asset, String fieldXpath) {
		Field f = asset.getFirstField(fieldXpath);
		// A missing field yields "" rather than null, which the comparisons below treat as a
		// string.
		return (f==null)? "" : f.getTypedValue();
	}
	
	/**
	 * Get list of field values by looking up given fieldXpath 
	 * 
	 * @param asset target asset
	 * @param fieldXpath String
	 * @return List<String>
	 */
	private List<String> getAssetFieldMultiValues(Asset asset, String fieldXpath) {
		List<Field> fields = asset.getFields(fieldXpath);
		List<String> values = new ArrayList<String>();
		
		if(!fields.isEmpty()){
			for(Field f : fields){
				if(f.getValue() == null){
					continue;
				}
				
				values.add(f.getValue());
			}
		}
		return values;
	}
	
	/**
	 * Set field value
	 * 
	 * @param asset target asset
	 * @param fieldXpath String
	 * @param fieldValue String
	 */
	private void setAssetFieldValue(Asset asset, String fieldXpath, String fieldValue){
		LOGGER.debug("setAssetFieldValue: Xpath="+fieldXpath+", value="+fieldValue);
		// A null parameter value fails here on trim().
		asset.updateFieldValue(fieldXpath, fieldValue.trim());
	}
	
	/**
	 * Set value for multi value field
	 * 
	 * @param asset target asset
	 * @param fieldXpath String
	 * @param fieldValue String, split by ',' if contains more than one value
	 */
	private void setValueForMultiValueField (Asset asset, String fieldXpath, String fieldValue) {
		LOGGER.debug("setValueForMultiValueField: Xpath="+fieldXpath+", value="+fieldValue);
		
		List<Field> newFields = new ArrayList<Field>();
		
		// All existing fields at this xpath are dropped and rebuilt, so the new list fully
		// replaces the old values.
		List<Field> fullFields = asset.getFields();
		for (Field f : fullFields) {
			if (!f.getTtvXPath().equals(fieldXpath)) {
				newFields.add(f);
			}
		}
		
		List<String> values = new ArrayList<String> ();
		// Terms description is kept whole because it may contain commas of its own.
		if (MediaFirstOfferParam.getEnum(fieldXpath) == MediaFirstOfferParam.TERMS_DESCRIPTION) {
			values.add(fieldValue);
		} else {
			values = Arrays.asList(fieldValue.split(FIELD_VALUE_DELIMETER));
		}
		
		for (int i=0; i<values.size(); i++) {
			Field f = new Field();
			f.setTtvXPath(fieldXpath);
			f.setIndices(getIndicatorList(fieldXpath, i));
			f.setParentAsset(asset);
			// A top-level asset with no root acts as its own root.
			Asset rootAsset = asset.getRoot() == null? asset : asset.getRoot();
			f.setValue(values.get(i));
			f.setRoot(rootAsset);
			
			newFields.add(f);
		}
		
		asset.setFields(newFields);
	}
	
	/**
	 * Get indicator list for given asset
	 * 
	 * @param fieldXpath String
	 * @param vIndex int
	 */
	public List<Integer> getIndicatorList(String fieldXpath, int vIndex) {
		// Every path level gets index 1 and the last level gets 1 plus the value position. For
		// "/Fields/Groups/Group", split gives 4 parts, depth 3, indices [1,1,1+i].
		int pathDepth = fieldXpath.split(XPATH_DELIMETER).length;
		pathDepth--;
		LOGGER.debug("pathDepth="+pathDepth);
		int indicator = 1;
		List<Integer> list = new ArrayList<Integer>();
		for (int i=1; i<pathDepth; i++) {
			list.add(indicator);
		}
		list.add(indicator + vIndex);
		LOGGER.debug("getIndicatorList: list="+list);
		return list;
	}

	/**
	 * Check if key exist for given Offer Asset. 
	 * <br>
	 * @param parameterValues key - offer param, value - new value
	 * @param offer Offer Asset
	 * <br>
	 * return false if key doesn't exist otherwise true
	 * @throws ParseException
	 */
	public boolean checkIfKeyExist(Map<String, Object> parameterValues, Asset offer) throws ParseException {
		LOGGER.debug("checkIfKeyExist...");
		List<MediaFirstOfferParam> offerKeys = (List<MediaFirstOfferParam>)parameterValues.get(OFFER_KEY);
		// All keys must match for an asset to count as existing; the loop stops at the first key
		// that fails.
		boolean assetExists = true;
		
		//compare with each key
		for (MediaFirstOfferParam key: offerKeys){
			// The comparison method per key comes from the properties file, keyed by the display
			// name with spaces turned to underscores.
			switch (getValidationMethod(key.getDisplayName())) {
				case EQUAL:
					assetExists = assetExists && checkIfOfferParamEqual(parameterValues, offer, key);
					break;
				case EXIST:
					assetExists = assetExists && checkIfListElementUsed(parameterValues, offer, key);
					break;
				case OVERLAP:
					assetExists = assetExists && checkIfUTCOverlap(parameterValues, offer, key);
					break;
				default:
					assetExists = assetExists && checkIfOfferParamEqual(parameterValues, offer, key);
					break;
			}
			
			if (!assetExists) {
				return assetExists;
			}
		}
	
		return assetExists;
	}
	
	/**
	 * Check if offer param is equal. Compare with existing display asset field value.
	 * <br>
	 * @param parameterValues  key - offer param, value - new value
	 * @param offer Offer Asset
	 * @param param MediaFirstOfferParam to be compared
	 * <br>
	 * return true if equal otherwise false.
	 */
	protected boolean checkIfOfferParamEqual(Map<String, Object> parameterValues, Asset offer, MediaFirstOfferParam param) {
		LOGGER.debug("checkIfOfferParamEqual validate: "+param.getDisplayName());
		String valueStr = (String)parameterValues.get(param.getParamName());
		
		if (param.isMultiValueField()) {
			List<String> existingValues = getAssetFieldMultiValues(offer, param.getxPath());
			List<String> newValues = Arrays.asList(valueStr.split(FIELD_VALUE_DELIMETER));
			
			// Multi-values match as sets of equal size; order is ignored.
			return existingValues.size() == newValues.size() && existingValues.containsAll(newValues);
		} else {
			Object existingValue = getAssetFieldTypedValue(offer, param.getxPath());
			if (existingValue instanceof Float) {
				// Boxed numbers are unboxed before ==, so the numeric values are compared, not
				// references.
				return (Float) existingValue == Float.parseFloat(valueStr);
			} else if (existingValue instanceof Integer) {
				return (Integer) existingValue == Integer.parseInt(valueStr);
			} else if (existingValue instanceof Long) {
				return (Long) existingValue == Long.parseLong(valueStr);
			} else {
				return valueStr.equals((String) existingValue);
			}
		}
	}
	
	/**
	 * Check if UTC window is overlap. Compare with existing Display asset field values.
	 * 
	 * @param parameterValues
	 * @param offer Offer Asset
	 * @param param MediaFirstOfferParam to be compared
	 * 
	 * @return true if overlap otherwise false
	 * @throws ParseException
	 */
	public boolean checkIfUTCOverlap(Map<String, Object> parameterValues, Asset offer, MediaFirstOfferParam param) throws ParseException {
		LOGGER.debug("checkIfUTCOverlap validate:"+param.getDisplayName());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Object startUTC = getAssetFieldTypedValue(offer, MediaFirstOfferParam.START_UTC.getxPath());
		Object endUTC = getAssetFieldTypedValue(offer, MediaFirstOfferParam.END_UTC.getxPath());
		// Incoming times may use the ISO "T" separator, which is replaced to fit the pattern; the
		// pattern carries no zone, so the JVM default zone applies.
		Date startUTCNew = sdf.parse(((String)parameterValues.get(MediaFirstOfferParam.START_UTC.getParamName())).replace("T"," "));
		Date endUTCNew = sdf.parse(((String)parameterValues.get(MediaFirstOfferParam.END_UTC.getParamName())).replace("T", " "));
		
		// The windows overlap unless one ends before the other starts; touching endpoints count as
		// overlap. An existing window without a start or end date is open on that side.
		return !((endUTC instanceof Date && startUTCNew.after((Date)endUTC))
				|| (startUTC instanceof Date && endUTCNew.before((Date)startUTC)));//overlap
	}
	
	/**
	 * Check if list element is used. Compare with existing display asset field value.
	 * 
	 * @param parameterValues
	 * @param offer Offer Asset
	 * @param param MediaFirstOfferParam to be compared
	 * 
	 * @return true if any exist otherwise false
	 */
	public boolean checkIfListElementUsed(Map<String, Object> parameterValues, Asset offer, MediaFirstOfferParam param) {
		LOGGER.debug("checkIfListElementUsed validate:"+param.getDisplayName());
		
		String vStrNew = (String)parameterValues.get(param.getParamName());
		List<String> valuesNew = Arrays.asList(vStrNew.split(FIELD_VALUE_DELIMETER));
		List<String> values = getAssetFieldMultiValues(offer, param.getxPath());
		
		// A single shared element is enough to count as used.
		for(String v : valuesNew){
			if(values.contains(v)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get Assets by platform key
	 * 
	 * @param platformKey String platform key(This is the asset id in the package asset xml file)
	 * @return Asset with the asset id returned for the platform key
	 * @throws Throwable if the platform key is incorrect or the lookup fails
	 */
	protected Asset getAssetsByPlatformKey(Title title, String platformKey) throws Throwable {
		LOGGER.debug("getAssetsByPlatformKey: platformKey="+platformKey);
		
		Map<String, String> payload = new HashMap<String, String>();
		payload.put("titleId", title.getId().toString());
		payload.put("platformKey", platformKey);
		
		WorkflowMessage request = constructMessage(MSG_UID_GET_ASSET_IDS_BY_PLATFORM_KEY, payload, WorkflowMessage.MessageType.control);
		IRouter msgSender = AdaptorRouterFactory.createAdaptorRouter(MSG_UID_GET_ASSET_IDS_BY_PLATFORM_KEY);
		WorkflowMessage response = msgSender.send(request);
		
		// The response parameter holds a single id string that is parsed as a long.
		String assetId = (String)response.getParameterValue("assetIdList");
		if (assetId == null) {
			throw new Exception("platformKey is incorrect!");
		}
		
		return title.getAsset(Long.parseLong(assetId));
	}
	
	/**
	 * Construct workflow message 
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
	 * Get MediaFirstOfferParamsComparator from configuration
	 */
	public MediaFirstOfferParamsComparator getValidationMethod(String displayName) {
		String method = config.getPropertyValue(displayName.replaceAll(" ","_"));
		MediaFirstOfferParamsComparator mComparator;
		// A missing or empty setting falls back to EQUAL; an unknown name makes valueOf throw.
		if (method == null || method.isEmpty()) {
			mComparator = MediaFirstOfferParamsComparator.EQUAL;
		} else {
			mComparator = MediaFirstOfferParamsComparator.valueOf(method);
		}
		return mComparator;
	}
	
	/** Validate Offer Asset Type. Only values contained in the configuration are valid, otherwise a error message will be returned
	 * 
	 * @param parameterValues
	 * 
	 * @return String return null if valid, a error message if not valid
	 */
	public String validateOfferAssetType(Map<String, Object> parameterValues) {
		String message = null;
		String range = config.getPropertyValue(MediaFirstOfferParam.OFFER_ASSET_TYPE.getDisplayName().replaceAll(" ","_")+".Range");
		// The configured range is split on bare commas, and the incoming value is lowercased
		// before the lookup, so range entries must be lowercase with no spaces.
		List<String> rangeList = Arrays.asList(range.split(","));
		if (!rangeList.contains(parameterValues.get(MediaFirstOfferParam.OFFER_ASSET_TYPE.getParamName()).toString().toLowerCase())) {
			message = "exit. Value of Param \""+MediaFirstOfferParam.OFFER_ASSET_TYPE.getDisplayName()+"\" should be one of the values in the list "+rangeList.toString();
		}
		return message;
	}
}
