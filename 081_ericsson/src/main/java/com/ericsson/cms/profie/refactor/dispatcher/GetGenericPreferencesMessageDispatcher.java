/*
 * Answers a request for preference values from one named configuration file in the dispatcher's
 * configured category. It reads filename and path1 to path10 and looks the file up through the
 * shared PPConfigurationFileFactory. It replies with an ACK holding value1..valueN in path order,
 * or with a NACK when the file is absent or not every path resolved.
 */
package com.ericsson.cms.profie.refactor.dispatcher;

import com.ericsson.cms.profie.refactor.factory.IPPConfigurationFileSupplier;
import com.ericsson.cms.profie.refactor.factory.PPConfigurationFileFactory;
import com.ericsson.cms.profie.refactor.file.IConfigurationFile;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetGenericPreferencesMessageDispatcher extends AbstractProfileMessageDispatcher {
	public static final String CONF_FILE_NAME = "filename";
	
	public GetGenericPreferencesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// filename and path1 must be present; later paths are optional.
		Util.validateRequired(request, new String[] { CONF_FILE_NAME, PATH_PREFIX + 1 });
		String confFileName = Util.getStringValueTrimmed(request, CONF_FILE_NAME);
		List<String> paths = getPaths(request);
		WorkflowMessage response = null;
		
		IPPConfigurationFileSupplier factory = PPConfigurationFileFactory.instance();
		IConfigurationFile confFile = factory.getPPConfigurationFile(getConfFileCategory(), confFileName);
		if (confFile == null) {
			response = generateNackMessage(request, "configuration file " + confFileName + " is not found under directory " + getConfFileCategory().getRootDir());
			return response;
		}
		List<String> values = confFile.getPreferences(paths);
		// A partial result is rejected as a whole, e.g. three paths but only two values gives a
		// NACK with no values.
		if (values.size() != paths.size()) {
			response = generateNackMessage(request, "unable to get all values for path " + paths);
			return response;
		}
		response = WorkflowMessageFactory.createAckMessage(request);
		for (int i = 0; i < values.size(); i++) {
			response.putValue(VALUE_PREFIX + (i+1), values.get(i));
		}
		return response;
	}	
	
	/**
	 * Collects path1 up to path10 in order and stops at the first one that comes back null, so a
	 * request with path1, path2 and path4 yields only the first two.
	 */
	private List<String> getPaths(WorkflowMessage request) {
		List<String> paths = new ArrayList<String>();
		for (int count = 1; count <= 10; count++) {
			String name = PATH_PREFIX + count;
			String value = Util.getStringValueTrimmed(request, name);
			if (value == null) {
				break;
			}
			paths.add(value);
		}
		return paths;
	}
}
