/*
 * Builds title-search expressions from subscription search criteria, filters the matching title
 * ids, and turns the survivors into CacheResult entries. Field names are resolved through a
 * name-to-Fields index built from the ECMF mapping file, and per-field rules (operator, regex
 * strip, time delta, reserved characters) come from criteria.properties on the classpath. Callers
 * must set the plugin params and the resource path before initialize, which loads the mappings,
 * then the name index, then the criteria properties, in that order. Every search builder and
 * filter reads the shared fieldMapping and criteriaProp state, so none gives useful results before
 * initialize has run.
 */
package com.ericsson.cms.me.plugin.ua;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.cms.me.service.util.ECMFMappingReader;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * @see IMEPlugin
 * 
 */
public abstract class AbstractUAPlugin implements IMEPlugin {
    /**
     * Created with the runtime class, so log lines carry the concrete subclass name.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    /**
     * Supplied through setPluginParams; initialize reads the ECMF_MAPPING_FILE entry, so this must
     * be set before initialize is called.
     */
    private Map<String, String> pluginParams;
    private Set<String> supportedProfileParameters;
    /**
     * Replaced wholesale by setECMFFieldMappings; each value set contributes its Fields to
     * fieldMapping.
     */
    private HashMap<String, Set<Fields>> ecmfFieldMappings = new HashMap<>();
    /**
     * Field name to Fields index; nearly every lookup uses it for the ECMF xpath, asset type and
     * datatype of a criterion field.
     */
    private Map<String, Fields> fieldMapping = new Hashtable<>();
    /**
     * Holds keys of the form field name plus one of the suffixes below, such as
     * TitleBrief.Operator, plus the reserved character keys; it stays empty until initialize loads
     * it.
     */
    private Properties criteriaProp = new Properties();
    /**
     * Directory that the mapping file name from pluginParams is resolved against.
     */
    private String resourcePath;

    /**
     * Key in pluginParams whose value names the mapping file relative to resourcePath.
     */
    public static final String ECMF_MAPPING_FILE = "ECMFMappingFile";
    /**
     * Loaded through the class loader, so it must be on the classpath, not under resourcePath.
     */
    public static final String CRITERIA_PROP_FILE = "criteria.properties";
    public static final String CRITERIA_OPERATOR_SUFFIX = ".Operator";
    public static final String CRITERIA_REGEX_SUFFIX = ".RegexString";
    public static final String CRITERIA_DELTA_SUFFIX = ".Delta";
    public static final String MIN_RUNTIME_STRING = "00:00:00";
    public static final String MAX_RUNTIME_STRING = "23:59:59";
    /**
     * 86399 seconds is 23*3600 + 59*60 + 59, the same moment as MAX_RUNTIME_STRING; the delta
     * window is clamped to it.
     */
    public static final Integer MAX_RUNTIME_DURATION = 86399;

    /**
     * Xpaths read from the first TITLE asset of a title.
     */
    public static final String TITLE_DISPLAY_NAME_XPATH = "/Fields/Title/DisplayTitle/Value";
    public static final String TITLE_RELEASE_YEAR_XPATH = "/Fields/CreationInfo/PublicationDate";
    public static final String TITLE_BRIEF_XPATH = "/Fields/Title/ShortTitle/Value";
    public static final String BUY_OPTION_XPATH = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
    public static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent";
    public static final String LINK_UA_XPATH = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";
    public static final String LINK_CHILD_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
    public static final String CONTENT_TYPE_XPATH = "/Fields/ContentType";
    /**
     * Titles whose content type equals this, ignoring case, are dropped by filterTitleByParams.
     */
    public static final String UA_CONTENT_TYPE = "UNIVERSALASSET";
    /**
     * Lookup name passed to InjectionUtil in getTitleManager.
     */
    public static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

    /**
     * Criterion field names; they are matched against SearchFieldCriteria field names and used as
     * keys into fieldMapping and criteriaProp.
     */
    public static final String TMS_ROOT_ID = "TmsRootId";
    public static final String TITLE_ASSET_ID = "TitleAssetId";
    public static final String TITLE_BRIEF = "TitleBrief";
    public static final String DATA_TYPE_TIME = "time";
    public static final String PROVIDER_ID = "ProviderID";
    public static final String PACKAGE_ASSET_ID = "PackageAssetID";
    public static final String PARAM_BUY_OPTION = "BuyOption";
    /**
     * Used whenever the profile params give no BuyOption.
     */
    public static final String DEFAULT_BUY_OPTION = "SD";
    public static final String PACKAGE_TYPE = "PackageType";
    public static final String LWS = "LWS";
    public static final String LWE = "LWE";

    /**
     * Property keys listing reserved characters; getProductVersion decides which one
     * filterTitleByTitleBrief reads.
     */
    public static final String ORACLE_RESERVED_CHARTERS = "Oracle.ReservedCharacters";
    public static final String ES_RESERVED_CHARTERS = "ES.ReservedCharacters";

