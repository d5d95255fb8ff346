/*
 * Contract for splitting one file into files under a target directory and returning the files
 * produced.
 */
package com.ericsson.cms.prepack.configmigration.configsplitter;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.List;

public interface IConfigSplitHanlder {

	List<File> splitFile(File fromFile, String toDirectory) throws ConfigMigrationException;

}
