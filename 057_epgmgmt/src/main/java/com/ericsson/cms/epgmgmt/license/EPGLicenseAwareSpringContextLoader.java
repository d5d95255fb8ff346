/*
 * Loads the EPG Spring context from applicationContext-epg.xml on a background thread once the
 * license setting allows it, and closes that context on shutdown. start() returns at once. The
 * thread shares the destroyed flag and epgContext with destroy(), and both are guarded by this
 * object's monitor, so a context created after shutdown is closed instead of kept.
 */
package com.ericsson.cms.epgmgmt.license;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the EPG Spring context only if the license provided for EPG is OK.
 *
 */
public class EPGLicenseAwareSpringContextLoader {

	protected static final Logger logger = LoggerFactory.getLogger(EPGLicenseAwareSpringContextLoader.class);

	LicenseSettingsProvider licenseSettingsProvider;

	ClassPathXmlApplicationContext epgContext;

	private boolean destroyed;

	@PostConstruct
	public void start() {
		Runnable initAction = () -> {
			boolean licensed = licenseSettingsProvider.getEpgLicenseSetting();
			if (!licensed) {
				logger.warn("EPG Manager is not authorized in current license,abort the startup of EPG Module.");
				return;
			}

			// Makes up to ten attempts, each after a three-second pause. The loop stops early once
			// a context has been stored, and any failure, including an interrupted sleep, is
			// logged and retried.
			int tryCount = 10;
			do {
				try {
					Thread.sleep(3000);
					// Inside the lambda, this is the enclosing loader, so this block and destroy()
					// lock the same monitor.
					synchronized (this) {
						if (destroyed) {
							return;
						}
					}
					logger.info("Try to restart the EPG Spring context......");
					ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext-epg.xml");
					// Checked again because destroy() may have run while the context was loading.
					// Without this check, that new context would never be closed.
					synchronized (this) {
						if (destroyed) {
							context.close();
							return;
						}
						epgContext = context;
					}
					logger.info("Completed loading EPG Spring context.");
				} catch (Exception e) {
					logger.error("EPG startup error with trying count: " + tryCount, e);
				}

			} while (--tryCount > 0 && epgContext == null);
		};

		Thread initThread = new Thread(initAction, "epg-init-thread");
		initThread.start();
	}

	@PreDestroy
	public void destroy() {
		// Setting the flag stops any pending retry. A context that is still being built is closed
		// by the init thread instead.
		synchronized (this) {
			destroyed = true;
			if (epgContext != null) {
				epgContext.close();
				logger.info("Completed destroying EPG Spring context.");
			}
		}
	}

	public LicenseSettingsProvider getLicenseSettingsProvider() {
		return licenseSettingsProvider;
	}

	public void setLicenseSettingsProvider(LicenseSettingsProvider licenseSettingsProvider) {
		this.licenseSettingsProvider = licenseSettingsProvider;
	}
}
