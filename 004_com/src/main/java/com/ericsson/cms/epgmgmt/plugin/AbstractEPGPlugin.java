/*
 * Lazily loads this plugin's "<name>.properties" resource from its own class loader and serves it
 * both as raw Properties and as a parsed PluginProperty list. getProperties calls getProps, which
 * on first use calls initializeProperties with the subclass's getName. The lock makes concurrent
 * first calls load the file once. The host injects the activity logger, simple logger, status
 * monitor and locale through setters. Subclasses must supply getName.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.utility.misc.LinkedProperties;
import com.ericsson.cms.epgmgmt.utility.misc.ResourceUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.IEPGPluginSimpleLogger;
import com.ericsson.epgmgr.plugin.LicenseFeature;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;
import com.ericsson.epgmgr.plugin.util.PluginPropertyUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractEPGPlugin implements IEPGManagerPlugin, LicenseFeature, ManagementFeature {

	private final Lock lock = new ReentrantLock();
	
	/**
	 * Volatile so that the unlocked null check in getProps sees a value published by another
	 * thread inside initializeProperties.
	 */
	private volatile Properties props;
	private IEPGPluginLogger activityLogger;
	private IEPGPluginSimpleLogger simpleLogger;
	private StatusMonitor statusMonitor;
	
	private Locale locale;

	@Override
	public List<PluginProperty> getProperties() throws EPGPluginException {
		return PluginPropertyUtil.parsePluginProperties(getProps());
	}

	/**
	 * Re-tests props while holding the lock, so a thread that waited while another thread loaded
	 * the file does nothing. Any failure, such as a missing resource or a read error, is logged
	 * when a logger is set and rethrown as EPGPluginException with the cause attached.
	 */
	protected void initializeProperties(String name) throws EPGPluginException {

		InputStream propetyFileInputStream = null;
       
		String propertieFile = name + ".properties";

		try {
			this.lock.lock();
			if (this.props == null) {
				// props is assigned only after a successful load, so a failed load leaves it null
				// and a later call retries.
				Properties loaded = new LinkedProperties();
				propetyFileInputStream = ResourceUtil.getNonCacheResourceAsStream(this.getClass().getClassLoader(),
						propertieFile);
				loaded.load(propetyFileInputStream);
				this.props = loaded;
			}
		} catch (Exception ex) {
			String mString = "unable to load plugin properties file " + propertieFile + " in plugin file";
			if (getLogger() != null) {
				getLogger().logError(mString + ", error: " + ex.getLocalizedMessage());
			}
			throw new EPGPluginException(mString, ex);
		} finally {
			// Runs on both success and failure; the stream is still null when props was already
			// loaded, which closeQuietly accepts.
			IOUtils.closeQuietly(propetyFileInputStream);
			this.lock.unlock();
		}
	}

	/**
	 * Returns the trimmed configured value, or the trimmed default when the configured value is
	 * blank. Returns null when no property has the key. For example, a configured value of "  "
	 * and a default of " 5 " give "5".
	 */
	protected String getPluginProperty(List<PluginProperty> pluginProperties, String key) {
		PluginProperty pp = findPluginPropertyByKey(pluginProperties, key);
		if (pp == null) {
			return null;
		}

		String value = StringUtils.trim(pp.getConfiguredValue());

		if (StringUtils.isBlank(value)) {
			value = StringUtils.trim(pp.getDefaultValue());
		}
		
		return value;
	}

	/**
	 * Returns the first property whose name equals the key, case-sensitively. A null list gives
	 * null, but a null key throws NullPointerException as soon as the list has an element.
	 */
	protected PluginProperty findPluginPropertyByKey(List<PluginProperty> pluginProperties, String key) {
		if (pluginProperties == null) {
			return null;
		}

		for (PluginProperty pp : pluginProperties) {
			if (key.equals(pp.getName())) {
				return pp;
			}
		}

		return null;
	}

	public IEPGPluginLogger getLogger() {
		return this.activityLogger;
	}

	@Override
	public void setLogger(IEPGPluginLogger activityLogger) {
		this.activityLogger = activityLogger;
	}
	
    /**
     * Loads on first call, so a load error surfaces here as an EPGPluginException.
     */
    public Properties getProps() {
		if(this.props == null) {
			initializeProperties(getName());
		}
        return props;
    }
	
	public IEPGPluginSimpleLogger getSimpleLogger() {
		return this.simpleLogger;
	}

	public void setSimpleLogger(IEPGPluginSimpleLogger simpleLogger) {
		this.simpleLogger = simpleLogger;
	}
	
	public StatusMonitor getStatusMonitor() {
		return this.statusMonitor;
	}
	@Override
	public void setStatusMonitor(StatusMonitor statusMonitor) {
		this.statusMonitor = statusMonitor;
	}	

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Used as the base of the properties file name, so "foo" loads "foo.properties".
	 */
	public abstract String getName();

}