    /**
     * Directory holding product.properties, read by getProductVersion.
     */
    public static final String CMS_PRODUCTION_DIR = "/opt/sysavio/cms/";
    /**
     * Only this many leading characters of LWS and LWE values are kept; a value such as
     * 2015-03-01T10:00:00 becomes 2015-03-01.
     */
    public static final Integer DATE_FORMAT_LENGTH = 10;

    /**
     * Criteria on these fields do not count as common search criteria in
     * IsCommonSearchCriteriaExisted.
     */
    public static final Set<String> NON_COMMON_FIELDS = new HashSet<String>(Arrays.asList(PROVIDER_ID, PACKAGE_TYPE,
            LWS, LWE, TMS_ROOT_ID, TITLE_ASSET_ID));

    @Override
    public void initialize() {
        // setFieldMapping reads ecmfFieldMappings, so mappings must load first; a blank mapping
        // file name only logs an error and leaves all maps empty. Any failure, including the
        // criteria file load, is rethrown as MetadataEnhancementException.
        logger.info("Initializing UA Plugin !!!");
        try {
            if ((pluginParams.get(ECMF_MAPPING_FILE) != null) && (pluginParams.get(ECMF_MAPPING_FILE).trim().length() > 0)) {
                setECMFFieldMappings();
                setFieldMapping();
                setCriteriaProp(CRITERIA_PROP_FILE);
            }
            else {
                logger.error("ECMF_MAPPING_FILE is not defined!!");
            }
        } catch (Exception e) {
            logger.error("ME UA Plugin initialize Fail!", e);
            throw new MetadataEnhancementException("ME UA Plugin initialize Fail!", e);
        }
    }

    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings() {
        // Returns the live map held by this plugin.
        return ecmfFieldMappings;
    }

    @Override
    public Set<String> getSupportedProfileParams() {
        return supportedProfileParameters;
    }

    @Override
    public void setPluginParams(Map<String, String> mePluginParams) {
        // Read by initialize and setECMFFieldMappings; it must carry the ECMF_MAPPING_FILE entry
        // for initialize to load anything.
        this.pluginParams = mePluginParams;
    }

    @Override
    public void setResourcePath(String path) {
        // The path is joined with File.separator and the mapping file name in
        // setECMFFieldMappings.
        logger.debug("setResourcePath: path = " + path.toString());
        this.resourcePath = path;
    }

    @Override
    public void setSupportedProfileParams(Set<String> profileParemeters) {
        this.supportedProfileParameters = profileParemeters;
    }

    /**
     * Empty body, so every profile passes unless a subclass overrides this.
     */
    @Override
    public void validateProfile(SubscriptionProfile profile) throws SubsProfileValidationException {
    }

    public Map<String, Fields> getFieldMapping() {
        // Shared index read by every search builder and by createCacheResultList.
        return fieldMapping;
    }

    @Override
    public void setECMFFieldMappings() {
        // Full path is resourcePath, File.separator, then the configured file name.
        HashMap<String, Set<Fields>> mappings = ECMFMappingReader.getMappings(resourcePath + File.separator
                + pluginParams.get(ECMF_MAPPING_FILE));
        logger.debug("setECMFFieldMappings: mappings file = " + resourcePath + File.separator
                + pluginParams.get(ECMF_MAPPING_FILE));
        ecmfFieldMappings = mappings;
    }

    /**
     * Indexes the ECMF field mappings by field name.
     */
    private void setFieldMapping() {
        // When two mapping sets hold a Fields with the same name, whichever is iterated last wins;
        // the map is built locally and then assigned in one step.
        Map<String, Fields> mapping = new Hashtable<String, Fields>();
        // This local shadows the field and is read through the getter.
        HashMap<String, Set<Fields>> ecmfFieldMappings = getECMFFieldMappings();
        for (String key : ecmfFieldMappings.keySet()) {
            for (Fields f : ecmfFieldMappings.get(key)) {
                mapping.put(f.getName(), f);
            }
        }
        this.fieldMapping = mapping;
    }

    public void setCriteriaProp(String configFile) throws Exception {
        // criteriaProp is replaced only after a successful load, so on failure the earlier
        // properties stay and the exception goes on to the caller.
        Properties prop = new Properties();
        try {
            // A missing resource gives a null stream, which Properties.load rejects with a
            // NullPointerException.
            InputStream inStr = this.getClass().getClassLoader().getResourceAsStream(configFile);
            prop.load(inStr);
            inStr.close();
        } catch (Exception ex) {
            logger.error("setCriteriaProp: setCriteriaProp Fail! configFile = " + configFile, ex);
            throw ex;
        }
        this.criteriaProp = prop;
    }

    public Properties getCriteriaProp() {
        return criteriaProp;
    }

    /**
     * Reads the first TITLE asset, so the title must have one; a missing or empty field yields an
     * empty string.
     */
    protected String getContentType(Title title) throws MEPluginException {
        Field contentTypeField = title.getAssets(AssetType.TITLE.name()).get(0).getField(CONTENT_TYPE_XPATH);
        if ((contentTypeField == null) || (contentTypeField.getValue().isEmpty())) {
            return "";
        }
        return contentTypeField.getValue();
    }

