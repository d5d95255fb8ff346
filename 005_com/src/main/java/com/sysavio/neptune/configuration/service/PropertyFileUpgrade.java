/*
 * Supplies a property file's contents as upgraded settings. needsUpgrade must run first: it
 * resolves fileName and records the file, which upgrade then reads and upgradeApplied renames with
 * a .upgrade suffix.
 */
package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

public class PropertyFileUpgrade implements INeptuneUpgradeSettings {
	
	String fileName = null;
	String confFolder = null;
	File file = null;
	
	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public Map<String, String> upgrade() {
		Map<String, String> properties = null;
		if (file != null) {
			properties = PropertyFileReader.readProperties(file);	
		}
		return properties;
	}

	@Override
	public boolean needsUpgrade() {
		// A leading slash or backslash marks a full path; any other name is taken relative to
		// confFolder.
		if (fileName.startsWith("/") || fileName.startsWith("\\")) {
			// fileName is a full path
			file = new File(fileName);
		} else {
			file = new File(confFolder, fileName);
		}
		return file.exists();
	}
	
	@Override
	public void setCMSBaseConfFolder(String confFolder) {
		this.confFolder = confFolder;
	}	
	
	@Override
	public void upgradeApplied() {
		file.renameTo(new File(file.getAbsolutePath() + ".upgrade"));
	}

}
