/*
 * Turns each exception reported to it into a thrown ExportToXMLException, which must be unchecked
 * because exceptionThrown declares none.
 */
package com.ericsson.cms.epgmgmt.export.worker;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;

import java.beans.ExceptionListener;

public class ExceptionHandler implements ExceptionListener {

	@Override
	public void exceptionThrown(Exception exception) {
		throw ExportToXMLException.wrapper(exception);
	}
}
