/*
 * Base for status plugins that poll external endpoints and forward status changes to a JMS queue.
 * _start, supplied by the subclass, locates the plugin's config and temp directories, loads
 * configurations, and calls startTimers, which fills timerMap keyed by configuration id. Timer
 * tasks report back through the IStatusListener callbacks. statusChanged filters the statuses,
 * keeps only those for the monitored external ids, and sends them in batches. callCompleted writes
 * each thread's last update time to a file in the temp directory, and getLastUpdateDate reads it
 * back. startMonitoring and stopMonitoring change which external ids a timer's task watches,
 * looked up through timerMap.
 */
package com.ericsson.cms.sites.monitoring.mediaroom;

import com.ericsson.cms.sites.monitoring.common.AssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IPluginConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginBase;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.microsoft.www.tv2.server.vod.JobStatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * This base MediaRoomStatusPlugin class is able to respond to a status query
 * and then forward that status via a JMS Queue.
 *
 * @param <S> the kind of Status object used by this Plugin implementation.
 */
public abstract class MediaRoomStatusPluginBase<S> extends StatusPluginBase implements IStatusListener {
	
	protected static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaRoomStatusPluginBase.class));
	
	/**
	 * JNDI name of the destination queue, looked up in the same InitialContext as the
	 * "ConnectionFactory" entry.
	 */
	protected static final String TITLE_STATUS_QUEUE     = "queue/TitleStatusQueue"; 
    
    
    protected static final int    MAX_ITEMS_PER_MESSAGE  = 10; // limit number of results in a single JMS message

	public ConfigurationManager<IStatusPluginConfiguration> configurationManager = null;
	protected IPluginConfigurationParser<IStatusPluginConfiguration> configParser = null;
	
	/**
	 * Display properties for each configuration, keyed by configuration id and built by
	 * translateConfig.
	 */
	protected Map<String, Map<String, String>> multiConfiguration = new HashMap<String, Map<String, String>>();
	
	protected Map<String, IStatusPluginConfiguration> configMap;
	
	/**
	 * One timer per configuration id. startMonitoring and stopMonitoring use it to reach a
	 * configuration's query task, and stopAllTimers cancels and joins every entry.
	 */
	protected Map<String, SingleTaskTimer<IStatusQueryThread>> timerMap = new HashMap<String, SingleTaskTimer<IStatusQueryThread>>();
	
	protected File configDirectory = null;
	protected String name;
	protected File tempDirectory;
	protected Date lastAppStartTime;
	/**
	 * Guards start and stop so that a second start or stop only logs a warning. It is set true
	 * only after the subclass's _start finishes without an exception.
	 */
	protected boolean started = false;
    
    protected boolean loaded;
    
    public MediaRoomStatusPluginBase() {
    	super();
    }	
	/**
	 * Starts this <code>MediaRoomStatusPluginBase</code>.
	 */
	public void start() {
		_start();
	}

	/**
	 * Stops this <code>MediaRoomStatusPluginBase</code>.
	 */
	public void stop() {
		_stop();
	}
	
	protected void doStart() throws Exception {
    	_start();
 	}
 	
 	protected void doStop() throws Exception {
 		_stop();
 	}	
	
	protected abstract void _start();
	
	/**
	 * Synchronized with the other lifecycle methods so a stop cannot run between the started check
	 * and the timer setup of a concurrent start.
	 */
	protected synchronized void _stop() {
		if (!started) {
			logger.warn(getName() + " Already stopped");
			return;
		}
		
		stopAllTimers();
		started = false;
	}
	
	/**
	 * Cancels each timer and then joins it, so this blocks until every timer thread has ended. An
	 * interrupted join is logged and the loop continues with the next timer. The map itself is not
	 * emptied here.
	 */
	protected synchronized void stopAllTimers() {
		
		for(Map.Entry<String, SingleTaskTimer<IStatusQueryThread>>e: timerMap.entrySet()) {
			SingleTaskTimer<IStatusQueryThread> timer = e.getValue();
			timer.cancel();
			try {
				timer.join();
			} catch(InterruptedException ie) {
				logger.error("in _stop()", ie);
			}
		}
		logger.info("All timer threads stopped");
	}
	
	/**
	 * Adds the ids to the live set held by the configuration's task, so its next poll covers them.
	 * For an unknown configId the call only logs a warning.
	 */
	public void startMonitoring(String configId, Collection<String> externalIds) {
		SingleTaskTimer<IStatusQueryThread> timer = this.timerMap.get(configId);
		if (timer != null) {
			IStatusQueryThread task = timer.getTask();
			task.getExternalIds().addAll(externalIds);
		} else {
			logger.warn("Could not start monitoring configId: " + configId);
		}			
	}
	
	/**
	 * Removes the ids from the task's set. An unknown configId is ignored without logging.
	 */
	public void stopMonitoring(String configId, Collection<String> externalIds, boolean dissociatedFlag) {
		
		SingleTaskTimer<IStatusQueryThread> timer = this.timerMap.get(configId);
		if (timer == null) {
			return;
		}
		IStatusQueryThread task = timer.getTask();
		task.getExternalIds().removeAll(externalIds);
	}
	
	protected abstract void startTimers(Map<String, IStatusPluginConfiguration> configurations);

	/**
	 * Re-runs the configuration manager on every call. Whatever it returns is merged into the
	 * display map and passed to startTimers. A ConfigurationException is logged, and the existing
	 * map is still returned.
	 */
	public Map<String, Map<String, String>> getMultiConfiguration() {
		try {
			Map<String, IStatusPluginConfiguration> newConfigurationsMap = this.configurationManager.configure(this.configDirectory, this.configParser);
			if (newConfigurationsMap.size() > 0) {
				logger.info("New Configurations Added");
			}
			multiConfiguration.putAll(translateConfig(newConfigurationsMap));
			
			startTimers(newConfigurationsMap);
		} catch (ConfigurationException e) {
			logger.error("Exception while reading the configuration file", e);
		}
		return multiConfiguration;
	}
	
	
	
	/**
	 * Build a Map of Display Properties for the configuration
	 */
	
	protected static Map<String, 
			Map<String, String>> translateConfig(
					Map<String, IStatusPluginConfiguration> sourceMap) {
		// The result is keyed by each configuration's own id, not by the source map's key. For
		// example, a configuration with id "c1" and poll interval 60000 yields "c1" ->
		// {"Configuration ID"="c1", "Polling Interval"="60000", ...}.
		Map<String, Map<String, String>> translatedMap = new HashMap<String, Map<String, String>>();
		
		for (String key: sourceMap.keySet()) {			
			IStatusPluginConfiguration config = sourceMap.get(key);
			Map<String, String> configProperties = new HashMap<String, String>();
			configProperties.put("Display Name", config.getConfigurationDisplayName());
			configProperties.put("Configuration ID", config.getConfigurationId());
			configProperties.put("Asset Status Data Path", config.getEndpointUrl());
			configProperties.put("Polling Interval", Long.toString(config.getPollInterval()));
			translatedMap.put(config.getConfigurationId(), configProperties);
		}
		return translatedMap;
	}
	
	public void setMultiConfiguration(Map<String, Map<String, String>> multiConfiguration) {
		this.multiConfiguration = multiConfiguration;
	}
	
	/**
	 * With a descriptor, its location is the plugin XML file, so that file's parent becomes the
	 * root, and "config" and "temp" under it become the working directories. The plugin id and
	 * name also come from the descriptor. Without one, the class loader's root resource and its
	 * "config" resource are used instead, and id and name are left unchanged.
	 */
	protected void locateHomeDirectories(ClassLoader loader, PluginDescriptor desc) throws URISyntaxException {
		if ((desc != null) && (desc.getLocation() != null)) {
			URL pluginRootDirUrl = desc.getLocation();
			File pluginXml = new File(pluginRootDirUrl.toURI());
			File pluginRootDir = pluginXml.getParentFile();
			
			logger.info(String.format("Plugin Root directory set to: %s",pluginRootDir.getPath()));	
			
			this.configDirectory = new File(pluginRootDir, "config");
			logger.info(String.format("Plugin Config directory set to: %s",configDirectory.getPath()));
			this.tempDirectory = new File(pluginRootDir, "temp");
			
			setId(desc.getId());
			name = desc.getAttribute("name").getValue();
		}else {
			URL pluginRootDirUrl = loader.getResource("");
			URL configDirUrl = loader.getResource("config");
			File pluginRootDir = new File(pluginRootDirUrl.toURI());
			logger.info(String.format("Plugin Root directory set to: %s",pluginRootDir.getPath()));
			this.configDirectory = new File(configDirUrl.toURI());
			logger.info(String.format("Plugin Config directory set to: %s",configDirectory.getPath()));
			this.tempDirectory = new File(pluginRootDir, "temp");
		}
	}
	
    /**
     * Filter the original status changes list and return only the categories of interest. 
     * 
     * @param statusChangesList
     * @return a list of IAssetStatusBean objects whose status is in which the categories of interest.
     */
    protected List<IAssetStatusBean> getReportedStatusBeans(List<? extends IAssetStatusBean> statusChangesList) {
        // Maps each raw status string to S and keeps the bean only if that S is among the
        // reportable statuses. Input order is preserved.
        List<IAssetStatusBean> reportedStatuses = new ArrayList<IAssetStatusBean>();
        for (int i = 0; i < statusChangesList.size(); i++) {
            IAssetStatusBean statusBean = statusChangesList.get(i);
            S distStatus = mapStatus(statusBean.getStatus());
            if (isStatusToBeReported(distStatus))
            	reportedStatuses.add(statusBean);
        }
            
        return reportedStatuses;
    }    
    
    public abstract S mapStatus(String status);
    
    public abstract List<S> getToBeReportedStatuses();
    
    /**
     * Compares by identity (==), not equals, so a mapped status counts only if it is the same
     * instance as an entry in the list, as enum constants are.
     */
    public boolean isStatusToBeReported(S status) {
    	for (S toBeReportedStatus: getToBeReportedStatuses()) {
    		if (status == toBeReportedStatus) return true;
    	}
    	return false;    	
    }
    
    /**
     * Filter the status changes list and return only the asset status updates to be reported.
     * The returned list contains only asset status updates for one of the monitored Sites.
     * 
     * @param originalStatusChangesList - The original unfiltered status changes list
     * @param extIds - The set of monitored Site Ids 
     * @return a list of <code>IAssetStatusBean</code> objects whose status is relevant to the monitored sites.
     */
    private List<? extends IAssetStatusBean> getMonitoredList(List<? extends IAssetStatusBean> originalStatusChangesList, Set<String> extIds) {    	
		// Every element must be an AssetStatusBean, or the cast throws ClassCastException. A bean
		// with no site id is always kept. Any other bean is kept only if its site id is in extIds.
		List<AssetStatusBean> monitoredStatusChangesList = new ArrayList<AssetStatusBean>();
		for (int i = 0; i < originalStatusChangesList.size(); i++) {
			AssetStatusBean info = (AssetStatusBean) originalStatusChangesList.get(i);
			String siteId = info.getExtSiteid();
			
			if (siteId == null) {
				monitoredStatusChangesList.add(info);
				continue;
			}
			if (extIds.contains(siteId)) {
				monitoredStatusChangesList.add(info);
			}
		}
    
    	return monitoredStatusChangesList;    	
    }
	
	@Override
    public void statusChanged(IStatusQueryThread thread, List<? extends IAssetStatusBean> originalStatusChangesList) {    	
		Set<String> extIds = thread.getExternalIds();
		// The fallback external id for beans without a site id. It is the first element in the
		// set's iteration order, or "" when the set is null or empty.
		String firstExtId = (extIds != null && extIds.size() > 0) ? (String) extIds.toArray()[0] : "";
    	// Filters by status first and by monitored site second. The second step relies on the
    	// beans from the first still being AssetStatusBean instances.
    	List<? extends IAssetStatusBean> statusChangesList = getReportedStatusBeans(originalStatusChangesList);
    	statusChangesList = getMonitoredList(statusChangesList, extIds);
        if (statusChangesList.size() == 0) {
        	logger.debug("No title status Messages to send to JMS queue");
        	return;
        }

        logAssetStatusForAlert(statusChangesList);
          
        QueueConnection qConnection = null;
        QueueSession   qSession = null;
        QueueSender    qSender = null;
        Context context = null;

                
        // Any failure while sending is logged as a warning and not rethrown, so batches sent
        // before the failure stay sent and the rest are dropped.
        try {
        	logger.debug("sending title status to JMS queue");
        	context = new InitialContext();
        	QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
        	
        	qConnection = queueFactory.createQueueConnection();
        	qSession = qConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        	Queue queue = (Queue) context.lookup(TITLE_STATUS_QUEUE);
        	qSender = qSession.createSender(queue);
        	
            // process the list of statuses that has to be reported,
            // at most MAX_ITEMS_PER_MESSAGE results per message
            for (int fromIndex = 0; fromIndex < statusChangesList.size(); fromIndex += MAX_ITEMS_PER_MESSAGE) {
            	// Caps each batch at the list end. For example, 23 statuses give the slices
            	// [0,10), [10,20) and [20,23), which are sent as three messages.
            	int toIndex = ((fromIndex + MAX_ITEMS_PER_MESSAGE) > statusChangesList.size()) ? statusChangesList.size() : fromIndex + MAX_ITEMS_PER_MESSAGE;
            	
                // create a Message and set its properties                
                Message message = qSession.createObjectMessage();
                
                // Property indices restart at 0 in every message because each call receives only
                // its own sublist.
                prepareJmsMessage(statusChangesList.subList(fromIndex, toIndex), firstExtId, message);
            
                qSender.send(message);        		
            }
        } catch (Exception e) {
        	logger.warn("In sendToQueue()", e);
        }
        finally {
			// Closing the connection also closes the session and sender created from it.
			try { 
				qConnection.close();
			}
			catch (Exception e) {
				logger.warn("Problems cleaning up after sending message", e);
			}
			try {
				if (context != null) {
					context.close();
				}
			}
			catch (Exception e) {
				logger.warn("Problems cleaning up after sending message", e);
			}
		}
    }
    
    private void logAssetStatusForAlert(List<? extends IAssetStatusBean> statusChangesList){
    	
    	// Deploy events are logged only for the plugin whose name matches this exact string, and
    	// only for Failed and Succeeded statuses. Other statuses produce no log line.
    	if ("MediaRoom Deployment Status Plugin".equals(getName())){
			for (IAssetStatusBean statusBean : statusChangesList) {
				if (JobStatusCode.Failed.getValue().equals(statusBean.getStatus())) {
					logger.info("[MediaRoom Deploy Event: Media with media_uid '"
							+ statusBean.getAssetID()
							+ "' and provider id '"
							+ statusBean.getProviderID()
							+ "' failed to be deployed to cluster '"
							+ statusBean.getExtSiteid() + "']");
				} else if (JobStatusCode.Succeeded.getValue().equals(statusBean.getStatus())) {
					logger.info("[MediaRoom Deploy Event: Media with media_uid '"
							+ statusBean.getAssetID()
							+ "' and provider id '"
							+ statusBean.getProviderID()
							+ "' has been deployed to cluster '"
							+ statusBean.getExtSiteid() + "']");
				}
			}
		}
    }
    
    
    protected void prepareJmsMessage(List<? extends IAssetStatusBean> statusChangesList, String firstExtId, Message message) throws Exception {
    	// Message layout: the plugin type, results_count=n, then ext_id_i, asset_id_i,
    	// provider_id_i and status_i for i from 0 to n-1. Consumers read n and iterate over the
    	// indexed properties.
    	message.setStringProperty("status_plugin_type", this.getPluginType().name()); 
        message.setIntProperty("results_count", statusChangesList.size());
        
        for (int i = 0; i < statusChangesList.size(); i++) {
            IAssetStatusBean info = statusChangesList.get(i);
            if (info.getExtSiteid() != null) {
                message.setStringProperty("ext_id_" + Integer.toString(i), info.getExtSiteid());
            }
            else {
                message.setStringProperty("ext_id_" + Integer.toString(i), firstExtId);
            }
            
            message.setStringProperty("asset_id_"     + Integer.toString(i), info.getAssetID());
            message.setStringProperty("provider_id_"  + Integer.toString(i), info.getProviderID());
            // Sends the mapped status's toString, not the raw string. mapStatus must therefore
            // return non-null for every status that passed the filter.
            message.setStringProperty("status_"       + Integer.toString(i), mapStatus(info.getStatus()).toString());
            
            logger.debug(info.toString());
        }              	
    }    
    
	@Override
	public void callStarted(IStatusQueryThread thread) {
		logger.debug("Thread: " + thread.getId() + " was called by the timer.");


	}

	@Override
	public void callCompleted(IStatusQueryThread thread) {
		String threadId = thread.getId();
		Date lastUpdateTime = thread.getLastUpdate();
		// Persists only when the thread has recorded an update, so a previously stored time is not
		// overwritten with nothing.
		if (lastUpdateTime != null)
			persistLastUpdateTime(threadId, lastUpdateTime);

	}
	
	/**
	 * Writes the time as epoch milliseconds on a single line of temp/<threadId>.time, replacing
	 * the previous value. It does nothing when no temp directory has been located, or when the
	 * file exists but is read-only.
	 */
	protected void persistLastUpdateTime(String threadId, Date lastUpdateTime) {
		if (this.tempDirectory == null) 
			return;

		String filename = getThreadTimeFilename(threadId);
		File threadLastUpdateFile = new File(this.tempDirectory, filename);
		
		if (threadLastUpdateFile.exists() && !threadLastUpdateFile.canWrite() ) {
			return;
		}
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(threadLastUpdateFile);
			writer.println(Long.toString(lastUpdateTime.getTime()));				
		} catch (FileNotFoundException fnfEx) {
			logger.warn("Cannot presist Plugin Thread Time", fnfEx);
		} finally {
			if (writer != null) {
				try {
					writer.flush();
				} catch (Exception tEx) {
					logger.warn("Cannot Flush Stream", tEx);
				}
				
				try {
					writer.close();
				} catch (Exception tEx) {
					logger.warn("Cannot Close File", tEx);
				}
			}
		}
	}
	
	/**
	 * Reads back the first line written by persistLastUpdateTime. For example, "1700000000000"
	 * becomes that Date. It returns null when there is no temp directory or the file is missing or
	 * not writable. A parse or read error is logged, and null is returned.
	 */
	protected Date getLastUpdateDate(String threadId) {
		Date lastUpdate = null;
		String filename = getThreadTimeFilename(threadId);
		File threadLastUpdateFile = new File(this.tempDirectory, filename);
		
		if (this.tempDirectory == null || !threadLastUpdateFile.exists() || !threadLastUpdateFile.canWrite() ) 
			return lastUpdate;
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(threadLastUpdateFile));
			String strTime = reader.readLine();
			long time = Long.parseLong(strTime);
			lastUpdate = new Date(time);
		} catch (Exception ex) {
			logger.error("Error Reading Plugin Thread Time", ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception tEx) {
					logger.warn("Cannot Close File", tEx);
				}
			}
		}
		
		return lastUpdate;
	}
	
	/**
	 * Shared by writer and reader, so both resolve the same file. For example, thread "q1" maps to
	 * "q1.time".
	 */
	protected String getThreadTimeFilename(String threadId) {
		return threadId + ".time";
	}
	
	public void setAppStartTime(Date value) {
		this.lastAppStartTime = value;
		
		for(String key: this.timerMap.keySet()) {
			SingleTaskTimer<IStatusQueryThread> timer = this.timerMap.get(key);
			IStatusQueryThread task = timer.getTask();
		}
	}
	
	public Date getAppStartTime() {
		return this.lastAppStartTime;
	}
	
    /**
     * Null until locateHomeDirectories finds a plugin descriptor.
     */
    public String getName() {
    	return this.name; 
    }
}
