/*
 * Looks up the site manager and title manager by name through InjectionUtil, calling it again on
 * each request with nothing cached here.
 */
package com.ericsson.cms.sites.util;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import org.apache.log4j.Logger;

public class ServicesManager {
	private static final Logger logger = Logger.getLogger(ServicesManager.class);
	
	public static ISiteManager getSiteManager() {
		ISiteManager siteManager = null;
		try {
			// Any lookup failure is logged and swallowed, so callers receive null and must check
			// for it; getTitleManager behaves the same way.
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch( Exception ex ) {
			logger.error("couldn't get site manager instance ", ex);
		}
		
		return siteManager;
	}

	public static ITitleManager getTitleManager() {
		ITitleManager titleManager = null;
		try {
			titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		} catch( Exception ex ) {
			logger.error("couldn't get title manager instance ", ex);
		}
		
		return titleManager;
	}
}
