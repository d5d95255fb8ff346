package com.ericsson.cms.epgmgmt.graphic.crawler.configuration;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Configuration class of Crawler.
 *
 */
public class CrawlerConfiguration {
    // Hazelcast Manager
    private HazelcastManager hazelcastManager;

    // The interval of "load data from local queue to memory" job, the unit is
    // millisecond. The default value is 3 seconds
    private long loadDataInterval = 3000L;

    // The maximum number of group allocated to crawler. The default value is
    // 30.
    private int maxGroupCount = 30;

    // Crawl Timeout,the unit is millisecond. The default value is 3 minutes
    private long crawlerTimeout = 3 * 60 * 1000L;
    // Crawler work size
    private int crawlerWorkerSize = 200;

    // The name of loader
    private String crawlerLoaderName;

    // The ratio of the number of jobs in queue to the number of workers.
    private float jobQueueSizeRatio = 2.0f;

    // The threshold to trigger loading data.
    private float loadDataThreshold = 0.4f;

    // The number of db work
    private int dbWorkerSize = 1;

    // The port, if the proxy port is not configured
    private int defaultCrawlerProxyPort = 80;

    // Configuration service
    private IConfigurationService configurationService;

    private static final Logger LOGGER = Logger.getLogger(CrawlerConfiguration.class);

    /**
     * Get the maximum group count allocated to crawler.
     * 
     * @return the maxGroupCount
     */
    public int getMaxGroupCount() {
        return maxGroupCount;
    }

    /**
     * Set the maximum group count allocated to crawler.
     * 
     * @param maxGroupCount
     *            the maxGroupCount to set
     */
    public void setMaxGroupCount(int maxGroupCount) {
        // Setters store values as given with no range check; for example, a negative count or
        // timeout is accepted.
        this.maxGroupCount = maxGroupCount;
    }

    /**
     * Get the timeout of crawl process.
     * 
     * @return the timeout
     */
    public long getCrawlerTimeout() {
        return crawlerTimeout;
    }

    /**
     * Set the timeout of crawl process.
     * 
     * @param crawlerTimeout
     *            the timeout to set
     */
    public void setCrawlerTimeout(long crawlerTimeout) {
        this.crawlerTimeout = crawlerTimeout;
    }

    /**
     * Get crawlerWorkerSize.
     * 
     * @return int
     */
    public int getCrawlerWorkerSize() {
        return crawlerWorkerSize;
    }

    /**
     * Set crawlerWorkerSize.
     * 
     * @param crawlerWorkerSize
     *            crawlerWorkerSize to set
     */
    public void setCrawlerWorkerSize(int crawlerWorkerSize) {
        this.crawlerWorkerSize = crawlerWorkerSize;
    }

    /**
     * Get crawlerLoaderName.
     * 
     * @return String
     */
    public String getCrawlerLoaderName() {
        return crawlerLoaderName;
    }

    /**
     * Set crawlerLoaderName.
     * 
     * @param crawlerLoaderName
     *            crawlerLoaderName to set
     */
    public void setCrawlerLoaderName(String crawlerLoaderName) {
        this.crawlerLoaderName = crawlerLoaderName;
    }

    /**
     * Get Http Proxy User.
     * @return String
     */
    public String getHttpProxyUser() {
        // Proxy settings are read from the configuration service on every call rather than held in
        // a field. The service must be injected first, or this throws NullPointerException.
        return configurationService.get(ConfigruationKeyEnum.CRAWLER_PROXY_USER.getValue());
    }

    /**
     * Get Http Proxy Pwd.
     * @return String
     */
    public String getHttpProxyPwd() {
        return configurationService.get(ConfigruationKeyEnum.CRAWLER_PROXY_PWD.getValue());
    }

    /**
     * Get Http Proxy HOST.
     * @return String
     */
    public String getHttpProxyHost() {
        return configurationService.get(ConfigruationKeyEnum.CRAWLER_PROXY_HOST.getValue());
    }

    /**
     * Get Http Proxy PORT.
     * @return int
     */
    public int getHttpProxyPort() {
        // The default of 80 is kept when getInt throws NumberFormatException, which the log
        // message treats as the key being unset. Only that exception is caught; any other failure
        // from the configuration service reaches the caller.
        int proxyPort = defaultCrawlerProxyPort;
        try {
            proxyPort = configurationService.getInt(ConfigruationKeyEnum.CRAWLER_PROXY_PORT.getValue());
        } catch (NumberFormatException e) {
            LOGGER.debug("The configuration of [" + ConfigruationKeyEnum.CRAWLER_PROXY_PORT.getValue() + " ]is null, the default value [" + proxyPort + "] will be used.");
        }
        return proxyPort;
    }

    /**
     * @return the loadDataInterval
     */
    public long getLoadDataInterval() {
        return loadDataInterval;
    }

    /**
     * @param loadDataInterval
     *            the loadDataInterval to set
     */
    public void setLoadDataInterval(long loadDataInterval) {
        this.loadDataInterval = loadDataInterval;
    }

    /**
     * @return the jobQueueSizeRatio
     */
    public float getJobQueueSizeRatio() {
        return jobQueueSizeRatio;
    }

    /**
     * @param jobQueueSizeRatio
     *            the jobQueueSizeRatio to set
     */
    public void setJobQueueSizeRatio(float jobQueueSizeRatio) {
        this.jobQueueSizeRatio = jobQueueSizeRatio;
    }

    /**
     * Check should generate loader name.
     * 
     * @throws IOException
     *             IOException
     */
    public void checkShouldGenerateLoaderName() throws IOException {
        // StringUtils.isEmpty matches only null and "", so a name of spaces is kept. Once a name
        // is set, later calls leave it unchanged. The hazelcastManager must be injected before
        // this runs, and an IOException from the address lookup is passed to the caller.
        if (StringUtils.isEmpty(crawlerLoaderName)) {
            // Generate loader name by "Loader-{ip}"
            crawlerLoaderName = "Loader-" + hazelcastManager.getLocalIpAddressFromClusterList();
        }
    }

    /**
     * Set the configuration service.
     * 
     * @param configurationService
     *            configurationService
     */
    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * @return the loadDataThreshold
     */
    public float getLoadDataThreshold() {
        return loadDataThreshold;
    }

    /**
     * @param loadDataThreshold
     *            the loadDataThreshold to set
     */
    public void setLoadDataThreshold(float loadDataThreshold) {
        this.loadDataThreshold = loadDataThreshold;
    }

    /**
     * @return the dbWorkerSize
     */
    public int getDbWorkerSize() {
        return dbWorkerSize;
    }

    /**
     * @param dbWorkerSize
     *            the dbWorkerSize to set
     */
    public void setDbWorkerSize(int dbWorkerSize) {
        this.dbWorkerSize = dbWorkerSize;
    }

    /**
     * @return the hazelcastManager
     */
    public HazelcastManager getHazelcastManager() {
        return hazelcastManager;
    }

    /**
     * @param hazelcastManager the hazelcastManager to set
     */
    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

}