    protected String getBuyOption(Title title) throws MEPluginException {
        // A null title is rejected here, so getBuyOptionbyTitleId also fails when the title
        // manager finds no title.
        if (title == null) {
            String errStr = "getBuyOptionbyTitleId: The input Title Id cannot be NULL!!!";
            logger.error(errStr);
            throw new MEPluginException(errStr);
        }
        Field buyOptionField = title.getAssets(AssetType.TITLE.name()).get(0).getField(BUY_OPTION_XPATH);
        // An empty result only matches a requested buy option that is itself empty in
        // filterTitleByParams.
        if ((buyOptionField == null) || (buyOptionField.getValue().isEmpty())) {
            logger.warn("Buy option filed is empty for title: " + title.getId().toString()
                    + ", try to evaluate buyOption from field 'HDcontent'.");
            return "";
        }
        return buyOptionField.getValue();
    }

    protected String getBuyOptionbyTitleId(Long titleId) throws MEPluginException {
        // Loads the title by numeric id and delegates to getBuyOption(Title).
        return getBuyOption(getTitleManager().get(titleId));
    }

    protected String getTitleLongId(Set<SearchFieldCriteria> criterias) {
        // Returns the value of the first TitleAssetId criterion met in set order, or an empty
        // string when none is present.
        for (SearchFieldCriteria c : criterias) {
            String fieldName = c.getField().getName();
            if (fieldName.equals(TITLE_ASSET_ID)) {
                String titleLongId = c.getValue().toString();
                logger.debug("getTitleLongId: TITLE_ASSET_ID = " + titleLongId);
                return titleLongId;
            }
        }
        return "";
    }

    protected Long getTitleIdByTitleLongId(String titleLongId) throws MEPluginException {
        // Blank ids are rejected before any search is made.
        if ((titleLongId == null) || (titleLongId.trim().isEmpty())) {
            String errStr = "getTitleIdByTitleLongId: Title Long Id cannot be NULL or EMPTY!!!";
            logger.error(errStr);
            throw new MEPluginException(errStr);
        }

        ExpList searchFields = new ExpList();
        // TitleAssetId must be present in fieldMapping, since its asset type is read before the
        // search field is built.
        String fieldAssetType = getFieldMapping().get(TITLE_ASSET_ID).getAssetType();
        ExpValue field = getSearchField(TITLE_ASSET_ID, fieldAssetType, titleLongId);
        if (field != null)
            searchFields.addItem(field);

        ITitleSearchService service = getTitleSearchService();
        // The search gives a single predicate built with the configured operator and regex; only
        // the first matching id is returned.
        List<Long> titleIds = service.getTitleIds(searchFields);

        if ((titleIds != null) && (!titleIds.isEmpty())) {
            return titleIds.get(0);
        }
        else {
            String errStr = "getTitleIdByTitleLongId: Get the title id by title long id fail!! titleLongId = ";
            logger.error(errStr + titleLongId);
            throw new MEPluginException(errStr + titleLongId);
        }
    }

    public ITitleSearchService getTitleSearchService() {
        // Looked up from the service registry on every call.
        return (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    }

    protected List<Long> getTitleIdsbySearchField(String fieldName, String fieldValue) throws MEPluginException {
        ITitleSearchService service = getTitleSearchService();
        ExpList searchFields = new ExpList();
        // fieldName must be mapped, or its asset type lookup fails; the service result is returned
        // as is, so it may be null or empty.
        String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
        logger.debug("getTitleIdsbySearchField: fieldName = " + fieldName + " ; fieldValue = " + fieldValue);
        ExpValue field = getSearchField(fieldName, fieldAssetType, fieldValue);
        if (field != null)
            searchFields.addItem(field);
        return service.getTitleIds(searchFields);
    }

    protected Long getLinkedParentUATitleId(Title title) throws MEPluginException {
        // Reads the LinkedParentTitle custom field and resolves it by searching titles on
        // PackageAssetID with that value.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        if ((titleAsset.getField(LINK_UA_XPATH) != null) && (!titleAsset.getField(LINK_UA_XPATH).getValue().isEmpty())) {
            logger.debug("checkTitleAssociatedUA: LINK_UA_TITLE = " + titleAsset.getField(LINK_UA_XPATH).getValue());
            List<Long> uaTitles = getTitleIdsbySearchField(PACKAGE_ASSET_ID, titleAsset.getField(LINK_UA_XPATH)
                    .getValue());
            // Returns the first matching title id, or null when the field is missing, empty or
            // matches nothing.
            if ((uaTitles != null) && (!uaTitles.isEmpty()))
                return uaTitles.get(0);
        }
        return null;
    }

    protected boolean checkExistedUA(List<Long> titleIds) throws MEPluginException {
        // Returns true at the first title with a linked parent; titles the manager cannot find are
        // skipped, and each linked title costs one search.
        ITitleManager titleMngrService = getTitleManager();
        for (Long titleId : titleIds) {
            Title title = titleMngrService.get(titleId);
            if ((title != null) && (getLinkedParentUATitleId(title) != null)) {
                return true;
            }
        }
        return false;
    }

