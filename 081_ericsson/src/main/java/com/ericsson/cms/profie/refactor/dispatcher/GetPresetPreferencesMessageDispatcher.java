/*
 * Answers a request for preference values of a named preset profile. It reads profile and up to
 * ten path parameters and asks the shared factory for the preset file that defines the profile. It
 * replies with an ACK of value1..valueN, or with a NACK when no file defines the profile or some
 * path has no value.
 */
package com.ericsson.cms.profie.refactor.dispatcher;

import com.ericsson.cms.profie.refactor.factory.IPPConfigurationFileSupplier;
import com.ericsson.cms.profie.refactor.factory.PPConfigurationFileFactory;
import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.IPresetConfigurationFile;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Built through the no-argument constructor, so it uses the PP_PRESET_CONF_FILE category directly
 * rather than getConfFileCategory.
 */
public class GetPresetPreferencesMessageDispatcher extends AbstractProfileMessageDispatcher {
	public static final String PROFILE_NAME = "profile";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		Util.validateRequired(request, new String[] { PROFILE_NAME, (PATH_PREFIX + 1) });
		String profileName = Util.getStringValueTrimmed(request, PROFILE_NAME);
		List<String> paths = getPaths(request);
		WorkflowMessage response = null;
		
		IPPConfigurationFileSupplier factory = PPConfigurationFileFactory.instance();
		IPresetConfigurationFile presetConfFile = factory.getPPConfigurationFile(profileName);
		if (presetConfFile == null) {
			response = generateNackMessage(request, "Profile with name " + profileName + " is not found under directory " + ConfigureFileCategory.PP_PRESET_CONF_FILE.getRootDir());
			return response;
		}
		// The lookup is scoped to the named profile within the matched file.
		List<String> values = presetConfFile.getPreferences(profileName, paths);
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
	 * Same numbering rule as the request parameters: path1 onward, at most ten, ending at the
	 * first null.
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
