package com.ericsson.cms.epgmgmt.export.worker.future;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Result of a guide data export worker.
 * 
 * Derived classes can have own fields which will be used depending 
 * on need.
 */
public class GEResult {
	protected static final Log logger = LogFactory.getLog(GEResult.class);
	private boolean result; // is result valid

	public GEResult() {
		super();
	}
	
	public GEResult(boolean result) {
		super();
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * Always throws: logs the failure, marks the result invalid, then rethrows wrapped. Callers
	 * never continue past it. A null name is logged as an empty string.
	 */
	protected void handleException(Exception ex, String type, String name) {
		logger.error(String.format("GuideData - %s - %s - call() - " + PluginLogComponent.EXPORT_TO_XML.toString(),
				type, (name == null) ? "" : name), ex);
		result = false;
		throw ExportToXMLException.wrapper(ex);
	}
}
