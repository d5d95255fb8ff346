/*
 * Identifier that accepts a file when a configured regular expression matches the file's path.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;
import java.util.regex.Pattern;

public class IdentifyByFileNamePattern extends ConfigTypeIdentifierBase {

	private String fileNameRegexPattern;
	
	@Override
	public boolean identify(File file) throws ConfigDecideException {
		return Pattern.matches(fileNameRegexPattern, file.getPath());
	}

	public String getFileNameRegexPattern() {
		return fileNameRegexPattern;
	}

	public void setFileNameRegexPattern(String fileNameRegexPattern) {
		this.fileNameRegexPattern = fileNameRegexPattern;
	}

}
