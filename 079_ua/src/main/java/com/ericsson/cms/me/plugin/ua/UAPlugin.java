/*
 * Resolves a subscription profile's search criteria to the titles whose metadata should be used,
 * and returns them as CacheResult entries. initialize must run after setPluginParams and
 * setResourcePath, because it reads the mapping file name from the params and joins it to the
 * resource path. It then fills the ECMF field groups, a flat name-to-Fields map and the criteria
 * properties. search unpacks the profile and hands off to doSearch. If the incoming title is
 * linked to a UA parent, doSearch picks the title from that UA family that has the profile's buy
 * option. Otherwise it searches by TMS root id, then by common fields, and filters by status,
 * content type, buy option and title brief.
 */
package com.ericsson.cms.me.plugin.ua;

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
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class UAPlugin extends AbstractPlugin implements Serializable {
	

	private static final long serialVersionUID = -4013869730430212074L;

	private Logger logger = new TitleWoContextLogger(Logger.getLogger(UAPlugin.class));

	/**
	 * Set through setPluginParams; initialize reads its ECMFMappingFile entry, so it must be set
	 * first or initialize fails with a wrapped exception.
	 */
	private Map<String, String> pluginParams;

	private Set<String> supportedProfileParameters;

	/**
	 * Field groups read from the ECMF mapping file. setECMFFieldMappings replaces the whole map,
	 * so it stays empty if initialize finds no mapping file name.
	 */
	private HashMap<String, Set<Fields>> ecmfFieldMappings = new HashMap<String, Set<Fields>>();

	/**
	 * Flat lookup from field name to Fields, built from ecmfFieldMappings; setFieldMapping
	 * replaces this Hashtable with a HashMap.
	 */
	private Map<String, Fields> fieldMapping = new Hashtable<String, Fields>();

	/**
	 * Loaded from criteria.properties on the classpath by initialize; the getter exposes this same
	 * object.
	 */
	private Properties criteriaProp = new Properties();

	/**
	 * Directory that the mapping file name is joined to with the platform separator; it must be
	 * set before initialize.
	 */
	private String resourcePath;

	public HashMap<String, Set<Fields>> getECMFFieldMappings() {
		return ecmfFieldMappings;
	}

	public Set<String> getSupportedProfileParams() {
		return supportedProfileParameters;
	}

	@SuppressWarnings("unchecked")
	public void setPluginParams(Map<String, String> mePluginParams) {
		pluginParams = mePluginParams;
	}

	public void setResourcePath(String path) {
		logger.debug("setResourcePath: path = " + path);
		resourcePath = path;
	}

	@SuppressWarnings("unchecked")
	public void setSupportedProfileParams(Set<String> profileParemeters) {
		supportedProfileParameters = profileParemeters;
	}

	public Map<String, Fields> getFieldMapping() {
		return fieldMapping;
	}

	public Properties getCriteriaProp() {
		return criteriaProp;
	}

	public void initialize() {
		logger.info("Initializing UA Plugin !");

		try {
			// A null or whitespace-only name skips all loading. The error is only logged, leaving
			// the mappings and criteria empty instead of failing.
			if (pluginParams.get("ECMFMappingFile") != null
					&& pluginParams.get("ECMFMappingFile").trim().length() > 0) {
				setECMFFieldMappings();
				// Must follow setECMFFieldMappings, because it flattens the groups that call
				// stored.
				setFieldMapping();
				/** Get search criteria mappings from properties file */
				setCriteriaProp("criteria.properties");
			} else {
				logger.error("ECMF_MAPPING_FILE is not defined!");
			}
		} catch (Exception e) {
			logger.error("ME UA Plugin initialize Fail!", e);
			throw new MetadataEnhancementException("ME UA Plugin initialize Fail!", e);
		}

	}

	private void setECMFFieldMappings() {
		// For example, resourcePath "/opt/me" and param "ua.xml" give "/opt/me/ua.xml" on a system
		// whose separator is "/".
		HashMap<String, Set<Fields>> mappings = ECMFMappingReader
				.getMappings(resourcePath + File.separator + pluginParams.get("ECMFMappingFile"));
		logger.debug("setECMFFieldMappings: mappings file = " + resourcePath + File.separator
				+ pluginParams.get("ECMFMappingFile"));
		ecmfFieldMappings = mappings;
	}

	private void setFieldMapping() {
		Map<String, Fields> mapping = new HashMap<String, Fields>();
		HashMap<String, Set<Fields>> fieldMappings = getECMFFieldMappings();
		// If the same field name appears in more than one group, the group the HashMap visits last
		// wins, and that order is not defined.
		for (Map.Entry<String, Set<Fields>> key : fieldMappings.entrySet()) {
			for (Fields f : key.getValue()) {
				mapping.put(f.getName(), f);
			}
		}
		fieldMapping = mapping;
	}

	/** Get search criteria mappings from properties file */
	private void setCriteriaProp(String configFile) throws Exception {
		Properties prop = new Properties();
		try {

			// The name is resolved through the class loader, so it is relative to the classpath
			// root, not resourcePath. A missing resource yields a null stream, and load then
			// throws.
			InputStream inStr = this.getClass().getClassLoader().getResourceAsStream(configFile);
			prop.load(inStr);
			inStr.close();

		} catch (Exception ex) {
			logger.error("setCriteriaProp: setCriteriaProp Fail! configFile = " + configFile, ex);
			throw ex;
		}
		// The field is replaced only after a full load, so a failed load keeps the previous
		// properties.
		criteriaProp = prop;
	}

	@Override
	public List<CacheResult> search(SubscriptionProfile profile) throws CacheResultException {

		try {
			// Failures from any step end up wrapped in CacheResultException, including the
			// MetadataEnhancementException that doSearch raises.
			Set<SearchFieldCriteria> criterias = profile.getSearchCriteria();
			Set<String> enhanceFields = convertEnhFieldsToString(profile.getEnhancedFields());
			Map<String, String> paramMap = convertParamsToMap(profile.getParams());
			return doSearch(criterias, enhanceFields, paramMap);
		} catch (MEPluginException mpe) {
			logger.error(mpe.getMessage(), mpe);
			throw new CacheResultException(mpe);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CacheResultException(e);
		}

	}

	@SuppressWarnings("unchecked")
	private List<CacheResult> doSearch(Set<SearchFieldCriteria> criterias, Set<String> enhancedFields,
			Map<String, String> params) throws MEPluginException {
		// Step 1 get incoming Title Long ID
		String titleLongId = getTitleLongId(criterias);
		// Whitespace-only ids are rejected as well as null and empty ones.
		if (titleLongId == null || titleLongId.trim().isEmpty()) {
			String errStr = "search: Title Long Id cannot be NULL or EMPTY!";
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}

		// Step 2 : get incoming title id and current profile buy option
		Long incomingTitleId = getTitleIdByTitleLongId(titleLongId);
		if (incomingTitleId == null) {
			String errStr = "search: The incoming Title Id cannot be NULL!";
			logger.error(errStr);
			throw new MEPluginException(errStr);
		}
		Title incomingTitle = getTitleManager().get(incomingTitleId);
		String currentProfileBuyOption = getBuyOption(params);
		logger.info("search: currentProfileBuyOption = " + currentProfileBuyOption);
		// Step 3, to check the incomingTitle is UA or not
		Long uaTitleId = getLinkedParentUATitleId(incomingTitle);
		if (uaTitleId != null) {
			logger.info("search: The incoming Title is associated with UA! incomingTitleId = " + incomingTitleId.toString());

			// If the incoming title already has the profile's buy option, it is returned alone.
			if (currentProfileBuyOption.equalsIgnoreCase(getBuyOption(incomingTitle))) {
				logger.info(
						"search: current Profile BuyOption equals the buy option of incoming title id! incomingTitleId = "
								+ incomingTitleId);
				List<Long> titleIds = new ArrayList<Long>();
				titleIds.add(incomingTitleId);

				return createCacheResultList(titleIds, enhancedFields, false);
			} else {
				// Children are tried in the order of the UA's ChildTitleLinks values, and the
				// first whose buy option matches wins. If none matches, the result is empty; the
				// search in step 4 is not tried.
				List<Long> childTitleIds = getUAAllChildTitleIds(uaTitleId);
				for (Long titleId : childTitleIds) {
					if (currentProfileBuyOption.equalsIgnoreCase(getBuyOptionbyTitleId(titleId))) {
						logger.info(
								"search: current Profile BuyOption equals the buy option of title id. titleid = " + titleId);
						List<Long> titleIds = new ArrayList<Long>();
						titleIds.add(titleId);

						return createCacheResultList(titleIds, enhancedFields, false);
					}
				}
				return new ArrayList<CacheResult>();
			}

		}

		// Step 4, search by root id, then by common fields
		try {
			ITitleSearchService service = getTitleSearchService();
			List<Long> titleIds = new ArrayList<Long>();

			// check rootId existed is not
			if (!checkRootIdEmpty(criterias)) {
				titleIds = searchByTMSRootId(criterias, params, service);
			}

			// Common fields are only a fallback. They are searched when the root id was absent or
			// matched nothing after filtering.
			if (titleIds.isEmpty() && isCommonSearchCriteriaExisted(criterias)) {
				// if TMS root Id provided title not exists,
				// continue to use common field
				titleIds = searchByCommonFields(criterias, params, service);
			}

			if (titleIds == null || titleIds.isEmpty()) {
				logger.info("search: No title match the criterias with UA ME Plugin! The incoming title id = "
						+ incomingTitleId.toString());
				return new ArrayList<CacheResult>();
			}
			// Step 5: check if there are UA existed.
			Boolean existedUA = checkExistedUA(titleIds);
			// When checkExistedUA reports false, every matched id becomes a result; otherwise
			// processAllUAChildTitles decides.
			if (!existedUA) {
				logger.info("checkExistedUA: there is NO UA existed in the search result titles");
				return createCacheResultList(titleIds, enhancedFields, false);
			}

			// Step 6: A UA existed in the titles:
			return processAllUAChildTitles(enhancedFields, incomingTitleId, currentProfileBuyOption, titleIds);
		} catch (Exception e) {
			// This wrap also catches the MEPluginException thrown by the filters, so callers see
			// it as MetadataEnhancementException.
			String msg = "Failed to search for titles: " + e.getMessage();
			throw new MetadataEnhancementException(msg, e);
		}
	}

	private List<CacheResult> processAllUAChildTitles(Set<String> enhancedFields, Long incomingTitleId,
			String currentProfileBuyOption, List<Long> titleIds) throws MEPluginException {
		List<CacheResult> cacheResults = new ArrayList<CacheResult>();

		// The incoming title's buy option is looked up here by id.
		if (!currentProfileBuyOption.equalsIgnoreCase(getBuyOptionbyTitleId(incomingTitleId))) {
			logger.info(
					"search: a UA title existed in the search result and current profile buy option DOES NOT equals the "
							+ "buy option of incoming title id! incomingTitleId = " + incomingTitleId);

			// Only the first hit whose TITLE asset has a non-empty LinkedParentTitle value is
			// kept; if no hit has one, the result stays an empty list. get(0) requires each title
			// to exist and to carry a TITLE asset.
			for (Long titleId : titleIds) {
				Title title = getTitleManager().get(titleId);
				Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);

				if (titleAsset
						.getField("/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value") == null
						|| titleAsset.getField("/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value")
						.getValue().isEmpty()) {
					continue;
				}
				// got a UA title
				logger.info("search: a UA title existed with titleid = " + titleId);
				List<Long> childTitleIds = new ArrayList<Long>();
				childTitleIds.add(titleId);
				cacheResults = createCacheResultList(childTitleIds, enhancedFields, false);
				break;
			}

		} else {
			logger.info(
					"search: a UA title existed in the search result and current Profile BuyOption equals the buy option of "
							+ "incoming title id! incomingTitleId = " + incomingTitleId);

			List<Long> childTitleIds = new ArrayList<Long>();
			childTitleIds.add(incomingTitleId);
			// This is the only call in the class that passes true to createCacheResultList. The
			// incoming title is returned whichever hits were found.
			cacheResults = createCacheResultList(childTitleIds, enhancedFields, true);
		}
		return cacheResults;
	}

	private List<Long> searchByCommonFields(Set<SearchFieldCriteria> criterias, Map<String, String> params,
			ITitleSearchService service) throws MEPluginException, ParseException {
		logger.info("search title by common search");
		ExpNode commonSearchFields = buildCommonSearchCriteria(criterias);
		List<Long> titleIds = service.getTitleIds(commonSearchFields);
		logger.info("common search Done! titleIds:" + titleIds.toString());

		// filter title according to title brief and buy option
		titleIds = filterTitle(titleIds, criterias, params);
		logger.info("Filter titleIds: " + titleIds.toString());
		return titleIds;
	}

	private List<Long> searchByTMSRootId(Set<SearchFieldCriteria> criterias, Map<String, String> params,
			ITitleSearchService service) throws MEPluginException{
		logger.info("search title by root id");
		ExpNode rootIdSearchFields = buildRootIdSearchFields(criterias);
		List<Long> titleIds = service.getTitleIds(rootIdSearchFields);
		logger.info("rootId search Done! titleIds:" + titleIds.toString());
		// filter title by buyOption profile parse
		titleIds = filterTitle(titleIds, null, params);
		logger.info("Filter titleIds: " + titleIds.toString());

		return titleIds;
	}

	/**
	 * Resolves each ChildTitleLinks value of the UA's TITLE asset as a package asset id and keeps
	 * the first title found for it. A null UA title yields an empty list, and a UA with no
	 * ChildTitleLinks field throws. Links with no matching title are logged and skipped, so the
	 * list can be shorter than the links.
	 */
	private List<Long> getUAAllChildTitleIds(Long uaTitleId) throws MEPluginException {
		Title uaTitle = getTitleManager().get(uaTitleId);
		List<Long> childTitleIds = new ArrayList<Long>();
		if (uaTitle != null) {
			Asset uaTitleAsset = uaTitle.getAssets(AssetType.TITLE.name()).get(0);
			List<Field> childTitlePackageAssetIdFields = uaTitleAsset
					.getFields("/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value");
			if (childTitlePackageAssetIdFields == null || childTitlePackageAssetIdFields.isEmpty()) {
				String errStr = "getAllChildTitleIdsbyOneTitleId: Get the child title id fields by ua title id fail !";
				logger.error(errStr);
				throw new MEPluginException(errStr);
			}
			for (Field f : childTitlePackageAssetIdFields) {
				List<Long> matchedTitleIds = getTitleIdsbySearchField(
						"PackageAssetID", 
						f.getValue());
				if (matchedTitleIds != null && !matchedTitleIds.isEmpty()) {
					// If several titles share a package asset id, only the first one returned is
					// used.
					childTitleIds.add(matchedTitleIds.get(0));
				} else {
					logger.warn("Title not exists, Package Asset id =  " + f.getValue());
				}
			}
		}
		return childTitleIds;
	}

	private List<Long> filterTitle(List<Long> titleIds, Set<SearchFieldCriteria> criterias, Map<String, String> params)
			throws MEPluginException {
		// Buy option, status and content type filtering always runs; the title brief filter also
		// needs non-null criteria and a non-empty brief.
		List<Long> filteredTitleIds = filterTitleByParams(titleIds, params);
		if (criterias == null) {
			return filteredTitleIds;
		} else {
			String titleBrief = getTitleBrief(criterias);
			// getTitleBrief must not return null here, since isEmpty is called on its result
			// directly.
			if (!titleBrief.isEmpty()) {
				filteredTitleIds = filterTitleByTitleBrief(filteredTitleIds, titleBrief);
			}
			return filteredTitleIds;
		}
	}

	/**
	 * Keeps ids in input order, dropping missing titles, UNIVERSALASSET content, retired titles
	 * and buy option mismatches. For example, with profile buy option "EST" and ids [1, 2, 3],
	 * where 1 has "est", 2 is retired and 3 has "VOD", the result is [1].
	 */
	private List<Long> filterTitleByParams(List<Long> titleIds, Map<String, String> params) throws MEPluginException{
		String buyOption = getBuyOption(params);

		List<Long> filteredTitleId = new ArrayList<Long>();

		for (Long titleId : titleIds) {
			Title title = getTitleManager().get(titleId);

			if (title == null) {
				continue;
			}

			// UA titles themselves never pass this filter; the content type is matched ignoring
			// case.
			if ("UNIVERSALASSET".equalsIgnoreCase(getContentType(title))) {
				continue;
			}

			if (title.getStatus() == TitleStatus.RETIRED) {
				logger.debug("Title with id = " + titleId + "is in Retired status, ignore it!");
				continue;
			}

			// This compare ignores case, like the UA branches in doSearch and
			// processAllUAChildTitles use equalsIgnoreCase. A title whose buy option differs only
			// in case passes there and is kept here too.
			if (buyOption.equalsIgnoreCase(getBuyOption(title))) {
				filteredTitleId.add(titleId);
			}
		}
		return filteredTitleId;
	}
}
