package com.sysavio.neptune.sso.service;

import com.ericsson.neptune.http.HttpMethodFactory;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation of INeptuneSettingsService
 * 
 */
public class DefaultNeptuneSettingsService implements INeptuneSettingsService {

    /** Url for cms UI system services. */
    private static final String DEFAULT_CMS_SERVICES_SETTINGS_URL = "/cms/services/settings";
    
    /** Instance of logging variable. */
    private static Logger logger = Logger.getLogger(DefaultNeptuneSettingsService.class);

    /**  Value (in milliseconds) which specifies how often the settings
     * will be retrieved from neptune*/
    private static final long DEFAULT_RELOAD_THRESHOLD = 60000 * 5; //5 minutes

    /** HTTP client. */
    private HttpClient httpClient;

    /** Http method factory. */
    private HttpMethodFactory httpMethodFactory;

    /** URL of the CMS settings service. */
    private String settingsServiceUrl = DEFAULT_CMS_SERVICES_SETTINGS_URL;

    /** The last time the settings were updated */
    private Map<String, Long> lastUpdate;
    
    /** The amount of time in milliseconds between updates*/
    private long refreshThreshold = DEFAULT_RELOAD_THRESHOLD;
    
    /** Contains the cached settings */
    private Map<String, String> settingsCache;
    
    /** Lock used to ensure that only one thread at a time tries to refresh the settings data */
    private Lock lock;
    
    /**
     * Constructs a new DefaultNeptuneSettingsService object
     */
    public DefaultNeptuneSettingsService() {
		lastUpdate = new HashMap<String, Long>();
		settingsCache = Collections.synchronizedMap(new HashMap<String, String>());
		lock = new ReentrantLock();
    }
    
    /**
     * A thread that fails tryLock does not wait; it reads the cache as it stands, so it may get a
     * stale value or "" while another thread is fetching.
     */
    @Override
    public String getSettingString(String settingName) {
    	//make sure that only one thread at a time is refreshing data, or getting from neptune
    	//if the lock is successful, refresh the data if necessary
    	if (lock.tryLock()) {
    	    try {
    	        doGetSetting(settingName);
    	    } finally {
    	        lock.unlock();
    	    }
    	}    	
    	
    	//regardless of whether or not the data was refreshed, always attempt to return what is in the cache
    	//another thread could have also updated the settings before we check the cache
    	String result = settingsCache.get(settingName);
    	// A caller never gets null: an unknown or unfetched setting comes back as "".
    	return result != null ? result : "";
    }
    
    /** 
     * Helper method, which is called from getSettingsString
     * This method is responsible for actually retrieving neptune settings
     * */
    private void doGetSetting(String settingName) {
    	//ensure the map has an entry for last updated
		if (!lastUpdate.containsKey(settingName)) {
			lastUpdate.put(settingName, new Long(-1L));
		}

		long last = lastUpdate.get(settingName);
		// A stored time of -1 fails the last > 0 test, so a setting never fetched, or whose last
		// fetch threw, is fetched on every call until one succeeds. A fetched value is reused
		// until refreshThreshold ms pass, e.g. fetched at 1000, reused until 301000.
		if (last > 0 && (System.currentTimeMillis() - last) < refreshThreshold) {
			return;
		}

		logger.debug("Getting neptune settings");
		GetMethod get = null;
		try {
			// The setting name is appended as a path segment after settingsServiceUrl with a "/"
			// between them.
			get = httpMethodFactory.get(settingsServiceUrl + "/" + settingName);
			httpClient.executeMethod(get);
			// A non-200 reply is cached as "" and still stamps the update time, so the empty value
			// is served until the threshold passes; only an exception leaves the time unchanged
			// and retries next call.
			settingsCache.put(settingName, get.getStatusCode() == HttpStatus.SC_OK ? get.getResponseBodyAsString() : "");
			lastUpdate.put(settingName, System.currentTimeMillis());
		} catch (Exception e) {
			logger.warn("error when fetching settings from neptune", e);
			return;
		} finally {
			// Release runs on success and failure alike so the client's connection is returned
			// each time.
			if (get != null) {
				get.releaseConnection();
			}
		}
    }

    /**
     * Sets the HTTP client.
     * 
     * @param httpClient HTTP client
     */
    @Autowired
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Sets the HTTP method factory.
     * 
     * @param httpMethodFactory Http method factory to set.
     */
    @Autowired
    public void setHttpMethodFactory(HttpMethodFactory httpMethodFactory) {
        this.httpMethodFactory = httpMethodFactory;
    }

    /**
     * Sets the URL of the CMS settings service.
     * 
     * @param settingsServiceUrl URL of the CMS settings service to set
     */
    public void setSettingsServiceUrl(String settingsServiceUrl) {
        this.settingsServiceUrl = settingsServiceUrl;
    }
    
}