    protected ITitleManager getTitleManager() {
        // Injected afresh on every call.
        return InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
    }

    protected Boolean checkRootIdEmpty(Set<SearchFieldCriteria> criteria) {
        // Returns false as soon as a TmsRootId criterion with a non-empty value is found; true
        // when there is none or all are empty.
        for (SearchFieldCriteria c : criteria) {
            String fieldName = c.getField().getName();
            if (fieldName.equals(TMS_ROOT_ID)) {
                logger.debug("checkRootIdEmpty: TMS_ROOT_ID = " + c.getValue().toString());
                if (c.getValue().isEmpty() == false)
                    return false;
            }
        }
        return true;
    }

    protected boolean IsCommonSearchCriteriaExisted(Set<SearchFieldCriteria> criteria) {
        // For example, criteria on only ProviderID and LWS return false, while adding a TitleBrief
        // criterion returns true.
        for (SearchFieldCriteria c : criteria) {
            String fieldName = c.getField().getName();
            if (!NON_COMMON_FIELDS.contains(fieldName)) {
                logger.debug("Common Search is configed: fieldName = " + fieldName);
                return true;
            }
        }
        return false;
    }

    protected ExpNode buildRootIdSearchFields(Set<SearchFieldCriteria> criteria, Map<String, String> params)
            throws MEPluginException {
        // Collects one predicate for each TmsRootId, ProviderID, PackageType, LWS or LWE
        // criterion; other fields are skipped.
        ExpList searchFields = new ExpList();

        for (SearchFieldCriteria c : criteria) {
            String fieldName = c.getField().getName();
            // The asset type is read before the name is checked, so every criterion field,
            // including skipped ones, must be in fieldMapping.
            String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
            if (fieldName.equals(TMS_ROOT_ID)) {
                logger.debug("buildRootIdSearchFields: TMS_ROOT_ID = " + c.getValue());
                ExpValue field = getSearchField(TMS_ROOT_ID, fieldAssetType, c.getValue());
                if (field != null)
                    searchFields.addItem(field);
            }
            else if (fieldName.equals(PROVIDER_ID)) {
                logger.debug("buildRootIdSearchFields: PROVIDER_ID = " + c.getValue());
                ExpValue field = getSearchField(PROVIDER_ID, fieldAssetType, c.getValue());
                if (field != null)
                    searchFields.addItem(field);
            }
            else if (fieldName.equals(PACKAGE_TYPE)) {
                logger.debug("buildRootIdSearchFields: PackageType = " + c.getValue());
                ExpValue field = getSearchField(PACKAGE_TYPE, fieldAssetType, c.getValue());
                if (field != null)
                    searchFields.addItem(field);
            }
            else if (fieldName.equals(LWS)) {
                logger.debug("buildRootIdSearchFields: LWS = " + c.getValue());
                // LWS and LWE values must hold at least DATE_FORMAT_LENGTH characters, or
                // substring throws StringIndexOutOfBoundsException.
                ExpValue field = getSearchField(LWS, fieldAssetType, c.getValue().substring(0, DATE_FORMAT_LENGTH));
                if (field != null)
                    searchFields.addItem(field);
            }
            else if (fieldName.equals(LWE)) {
                logger.debug("buildRootIdSearchFields: LWE = " + c.getValue());
                ExpValue field = getSearchField(LWE, fieldAssetType, c.getValue().substring(0, DATE_FORMAT_LENGTH));
                if (field != null)
                    searchFields.addItem(field);
            }
        }
        return searchFields;
    }

    /**
     * If the filter field is not configured in DMME profile, here will not filter title by that fields. TitleBrief do title filtering in
     * filterTitleByTitleBrief method. Filter by buyOption in filterTitleByParams method.
     * 
     * @param titleIds
     * @param criterias
     * @param params
     * @return
     * @throws MEPluginException
     */
    protected List<Long> filterTitle(List<Long> titleIds, Set<SearchFieldCriteria> criterias, Map<String, String> params)
            throws MEPluginException {

        // The buy option and content type filter runs even when criterias is null; the title brief
        // filter follows only when a brief is given.
        List<Long> filteredTitleIds = filterTitleByParams(titleIds, params);
        if (criterias == null)
            return filteredTitleIds;

        String titleBrief = "";

        // Only the first TitleBrief criterion in set order is used.
        for (SearchFieldCriteria crit : criterias) {
            if (crit.getField().getName().equals(TITLE_BRIEF)) {
                titleBrief = crit.getValue();
                break;
            }
        }

        if (!titleBrief.isEmpty()) {
            filteredTitleIds = filterTitleByTitleBrief(filteredTitleIds, titleBrief);
        }

        return filteredTitleIds;
    }

    protected List<Long> filterTitleByParams(List<Long> titleIds, Map<String, String> params) throws MEPluginException {
        // Resolved once for the whole list; for example, with no BuyOption param it is SD, so a
        // title whose BuyOption is sd is kept and one with HD or none is dropped.
        String buyOption = getBuyOption(params);

        List<Long> filteredTitleId = new ArrayList<Long>();
        for (Long titleId : titleIds) {
            // Each id is fetched from the title manager; ids with no title are dropped.
            Title title = getTitleManager().get(titleId);
            if ((title != null) && (!(UA_CONTENT_TYPE.equalsIgnoreCase(getContentType(title)))
                    && (buyOption.equalsIgnoreCase(getBuyOption(title))))) {
                filteredTitleId.add(titleId);
            }
        }
        return filteredTitleId;
    }

