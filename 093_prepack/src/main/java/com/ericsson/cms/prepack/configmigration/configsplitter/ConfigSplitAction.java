/*
 * Splits one input file into several files through a pluggable split handler, then optionally
 * discards the source and optionally transforms each produced file. The split handler must be set
 * before splitFile is called. The discard strategy and transform action may be left null, and
 * their steps are then skipped. Order matters: the source is discarded after splitting but before
 * any transformation, so a failed transform cannot bring it back.
 */
package com.ericsson.cms.prepack.configmigration.configsplitter;

import com.ericsson.cms.prepack.configmigration.configtransformer.ConfigurationTransformAction;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigSplitAction {
	private static final Logger LOGGER = Logger.getLogger(ConfigSplitAction.class);
	private IConfigSplitHanlder splitHandler;
	private ConfigurationTransformAction tranformAction;
	private IFileDiscardStrategy fileDiscardStrategy;


	public List<File> splitFile(File fromFile, String toDirectory) throws ConfigMigrationException {
		LOGGER.info("Start split files: " + fromFile + " to " + toDirectory);
		List<File> splittedFiles = getSplitHandler().splitFile(fromFile, toDirectory);
		LOGGER.info("Complete split files: " + fromFile + " to " + toDirectory);
		if (getFileDiscardStrategy() != null) {
			getFileDiscardStrategy().discardFile(fromFile);
		}
		if (getTranformAction() != null) {
			for (File splittedFile : splittedFiles) {
				LOGGER.info("Start transforming splitted file " + splittedFile);
				// Source and target are the same path, so each split file is transformed in place;
				// a thrown exception stops the loop and leaves later files untransformed.
				getTranformAction().transform(splittedFile, splittedFile.getPath());
				LOGGER.info("Complete transforming splitted file " + splittedFile.getPath());
			}
		}
		return splittedFiles;
	}
	
	public IConfigSplitHanlder getSplitHandler() {
		return splitHandler;
	}

	public void setSplitHandler(IConfigSplitHanlder splitHandler) {
		this.splitHandler = splitHandler;
	}

	public ConfigurationTransformAction getTranformAction() {
		return tranformAction;
	}

	public void setTranformAction(ConfigurationTransformAction tranformAction) {
		this.tranformAction = tranformAction;
	}

	public IFileDiscardStrategy getFileDiscardStrategy() {
		return fileDiscardStrategy;
	}

	public void setFileDiscardStrategy(IFileDiscardStrategy fileDiscardStrategy) {
		this.fileDiscardStrategy = fileDiscardStrategy;
	}

}
