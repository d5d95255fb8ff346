/*
 * Shared base for the distribution preference handlers. It passes the dispatcher configuration and
 * destination up to GetPreference. It holds the request parameter names, preference key suffixes
 * and marker values that the subclasses read, plus a helper that joins their result lists.
 */
package com.sysavio.workflow.device.utilities.commondistribution;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.device.utilities.GetPreference;

import java.util.List;

public abstract class CommonDistributionPreferenceBase extends GetPreference {
	
	protected static final String LOOKUP_KEY = "lookupKey";
	protected static final String LOOKUP_KEY_TYPE = "lookupKeyType";
	protected static final String STEP = "step";
	protected static final String DIST_CONFIG_FILE = "distConfigFile";
	protected static final String SITE_LOOKUP_KEYS = "siteLookupKeys";
	protected static final String CONFIGURED_LOOKUP_KEYS = "configuredLookupKeys";
	protected static final String DIRECTORY_STRUCTURE = "directorystructure";
	protected static final String OUTPUT_FILES_CONFIG = "output.files";
	
	/**
	 * These are values matched against lookup key entries and the lookup key type, not parameter
	 * names.
	 */
	protected static final String SITE_CONFIGURED = "SITE_CONFIGURED";
	protected static final String METADATA = "METADATA";
	protected static final String PLATFORM_KEY = "PLATFORM_KEY";

	public CommonDistributionPreferenceBase(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}
	
	/**
	 * Joins the list with commas and no spaces, so [a, b, c] gives "a,b,c". An empty list gives an
	 * empty string and a null list throws NullPointerException.
	 */
	protected String getCVSString(List<String>stringList){
		StringBuilder buf = new StringBuilder();
		for (String string : stringList) {
			// The separator goes before every element except the first, so there is never a
			// trailing comma.
			if(buf.length() != 0) {
				buf.append(",");
			}
			buf.append(string);
		}
		return buf.toString();
	}

}
