/*
 * Passes or fails a jBPM step according to the first line of a file whose path is stored in the
 * process variable named by configFilePath. Only "success" or "pass", in any case, lets execution
 * continue, and anything else throws to fail the work order.
 */
package com.ericsson.cms.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class PassOrFailViaConfigAction implements ActionHandler {

	private static final long serialVersionUID = -4299083404608899394L;

	private static final Logger logger = LogManager.getLogger(PassOrFailViaConfigAction.class);

	private static final String CMD_SUCCESS = "success";

	private static final String CMD_PASS = "pass";

	private String configFilePath;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		BufferedReader reader = null;
		try {
			logger.debug("Configuration path: " + getConfigFilePath());
			String configVariableValue = context.getVariable(getConfigFilePath()).toString();
			File configFile = new File(configVariableValue);
			reader = new BufferedReader(new FileReader(configFile));
			String config = reader.readLine();
			logger.debug("Got the configuration: " + config);

			// if the config command is not "success" or "pass", throw exception.
			if (!CMD_SUCCESS.equalsIgnoreCase(config) && !CMD_PASS.equalsIgnoreCase(config)) {
				throw new Exception(
						context.getProcessInstance()
						+ ", fail work order according to the configuration.");
			}
		} finally {
			// Closes the reader whether the check passed or threw.
			if (reader != null) {
				reader.close();
			}
		}
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
}