    /**
     * If the filter criteria title brief is specified, then set the title brief filter in sql command to do filter. However, there are
     * invalid characters in oracle sql command. Remove the <br>
     * filter in sql command, get the total matched title ids, then do filter in UA plug manually.
     * 
     * @param titleIds
     * @param incomingTitleBrief
     * @return
     */
    protected List<Long> filterTitleByTitleBrief(List<Long> titleIds, String incomingTitleBrief) {
        // Version 4 or later reads the ES key, earlier versions the Oracle key; product.version
        // 3.5 gives 3.5, so the Oracle list is used.
        String reservedCharConfig = getProductVersion() >= 4 ? ES_RESERVED_CHARTERS : ORACLE_RESERVED_CHARTERS;
        String configuredCharacters = getCriteriaProp().getProperty(reservedCharConfig);

        // Without a configured list the ids are returned unchanged.
        if ((configuredCharacters == null) || (configuredCharacters.isEmpty()))
            return titleIds;

        List<String> reservedCharacters = new ArrayList<String>();
        // Each character of the trimmed value is one reserved character, so a value of three
        // characters yields three entries.
        char[] specChars = configuredCharacters.trim().toCharArray();

        // add all invalidated characters in this list.
        for (char c : specChars) {
            reservedCharacters.add(String.valueOf(c));
        }

        boolean filterReq = false;

        // strip whatever the configured regex matches, then check the search value for reserved characters
        String actualSearchString = getCriteriaValueAfterRegex(TITLE_BRIEF, incomingTitleBrief);

        // The first reserved character found is enough to require manual matching.
        for (String sc : reservedCharacters) {
            if (actualSearchString.contains(sc)) {
                logger.debug("The search filed title brief contains reserved characters " + sc);
                filterReq = true;
                break;
            }
        }

        // no characters to filter
        if (!filterReq)
            return titleIds;

        // manually add those matched title ids to the result list
        List<Long> filteredTitleIds = new ArrayList<Long>();
        // Manual matching against the first TITLE asset's short title, which counts as empty when
        // the field is missing.
        for (Long titleId : titleIds) {
            Title title = getTitleManager().get(titleId);
            if (title == null) {
                continue;
            }

            boolean isMatched = false;
            Field briefField = title.getAssets(AssetType.TITLE.name()).get(0).getFirstField(TITLE_BRIEF_XPATH);
            String titleBrief = (briefField != null) ? briefField.getValue() : "";

            // An operator other than CONTAINS, STARTSWITH or EQUAL leaves isMatched false, so the
            // title is dropped.
            LogicalOperator operatator = getCriteriaOperator(TITLE_BRIEF);

            if (operatator == LogicalOperator.CONTAINS) {
                // CONTAINS and STARTSWITH compare case-sensitively, while EQUAL ignores case; a
                // search of A&B matches a brief of a&b only under EQUAL.
                isMatched = titleBrief.contains(actualSearchString);
            }
            else if (operatator == LogicalOperator.STARTSWITH) {
                isMatched = titleBrief.startsWith(actualSearchString);
            }
            else if (operatator == LogicalOperator.EQUAL) {
                isMatched = titleBrief.equalsIgnoreCase(actualSearchString);
            }

            if (isMatched) {// title matched
                logger.debug(titleBrief + " (" + titleId + ") matched search critieria \"" + actualSearchString + "\"");
                filteredTitleIds.add(titleId);
            }
            else {
                logger.debug(titleBrief + " (" + titleId + ") does not match search critieria \"" + actualSearchString
                        + "\"");
            }
        }

        return filteredTitleIds;
    }

