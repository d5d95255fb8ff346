package com.ericsson.cms.epgmgmt.config;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Resolves the ${...} placeholders of the EPG context from its properties files, and keeps the
 * loaded properties so that beans can read settings by key at run time.
 */
public class EPGPropertyPlaceHolderConfigurer extends PropertyPlaceholderConfigurer {

	/** the properties loaded from the configured locations. */
	private Properties properties = new Properties();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties props)
			throws BeansException {
		super.processProperties(beanFactoryToProcess, props);
		this.properties = props;
	}

	/**
	 * Gets a loaded property.
	 *
	 * @param key
	 *            the property key
	 * @return the value, or null if the key is not set
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
