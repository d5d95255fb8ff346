/*
 * Registers a JBoss service that starts after the service activator it depends on and performs
 * crash recovery. On start it asks ISiteManager to move every in-progress title to failed, which
 * covers titles whose in-memory timeout tasks in DistTimeoutManager were lost. An exception is
 * logged rather than rethrown; stop does nothing.
 */
package com.ericsson.cms.sites.core;

import javax.ejb.EJB;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName="Sites:service=com.ericsson.cms.sites.IDistTimeoutManagerInitService")
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class DistTimeoutManagerInitService implements IDistTimeoutManagerInitService {

	private static final Logger logger = Logger.getLogger(DistTimeoutManagerInitService.class);
	
	@EJB
	private ISiteManager siteManager;

	@Override
	public void start() {
		try {
			logger.info("Crash Recovery: Setting all IN-PROGRESS titles to FAILED");
			siteManager.updateTitlesStatusFromInProgressToFailed();
		} catch (Exception e) {
			logger.error("Failed to crash recover the Distribution Timeout Manager", e);
		}
	}

	@Override
	public void stop() {	
	}

}