    protected ExpNode buildCommonSearchCriteria(Set<SearchFieldCriteria> criteria, Map<String, String> params)
            throws MEPluginException, ParseException {
        // TmsRootId and TitleAssetId are skipped; every other criterion field must be in
        // fieldMapping, since its asset type and datatype are read from it.
        ExpList searchFields = new ExpList();
        for (SearchFieldCriteria c : criteria) {
            String fieldName = c.getField().getName();
            if (fieldName.equals(TMS_ROOT_ID) || fieldName.equals(TITLE_ASSET_ID))
                continue;
            String fieldAssetType = getFieldMapping().get(fieldName).getAssetType();
            String fieldDataType = getFieldMapping().get(fieldName).getDatatype();
            String fieldValue = c.getValue();

            // Time fields with a Delta key become a window of two predicates. For 01:30:00 with
            // delta 600, totalSecond is 5400, so min is 01:20:00 and max is 01:40:00.
            if (fieldDataType.equalsIgnoreCase(DATA_TYPE_TIME) && IsCriteriaConfigDelta(fieldName)) {
                logger.debug("The field is DATA_TYPE_TIME and is configed Delta! fieldName = " + fieldName);
                // A value not in HH:mm:ss form throws ParseException out of this method.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date fieldValueDate = formatter.parse(fieldValue);
                Integer deltaSecond = getCriteriaDelta(fieldName);

                // Both the formatter and these getters use the default time zone, so totalSecond
                // matches the parsed clock time.
                Integer hh = fieldValueDate.getHours();
                Integer mm = fieldValueDate.getMinutes();
                Integer ss = fieldValueDate.getSeconds();
                Integer totalSecond = hh * 60 * 60 + mm * 60 + ss;
                String fieldValueMin = "", fieldValueMax = "";

                // The bounds are clamped because the formatter prints only the time of day:
                // 00:05:00 minus 600 seconds would wrap to 23:55:00, so the minimum becomes
                // 00:00:00 instead.
                if (totalSecond >= deltaSecond)
                    fieldValueMin = formatter.format(new Date(fieldValueDate.getTime() - deltaSecond * 1000));
                else
                    fieldValueMin = MIN_RUNTIME_STRING;

                // Likewise 23:55:00 plus 600 seconds would print as 00:05:00, so the maximum is
                // clamped to 23:59:59.
                if ((totalSecond + deltaSecond) <= MAX_RUNTIME_DURATION)
                    fieldValueMax = formatter.format(new Date(fieldValueDate.getTime() + deltaSecond * 1000));
                else
                    fieldValueMax = MAX_RUNTIME_STRING;

                logger.debug("fieldValueMin = " + fieldValueMin);
                logger.debug("fieldValueMax = " + fieldValueMax);

                // The window uses fixed GREATERTHANEQUAL and LESSTHANEQUAL operators, not the
                // configured operator or regex.
                ExpValue fieldValueMinField = getTimeField(fieldName, fieldAssetType,
                        LogicalOperator.GREATERTHANEQUAL, fieldValueMin);
                if (fieldValueMinField != null)
                    searchFields.addItem(fieldValueMinField);
                ExpValue fieldValueMaxField = getTimeField(fieldName, fieldAssetType,
                        LogicalOperator.LESSTHANEQUAL, fieldValueMax);
                if (fieldValueMaxField != null)
                    searchFields.addItem(fieldValueMaxField);
            }
            else {
                // Dates keep only their first DATE_FORMAT_LENGTH characters before the configured
                // operator and regex are applied.
                if (LWS.equals(fieldName) || LWE.equals(fieldName)) {
                    fieldValue = fieldValue.substring(0, DATE_FORMAT_LENGTH);
                    logger.debug("LWS/LWE(dropping time portion) = " + fieldValue);
                }
                ExpValue field = getSearchField(fieldName, fieldAssetType, fieldValue);
                if (field != null)
                    searchFields.addItem(field);
            }
        }
        return searchFields;
    }

    private ExpValue getTimeField(String fieldName, String fieldAssetType, LogicalOperator operatator, String value)
            throws MEPluginException {
        // Builds a single-value predicate on the mapped xpath with the given operator, passing the
        // value through without any regex strip; unmapped or blank names throw.
        if ((fieldName != null) && (!fieldName.trim().isEmpty()) && (getFieldMapping().containsKey(fieldName))) {
            String fieldEcmfXPath = getFieldMapping().get(fieldName).getPath();
            logger.debug("getTimeField: fieldEcmfXPath = " + fieldEcmfXPath + " fieldAssetType = " + fieldAssetType
                    + "operatator = " + operatator + " value = " + value);
            List<String> values = new ArrayList<String>();
            values.add(value);
            PredicateRightValue prv = new PredicateRightValue(fieldEcmfXPath, fieldAssetType, FieldType.ASSET, values,
                    operatator, false);
            return new ExpValue(prv);
        }
        else {
            String errStr = "getTimeField: The fieldname is NULL or There is no mapping with the field name in ECMF Field Mapping! Field Name = ";
            logger.error(errStr + fieldName);
            throw new MEPluginException(errStr + fieldName);
        }
    }

    protected String getBuyOption(Map<String, String> params) throws CacheResultException {
        // Any failure falls back to SD; a null params map ends in the default too, since
        // getProfileParam catches the failure itself.
        String buyOption = DEFAULT_BUY_OPTION;
        try {
            buyOption = getProfileParam(params, PARAM_BUY_OPTION, DEFAULT_BUY_OPTION);
        } catch (Exception e) {
            logger.info("It loads the buyOption Fail. set the buyOption as default value(" + DEFAULT_BUY_OPTION + ")");
        }
        return buyOption;
    }

    private String getProfileParam(Map<String, String> params, String param, String defaultValue)
            throws CacheResultException {
        try {
            // A missing key or a null value returns defaultValue.
            String val = params.get(param);
            if (val != null)
                return String.valueOf(val);
            else
                logger.debug("getProfileParam: val == NULL! ");
        } catch (Exception e) {
            logger.error("getProfileParam: " + e.toString());
        }

        return defaultValue;
    }

