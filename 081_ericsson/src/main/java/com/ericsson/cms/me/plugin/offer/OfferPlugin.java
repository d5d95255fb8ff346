/*
 * Loads field-mapping and criteria configuration, then answers subscription-profile searches with
 * cache results for titles that match the profile's search criteria and one extra field filter.
 * setPluginParams and setResourcePath must be called before initialize, because initialize reads
 * the ECMF mapping file named in the plugin parameters from under the resource path. initialize
 * then flattens those mappings into a by-name lookup and loads criteria.properties from the
 * classpath. search checks the two extra-search profile parameters and runs the inherited criteria
 * query. It then drops offers, missing and retired titles, and titles whose field at the given
 * XPath differs from the given value, and turns the remaining ids into cache results.
 */
package com.ericsson.cms.me.plugin.offer;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.util.ECMFMappingReader;
import com.mirovio.cms.me.plugin.common.AbstractPlugin;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class OfferPlugin extends AbstractPlugin implements Serializable {

    private static final long serialVersionUID = 325364713744927309L;
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(OfferPlugin.class));
    /**
     * Read by initialize for the "ECMFMappingFile" entry; if setPluginParams was never called, the
     * lookup throws NullPointerException, which initialize wraps in MetadataEnhancementException.
     */
    private Map<String, String> pluginParams;
    private Set<String> supportedProfileParameters;
    private HashMap<String, Set<Fields>> ecmfFieldMappings = new HashMap<>();
    /**
     * Flat lookup from field name to Fields; when two mapping groups hold the same name, the one
     * iterated last wins, and HashMap iteration order is unspecified.
     */
    private Map<String, Fields> fieldMapping = new HashMap<>();
    private Properties criteriaProp = new Properties();
    private String resourcePath;

    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings() {
        return ecmfFieldMappings;
    }

    @Override
    public Set<String> getSupportedProfileParams() {
        return supportedProfileParameters;
    }

    @Override
    public void setPluginParams(Map<String, String> mePluginParams) {
        this.pluginParams = mePluginParams;
    }

    @Override
    public void setResourcePath(String path) {
        logger.debug("setResourcePath: path = " + path);
        this.resourcePath = path;
    }

    @Override
    public void setSupportedProfileParams(Set<String> profileParemeters) {
        this.supportedProfileParameters = profileParemeters;
    }

    public Map<String, Fields> getFieldMapping() {
        return fieldMapping;
    }

    public Properties getCriteriaProp() {
        return criteriaProp;
    }

    @Override
    public void initialize() {
        logger.info("Initializing Offer Plugin !");
        try {

            // A missing or blank mapping-file parameter is only logged, so initialize returns
            // normally with all mappings and criteria left empty.
            if ((pluginParams.get("ECMFMappingFile") == null) || (pluginParams.get("ECMFMappingFile").trim().length() <= 0)) {
                logger.error("ECMF_MAPPING_FILE is not defined!");
            } else {
                // The order matters: setFieldMapping reads what setECMFFieldMappings stores, so
                // swapping them would flatten the initial empty map.
                setECMFFieldMappings();
                setFieldMapping();
                setCriteriaProp("criteria.properties");
            }
        } catch (Exception e) {
            logger.error("ME Offer Plugin initialize Fail!", e);
            throw new MetadataEnhancementException("ME Offer Plugin initialize Fail!", e);
        }
    }

    private void setECMFFieldMappings() {
        // The file path is the resource directory joined to the configured file name with the
        // platform separator.
        HashMap<String, Set<Fields>> mappings = ECMFMappingReader.getMappings(resourcePath + File.separator + pluginParams.get("ECMFMappingFile"));
        logger.debug(String.format("setECMFFieldMappings: mappings file = %s", resourcePath + File.separator + pluginParams.get("ECMFMappingFile")));
        this.ecmfFieldMappings = mappings;
    }

    private void setFieldMapping() {
        Map<String, Fields> mapping = new HashMap<>();
        HashMap<String, Set<Fields>> fieldMappings = getECMFFieldMappings();

        for (Map.Entry<String, Set<Fields>> entry : fieldMappings.entrySet()) {
            for (Fields f : entry.getValue()) {
                mapping.put(f.getName(), f);
            }
        }
        this.fieldMapping = mapping;
    }

    private void setCriteriaProp(final String configFile) throws IOException {
        Properties prop = new Properties();
        // If the resource is absent the stream is null and Properties.load throws
        // NullPointerException, which escapes this catch but is wrapped by initialize.
        try (InputStream inStr = this.getClass().getClassLoader().getResourceAsStream(configFile)) {
            prop.load(inStr);
        } catch (IOException ex) {
            logger.error(String.format("setCriteriaProp: setCriteriaProp Fail! configFile = %s", configFile), ex);
            throw ex;
        }
        // Assigned only after a successful load, so a failed load leaves the previous properties
        // in place.
        this.criteriaProp = prop;
    }

    @Override
    public List<CacheResult> search(final SubscriptionProfile profile) {
        try {
            Set<SearchFieldCriteria> criteria = profile.getSearchCriteria();
            Set<String> enhanceFields = convertEnhFieldsToString(profile.getEnhancedFields());
            Map<String, String> paramMap = convertParamsToMap(profile.getParams());

            // Both extra-search parameters must be present and non-empty; otherwise the
            // CacheResultException thrown here is caught below and wrapped in a second one.
            if ((paramMap.get("Extra Search Field Value") == null || paramMap.get("Extra Search Field (XPath)") == null)
                            || (paramMap.get("Extra Search Field Value").isEmpty() || paramMap.get("Extra Search Field (XPath)").isEmpty())) {
                throw new CacheResultException("The value of profile parameter can not be empty.");
            } else {
                return doSearch(criteria, enhanceFields, paramMap);
            }
        } catch (Exception e) {
            // Every failure, including MetadataEnhancementException from doSearch, is logged and
            // reported to the caller as CacheResultException.
            logger.error(e.getMessage(), e);
            throw new CacheResultException(e);
        }
    }

    private List<CacheResult> doSearch(final Set<SearchFieldCriteria> criteria, final Set<String> enhancedFields, final Map<String, String> params) throws MEPluginException {
        logger.info(String.format("search: filterField = %s, value = %s", params.get("Extra Search Field (XPath)"), params.get("Extra Search Field Value")));
        try {
            ITitleSearchService service = this.getTitleSearchService();
            List<Long> titleIds = this.searchByFields(criteria, params, service);
            if (titleIds.isEmpty()) {
                logger.info("search: No title match the criteria with Offer ME Plugin!");
                // Returns a fresh empty list without calling createCacheResultList when nothing
                // matches.
                return new ArrayList<CacheResult>();
            } else {
                return createCacheResultList(titleIds, enhancedFields, null);
            }
        } catch (Exception e) {
            String msg = "Failed to search for titles: " + e.getMessage();
            throw new MetadataEnhancementException(msg, e);
        }
    }

    private List<Long> searchByFields(Set<SearchFieldCriteria> criteria, Map<String, String> params, ITitleSearchService service) throws MEPluginException, ParseException {
        // The inherited builder turns the profile criteria into an expression tree; the ids it
        // yields are candidates that the extra field filter narrows next.
        ExpNode searchFields = this.buildCommonSearchCriteria(criteria);
        List<Long> titleIds = service.getTitleIds(searchFields);
        logger.info("search Done! titleIds:" + titleIds.toString());
        titleIds = filterTitleByParamsForOffer(titleIds, params);
        logger.info("Filter titleIds: " + titleIds.toString());
        return titleIds;
    }

    private List<Long> filterTitleByParamsForOffer(final List<Long> titleIds, Map<String, String> params) {
        // The null defaults are not reached from search, which has already rejected missing or
        // empty values.
        String filterValue = getProfileParam(params, "Extra Search Field Value", null);
        String xpath = getProfileParam(params, "Extra Search Field (XPath)", null);
        List<Long> filteredTitleId = new ArrayList<Long>();
        /*
         * Titles that are offers are excluded from the results.
         */
        List<Long> handledTitleId = titleIds.stream().filter(s -> !isOffer(s)).collect(Collectors.toList());
        for (Long titleId : handledTitleId) {
            Title title = getTitleManager().get(titleId);
            if (title == null) {
                continue;
            }
            if (TitleStatus.RETIRED == title.getStatus()) {
                logger.debug(String.format("Title with id = %s is in Retired status, ignore it!", titleId));
                continue;
            }
            // Only the first TITLE asset is examined; a title with no such asset makes get(0)
            // throw, which fails the whole search.
            Field filterField = title.getAssets(AssetType.TITLE.name()).get(0).getField(xpath);
            // The match is exact and case-sensitive: with filter value "HD", a field value of "HD"
            // is kept, while "hd" or "HD " is dropped.
            if (filterField != null && !filterField.getValue().isEmpty() && filterValue.equals(filterField.getValue())) {
                filteredTitleId.add(titleId);
            }
        }
        return filteredTitleId;
    }

    private boolean isOffer(Long titleId) {
        try {
            return getTitleManager().isOffer(titleId);
        } catch (RuntimeException e) { // isOffer no longer declares TitleValidationException
            logger.error(String.format("Get TitleValidationException : title id is : %s", titleId));
            throw new RuntimeException(e);
        }
    }

}
