/*
 * Post-handler that hands each transformed config file to a ConfigSplitAction, which must be
 * injected through setSplitAction before postHandle runs.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.posthandler;

import com.ericsson.cms.prepack.configmigration.configsplitter.ConfigSplitAction;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

/**
 * Split the file
 *
 */
public class SplitFilePostHandler extends ConfigPostHandlerBase {

	private ConfigSplitAction splitAction;
	
	@Override
	public void postHandle(File transformedFile)
			throws ConfigMigrationException {
		// Passes the file's own parent directory path along with the file, and lets any
		// ConfigMigrationException from the split reach the caller.
		getSplitAction().splitFile(transformedFile, transformedFile.getParent());
	}

	public ConfigSplitAction getSplitAction() {
		return splitAction;
	}

	public void setSplitAction(ConfigSplitAction splitAction) {
		this.splitAction = splitAction;
	}

	
}
