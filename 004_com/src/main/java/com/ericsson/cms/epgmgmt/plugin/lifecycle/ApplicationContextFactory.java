/*
 * Builds a Spring XML application context whose bean definitions and bean classes resolve through
 * a given class loader, with XML validation mode set to none. The one-argument overload passes
 * this class's own loader.
 */
package com.ericsson.cms.epgmgmt.plugin.lifecycle;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.xml.XmlValidationModeDetector;

public class ApplicationContextFactory {
	
	private ApplicationContextFactory() {}

	public static ApplicationContext createContext(String configLocation) {
		return createContext(ApplicationContextFactory.class.getClassLoader(), configLocation);
	}
		
	/**
	 * Validate rejects a null or empty location with IllegalArgumentException. The MVEL system
	 * property is set for the whole JVM before refresh. Refresh parses and instantiates the beans,
	 * so configuration errors propagate from this call.
	 */
	public static ApplicationContext createContext(final ClassLoader classLoader, String configLocation) {
		
		Validate.notEmpty(configLocation, "Spring configuration file location must be set.");		
		
		// Disable MVEL JIT compilation
		System.setProperty("mvel2.disable.jit", "true");
		
		ClassPathXmlApplicationContext ac = new ClassPathXmlApplicationContext() {
			@Override
			protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
				reader.setValidationMode(XmlValidationModeDetector.VALIDATION_NONE);
				reader.setValidating(false);
				reader.setBeanClassLoader(classLoader);
				super.initBeanDefinitionReader(reader);
			}
		};
		ac.setConfigLocation(configLocation);
		// Also used to resolve the classpath config location itself.
		ac.setClassLoader(classLoader);
		ac.refresh();
		return ac;
	}
}
