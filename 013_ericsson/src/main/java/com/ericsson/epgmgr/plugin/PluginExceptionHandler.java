/*
 * ExceptionListener that rethrows every reported exception wrapped in EPGPluginException.
 */
package com.ericsson.epgmgr.plugin;

import java.beans.ExceptionListener;

public class PluginExceptionHandler implements ExceptionListener {

	@Override
	public void exceptionThrown(Exception e) {
		throw new EPGPluginException(e);
	}

}