    /**
     * 
     * @param titleIds
     * @param enhancedFields
     * @param buyOptionUpdateFail
     * @return
     * @throws MEPluginException
     */
    protected List<CacheResult> createCacheResultList(List<Long> titleIds, Set<String> enhancedFields,
            boolean buyOptionUpdateFail) throws MEPluginException {
        // An empty or null id list is rejected rather than giving an empty result.
        if ((titleIds == null) || (titleIds.isEmpty())) {
            String errStr = "createCacheResultList: titleIds cannot be NULL or EMPTY!!!";
            logger.error(errStr);
            throw new MEPluginException(errStr);
        }
        List<CacheResult> cacheResultList = new ArrayList<CacheResult>();
        ITitleManager titleMngrService = getTitleManager();
        for (Long titleId : titleIds) {
            logger.debug("createCacheResultList: titleId = " + titleId.toString());
            Title title = titleMngrService.get(titleId);
            // Each id must resolve to a title with at least one TITLE asset.
            Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
            CacheResult cacheResult = new CacheResult();
            cacheResult.setId(String.valueOf(titleId));
            if (titleAsset.getField(TITLE_DISPLAY_NAME_XPATH) != null) {

                cacheResult.setTitle(titleAsset.getField(TITLE_DISPLAY_NAME_XPATH).getValue());
            }
            else {
                cacheResult.setTitle("No Title Name In Metadata");
            }
            if (titleAsset.getField(TITLE_RELEASE_YEAR_XPATH) != null) {
                // The publication date must be a plain integer such as 2014, or parseInt throws
                // NumberFormatException.
                cacheResult.setYear(Integer.parseInt(titleAsset.getField(TITLE_RELEASE_YEAR_XPATH).getValue()));
            }
            else {
                cacheResult.setYear(0); // 0 means no year in metadata
            }

            // set default values here
            cacheResult.setType("Movie");
            cacheResult.setRanking(85);
            cacheResult.setPosterThumbnail("");

            Map<String, Object> other = new HashMap<String, Object>();
            // Each enhanced field needs a mapping with a non-empty xpath and asset type; one bad
            // field aborts the whole list.
            for (String enfield : enhancedFields) {
                String fieldEcmfXPath = getFieldMapping().get(enfield).getPath();
                if ((fieldEcmfXPath == null) || (fieldEcmfXPath.isEmpty())) {
                    String errStr = "The xpath of enhanced field cannot be null or empty!!! enhance field = ";
                    logger.error(errStr + enfield);
                    throw new MEPluginException(errStr + enfield);
                }
                String fieldAssetType = getFieldMapping().get(enfield).getAssetType();
                if ((fieldAssetType == null) || (fieldAssetType.isEmpty())) {
                    String errStr = "The assettype of enhanced field cannot be null or empty!!! enhance field = ";
                    logger.error(errStr + enfield);
                    throw new MEPluginException(errStr + enfield);
                }
                Field assetField = getFirstAssetFiled(title, fieldAssetType, fieldEcmfXPath);
                // A POSTER field missing from the title falls back to the same xpath on the first
                // BOXCOVER asset.
                if (assetField == null && AssetType.POSTER.name().equals(fieldAssetType)) {
                    assetField = getFirstAssetFiled(title, AssetType.BOXCOVER.name(), fieldEcmfXPath);
                    if (assetField != null) {
                        logger.warn(title + ", Poster asset not exists, Get field from boxcover asset");
                    }
                }

                // Fields found on neither asset are left out of the other metadata.
                if (assetField != null) {
                    other.put(enfield, assetField.getValue());
                    logger.debug("createCacheResultList: enfield = " + enfield + " envalue = " + assetField.getValue());
                }
            }
            // The same flag is stored in the other metadata of every result.
            other.put("buyOptionUpdateFail", buyOptionUpdateFail);
            cacheResult.setOtherMetadata(other);
            cacheResultList.add(cacheResult);
        }
        return cacheResultList;
    }

    private Field getFirstAssetFiled(Title title, String assetType, String xpath) {
        // Returns null when the title has no asset of that type; otherwise the field from the
        // first asset, which may itself be null.
        List<Asset> assets = title.getAssets(assetType);
        return assets.isEmpty() ? null : assets.get(0).getField(xpath);
    }

    private ExpValue getSearchField(String fieldName, String fieldAssetType, String value) throws MEPluginException {
        // Returns a predicate or throws, never null; the operator defaults to EQUAL and the value
        // is first stripped by the field's configured regex.
        if ((fieldName != null) && (!fieldName.trim().isEmpty()) && (getFieldMapping().containsKey(fieldName))) {
            String fieldEcmfXPath = getFieldMapping().get(fieldName).getPath();
            LogicalOperator operatator = getCriteriaOperator(fieldName);
            String valueAfterRegex = getCriteriaValueAfterRegex(fieldName, value);
            logger.debug("getSearchField: fieldEcmfXPath = " + fieldEcmfXPath + " fieldAssetType = " + fieldAssetType
                    + " valueAfterRegex = " + valueAfterRegex);
            List<String> values = new ArrayList<String>();
            values.add(valueAfterRegex);
            PredicateRightValue prv = new PredicateRightValue(fieldEcmfXPath, fieldAssetType, FieldType.ASSET, values,
                    operatator, false);
            return new ExpValue(prv);
        }
        else {
            String errorStr = "The fieldname is NULL or There is no mapping with the field name in ECMF Field Mapping! Field Name = ";
            logger.error(errorStr + fieldName);
            throw new MEPluginException(errorStr + fieldName);
        }
    }

