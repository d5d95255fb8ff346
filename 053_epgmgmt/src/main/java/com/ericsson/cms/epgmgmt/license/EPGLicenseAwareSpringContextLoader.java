/*
 * Loads the EPG Spring context from applicationContext-epg.xml after construction, only when the
 * license provider reports EPG as licensed, and closes that context on destruction.
 */
package com.ericsson.cms.epgmgmt.license;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EPGLicenseAwareSpringContextLoader {
	protected static final Logger logger = LoggerFactory.getLogger(EPGLicenseAwareSpringContextLoader.class);
	LicenseSettingsProvider licenseSettingsProvider;
	ClassPathXmlApplicationContext epgContext;
	
	@PostConstruct
	public void start() throws Exception {
		// The Boolean is unboxed here, and the provider must be set before start runs.
		boolean licensed = licenseSettingsProvider.getEpgLicenseSetting();
		if (licensed) {
			logger.info("starting EPG Spring context......");
			// The context stays null when EPG is unlicensed, which is why destroy checks for null
			// before closing it.
			epgContext = new ClassPathXmlApplicationContext("applicationContext-epg.xml");
			logger.info("Completed loading EPG Spring context.");
		}else {
			logger.warn("EPG Manager is not authorized in current license,abort the startup of EPG Module.");
		}
	}

	@PreDestroy
	public void destroy() {
		if (epgContext != null) {
			epgContext.close();
			logger.info("Completed destroying EPG Spring context.");
		}
	}

	public LicenseSettingsProvider getLicenseSettingsProvider() {
		return licenseSettingsProvider;
	}

	public void setLicenseSettingsProvider(LicenseSettingsProvider licenseSettingsProvider) {
		this.licenseSettingsProvider = licenseSettingsProvider;
	}
}
