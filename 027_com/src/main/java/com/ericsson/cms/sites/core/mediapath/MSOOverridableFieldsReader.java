package com.ericsson.cms.sites.core.mediapath;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Caches the field names from the overridables config file in a static set, reloading it when the
 * file's modification time moves forward.
 */
public class MSOOverridableFieldsReader {

	private static final String SITES_CONFIG_DIR = "site";
    private static final String OVERRIDABLES_FILE_PATH = "MSOOverridables.dat";
	
	private static volatile Set<String> msoOverridableFields;
	private static volatile long loadedFileModifiedTime;
	private static IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance(
            "cms/ConfigurationService/local", IConfigurationService.class);
    
	static {
		File overridablesFile = configReaderService.getFile(SITES_CONFIG_DIR,
				OVERRIDABLES_FILE_PATH);
		loadMSOOverridableFields(overridablesFile);
	}
	
	/**
	 * Reloads the fields when the file changed since the last load.
	 * 
	 * @return the msoOverridableFields
	 */
	public static Set<String> getMSOOverridableFields() {
		
		File overridablesFile = configReaderService.getFile(SITES_CONFIG_DIR,
				OVERRIDABLES_FILE_PATH);
        
		// Reads here take no lock; a reload publishes only a fully built set.
		if(msoOverridableFields == null){
			loadMSOOverridableFields(overridablesFile);
		} else if(overridablesFile.lastModified() > loadedFileModifiedTime){
			loadMSOOverridableFields(overridablesFile);
		}
		
		return msoOverridableFields;
	}
	
	/**
	 * Reads one field name per non-empty line of the given file.
	 * 
	 * @param overridablesFile
	 *            the file to read the msoOverridableFields from
	 */
	private static synchronized void loadMSOOverridableFields(File overridablesFile) {
		
		if(overridablesFile != null && overridablesFile.exists() && overridablesFile.canRead()){
			// A new set replaces the old one, so field names removed from the file are dropped on
			// reload.
			Set<String> fields = new HashSet<String>();
	
			try (BufferedReader br = new BufferedReader(new FileReader(
						overridablesFile))) {
				String line = null;
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty()) {
						fields.add(line);
					}
				}
				msoOverridableFields = fields;
				// The time is recorded only after a full read, so a failed read is retried on the
				// next call.
				loadedFileModifiedTime = overridablesFile.lastModified();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
