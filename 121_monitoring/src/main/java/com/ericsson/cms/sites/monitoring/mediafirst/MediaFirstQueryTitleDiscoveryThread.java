/*
 * Polls site titles that wait on MediaFirst cache discovery, then releases or fails their
 * distribution. Each execute call makes one pass: for each external id it takes the first matching
 * site and searches that site's titles in READY_FOR_DISTRIBUTION or WAITING_FOR_DEPENDENCY status.
 * It then checks each title's dependency site titles. A failed dependency fails the title. A
 * distributed dependency flagged Check_MF_Cache yields a MediaFirst movie id for queryService to
 * check: a positive answer distributes the title at once, and a negative one fails it only after
 * the alert delay has passed. distConfParams and alertDelayPeriod are instance state that a pass
 * sets and the helpers read, and the three services are looked up lazily on first use.
 */
package com.ericsson.cms.sites.monitoring.mediafirst;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MediaFirstQueryTitleDiscoveryThread implements IStatusQueryThread {

    Date lastUpdate = null;
    /**
     * Starts as a synchronized set, but setExternalIds replaces it with whatever set the caller
     * passes.
     */
    Set<String> externalIds = Collections.synchronizedSet(new HashSet<>());
    IStatusQueryServiceFacade queryService = null;
    IStatusListener listener = null;
    private String id = null;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstQueryTitleDiscoveryThread.class));
    
    private static final String CHECK_CACHE_XPATH = "/Fields/CustomFields/CustomField[@name=Check_MF_Cache]/@value";
    private static final String DISTRIBUTION_STATUS_XPATH = "distributionStatus";
    private static final String PROPERTY_MF_TITLE_IDS = "MF_TITLE_IDS";
    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_SEMICOLON = ";";
    private static final String MOVIE_ASSET_NAME = "MOVIE";
    private static final Integer DEFAULT_DISTRIBUTION_TIMEOUT_MINUTES = 60;

    ITitleManager titleService;
    ISiteManager siteService;
    ITitleSearchService searchService;
    
    /**
     * Both the config file and its modification time are only stored and returned here, for the
     * caller's use.
     */
    Long lastModifyTime;
    File configDirectory;
    File configFile;
    
    /**
     * Minutes a title may wait for discovery; each pass reloads it from the first matched site
     * before any title is checked.
     */
    Integer alertDelayPeriod = 0;
    /**
     * Parameters sent with failure distributions. Nothing in this class clears the map, so entries
     * put by one title remain for later titles and passes.
     */
    Map<String, String> distConfParams = new HashMap<>();

    @Override
    public String getId() {

        return id;
    }

    @Override
    public void setId(String id) {

        this.id = id;
    }

    @Override
    public IStatusListener getListener() {

        return listener;
    }

    @Override
    public void setListener(IStatusListener listener) {

        this.listener = listener;
    }

    @Override
    public Date getLastUpdate() {

        return lastUpdate;
    }

    @Override
    public void setLastUpdate(Date lastUpdate) {

        this.lastUpdate = lastUpdate;
    }

    @Override
    public Set<String> getExternalIds() {

        return externalIds;
    }

    @Override
    public void setExternalIds(Set<String> externalIds) {

        this.externalIds = externalIds;
    }

    @Override
    public IStatusQueryServiceFacade getQueryService() {

        return queryService;
    }

    @Override
    public void setQueryService(IStatusQueryServiceFacade queryService) {

        this.queryService = queryService;
    }

    @Override
    public Long getLastModifyTime() {

        return lastModifyTime;
    }

    @Override
    public void setLastModifyTime(Long lastModifyTime) {

        this.lastModifyTime = lastModifyTime;
    }

    @Override
    public File getConfigDirectory() {

        return configDirectory;
    }

    @Override
    public void setConfigDirectory(File configDirectory) {

        this.configDirectory = configDirectory;
    }

    @Override
    public File getConfigFile() {

        return configFile;
    }

    @Override
    public void setConfigFile(File configFile) {

        this.configFile = configFile;
    }

    /**
     * callStarted fires on every run, but callCompleted fires only when there were ids and the
     * pass threw nothing. Exceptions are logged, not rethrown.
     */
    @Override
    public void execute() {

        listener.callStarted(this);

        if (externalIds.isEmpty()) {
            logger.debug(String.format("No external Ids. Existing run() for thread id: %s without making weservice call.%n", id));
            return;
        }

        try {
        	fetchCacheAndDistribution();
            listener.callCompleted(this);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void fetchCacheAndDistribution() throws Exception {

        List<Long> siteTitleIds = new ArrayList<>();
        List<Integer> siteIdList = new ArrayList<>();
    	
        // Assigning the field here lets the helper methods below use siteService directly.
        siteService = getSiteManager();
        for (String externalId : externalIds) {
        	logger.debug("Get sites by externalId : " + externalId);
        	List<Site> sites = siteService.getSitesByExternalId(externalId);
        	if (null != sites && !sites.isEmpty()) {
        		// Only the first site returned for an external id is used; the others are ignored.
        		Integer siteId = sites.get(0).getId();
                siteIdList.add(siteId);
        		
        		logger.debug("Request to search site title by siteId: " + siteId);
                List<Long> siteTitleIdList = searchTitles(siteId);
                logger.debug("Search successful. The count is : " + siteTitleIdList.size());
                siteTitleIds.addAll(siteTitleIdList);
        	}
        }

        if (siteTitleIds.isEmpty()) {
            logger.info("Title not found to check MF Cache.");
            return;
        }
        logger.info("The total of titles to check MF Cache is : " + siteTitleIds.size());
        
        // Parameters and the alert delay come from the site of the first external id that matched,
        // and apply to titles of every site in this pass.
        Map<String, String> distSiteConfParams = siteService.getDistSiteConfParams(siteIdList.get(0));
        distConfParams.putAll(distSiteConfParams);
        alertDelayPeriod = siteService.getDistributionSite(siteIdList.get(0)).getAlertDelayPeriod();
        // A null or non-positive delay falls back to 60 minutes; for example 15 stays 15, while 0
        // becomes 60.
        alertDelayPeriod = alertDelayPeriod == null || alertDelayPeriod <= 0 ? DEFAULT_DISTRIBUTION_TIMEOUT_MINUTES : alertDelayPeriod;
        logger.debug("The timeout period is " + alertDelayPeriod + " minutes.");
        for (Long siteTitleId : siteTitleIds) {
        	
        	// The per-title try lets one failing title be logged without stopping the rest of the
        	// loop.
        	try {
        		DistributionSiteTitle siteTitle = siteService.getDistributionSiteTitle(siteTitleId);
                // Skips titles whose site is not among the sites resolved from this thread's
                // external ids.
                if (!siteIdList.contains(siteTitle.getDistributionSite().getId())) {
                	logger.debug("The site id [" + siteTitle.getDistributionSite().getId() + "] is not included in the collection [" + siteIdList
                			+ "] that associated with the plugin. Site title id is " + siteTitleId);
                	continue;
                }
                
                List<Long> depSiteTitleIds = getDependencySiteTitle(siteTitle);
                // A blank id means the helper has already failed or released the title, or that it
                // must wait for a later pass.
                String movieTitleId = handleDependencySiteTitle(siteTitle, depSiteTitleIds);
                if (StringUtils.isBlank(movieTitleId)) {
                	logger.debug("Site title " + siteTitleId + " does not need to check MF client discovery.");
                	continue;
                }
                
                Boolean result = queryService.getTitleDiscovery(movieTitleId);
                if (result) {
                	siteService.distributeImmediately(siteTitleId);
                	logger.debug("Distribute site title: " + siteTitleId + " successful.");
                } else {
                	handleTimeout(siteTitle);
                }
        	} catch (Exception e) {
        		logger.error("Error to handle siteTitle: " + siteTitleId + ". Error message: " + e.getMessage(), e);
        	}        	
        }
    }

    /**
     * Fails the title once statusUpdatedTime plus alertDelayPeriod minutes has passed. For
     * example, a status update at 10:00 with a 60-minute delay adds 3,600,000 ms, so the title
     * fails on the first pass after 11:00 and is left alone before then.
     */
    private void handleTimeout(DistributionSiteTitle siteTitle) {
    	Date timeoutPeriod = new Date(siteTitle.getStatusUpdatedTime().getTime() + (alertDelayPeriod * 60 * 1000));
    	if (new Date().after(timeoutPeriod)) {
    		distConfParams.put(DISTRIBUTION_STATUS_XPATH, "FAILURE");
    		distConfParams.put("errorMessage", "Not able to get cache from MediaFirst in given time.");
    		// The failure is sent for the title id with the shared distConfParams, not through the
    		// site title id used on success.
    		siteService.distributeImmediately(siteTitle.getTitle().getId(), distConfParams);
    		logger.error("Distribute timeout [" + alertDelayPeriod + "]. Distribute site title: " + siteTitle.getTitle().getId() + " with failure.");
    	}
	}

	/**
	 * Checks the dependency site titles and returns the MediaFirst movie title id to query, or an empty string.
	 */
	public String handleDependencySiteTitle(DistributionSiteTitle siteTitle, List<Long> siteTitleIds) {
		logger.debug("Request to get dependency site title Ids by the id: " + siteTitle.getTitle().getId());
    	
        ITitleManager titleManager = getTitleManager();
    	// pending records that some dependency is neither failed nor distributed yet; release
    	// records that a distributed dependency needs no cache check.
    	boolean pending = false;
    	boolean release = false;
    	for (Long siteTitleId : siteTitleIds) {
    		DistributionSiteTitle distSiteTitle = siteService.getDistributionSiteTitle(siteTitleId);
    		logger.debug("Mediafirst site title Id: " + siteTitleId + ", distributionStatus: " + distSiteTitle.getStatus());
    		// A failed dependency fails the dependent title and stops checking the remaining
    		// dependencies.
    		if (DistributionStatus.FAILED.equals(distSiteTitle.getStatus())) {
    			distConfParams.put(DISTRIBUTION_STATUS_XPATH, "FAILURE");
        		distConfParams.put("errorMessage", "The distribution of dependency site failed.");
    			siteService.distributeImmediately(siteTitle.getTitle().getId(), distConfParams);
    			logger.debug("The site title: " + siteTitleId + " is failed. Distribute and loop next title.");
    			// An empty return makes the caller skip this title, since it was just distributed
    			// as failed.
    			return "";
    		} else if (!DistributionStatus.DISTRIBUTED.equals(distSiteTitle.getStatus())) {
    			logger.debug("The site title: " + siteTitleId + " is distributing. Nothing to do and Loop next title.");
    			pending = true;
    			continue;
    		}
    		
    		Title title = titleManager.get(siteTitleId);
    		String xpathValue = getXpathValue(title, CHECK_CACHE_XPATH);
    		if ("true".equalsIgnoreCase(xpathValue)) {
    			logger.debug("Begin to get site title's property.");
    			String mfTitleIds = titleManager.getProperty(siteTitleId, PROPERTY_MF_TITLE_IDS);
    			// If the flag is true but MF_TITLE_IDS is blank, neither flag changes and the loop
    			// moves to the next dependency.
    			if (StringUtils.isNotBlank(mfTitleIds)) {
    				// entries are separated by ';', each entry holds '<asset>:<id>'
    				String movieTitleId = Stream.of(mfTitleIds.split(SEPARATOR_SEMICOLON)).filter(mid -> mid.contains(MOVIE_ASSET_NAME) && mid.split(SEPARATOR_COLON).length > 1).map(ids -> ids.split(SEPARATOR_COLON)[1].trim()).findFirst().orElse("");
    				logger.debug("MF title id is : " + movieTitleId);
    				// Returns on the first dependency that yields ids, so later dependencies are
    				// not examined in this pass.
    				return movieTitleId;
    			}
    		} else {
    			logger.debug("The value of field Check_MF_Cache isn't true.");
    			// A dependency that does not need a cache check marks the title for release once
    			// no dependency is still distributing, and the loop continues.
    			release = true;
    		}
    	}
    	// Releases only when no dependency is still distributing. For example, one no-cache
    	// dependency plus one still distributing leaves the title for a later pass.
    	if (release && !pending) {
    		siteService.distributeImmediately(siteTitle.getTitle().getId());
    	}
    	return "";
    }

    /**
     * Finds the sites this title's site depends on, then the site titles of the same original
     * title on those sites.
     */
    private List<Long> getDependencySiteTitle(DistributionSiteTitle siteTitle) {
        List<Integer> dependencySites = siteService.getDependsOnSites(siteTitle.getDistributionSite().getId());

        logger.debug("Depend on Site: " + dependencySites);
        Set<Integer> collect = new HashSet<>(dependencySites);

        List<Long> siteTitleIds = siteService.getSiteTitleIdsForMasterTitleAndSiteIds(siteTitle.getTitle().getOriginalId(), collect);
        logger.debug("Response to get dependency site title: " + siteTitleIds);

        return siteTitleIds;
    }
    
    /**
     * Reads from the first TITLE asset only. A missing field gives "", which the caller treats as
     * not needing a cache check.
     */
    private String getXpathValue(Title title, String fieldXpath) {
		Asset titleAsset = title.getAssets("TITLE").get(0);
		Field field = titleAsset.getField(fieldXpath);
		if (field == null) {
			return "";
		}
		return field.getValue();
	}

	private List<Long> searchTitles(Integer siteId) {
        ExpList searchCriteria = buildSearchFields();
        TitleFilter filter = new TitleFilter(searchCriteria);

        filter.setCriteriaMode(CriteriaMode.SITE);
        // Requests the single PagingInfo(0, 500) page, and no further pages are fetched for the
        // site.
        filter.setPageInfo(new PagingInfo(0, 500));
        // A null site id leaves the filter without a site restriction.
        if (siteId != null) {
            filter.setFilterSiteIds(Collections.singletonList(siteId));
        }

        TitleSearchResult searchResults = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), new ArrayList<>(0));

        return parseSearchResult(searchResults);
    }

    /**
     * Matches titles whose site-level distributionStatus is IN READY_FOR_DISTRIBUTION or
     * WAITING_FOR_DEPENDENCY.
     */
    private static ExpList buildSearchFields() {
        ExpList searchFields = new ExpList();

        List<String> statusValues = new ArrayList<>();
        statusValues.add(DistributionStatus.READY_FOR_DISTRIBUTION.name());
        statusValues.add(DistributionStatus.WAITING_FOR_DEPENDENCY.name());

        PredicateRightValue siteCond = new PredicateRightValue(DISTRIBUTION_STATUS_XPATH, null, FieldType.SITE, statusValues, LogicalOperator.IN, "string", false);

        searchFields.addItem(new ExpValue(siteCond));
        return searchFields;
    }

    /**
     * A null result or null row list yields an empty list, so the caller's size logging and addAll
     * still work.
     */
    private List<Long> parseSearchResult(TitleSearchResult results) {
        if (results == null) {
            return Collections.emptyList();
        }
        List<TitleSearchResult.SearchRow> searchResults = results.getRows();

        if (searchResults == null) {
            return Collections.emptyList();
        }
        return searchResults.stream().map(TitleSearchResult.SearchRow::getId).collect(Collectors.toList());
    }

    /**
     * The three getters below look a service up once and cache it in its field. They are not
     * synchronized, and they can be overridden to supply other instances.
     */
    protected ITitleManager getTitleManager() {
        if (titleService == null) {
            titleService = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        }
        return titleService;
    }
    
    protected ITitleSearchService getTitleSearchService() {
        if (searchService == null) {
            searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        }
        return searchService;
    }
    
    protected ISiteManager getSiteManager() {
        if (siteService == null) {
            siteService = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }
        return siteService;
    }
}
