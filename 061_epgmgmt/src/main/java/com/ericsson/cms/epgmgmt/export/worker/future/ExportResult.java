package com.ericsson.cms.epgmgmt.export.worker.future;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportResult {
	protected static final Log LOGGER = LogFactory.getLog(ExportResult.class);

	private boolean result;

	public ExportResult() {
	}

	public ExportResult(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * Handling any exception occurred in worker thread, preparing the exception
	 * to throw out of the thread
	 *
	 * @param ex
	 *            the exception
	 */
	public void handleException(final Exception ex, final String type, final String name) {
		// A null name is logged as an empty string, e.g. "GuideData - Consumer -  - call() - ...".
		LOGGER.error(String.format("GuideData - %s - %s - call() - " + PluginLogComponent.EXPORT_TO_XML.toString(),
				type, name == null ? "" : name), ex);
		result = false;
		// Always throws, so callers of handleException never continue past it; the false result is
		// seen only by code holding this object elsewhere.
		throw ExportToXMLException.wrapper(ex);
	}
}
