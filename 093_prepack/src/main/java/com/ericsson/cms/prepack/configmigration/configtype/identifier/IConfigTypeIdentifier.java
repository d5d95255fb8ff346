package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;

/**
 * One rule for recognising one config type.
 */
public interface IConfigTypeIdentifier {
	/**
	 * Whether a file belongs to this type
	 */
	public boolean identify(File file) throws ConfigDecideException;
}
