/*
 * Identifier that accepts every file without reading it, so its type matches anything it is asked
 * about.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;

public class AllMatchIdentifier extends ConfigTypeIdentifierBase {

	@Override
	public boolean identify(File file) throws ConfigDecideException {
		return true;
	}

}
