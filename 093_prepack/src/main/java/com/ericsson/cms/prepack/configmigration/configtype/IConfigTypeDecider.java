/*
 * Contract for classifying a file as a ConfigurationType, either by picking a type for it or by
 * testing it against a given type.
 */
package com.ericsson.cms.prepack.configmigration.configtype;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;

/**
 * Identify config for files
 * 
 */
public interface IConfigTypeDecider {
	public ConfigurationType decideConfigType(File file) throws ConfigDecideException;
	
	public boolean isConfigType(File file, ConfigurationType configType) throws ConfigDecideException;
}
