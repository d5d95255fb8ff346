/*
 * Measures title usage against licensed limits on a schedule and publishes the results to the
 * shared LicenseMonitor singleton. start() runs activate(), which builds a scheduler and queues
 * two repeating jobs. The first is recountTitles. It counts master and site titles through
 * Elasticsearch and reads this month's ingest and distribution totals from helper singletons. It
 * then turns each count into a percentage of its licensed maximum, maps that to a level from 0 to
 * 3, and stores counts, maxima and changed levels on LicenseMonitor. The second job passes the
 * current month start to the distributed-count cleanup.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.util.TitleDateUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LicenseMonitorService implements ILicenseMonitor {

	/**
	 * License property keys read by getMax; each maximum is paired with one measured count in
	 * recountTitles.
	 */
	private static final String MASTER_TITLES = "master.titles";
	private static final String SITES_TITLES = "sites.titles";
	private static final String DIST_THRUPUT = "dist.thruput";
	private static final String INGEST_THRUPUT = "ingest.thruput";
	/**
	 * Configuration keys for the percentage boundaries read by setThresholds; a missing or
	 * non-numeric value makes getThreshold return 0.
	 */
	private static final String INFORMATIONAL 	= "cms.usagemonitor.informational";
	private static final String WARNING 			= "cms.usagemonitor.warning";
	private static final String CRITICAL 		= "cms.usagemonitor.critical";
	
	/**
	 * Names returned by getThresholdName for levels 0 to 3; they appear only in log messages.
	 */
	private static final String THRESHOLD_GOOD			= "Good";
	private static final String THRESHOLD_INFORMATIONAL	= "Informational";
	private static final String THRESHOLD_WARNING		= "Warning";
	private static final String THRESHOLD_CRITICAL		= "Critical";
	
	private static final String SERVICE_NAME = "License Monitor";
	
	private static final Logger logger = Logger.getLogger(LicenseMonitorService.class);
	
	/**
	 * Set only in activate, when this node is master at that moment, and never cleared. It gates
	 * the logging of level changes, not the recount itself.
	 */
	private boolean becameMaster = false;
	
	private LicenseMonitor licenseMonitor;
	
	/**
	 * Percentage boundaries reloaded from preferences at the start of every recount, before any
	 * level is computed.
	 */
	private long infoThreshold;
	private long warnThreshold;
	private long criticalThreshold;

	/**
	 * Usage monitor properties loaded once in the constructor; read for timer settings in activate
	 * and for thresholds on each recount.
	 */
	private Map<String, String> preferences;
	
	private IClusterService hzcs;
	
	/**
	 * All lookups happen eagerly here, so an exception from any of them makes construction fail
	 * before start can run.
	 */
	public LicenseMonitorService(){
		licenseMonitor = LicenseMonitor.getInstance();
		
		IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		preferences = configurationService.getProperties("com.ericsson.cms.usagemonitor");
		hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	}
	
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
	
	@Override
	public void start() {
		// Exceptions are logged and swallowed, so start never throws; a failure part-way may leave
		// only the first job scheduled.
		try {
			activate();
		} catch (Exception e) {
			logger.error("Exception occurs in LicenseMonitorService#activate().", e);
		}
	}
	
	@Override
	public void stop() {
		//nothing need to do here.
	}
	
    /**
     * Each call creates another scheduler with its own pair of jobs, so calling it twice doubles
     * the recount and cleanup work.
     */
    public void activate() {
    	logger.info("LicenseMonitorService: activate: clusterIP:" + hzcs.getLocalMember().getAddress().getHost());
    	
	    // Mastership is checked only once here; a node that becomes master later never logs level
	    // changes.
	    if (hzcs.isMaster() && !becameMaster) {
	    	    becameMaster = true;
	    }

	    ISchedulerService<Void> scheduler = new Scheduler("LicenseMonitor", 1, 2);
	    scheduler.start(); 
	    
	    // refreshTime is passed as configured, while cleanupInterval is multiplied by 1000, so
	    // "60" becomes 60000. A missing or non-numeric value yields a period of 0.
	    int scheduleTimerForCount = parseScheduleTimer(preferences.get("cms.usagemonitor.refreshTime"));
	    scheduler.schedule(() -> {
	    	// Errors are logged inside the task so they do not escape the scheduled runnable.
	    	try {
	    		recountTitles();
	    	} catch (Exception e) {
	    		logger.error("Exception occurs in LicenseMonitorService#recountTitles().", e);
	    	}
	    }, 0L, scheduleTimerForCount);
	    
	    
	    //periodically clean up the distributed usage data, relative to the start of the current month.
	    int scheduleTimerForCleanup = 1000 * parseScheduleTimer(preferences.get("cms.usagemonitor.cleanupInterval"));
	    scheduler.schedule(() -> { DistributedCountHelper.getInstance().cleanup(TitleDateUtil.getCurrentMonthStart());}, 0L, scheduleTimerForCleanup);
    }
	
    /**
     * Returns 0 for null, empty or non-numeric input; for example "300" gives 300, while "5m" logs
     * the parse error and gives 0.
     */
    private int parseScheduleTimer(String s){
    	if (null != s && !"".equals(s)){
    		try{
    			return Integer.parseInt(s);
    		}catch(NumberFormatException e){
    			logger.error("Exception occurs in LicenseMonitorService#parseInt() when parse string to int.", e);
    		}
    	}
    	
    	return 0;
    }
    
	/**
	 * The license manager is looked up on every call. An invalid license, or a property that is
	 * missing or not a whole number, yields 0; parseLong reports null as NumberFormatException.
	 */
	private long getMax(String key){
		long val = 0;
		ILicenseManager neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
		try{
			val = Long.parseLong(neptuneLicenseManager.getProperty(key));
		}catch(InvalidLicenseException | NumberFormatException e){
			logger.error("Exception occurs in LicenseMonitorService#getMax() when parse string to long.", e);
		}
		
		return val;
		
	}
	
	/**
	 * A zero maximum returns 0 rather than dividing by zero. Otherwise, for example, max 2000 and
	 * current 1500 give 150000 / 2000 = 75.0.
	 */
	private double getPercentage(long max, long current){
		if (0 == max)
			return 0;
		
		return (double)(current * 100) / max;
	}
	
	/**
	 * The steps must run in this order: counts, maxima, percentages, then setThresholds, then
	 * levels. getCurrentThreshold reads the threshold fields, so reloading them later would
	 * classify against the previous run's values.
	 */
	private void recountTitles() throws Exception {
		logger.debug("=======Time to recountTitles=======");
		
		long masterTitleCount = getMasterTitleCount();
		long siteTitleCount = getSiteTitleCount();
		long distributedTitleCount = getDistributedTitleCount();
		long ingestTitleCount = getIngestTitleCount();
		
		logger.debug("---->masterTitleCount:"+masterTitleCount);
		logger.debug("---->siteTitleCount:"+siteTitleCount);
		logger.debug("---->distributedTitleCount:"+distributedTitleCount);
		logger.debug("---->ingestTitleCount:"+ingestTitleCount);

		
		//get max count from license manager
		long maxMasterTitleCount = getMax(MASTER_TITLES);
		long maxSiteTitleCount = getMax(SITES_TITLES);
		long maxDistributedTitleCount = getMax(DIST_THRUPUT);
		long maxIngestTitleCount = getMax(INGEST_THRUPUT);
		
		//calculate usage percentages
		double percentMasterTitleCount = getPercentage(maxMasterTitleCount, masterTitleCount);
		double percentSiteTitleCount = getPercentage(maxSiteTitleCount, siteTitleCount);
		double percentDistributedTitleCount = getPercentage(maxDistributedTitleCount, distributedTitleCount);
		double percentIngestTitleCount = getPercentage(maxIngestTitleCount, ingestTitleCount);
		
		//get thresholds from configuration
		setThresholds();
		
		//calculate threshold levels
		long masterCurrentThreshold = getCurrentThreshold(percentMasterTitleCount);
		long siteCurrentThreshold = getCurrentThreshold(percentSiteTitleCount);
		long distributedCurrentThreshold = getCurrentThreshold(percentDistributedTitleCount);
		long ingestCurrentThreshold = getCurrentThreshold(percentIngestTitleCount);

		// Each level is written to LicenseMonitor only when it differs from the stored one, so
		// unchanged levels cause no write or log line.
		long masterPreviousThreshold = licenseMonitor.getThresholdMasterTitleCount();
		if (masterCurrentThreshold != masterPreviousThreshold) {
			licenseMonitor.setThresholdMasterTitleCount(masterCurrentThreshold);
			String thresholdName = getThresholdName(masterCurrentThreshold);
			if(becameMaster)
				logger.info("new master title threshold detected: " + thresholdName);
		}

		long sitePreviousThreshold = licenseMonitor.getThresholdSiteTitleCount();
		if (siteCurrentThreshold != sitePreviousThreshold) {
			licenseMonitor.setThresholdSiteTitleCount(siteCurrentThreshold);
			String thresholdName = getThresholdName(siteCurrentThreshold);
			if(becameMaster)
				logger.info("new site title threshold detected: " + thresholdName);
		}

		long distributedPreviousThreshold = licenseMonitor.getThresholdDistributionTitleCount();
		if (distributedCurrentThreshold != distributedPreviousThreshold) {
			licenseMonitor.setThresholdDistributionTitleCount(distributedCurrentThreshold);
			String thresholdName = getThresholdName(distributedCurrentThreshold);
			if(becameMaster)
				logger.info("new distributed title threshold detected: " + thresholdName);
		}

		long ingestPreviousThreshold = licenseMonitor.getThresholdIngestTitleCount();
		if (ingestCurrentThreshold != ingestPreviousThreshold) {
			licenseMonitor.setThresholdIngestTitleCount(ingestCurrentThreshold);
			String thresholdName = getThresholdName(ingestCurrentThreshold);
			if(becameMaster)
				logger.info("new ingest title threshold detected: " + thresholdName);
		}

		// Counts and maxima are overwritten on every run, whether or not any level changed.
		licenseMonitor.setMasterTitleCount(masterTitleCount);
		licenseMonitor.setSiteTitleCount(siteTitleCount);
		licenseMonitor.setDistributionTitleCount(distributedTitleCount);
		licenseMonitor.setIngestTitleCount(ingestTitleCount);

		licenseMonitor.setMaxMasterTitleCount(maxMasterTitleCount);
		licenseMonitor.setMaxSiteTitleCount(maxSiteTitleCount);
		licenseMonitor.setMaxDistributionTitleCount(maxDistributedTitleCount);
		licenseMonitor.setMaxIngestTitleCount(maxIngestTitleCount);
	}

	/**
	 * Maps the levels produced by getCurrentThreshold; any value outside 0 to 3 gives null.
	 */
	private String getThresholdName(long currentThreshold)
	{
		switch ((int) currentThreshold)
		{
		case 1:
			return THRESHOLD_INFORMATIONAL;
		case 2:
			return THRESHOLD_WARNING;
		case 3:
			return THRESHOLD_CRITICAL;
		case 0:
			return THRESHOLD_GOOD;
		}
		return null;
	}

	// 0 = good, 1 = informational, 2 = warning, 3 = critical
	private long getCurrentThreshold(double percent)
	{
		int currentThreshold;
		if (percent < this.infoThreshold) {
			currentThreshold = 0;
		} else if (percent < this.warnThreshold) {
			currentThreshold = 1;
		} else if (percent < this.criticalThreshold) {
			currentThreshold = 2;
		} else { 
			currentThreshold = 3;
		}
		
		return currentThreshold;
	}

	/**
	 * Catches any exception, including the one raised for a missing key's null value, and falls
	 * back to 0.
	 */
	private long getThreshold(String key) {
		long val = 0;
		try {
			val = Long.parseLong(preferences.get(key));
		} catch (Exception e) {
			logger.error("Exception occurs in LicenseMonitorService#getThreshold() when parse string to long.", e);
		}

		return val;
	}
	
	private void setThresholds() {
		this.infoThreshold = getThreshold(LicenseMonitorService.INFORMATIONAL);
		this.warnThreshold = getThreshold(LicenseMonitorService.WARNING);
		this.criticalThreshold = getThreshold(LicenseMonitorService.CRITICAL);
	}
	
	
	/**
	 * Returns ids as strings, grouped in the order the filter types are given; a type repeated in
	 * filters adds its ids twice. A failure to load content classes is logged and yields an empty
	 * list.
	 */
	private List<String> getContentClassFilterIds(ContentClass.Type... filters){
		if (null == filters)
			return new ArrayList<String>();
		
		//Collect the ids of the content classes whose type is in the filter array
		List<String> contentClassFilterIds = new ArrayList<String>();
		List<ContentClass> contentClasses = null;
		try {
			contentClasses = ((IContentClassService)ServiceRegistry.getDefault().lookup(IContentClassService.class)).getAllContentClassesWithoutMetadata();
		} catch (ContentClassPersistenceException e) { 
			logger.error("Cannot get all content classes from DB.", e);
		}

		if (null == contentClasses)
			return contentClassFilterIds;

		//append filtered content class id to the content class id list.
		for (ContentClass.Type filter : filters){
			for (ContentClass cc : contentClasses) {
				if (filter == cc.getType())
					contentClassFilterIds.add(String.valueOf(cc.getId()));
			}
		}
		
		return contentClassFilterIds;
	}
	
	/**
	 * Negated IN predicate, so titles whose content class type is in
	 * LicenseFilter.CONTENT_CLASS_FILTER are left out of the counts.
	 */
	private ExpValue getTitleContentClassTypeCriteria(){
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft("contentClassId");
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("integer");
		predicate.setOperator(LogicalOperator.IN);
		predicate.setNot(true);
		predicate.setValue(getContentClassFilterIds(LicenseFilter.CONTENT_CLASS_FILTER));
		
		return new ExpValue(predicate);
	}
	
	/**
	 * Null statuses give an empty value list; otherwise each status is added by its enum name.
	 */
	private PredicateRightValue buildTitleStatusPredicate(TitleStatus... statuses){
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft("status");
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("string");
		predicate.setOperator(LogicalOperator.IN);

		if (null == statuses)
			predicate.setValue(new ArrayList<String>());
		else{
			for (TitleStatus ts : statuses)
				predicate.addValue(ts.name());
		}
		
		return predicate;
	}
	
	private ExpValue getMasterTitleStatusCriteria(){
		return new ExpValue(buildTitleStatusPredicate(TitleStatus.DRAFT, TitleStatus.COMMITTED , TitleStatus.READY, TitleStatus.APPROVED));
	}
	
	private ExpValue getSiteTitleStatusCriteria(){
		return new ExpValue(buildTitleStatusPredicate(TitleStatus.DRAFT, TitleStatus.COMMITTED , TitleStatus.READY, TitleStatus.APPROVED));
	}
	
	//The title status in both master node and sites must be DRAFT/COMMITTED/READY/APPROVED
	//So, the criteria is the same for both master and sites.
	//Filter criteria 1: status IN (DRAFT,COMMITTED,READY,APPROVED)
	//Filter criteria 2: not (contentClassId in (content classes of the LicenseFilter.CONTENT_CLASS_FILTER types))
	private TitleFilter getMasterTitleFilter(){
		ExpList rootNode = new ExpList();
		rootNode.addItem(getMasterTitleStatusCriteria());
		rootNode.addItem(getTitleContentClassTypeCriteria());
		
		return new TitleFilter(rootNode);
	}
	
	private TitleFilter getSiteTitleFilter(){

		ExpList rootNode = new ExpList();
		rootNode.addItem(getSiteTitleStatusCriteria());
		rootNode.addItem(getTitleContentClassTypeCriteria());
		
		return new TitleFilter(rootNode);
	}
	
	/**
	 * One SearchParameters instance is reused, with only the index type switched before each
	 * query. Per-index counts are summed, for example MASTER plus SERIES for master titles.
	 */
	private long getTitleCount(TitleFilter filter, ElasticSearchIndexType... types) throws Exception {
		if (null == types)
			return 0;
		
		long val = 0;
		SearchParameters params = new SearchParameters();
		IElasticSearchService esService = (IElasticSearchService) ServiceRegistry.getDefault().lookup(IElasticSearchService.class);

		for (ElasticSearchIndexType type : types){
			params.setTitleIndexType(type);
			val += esService.getTitleCount(filter.getRootNode(), params);
		}
		
		return val;
	}

	/**
	 * Master usage covers both the MASTER and SERIES indices under the same filter.
	 */
	private long getMasterTitleCount() throws Exception {
		return getTitleCount(getMasterTitleFilter(), ElasticSearchIndexType.MASTER, ElasticSearchIndexType.SERIES);
	}
	
	/**
	 * Ingest usage is the helper's total between the current month's start and end.
	 */
	private long getIngestTitleCount() {
		return IngestCountHelper.getInstance().getTotalIngestCount(TitleDateUtil.getCurrentMonthStart(), TitleDateUtil.getCurrentMonthEnd());
	}
	
	private long getSiteTitleCount() throws Exception {
		return getTitleCount(getSiteTitleFilter(), ElasticSearchIndexType.SITE);
	}

	/**
	 * Distribution usage is the helper's total from the current month start; the cleanup job
	 * passes the same boundary.
	 */
	private long getDistributedTitleCount() {
		return DistributedCountHelper.getInstance().getTotalDistributedCount(TitleDateUtil.getCurrentMonthStart());
	}

}
