/*
 * Transforms one file to a target path through a transform handler, then optionally discards the
 * file that was actually read and runs a post handler on the handler's output. The transform
 * handler must be set, while the discard strategy and post handler may be null. FileBackupHelper
 * chooses which file is read, given the legacy file and the target.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.configtransformer.handler.IConfigTransformHandler;
import com.ericsson.cms.prepack.configmigration.configtransformer.posthandler.IConfigPostHanlder;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;
import com.ericsson.cms.prepack.configmigration.util.FileBackupHelper;

import java.io.File;

import org.apache.log4j.Logger;

public class ConfigurationTransformAction {
	private static final Logger LOGGER = Logger.getLogger(ConfigurationTransformAction.class);
	private IConfigTransformHandler tranformerHandler;
	private IConfigPostHanlder postHandler;
	private IFileDiscardStrategy fileDiscardStrategy;

	public void transform(File legacyFile, String transformToFilePath) throws ConfigMigrationException {

		File actualFileToTransform = FileBackupHelper.getFileWithBackups(legacyFile, new File(transformToFilePath));
		// The file the handler returns, not the requested path, is what post handling receives.
		File transformToFile = getTranformerHandler().transform(actualFileToTransform, transformToFilePath);
		// Discarding runs only after the transform returns; if transform throws, the input file is
		// left in place.
		if (getFileDiscardStrategy() != null) {
			getFileDiscardStrategy().discardFile(actualFileToTransform);
		}
		LOGGER.info("Start post handling for file " + transformToFile);
		if (getPostHandler() != null) {
			postHandler.postHandle(transformToFile);
		}
		LOGGER.info("Complete post handling for file " + transformToFile);
	}

	public IConfigTransformHandler getTranformerHandler() {
		return tranformerHandler;
	}

	public void setTranformerHandler(IConfigTransformHandler tranformerHandler) {
		this.tranformerHandler = tranformerHandler;
	}

	public IConfigPostHanlder getPostHandler() {
		return postHandler;
	}

	public void setPostHandler(IConfigPostHanlder postHandler) {
		this.postHandler = postHandler;
	}

	public IFileDiscardStrategy getFileDiscardStrategy() {
		return fileDiscardStrategy;
	}

	public void setFileDiscardStrategy(IFileDiscardStrategy fileDiscardStrategy) {
		this.fileDiscardStrategy = fileDiscardStrategy;
	}

}