    protected LogicalOperator getCriteriaOperator(String criteriaFieldName) {
        Properties prop = getCriteriaProp();
        String propOperatorKey = criteriaFieldName + CRITERIA_OPERATOR_SUFFIX;

        // With no Operator key the operator is EQUAL; a present value must be an exact
        // LogicalOperator constant name, or valueOf throws IllegalArgumentException.
        if (!prop.containsKey(propOperatorKey))
            return LogicalOperator.valueOf("EQUAL");

        LogicalOperator operator = LogicalOperator.valueOf(prop.getProperty(propOperatorKey, "EQUAL"));
        logger.debug("getCriteriaOperator: operator = " + operator);

        return operator;
    }

    protected String getCriteriaValueAfterRegex(String criteriaFieldName, String value) {
        Properties prop = getCriteriaProp();
        String propRegexKey = criteriaFieldName + CRITERIA_REGEX_SUFFIX;

        // With no RegexString key the value is returned unchanged.
        if (!prop.containsKey(propRegexKey))
            return value;

        String regexExp = prop.getProperty(propRegexKey, "");
        // Every match of the regex is removed; a regex of [*] turns Star* into Star.
        String newValue = value.replaceAll(regexExp, "");
        logger.debug("getCriteriaValueAfterRegex: valueAfterRegex = " + newValue);

        return newValue;
    }

    private boolean IsCriteriaConfigDelta(String criteriaFieldName) {
        Properties prop = getCriteriaProp();
        String propDeltaKey = criteriaFieldName + CRITERIA_DELTA_SUFFIX;

        logger.debug("criteriaFieldName = " + criteriaFieldName + "propDeltaKey = " + propDeltaKey);

        // Only the presence of the key is checked here; its value is parsed later by
        // getCriteriaDelta.
        if (prop.containsKey(propDeltaKey)) {
            logger.debug("return true");
            return true;
        }
        else {
            logger.debug("return false");
            return false;
        }
    }

    private Integer getCriteriaDelta(String criteriaFieldName) {
        Properties prop = getCriteriaProp();
        String propDeltaKey = criteriaFieldName + CRITERIA_DELTA_SUFFIX;

        if (!prop.containsKey(propDeltaKey))
            return 0;

        // The delta is in seconds, and buildCommonSearchCriteria multiplies it by 1000 for
        // milliseconds; a non-numeric value throws NumberFormatException.
        Integer delta = Integer.valueOf(prop.getProperty(propDeltaKey, "0"));
        logger.debug("getCriteriaDelta: delta = " + delta);

        return delta;
    }

    protected Set<String> convertEnhFieldsToString(Set<EnhancedField> enhancedFields) {
        // Collects field definition names; a null set gives an empty set, and duplicate names
        // collapse.
        Set<String> enhancedStrings = new HashSet<String>();
        if (enhancedFields != null) {
            for (EnhancedField curEnhancedField : enhancedFields) {
                enhancedStrings.add(curEnhancedField.getFieldDefinition().getName());
            }
        }
        return enhancedStrings;
    }

    protected Map<String, String> convertParamsToMap(Set<SubscriptionProfileParam> params) {
        // Parameters with the same name overwrite earlier ones in set iteration order; a null set
        // gives an empty map.
        Map<String, String> paramMap = new HashMap<String, String>();
        if (params != null) {
            for (SubscriptionProfileParam curParam : params) {
                logger.debug("convertParamsToMap: curParam.getName() = " + curParam.getName()
                        + "curParam.getValue() = " + curParam.getValue());
                paramMap.put(curParam.getName(), curParam.getValue());
            }
        }
        return paramMap;
    }

    protected float getProductVersion() {
        Properties prop = new Properties();
        String prodConfig = CMS_PRODUCTION_DIR + "product.properties";
        // Stays 4 when the file cannot be read or its version cannot be parsed, since version is
        // assigned only after parsing succeeds.
        float version = 4; // assume CMS 4 for ES configuration and reserved character set.
        try {
            // The file is read on every call, and this runs once per filterTitleByTitleBrief call.
            InputStream inStr = new FileInputStream(new File(prodConfig));
            prop.load(inStr);
            inStr.close();
            String versionStr = prop.getProperty("product.version", "4.0");

            // store only major version & minor version
            if (versionStr.length() >= 3) {
                // Keeps the first three characters, so 4.12.1 becomes 4.1 and 3.5.2 becomes 3.5.
                versionStr = versionStr.substring(0, 3);
            }
            version = Float.valueOf(versionStr);

        } catch (Exception ex) {
            logger.error("Unable to read version from " + prodConfig + ", error: " + ex);
        }
        logger.debug("cms version: " + version);
        return version;
    }

}
