/*
 * Identifier that rejects every file without reading it, so the type it is mapped to never
 * matches.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;

public class NeverMatchIdentifier extends ConfigTypeIdentifierBase {

	@Override
	public boolean identify(File file) throws ConfigDecideException {
		return false;
	}

}
