/*
 * Abstract base for deployment-status plugins that read per-configuration files from the plugin's
 * config directory and forward asset status changes to a JMS queue. locateHomeDirectories sets
 * configDirectory; getMultiConfiguration then reads configurations through configurationManager
 * and configParser, records them as display maps, drops any whose path repeats an earlier one and
 * passes the rest to the subclass's startTimers. Timers in timerMap, keyed by configuration id,
 * are what the monitoring and stop methods act on, and their tasks report back through the
 * IStatusListener methods.
 */
package com.ericsson.cms.sites.monitoring.deployment;

import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IPluginConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginBase;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public abstract class DeploymentStatusPluginBase extends StatusPluginBase implements IStatusListener, IDeploymentStatusPlugin {
	private static final Logger logger = Logger.getLogger(DeploymentStatusPluginBase.class.getName());

	/**
	 * JNDI name of the destination queue, looked up on every statusChanged call that has changes
	 * to send.
	 */
	private static final String TITLE_STATUS_QUEUE = "queue/TitleStatusQueue";
	/**
	 * Cap on status entries per JMS message; statusChanged splits 23 changes, for example, into
	 * messages of 10, 10 and 3.
	 */
	private static final int MAX_ITEMS_PER_MESSAGE = 10;

    public ConfigurationManager<IStatusPluginConfiguration> configurationManager = null;

    protected IPluginConfigurationParser<IStatusPluginConfiguration> configParser = null;

    /**
     * Display maps keyed by configuration id; getMultiConfiguration adds to this same map object
     * and returns it, and setMultiConfiguration replaces it.
     */
    protected Map<String, Map<String, String>> multiConfiguration = new HashMap<String, Map<String, String>>();

	protected Map<String, IStatusPluginConfiguration> configMap;
	/**
	 * Timers keyed by configuration id; for an id not found here, startMonitoring warns and
	 * stopMonitoring does nothing, and stopAllTimers cancels each entry without removing it.
	 */
	protected Map<String, SingleTaskTimer<IStatusQueryThread>> timerMap = new HashMap<String, SingleTaskTimer<IStatusQueryThread>>();


    protected File configDirectory = null;
	protected StatusPluginType pluginType = StatusPluginType.DEPLOYMENT_STATUS;
	protected String name;
	protected File tempDirectory;
	private Date lastAppStartTime;
	
	/**
	 * _stop only warns while this is false, and clears it after stopping the timers.
	 */
	protected boolean started = false;
	protected boolean loaded;


	public DeploymentStatusPluginBase() {
		super();
	}
	/**
	 * Upper-cases the text and looks it up with Enum.valueOf, so "Completed" is matched as
	 * "COMPLETED"; text that names no TrackingStatus constant throws IllegalArgumentException.
	 */
	public TrackingStatus mapStatus(String scomStatus) {
		String status = scomStatus.toUpperCase();
		return TrackingStatus.valueOf(status);
	}
	
    /**
     * Builds each display map under the configuration's own id, not the source key, so entries
     * sharing an id overwrite one another; the endpoint URL is listed as "Asset Status Data Path"
     * because this plugin treats it as a directory.
     */
    protected static Map<String, Map<String, String>> translateConfig(Map<String, IStatusPluginConfiguration> sourceMap) {
    	Map<String, Map<String, String>> translatedMap = new HashMap<String, Map<String, String>>();
    	for(String key : sourceMap.keySet()) {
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
    
    /**
     * Reads any new configurations, starts their timers and returns all known configurations.
     */
    public Map<String, Map<String, String>> getMultiConfiguration() {
    	try {
	    	// A ConfigurationException from reading skips the rest of this block, so nothing is
	    	// added or started and the existing map is returned.
	    	Map<String, IStatusPluginConfiguration> newConfigurationsMap = configurationManager.configure(configDirectory,configParser);
	    	if(newConfigurationsMap.size() > 0) {
	    		logger.info("New Configurations Added");
	    	}
	    	// Translation runs before the duplicate check, which removes entries from
	    	// newConfigurationsMap itself; a configuration removed there keeps its display entry
	    	// but is not passed to startTimers.
	    	multiConfiguration.putAll(translateConfig(newConfigurationsMap));
	    	validateNoDuplicatePaths(newConfigurationsMap);
	    	startTimers(newConfigurationsMap);
    	}
    	catch(ConfigurationException e) {
    		logger.error("Exception while reading the configuration file", e);
    	}
        return multiConfiguration;
    }
    /**
     * Keeps the first configuration, in key-set iteration order, for each endpoint path and
     * removes later ones from the given map, logging each removal; paths are compared as File
     * objects, by path text rather than resolved location.
     */
    protected void validateNoDuplicatePaths(Map<String, IStatusPluginConfiguration> configurationsMap) throws ConfigurationException {
    	Set<String> keys = configurationsMap.keySet();
    	List<File> directories = new ArrayList<File>();
    	List<String> removedConfigurations = new ArrayList<String>();
    	for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
    		String key = iterator.next();
    		IStatusPluginConfiguration config = configurationsMap.get(key);
    		String uri = config.getEndpointUrl();
    		
    		File dir = new File(uri);
    		if(directories.contains(dir)) {
    			removedConfigurations.add(key);
                    String msg = String.format("Exception while reading the configuration ID: [%s]. The same Directory is already specified in another configuration. Directory: %s%nThis configuration will not be not started.%n", config.getConfigurationId(), dir.getPath());
                    logger.error(msg);
    		}
    		else {
        		directories.add(dir);	
    		}
    	}
    	// Removal waits until iteration ends, because removing from the map while iterating its
    	// key set would make the iterator fail with ConcurrentModificationException.
    	for(String configKey : removedConfigurations) {
    		configurationsMap.remove(configKey);
    	}
    	
    }
    /**
     * Places "config" and "temp" beside the descriptor's location file and takes the id and name
     * from the descriptor; without a located descriptor it falls back to the scom package's
     * classpath resources and leaves the id and name unset.
     */
    protected void locateHomeDirectories(ClassLoader loader, PluginDescriptor desc) throws URISyntaxException {
        if(desc != null && desc.getLocation() != null) {
            URL pluginRootDirUrl = desc.getLocation();
            File pluginXml = new File(pluginRootDirUrl.toURI());
            File pluginRootDir = pluginXml.getParentFile();
            logger.info(String.format("Plugin Root directory set to: %s", pluginRootDir.getPath()));
            configDirectory = new File(pluginRootDir, "config");
            logger.info(String.format("Plugin Config directory set to: %s", configDirectory.getPath()));
            tempDirectory = new File(pluginRootDir, "temp");
            setId(desc.getId());
            name = desc.getAttribute("name").getValue();
        }
        else {
            URL pluginRootDirUrl = loader.getResource("com/ericsson/cms/sites/monitoring/deployment/scom");
            URL configDirUrl = loader.getResource("com/ericsson/cms/sites/monitoring/deployment/scom/config");
            // File(URI) accepts only file: URIs, so this fallback needs the resources to be plain
            // directories rather than entries inside a jar.
            File pluginRootDir = new File(pluginRootDirUrl.toURI());
            logger.info(String.format("Plugin Root directory set to: %s", pluginRootDir.getPath()));
            configDirectory = new File(configDirUrl.toURI());
            logger.info(String.format("Plugin Config directory set to: %s", configDirectory.getPath()));
            tempDirectory = new File(pluginRootDir, "temp");
        }
    }
    /**
     * Cancels each timer and waits for its thread to finish; a timer in mid-sleep is woken by the
     * cancel.
     */
    protected synchronized void stopAllTimers() {
        // Timers are stopped one at a time: each is cancelled and joined before the next is
        // cancelled, so later timers keep polling until earlier ones finish their current execute.
        for(Map.Entry<String, SingleTaskTimer<IStatusQueryThread>> e : timerMap.entrySet()) {
        	String id = e.getKey();
            SingleTaskTimer timer = e.getValue();
            timer.cancel();
            try {
                timer.join();
            }
            catch (InterruptedException ie) {
                logger.error("in _stop()", ie);
            }
        }
        logger.info("All timer threads stopped");
    }
	protected abstract void startTimers(Map<String, IStatusPluginConfiguration> configurationsMap);
    /**
     * Sets the configuration chosen by the user.
     */
    public void setMultiConfiguration(Map<String, Map<String, String>> multiConfiguration) {
        // The given map is used as is, and later getMultiConfiguration calls putAll into it, so it
        // has to be mutable.
        this.multiConfiguration = multiConfiguration;

    }

    /**
     * This method is called to get the STATUS Plugin type
     * @return StatusPluginType pluginType
     */
    public StatusPluginType getPluginType() {
    	return pluginType;
    }

    public void start() {
    	_start();
    }

    public void stop() {
    	_stop();
    }
    /**
     * Shares the instance lock with stopAllTimers, so concurrent stops run one after another; the
     * second finds started false and only warns.
     */
    protected synchronized void _stop() {
        if(started == false) {
            logger.warn("In ScomStatusPlugin Already stopped");
            return;
        }
        stopAllTimers();
        started = false;
    }
    /**
     * Adds the ids to the set returned by the timer task's getExternalIds, the set statusChanged
     * filters against; ids already in the Set are not duplicated.
     */
    public void startMonitoring(String configId, Collection<String> externalIds) {
    	logger.debug("Start monitoring with externalIds: " + externalIds);
    	SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);
    	if(timer != null) {
    		Collection<String> configExternalIds = timer.getTask().getExternalIds();
    		configExternalIds.addAll(externalIds);
    	}
    	else {
    		logger.warn("Could not start monitoring configId: " + configId);
    	}

    }
        
    /**
     * Ids are removed from the task's set only when dissociatedFlag is true; with false, or with
     * an unknown configId, nothing changes.
     */
    public void stopMonitoring(String configId, Collection<String> externalIds, boolean dissociatedFlag) {
    	SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);
    	if(timer != null) {
    	    if(dissociatedFlag == true) {
                Collection<String> configExternalIds = timer.getTask().getExternalIds();
		configExternalIds.removeAll(externalIds);
    	    }
    	}
    }

	public void synchronize(String configId, Collection<String> externalIds) {
	}
	/**
	 * This Method will be called by the queryThread whenever there is a change in the list of asset statuses 
	 * This method will then publish these changes into the JMS Queue
	 */
	@Override
	public void statusChanged(IStatusQueryThread thread, List<? extends IAssetStatusBean> originalStatusChangesList) {
        // Filters the changes to monitored site ids, then opens a JNDI context, connection,
        // session and sender, sends in chunks, and closes the connection and context.
        Set<String> extIds = thread.getExternalIds();
        List<? extends IAssetStatusBean> statusChangesList = getMonitoredList(originalStatusChangesList, extIds);
        if(statusChangesList.size() == 0) {
            logger.debug("Got no changed status this time. Returning...");
            return;
        }
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender sender = null;
        Context context = null;
        try {
            logger.debug("sending title status to JMS queue");
            context = new InitialContext();
            QueueConnectionFactory queueFactory = 
                (QueueConnectionFactory)context.lookup("ConnectionFactory");
            connection = queueFactory.createQueueConnection();
            // Non-transacted with auto-acknowledge, so each send stands alone: if a later chunk
            // fails, the chunks already sent stay sent.
            session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            Queue queue = (Queue)context.lookup(TITLE_STATUS_QUEUE);
            sender = session.createSender(queue);

                // send the changes in chunks of at most MAX_ITEMS_PER_MESSAGE
                for(int fromIndex = 0;fromIndex < statusChangesList.size();fromIndex += MAX_ITEMS_PER_MESSAGE) {
                    // toIndex is clamped to the size; with 23 changes and fromIndex 20, toIndex is
                    // 23 rather than 30.
                    int toIndex = (fromIndex + MAX_ITEMS_PER_MESSAGE) > statusChangesList.size() ?
                            statusChangesList.size() : fromIndex + MAX_ITEMS_PER_MESSAGE;
	            Message message = session.createObjectMessage();
                    perpareJmsMessage(statusChangesList.subList(fromIndex, toIndex), message);
                    sender.send(message);
                }
        	} 
        catch(Exception e) {
            // Any failure, including a failed lookup or status mapping, is logged as a warning and
            // not rethrown to the calling thread.
            logger.warn("In sendToQueue()", e);
        }
        finally {
            try {
                connection.close();
            }
            catch (Exception ohWell) {
                logger.warn("Problems cleaning up after sending message", ohWell);
            }
            try {
                if(context != null) {
                    context.close();
                }
            }
            catch (Exception ohWell) {
                logger.warn("Problems cleaning up after sending message", ohWell);
            }
        }
	}
		
	/**
	 * Keeps, in their original order, the changes whose external site id is in extIds; each
	 * element is cast to DeploymentAssetStatusBean, so any other IAssetStatusBean type throws
	 * ClassCastException out of statusChanged.
	 */
	private List<? extends IAssetStatusBean> getMonitoredList(List<? extends IAssetStatusBean> originalStatusChangesList, Set<String> extIds) {
	    List<DeploymentAssetStatusBean> monitoredStatusChangesList = new ArrayList<DeploymentAssetStatusBean>();
	    for(int i=0;i<originalStatusChangesList.size();i++) {
	        DeploymentAssetStatusBean info = (DeploymentAssetStatusBean)originalStatusChangesList.get(i);
	        String siteId = info.getExtSiteid();
	        if(extIds.contains(siteId)) {
	            monitoredStatusChangesList.add(info);
	        }
	    }
	    return monitoredStatusChangesList;
	}
    private void display(Set<String> extIds, List<? extends IAssetStatusBean> statusChangesList) {
        for(String extId : extIds) {
            System.out.printf("ExtId: %s%n", extId);
        }
        for(IAssetStatusBean statusBean : statusChangesList) {
            System.out.printf("statuBean: %s%n", statusBean);
        }
    }
	/**
	 * Writes results_count and, for each entry i, ext_id_i, asset_id_i, provider_id_i and
	 * status_i; indexes restart at 0 in each chunk, so a 3-entry message carries ext_id_0 to
	 * ext_id_2 with results_count 3.
	 */
	private void perpareJmsMessage(List<? extends IAssetStatusBean> statusChangesList, Message message) throws Exception {
			message.setStringProperty("status_plugin_type", StatusPluginType.DEPLOYMENT_STATUS.name());
			message.setIntProperty("results_count", statusChangesList.size());
			for(int i=0;i<statusChangesList.size();i++) {
				DeploymentAssetStatusBean info = (DeploymentAssetStatusBean)statusChangesList.get(i);
				message.setStringProperty("ext_id_" + Integer.toString(i), info.getExtSiteid());
				message.setStringProperty("asset_id_" + Integer.toString(i), info.getAssetID());
				message.setStringProperty("provider_id_" + Integer.toString(i), info.getProviderID());
				// The status goes through mapStatus, so a value that names no TrackingStatus
				// constant throws and ends the send loop in statusChanged.
				message.setStringProperty("status_" + Integer.toString(i), mapStatus(info.getStatus().toString()).toString());
			}
    }
	@Override
	public void callCompleted(IStatusQueryThread thread) {
		String threadId = thread.getId();
	}

	@Override
	public void callStarted(IStatusQueryThread thread) {
		logger.debug("Thread: " + thread.getId() + " was called by the timer.");
	}
	
    protected final void doStart() throws Exception {
        this._start();
    }

     protected final void doStop() throws Exception {
        _stop();
    }

    abstract protected void _start();

	public void setAppStartTime(Date value) {
		this.lastAppStartTime = value;
		for(String key : timerMap.keySet()) {
			SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(key);
			IStatusQueryThread thread = timer.getTask();
		}
	}

	/**
	 * Null unless locateHomeDirectories found a descriptor with a location.
	 */
	public String getName() {
		return name;
	}

	public Date getAppStartTime() {
		return lastAppStartTime;
	}
}
