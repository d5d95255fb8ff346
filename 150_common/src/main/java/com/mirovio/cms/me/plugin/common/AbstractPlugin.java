/*
 * Shared base for plugins that turn subscription search criteria into title searches and turn the
 * title ids they find into cache results. Each criterion name is resolved through the subclass's
 * getFieldMapping, which supplies an XPath, an asset type and a data type. The name is then tuned
 * by getCriteriaProp, whose "<name>.Operator", "<name>.RegexString" and "<name>.Delta" keys pick
 * the comparison, strip characters from the value or widen a time value into a range. Search
 * expressions built by getSearchField or getTimeField run through the title search service, and
 * titles are loaded one at a time from the title manager so fields can be read from their first
 * TITLE asset. Both services are fetched again on every getTitleSearchService or getTitleManager
 * call, and the class keeps no per-request state.
 */
package com.mirovio.cms.me.plugin.common;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base plugin with shared helpers for title searching and building cache results.
 */
public abstract class AbstractPlugin implements IMEPlugin {
	
	/**
	 * Instance logger used by every helper here; input and mapping failures are logged at error
	 * level just before the matching MEPluginException is thrown.
	 */
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractPlugin.class));

	/**
	 * XPaths read from the first TITLE asset: the display title and publication date feed
	 * createCacheResultList, and the short title feeds the title-brief filter.
	 */
	public static final String TITLE_DISPLAY_NAME_XPATH = "/Fields/Title/DisplayTitle/Value";
	public static final String TITLE_RELEASE_YEAR_XPATH = "/Fields/CreationInfo/PublicationDate";
	public static final String TITLE_BRIEF_XPATH = "/Fields/Title/ShortTitle/Value";
	public static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent";
	/**
	 * Each custom-field XPath selects the value attribute of the CustomField with the given name;
	 * getBuyOption reads BUY_OPTION_XPATH and getLinkedParentUATitleId reads LINK_UA_XPATH.
	 */
	public static final String BUY_OPTION_XPATH = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
	public static final String MF_PACKAGE_TYPE_XPATH = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";
	public static final String LINK_UA_XPATH = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";
	public static final String LINK_CHILD_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
	public static final String CONTENT_TYPE_XPATH = "/Fields/ContentType";
	public static final String ECMF_MAPPING_FILE = "ECMFMappingFile";
	public static final String CRITERIA_PROP_FILE = "criteria.properties";
	/**
	 * Suffixes appended to a criterion name to form keys in getCriteriaProp; for example,
	 * TitleBrief gives "TitleBrief.Operator", "TitleBrief.RegexString" and "TitleBrief.Delta".
	 */
	public static final String CRITERIA_OPERATOR_SUFFIX = ".Operator";
	public static final String CRITERIA_REGEX_SUFFIX = ".RegexString";
	public static final String CRITERIA_DELTA_SUFFIX = ".Delta";
	/**
	 * Bounds for an HH:mm:ss value; 86399 is 23*3600 + 59*60 + 59 seconds, the same time as
	 * MAX_RUNTIME_STRING, so addTimeSearchField can clamp a range to a single day.
	 */
	public static final String MIN_RUNTIME_STRING = "00:00:00";
	public static final String MAX_RUNTIME_STRING = "23:59:59";
	public static final Integer MAX_RUNTIME_DURATION = 86399;
	public static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
	public static final String UA_CONTENT_TYPE = "UNIVERSALASSET";
	public static final String TMS_ROOT_ID = "TmsRootId";
	/**
	 * Criterion names, matched against SearchFieldCriteria field names and also used as keys into
	 * getFieldMapping.
	 */
	public static final String TITLE_BRIEF = "TitleBrief";
	public static final String TITLE_ASSET_ID = "TitleAssetId";
	public static final String TITLE_ASSET_NAME = "TitleAssetName";
	public static final String DATA_TYPE_TIME = "time";
	public static final String PROVIDER_ID = "ProviderID";
	public static final String PACKAGE_ASSET_ID = "PackageAssetID";
	public static final String PARAM_BUY_OPTION = "BuyOption";
	/**
	 * Buy option returned by getBuyOption(Map) when the profile has no BuyOption parameter.
	 */
	public static final String DEFAULT_BUY_OPTION = "SD";
	public static final String PACKAGE_TYPE = "PackageType";
	/**
	 * Property key whose value lists reserved characters, one per character after trimming;
	 * filterTitleByTitleBrief reads it.
	 */
	public static final String ES_RESERVED_CHARS = "ES.ReservedCharacters";
	public static final String LWS = "LWS";
	public static final String LWE = "LWE";
	/**
	 * Number of leading characters kept from LWS and LWE values, which drops their time portion.
	 */
	public static final Integer DATE_FORMAT_LENGTH = 10;
	
	public static final String PARAM_FILTER_XPATH = "Extra Search Field (XPath)";
	public static final String PARAM_FILTER_VALUE = "Extra Search Field Value";
	
	/**
	 * Names that do not count as common criteria in isCommonSearchCriteriaExisted; any other
	 * criterion name makes that method return true.
	 */
	private static final Set<String> NON_COMMON_FIELDS = new HashSet<String>(Arrays.asList("ProviderID","PackageType","LWS","LWE","TmsRootId","TitleAssetId"));
	
	/**
	 * Maps a criterion or enhanced-field name to its search definition, which supplies every path,
	 * asset type and data type used here; getSearchField and getTimeField throw for a name that is
	 * absent from it.
	 */
	public abstract Map<String, Fields> getFieldMapping();
	/**
	 * Criteria tuning properties, fetched through this method on every operator, regex and delta
	 * lookup rather than being held in a field here.
	 */
	public abstract Properties getCriteriaProp();

	/**
	 * Accepts every profile; a subclass that needs checks must override it.
	 */
	@Override
	public void validateProfile(SubscriptionProfile profile) throws SubsProfileValidationException {
	}
	
	/**
	 * Returns the ContentType value of the first TITLE asset, or "" when the field is absent or
	 * empty; the title needs at least one TITLE asset, or get(0) throws.
	 */
	protected String getContentType(Title title){
		
		Field contentTypeField = title.getAssets(AssetType.TITLE.name()).get(0).getField(CONTENT_TYPE_XPATH);
		if(contentTypeField != null && !contentTypeField.getValue().isEmpty()){
			
			return contentTypeField.getValue();
		}		
		
		return "";
	}
	
	/**
	 * Loads the title through the title manager and delegates; if the manager returns null,
	 * getBuyOption rejects it with MEPluginException.
	 */
	protected String getBuyOptionbyTitleId(Long titleId) throws MEPluginException {
		return getBuyOption(getTitleManager().get(titleId));
	}
	
	protected String getBuyOption(Title title) throws MEPluginException {
		
		//The input is NULL -> throw Exception
		if (title == null) {
			String errStr = "getBuyOptionbyTitleId: The input Title Id cannot be NULL!!!";
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}
		
		// Returns "" when the BuyOption custom field is absent or empty, so callers must apply any
		// default themselves.
		Field buyOptionField = title.getAssets(AssetType.TITLE.name()).get(0).getField(BUY_OPTION_XPATH);
		
		if(buyOptionField != null && !buyOptionField.getValue().isEmpty()){
			
			return buyOptionField.getValue();
		}		
		
		return "";
	}
	
	/**
	 * Returns the value of the first TitleAssetId criterion reached while iterating the set, or ""
	 * if there is none; when several exist, set iteration order decides which one is returned.
	 */
	protected String getTitleLongId(Set<SearchFieldCriteria> criterias) {
		for (SearchFieldCriteria c : criterias) {
			String fieldName = c.getField().getName();
			if (fieldName.equals(TITLE_ASSET_ID)) {
				String titleLongId = c.getValue();
				logger.debug(String.format("getTitleLongId: TITLE_ASSET_ID = %s", titleLongId));
				return titleLongId;
			}
		}		
		return "";
	}
	
	/**
	 * Resolves a title long id to an internal title id by searching on the TitleAssetId mapping,
	 * so the value first passes through that field's configured operator and regex.
	 */
	protected Long getTitleIdByTitleLongId(String titleLongId) throws MEPluginException {
		
		// The input is NULL or empty -> throw Exception
		if (titleLongId == null || titleLongId.trim().isEmpty()) {
			String errStr = "getTitleIdByTitleLongId: Title Long Id cannot be NULL or EMPTY!!!";
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}
		
		ExpList searchFields = new ExpList();
		String fieldAssetType = getFieldMapping().get(TITLE_ASSET_ID).getAssetType();
		ExpValue field = getSearchField(TITLE_ASSET_ID, fieldAssetType, titleLongId);
		searchFields.addItem(field);
	
		ITitleSearchService service = getTitleSearchService();
		List<Long> titleIds = service.getTitleIds(searchFields);
		
		// Only the first hit is used when several titles match, and finding no hit throws instead
		// of returning null.
		if (titleIds != null && !titleIds.isEmpty()) {
			return titleIds.get(0);
		}
		
		String errStr = String.format("getTitleIdByTitleLongId: Get the title id by title long id fail!! titleLongId = %s", titleLongId);
		logger.error(errStr);
		throw new MEPluginException(errStr);		
	}
	
	/**
	 * Looked up from the default service registry on every call; nothing is cached in the plugin.
	 */
	protected ITitleSearchService getTitleSearchService() {
		return ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
	}
	
	/**
	 * Injected by the TITLE_MANAGER_SERVICE name on every call.
	 */
	protected ITitleManager getTitleManager() {
		return InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
	}
	
	/**
	 * Runs a single-field search for a mapped field name and returns the search service's id list
	 * exactly as it comes back.
	 */
	protected List<Long> getTitleIdsbySearchField(String fieldName, String fieldValue) throws MEPluginException{
		
		ITitleSearchService service = getTitleSearchService();
		ExpList searchFields = new ExpList();
		String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
		logger.debug(String.format("getTitleIdsbySearchField: fieldName = %s ; fieldValue = %s ", fieldName, fieldValue));
		ExpValue field = getSearchField(fieldName, fieldAssetType, fieldValue);
		searchFields.addItem(field);
		
		return service.getTitleIds(searchFields);		
	}
	
	/**
	 * Follows the parent link by searching the LinkedParentTitle value as a PackageAssetID, under
	 * that field's configured operator and regex. It returns the first matching title id, or null
	 * when the field is absent, empty, or matches nothing.
	 */
	protected Long getLinkedParentUATitleId(Title title) throws MEPluginException {
		
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
		
		//if the title is linked to a UA, look up the UA title by its package asset id
		//if LINK_UA_XPATH is not empty
		if((titleAsset.getField(LINK_UA_XPATH) != null) && (!titleAsset.getField(LINK_UA_XPATH).getValue().isEmpty())) {
			
			logger.debug(String.format("checkTitleAssociatedUA: LINK_UA_TITLE = %s", titleAsset.getField(LINK_UA_XPATH).getValue()));
			List<Long> uaTitles = getTitleIdsbySearchField(PACKAGE_ASSET_ID, titleAsset.getField(LINK_UA_XPATH).getValue());
			
			if(uaTitles != null && !uaTitles.isEmpty()){
				return uaTitles.get(0);
			}	
			
		}			
		
		return null;
	}
	
	/**
	 * Returns true at the first title that loads and has a parent found by
	 * getLinkedParentUATitleId; ids the manager returns null for are skipped, and an empty list
	 * gives false. Each id costs one title load and possibly one search.
	 */
	protected boolean checkExistedUA(List<Long> titleIds) throws MEPluginException {
		ITitleManager titleMngrService = getTitleManager();
		for (Long titleId : titleIds) {
			Title title = titleMngrService.get(titleId);
			
			if (title != null && getLinkedParentUATitleId(title) != null) {
				return true;
			}
			
		}
		
		return false;
	}

	/**
	 * Returns true unless some TmsRootId criterion has a non-empty value, so an empty set, no
	 * TmsRootId criterion, or only empty values all give true; the value is not trimmed, so
	 * whitespace counts as non-empty.
	 */
	protected Boolean checkRootIdEmpty(Set<SearchFieldCriteria> criteria) {
		for (SearchFieldCriteria c : criteria) {
			String fieldName = c.getField().getName();
			if (fieldName.equals(TMS_ROOT_ID)) {
				logger.debug(String.format("checkRootIdEmpty: TMS_ROOT_ID = %s", c.getValue()));
				if (!c.getValue().isEmpty()){
					return false;
				}		
			}
		}		
		return true;
	}
	
	/**
	 * For example, criteria named ProviderID and TmsRootId give false, while adding a TitleBrief
	 * criterion gives true as soon as it is reached.
	 */
	protected boolean isCommonSearchCriteriaExisted(Set<SearchFieldCriteria> criteria) {
		for (SearchFieldCriteria c : criteria) {
			String fieldName = c.getField().getName();
			if (!NON_COMMON_FIELDS.contains(fieldName)){
				logger.debug(String.format("Common Search is configed: fieldName = %s", fieldName));
				return true;
			}		
		}		
		return false;
	}

	/**
	 * Builds the root-id search: TmsRootId, ProviderID and PackageType values pass through
	 * unchanged, LWS and LWE keep their first 10 characters, and every other criterion adds
	 * nothing. Every criterion name is looked up in getFieldMapping before the switch, so each one
	 * must be mapped.
	 */
	protected ExpNode buildRootIdSearchFields(Set<SearchFieldCriteria> criteria) throws MEPluginException{
		
		ExpList searchFields = new ExpList();
		for (SearchFieldCriteria c : criteria) {
			String fieldName = c.getField().getName();
			String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
			
			logger.debug(String.format("buildRootIdSearchFields: %s = %s ", fieldName, c.getValue()));
			
			switch(fieldName){
			case TMS_ROOT_ID:
			case PROVIDER_ID:
			case PACKAGE_TYPE:
				searchFields.addItem(getSearchField(fieldName, fieldAssetType, c.getValue()));
				break;
			case LWS:
			case LWE:  //LWE and LWS should keep the same, only drop the time portion
				// A value shorter than DATE_FORMAT_LENGTH makes substring throw
				// StringIndexOutOfBoundsException.
				searchFields.addItem(getSearchField(fieldName, fieldAssetType, c.getValue().substring(0, DATE_FORMAT_LENGTH))); 
			}
		
		}
		
		return searchFields;
	}
	
	/**
	 * Returns the first TitleBrief criterion value reached in set order, or "" when there is none.
	 */
	protected String getTitleBrief(Set<SearchFieldCriteria> criterias) {
		String titleBrief = "";
		for (SearchFieldCriteria crit : criterias) {
			if (crit.getField().getName().equals(TITLE_BRIEF)) {
				titleBrief = crit.getValue();
				break;
			}
		}
		return titleBrief;
	}
	
	/**
	 * Filters the results in memory only when the brief, after the TitleBrief regex is applied,
	 * still contains a reserved character; otherwise the same list instance is returned. For
	 * example, with reserved characters "*?" and a stripped brief of "Bat*", the '*' sends every
	 * id on to filterByBriefWithOperator.
	 */
	protected List<Long> filterTitleByTitleBrief(List<Long> titleIds, String incomingTitleBrief) {
		String configuredCharacters = getCriteriaProp().getProperty(ES_RESERVED_CHARS);
		// A missing or empty property turns the filtering off entirely.
		if (configuredCharacters == null || configuredCharacters.isEmpty())
			return titleIds;
		List<String> reservedCharacters = new ArrayList<String>();
		for (char c: configuredCharacters.trim().toCharArray())
			reservedCharacters.add(String.valueOf(c));
		
		boolean filterReq = false;
		String actualSearchString = getCriteriaValueAfterRegex(TITLE_BRIEF, incomingTitleBrief);
		for (String sc: reservedCharacters) {
			if (actualSearchString.contains(sc)) {
				logger.debug(String.format("The search filed title brief contains reserved characters %s ", sc));
				filterReq = true;
				break;
			}
		}
		
		if (!filterReq) {
			return titleIds;
		}
		
		return filterByBriefWithOperator(titleIds, actualSearchString);
	}
	
	/**
	 * Re-checks each title's short title against the search string using the TitleBrief operator.
	 * CONTAINS and STARTSWITH compare case-sensitively, EQUAL ignores case, and any other operator
	 * matches nothing, so those titles are dropped. Titles the manager returns null for are
	 * skipped, and input order is kept.
	 */
	private List<Long> filterByBriefWithOperator(List<Long> titleIds, String actualSearchString) {
		List<Long> filteredTitleIds = new ArrayList<Long>();
		for (Long titleId : titleIds) {
			Title title = getTitleManager().get(titleId);
			if (title == null)
				continue;
			
			boolean isMatched = false;
			// A missing short title is compared as "", which CONTAINS and STARTSWITH still match
			// when the search string is empty.
			Field briefField = title.getAssets(AssetType.TITLE.name()).get(0).getFirstField(TITLE_BRIEF_XPATH);
			String titleBrief = briefField != null ? briefField.getValue() : "";
			LogicalOperator operatator = getCriteriaOperator(TITLE_BRIEF);
			if (operatator == LogicalOperator.CONTAINS)
				isMatched = titleBrief.contains(actualSearchString);
			else if (operatator == LogicalOperator.STARTSWITH) 
				isMatched = titleBrief.startsWith(actualSearchString);
			else if (operatator == LogicalOperator.EQUAL)
				isMatched = titleBrief.equalsIgnoreCase(actualSearchString);
			
			if (isMatched) {
				logger.debug(String.format(" %s(%s) matched search critieria \"%s\"", titleBrief, titleId, actualSearchString));
				filteredTitleIds.add(titleId);
			} else {
				logger.debug(String.format(" %s(%s) does not match search critieria \"%s\"", titleBrief, titleId, actualSearchString));
			}
		}
		return filteredTitleIds;
	}
	
	/**
	 * Builds the general search from all criteria except TmsRootId and TitleAssetId. Time-typed
	 * fields that have a Delta key become a min/max pair, LWS and LWE lose their time portion, and
	 * every other field becomes a single field through getSearchField. Each remaining name must be
	 * mapped and must have a data type.
	 */
	protected ExpNode buildCommonSearchCriteria(Set<SearchFieldCriteria> criteria) throws MEPluginException,ParseException{
		
		ExpList searchFields = new ExpList();
		for (SearchFieldCriteria c : criteria) {
			String fieldName = c.getField().getName();
			
			if (fieldName.equals(TMS_ROOT_ID) || fieldName.equals(TITLE_ASSET_ID)) {
				continue;
			}
			
			String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
			String fieldDataType = getFieldMapping().get(fieldName).getDatatype();
			String fieldValue = c.getValue();
			
			//If the field is DATA_TYPE_TIME and is configed "Delta" in criteria.properties, it should create two spearchable fields here!!!
			if (fieldDataType.equalsIgnoreCase(DATA_TYPE_TIME) &&
				isCriteriaConfigDelta(fieldName)) {
				
				logger.debug(String.format("The field is DATA_TYPE_TIME and is configed Delta! fieldName = %s", fieldName));
				
				// addTimeSearchField adds to the list it is given and returns that same list, so
				// this reassignment keeps the same instance.
				searchFields = addTimeSearchField(searchFields, fieldName, fieldValue, fieldAssetType);
				continue;
			}
			
			//LWS and LWE should keep the same, only drop the time portion
			if(LWS.equals(fieldName) || LWE.equals(fieldName)) {
				fieldValue = fieldValue.substring(0, DATE_FORMAT_LENGTH);
				logger.debug(String.format("LWS/LWE(dropping time portion) = %s", fieldValue));
			}
			
			//Normal fields
			ExpValue field = getSearchField(fieldName, fieldAssetType, fieldValue);
			
			if (field != null) {
				searchFields.addItem(field);
			}
		}
		
		return searchFields;		
	}
	
	/**
	 * Widens an HH:mm:ss value by the configured delta seconds on each side, clamped to 00:00:00
	 * through 23:59:59, and adds a GREATERTHANEQUAL field and a LESSTHANEQUAL field. With a delta
	 * of 60, "00:00:30" is 30 seconds, which is below 60, so the min is "00:00:00" and the max is
	 * "00:01:30". "23:59:30" is 86370 seconds, and 86370+60 exceeds 86399, so the max becomes
	 * "23:59:59". The clamps stop a formatted bound from wrapping past midnight, and a value not
	 * in HH:mm:ss throws ParseException.
	 */
	private ExpList addTimeSearchField(ExpList searchFields, String fieldName, String fieldValue, String fieldAssetType) throws MEPluginException,ParseException {
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		
		Date fieldValueDate = formatter.parse(fieldValue);
		Integer deltaSecond = getCriteriaDelta(fieldName);
		
		//calculate the min value
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fieldValueDate);
		Integer hh = calendar.get(Calendar.HOUR_OF_DAY);
		Integer mm = calendar.get(Calendar.MINUTE);
		Integer ss = calendar.get(Calendar.SECOND);
		Integer totalSecond = hh * 60 * 60 + mm * 60 + ss;
		String fieldValueMin = "";
		String fieldValueMax = "";
		if (totalSecond >= deltaSecond)
			fieldValueMin = formatter.format(new Date(fieldValueDate.getTime() - deltaSecond * 1000));
		else 
			fieldValueMin = MIN_RUNTIME_STRING;

		//calculate the max value
		if ((totalSecond + deltaSecond) <= MAX_RUNTIME_DURATION)
			fieldValueMax = formatter.format(new Date(fieldValueDate.getTime() + deltaSecond * 1000));
		else 
			fieldValueMax = MAX_RUNTIME_STRING;
		
		//get the fields from field mapping
		ExpValue fieldValueMinField = getTimeField(fieldName, fieldAssetType, LogicalOperator.GREATERTHANEQUAL,fieldValueMin);
		ExpValue fieldValueMaxField = getTimeField(fieldName, fieldAssetType, LogicalOperator.LESSTHANEQUAL,fieldValueMax);		

		//add the fields into searchFields
		searchFields.addItem(fieldValueMinField);
		searchFields.addItem(fieldValueMaxField);
		
		return searchFields;
	}
	
	/**
	 * Works like getSearchField, but the operator is passed in and no regex is applied to the
	 * value.
	 */
	private ExpValue getTimeField(String fieldName, String fieldAssetType, LogicalOperator operatator, String value) throws MEPluginException {

		if (fieldName == null || fieldName.trim().isEmpty() || !getFieldMapping().containsKey(fieldName)) { 
			String errStr = String.format("getTimeField: The fieldname is NULL or There is no mapping with the field name in ECMF Field Mapping! Field Name = %s", fieldName);
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}
		
		String fieldEcmfXPath = getFieldMapping().get(fieldName).getPath();

		logger.debug(String.format("getTimeField: fieldEcmfXPath = %s, fieldAssetType = %s, operatator = %s, value = %s", fieldEcmfXPath, fieldAssetType, operatator, value));
		
		List<String> values = new ArrayList<String>();
		values.add(value);
		PredicateRightValue prv = new PredicateRightValue(fieldEcmfXPath, fieldAssetType, FieldType.ASSET, values, operatator, false);
		return new ExpValue(prv);
		
	}
	
	/**
	 * Returns the BuyOption profile parameter, or DEFAULT_BUY_OPTION when it is absent.
	 */
	protected String getBuyOption(Map<String, String> params) {
		try {
			return getProfileParam(params, PARAM_BUY_OPTION, DEFAULT_BUY_OPTION);
		} catch (Exception e) {
			logger.info("It loads the buyOption Fail. set the buyOption as default value(SD)");
			return DEFAULT_BUY_OPTION;
		}
	}
	
	/**
	 * Returns the map's value for param, or defaultValue when that value is null or the lookup
	 * throws (for example on a null map), in which case the exception is logged at error level.
	 */
	protected String getProfileParam(Map<String, String> params, String param, String defaultValue){
		try {
			String val = (params.get(param));
			if(null != val) {
				return String.valueOf(val);
			}
			else {
				logger.debug("getProfileParam: val == NULL! ");
			}
		}
		catch(Exception e){
			logger.error("getProfileParam: " + e.toString());
		}
	
		return defaultValue;
	}
	
	/**
	 * Builds one CacheResult per title id, in input order, taking the display title and
	 * publication year from the first TITLE asset; a missing title gives "No Title Name In
	 * Metadata" and a missing year gives 0. Type, ranking and poster thumbnail are fixed at
	 * "Movie", 85 and "", and a null or empty id list throws.
	 */
	protected List<CacheResult> createCacheResultList(List<Long> titleIds, Set<String> enhancedFields, Boolean buyOptionUpdateFail) throws MEPluginException{
		
		// The input is NULL or EMPTY -> throw Exception
		if (titleIds == null || titleIds.isEmpty()) {
			String errStr = "createCacheResultList: titleIds cannot be NULL or EMPTY!!!";
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}
		
		//Build up the cache result list
		List<CacheResult> cacheResultList = new ArrayList<CacheResult>();
		
		ITitleManager titleMngrService = getTitleManager();
		
		for(Long titleId : titleIds) {
			logger.debug(String.format("createCacheResultList: titleId = %s", titleId.toString()));

			Title title = titleMngrService.get(titleId);
			Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
			CacheResult cacheResult = new CacheResult();
			cacheResult.setId((String.valueOf(titleId)));
			if (titleAsset.getField(TITLE_DISPLAY_NAME_XPATH) != null)
				cacheResult.setTitle(titleAsset.getField(TITLE_DISPLAY_NAME_XPATH).getValue());
			else
				cacheResult.setTitle("No Title Name In Metadata");
			
			// The publication date value must be a plain integer string, or Integer.parseInt
			// throws NumberFormatException out of this method.
			if(titleAsset.getField(TITLE_RELEASE_YEAR_XPATH) != null)
				cacheResult.setYear(Integer.parseInt(titleAsset.getField(TITLE_RELEASE_YEAR_XPATH).getValue()));
			else
				cacheResult.setYear(0);
			
			cacheResult.setType("Movie");
			cacheResult.setRanking(85);
			cacheResult.setPosterThumbnail("");
			
			//Add the enhancedFields
			Map<String, Object> other = buildUpEnhancedFields(title, enhancedFields);
			// The flag is stored only when it is non-null, so passing null leaves
			// "buyOptionUpdateFail" out of the metadata map.
			if (buyOptionUpdateFail != null) {
				other.put("buyOptionUpdateFail", buyOptionUpdateFail);
			}
			cacheResult.setOtherMetadata(other);
			
			cacheResultList.add(cacheResult);
		}
		
		return cacheResultList;
		
	}
	
	/**
	 * For each enhanced field name, reads the mapped XPath from the first asset of the mapped
	 * asset type and stores the value under that name. Fields with no such asset or no field are
	 * left out of the map, and a mapping with an empty path or asset type throws.
	 */
	private Map<String, Object> buildUpEnhancedFields(Title title, Set<String> enhancedFields) throws MEPluginException{
		
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		
		for(String enfield : enhancedFields) {
			String fieldEcmfXPath = getFieldMapping().get(enfield).getPath();
			
			if(fieldEcmfXPath == null || fieldEcmfXPath.isEmpty()){
				String errStr = String.format("The xpath of enhanced field cannot be null or empty!!! enhance field = %s", enfield);
				logger.error(errStr);
				throw new MEPluginException(errStr);					
			}
			
			String fieldAssetType = getFieldMapping().get(enfield).getAssetType();
			if(fieldAssetType == null || fieldAssetType.isEmpty()){
				String errStr = String.format("The assettype of enhanced field cannot be null or empty!!! enhance field = %s", enfield);
				logger.error(errStr);
				throw new MEPluginException(errStr);					
			}
			
			Field assetField = getFirstAssetFiled(title, fieldAssetType, fieldEcmfXPath);
			// When a POSTER field is missing, the same XPath is tried on the first BOXCOVER asset.
			if (assetField == null && AssetType.POSTER.name().equals(fieldAssetType)) {
				assetField = getFirstAssetFiled(title, AssetType.BOXCOVER.name(), fieldEcmfXPath);
				if (assetField != null)
					logger.warn(String.format("%s, Poster asset not exists, Get field from boxcover asset", title));
			}
			if(assetField != null) {
				fieldMap.put(enfield, assetField.getValue());
				logger.debug(String.format("createCacheResultList: enfield = %s , envalue = %s", enfield, assetField.getValue()));
			}	
		}
		
		return fieldMap;
		
	}
	
	/**
	 * Returns null when the title has no asset of that type; otherwise returns the first asset's
	 * field, which may itself be null.
	 */
	private Field getFirstAssetFiled(Title title, String assetType, String xpath) {
		List<Asset> assets = title.getAssets(assetType);
		return assets.isEmpty() ? null : assets.get(0).getField(xpath);
	}
	
	/**
	 * Checks that the name is mapped, then builds a single-value predicate on the mapped XPath and
	 * asset type using the configured operator and the regex-stripped value.
	 */
	private ExpValue getSearchField(String fieldName, String fieldAssetType, String value) throws MEPluginException {

		if (fieldName == null || fieldName.trim().isEmpty() || !getFieldMapping().containsKey(fieldName)) { 
			String errorStr = String.format("The fieldname is NULL or There is no mapping with the field name in ECMF Field Mapping! Field Name = %s", fieldName);
			logger.error(errorStr);
			throw new MEPluginException(errorStr);
		}
		
		String fieldEcmfXPath = getFieldMapping().get(fieldName).getPath();
		LogicalOperator operatator = getCriteriaOperator(fieldName);
		String valueAfterRegex = getCriteriaValueAfterRegex(fieldName, value);

		logger.debug(String.format("getSearchField: fieldEcmfXPath = %s, fieldAssetType = %s, valueAfterRegex = %s", fieldEcmfXPath, fieldAssetType, valueAfterRegex));
		
		List<String> values = new ArrayList<String>();
		values.add(valueAfterRegex);
		PredicateRightValue prv = new PredicateRightValue(fieldEcmfXPath, fieldAssetType, FieldType.ASSET, values, operatator, false);
		
		return new ExpValue(prv);
		
	}
	
	/**
	 * Reads "<name>.Operator" and defaults to EQUAL when the key is absent; the value must exactly
	 * match the name of a LogicalOperator constant, or valueOf throws IllegalArgumentException.
	 */
	private LogicalOperator getCriteriaOperator(String criteriaFieldName) {
		Properties prop = getCriteriaProp();
		String propOperatorKey = criteriaFieldName + CRITERIA_OPERATOR_SUFFIX;
		if (!prop.containsKey(propOperatorKey))
			return LogicalOperator.valueOf("EQUAL");
		LogicalOperator operator = LogicalOperator.valueOf(prop.getProperty(propOperatorKey, "EQUAL"));
		logger.debug(String.format("getCriteriaOperator: operator = %s", operator));
		return operator;
	}

	/**
	 * Removes every match of the "<name>.RegexString" pattern from the value, and returns the
	 * value unchanged when the key is absent; for example, the pattern "[*]" turns "Star*" into
	 * "Star".
	 */
	private String getCriteriaValueAfterRegex(String criteriaFieldName, String value) {
		Properties prop = getCriteriaProp();
		String propRegexKey = criteriaFieldName + CRITERIA_REGEX_SUFFIX;
		if (!prop.containsKey(propRegexKey))
			return value;
		String regexExp = prop.getProperty(propRegexKey, "");
		String newValue = value.replaceAll(regexExp, "");	
		logger.debug(String.format("getCriteriaValueAfterRegex: valueAfterRegex = %s", newValue));
		return newValue;
	}
	
	/**
	 * Only the key's presence matters here; getCriteriaDelta reads its numeric value.
	 */
	private boolean isCriteriaConfigDelta(String criteriaFieldName) {
		Properties prop = getCriteriaProp();
		String propDeltaKey = criteriaFieldName + CRITERIA_DELTA_SUFFIX;
		logger.debug(String.format("criteriaFieldName = %s, propDeltaKey = %s", criteriaFieldName, propDeltaKey));
		if (prop.containsKey(propDeltaKey)){
			logger.debug("return true");
			return true;
		}else{
			logger.debug("return false");
			return false;
		}
	}
	
	/**
	 * Returns the delta in seconds from "<name>.Delta", or 0 when the key is absent; a value that
	 * is not an integer throws NumberFormatException.
	 */
	private Integer getCriteriaDelta(String criteriaFieldName) {
		Properties prop = getCriteriaProp();
		String propDeltaKey = criteriaFieldName + CRITERIA_DELTA_SUFFIX;
		if (!prop.containsKey(propDeltaKey))
			return 0;
		Integer delta = Integer.valueOf(prop.getProperty(propDeltaKey, "0"));	
		logger.debug(String.format("getCriteriaDelta: delta = %s", delta));
		return delta;
	}
		
	/**
	 * Collects field definition names, which buildUpEnhancedFields uses as getFieldMapping keys; a
	 * null set gives an empty set, and repeated names collapse into one.
	 */
	protected Set<String> convertEnhFieldsToString(Set<EnhancedField> enhancedFields)
	{
		Set<String> enhancedStrings = new HashSet<String>();
		if (enhancedFields != null)
		{
			for (EnhancedField curEnhancedField : enhancedFields)
			{
				enhancedStrings.add(curEnhancedField.getFieldDefinition().getName());
			}
		}

		return enhancedStrings;
	}
	
	/**
	 * Builds the name-to-value map read by getProfileParam; a null set gives an empty map, and
	 * when two params share a name, the one iterated last wins.
	 */
	protected Map<String, String> convertParamsToMap(Set<SubscriptionProfileParam> params){
		Map<String, String> paramMap = new HashMap<String, String>();
		if (params != null)
		{
			for (SubscriptionProfileParam curParam :params)
			{
				logger.debug(String.format("convertParamsToMap: curParam.getName() = %s, curParam.getValue() = %s", curParam.getName(), curParam.getValue()));
				paramMap.put(curParam.getName(), curParam.getValue());
			}
		}
		return paramMap;
	}

}
