package com.ericsson.cms.prepack.configmigration.configtransformer.posthandler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

/**
 * post handle a config file, i.e. split, encrypt etc.
 * 
 */
public interface IConfigPostHanlder {
	/**
	 * Called with the file after transformation; any failure must surface as
	 * ConfigMigrationException.
	 */
	public void postHandle(File transformedFile) throws ConfigMigrationException;
}
