/*
 * Keeps a registry of parsed preference XML files in step with the files on disk, through the
 * contactor that stores them. loadConfFiles scans one category's directory under the root from
 * getConfRootDir and parses each XML file that is new or whose modification time differs from its
 * stored entry. The public loadConfFile rechecks a single stored entry and drops it when its file
 * is gone. Both paths end in the protected loadConfFile, which parses the XML and builds the
 * category's file object, then adds it to the registry when it passes its own validity check or
 * deletes it otherwise.
 */
package com.ericsson.cms.profie.refactor.loader;

import com.ericsson.cms.profie.refactor.factory.IPPConfigurationFileLoaderContactor;
import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.PPConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPDistributionConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPGenericConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPIngestionConfigurationPFile;
import com.ericsson.cms.profie.refactor.file.PPPresetConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPPurgeConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPSiteSyncConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPSystemConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPToBeRemoveCustomFieldConfigurationFile;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GenericPPConfigurationFileLoader {
	
	/**
	 * Fallback root, used only when the product directory system property is unset.
	 */
	public final static String PP_CONF_FILE_ROOT_DIR =  "/opt/sysavio/cms/workflow/preferences";
	public final static Logger LOGGER = Logger.getLogger(GenericPPConfigurationFileLoader.class);
	/**
	 * Registry shared with subclasses: loads add to it, delete from it and query it for a
	 * category's known files.
	 */
	protected IPPConfigurationFileLoaderContactor contactor;
	
	public GenericPPConfigurationFileLoader(IPPConfigurationFileLoaderContactor contactor) {
		this.contactor = contactor;
	}
	
	/**
	 * Returns the entry unchanged when the file's modification time still equals the stored one.
	 * Returns null after removing the entry when the path is missing or is a directory. Otherwise
	 * returns the result of reparsing under the stored category, which is itself null when parsing
	 * or validation fails.
	 */
	public PPConfigurationFile loadConfFile(PPConfigurationFile confFile) {
		File file = new File(confFile.getFilePath());
		Long lastModifiedTime = confFile.getLastModifiedTime().longValue();
		if (!file.exists() || file.isDirectory()) {
			//File is deleted
			contactor.deletePPConfFile(confFile);
			return null;
		}
		if (lastModifiedTime.equals(file.lastModified())) {
			//File is not changed
			return confFile;
		}
		//File is changed, need to reload
		return loadConfFile(file, confFile.getCategory());
	}

	public void loadConfFiles(ConfigureFileCategory category){
		Set<PPConfigurationFile> confFiles = contactor.getPPConfFileByCategory(category);
		File rootFile = new File(getConfRootDir() + File.separator + category.getRootDir());
		// A missing category directory leaves the registry as it is.
		if (!rootFile.exists()) {
			return;
		}
		
		// TrueFileFilter makes listFiles descend into every subdirectory; FalseFileFilter limits
		// the scan to the category directory itself.
		IOFileFilter includeSubDir = category.getScanSubDir()? TrueFileFilter.INSTANCE : FalseFileFilter.INSTANCE;	
		// Matches names ending in xml in any letter case, so both a.xml and B.XML are listed.
		@SuppressWarnings("unchecked")
		Collection<File> files = FileUtils.listFiles(rootFile, FileFilterUtils.suffixFileFilter("xml", IOCase.INSENSITIVE), includeSubDir);

		for (File file : files) {
			// With no known files for the category, every listed file is parsed.
			if (confFiles == null) {
				loadConfFile(file, category);
				continue;
			}
			//check if the file is loaded
			boolean reload = true;
			// Entries are matched by absolute path. A match reloads only when its stored time
			// differs from the file's; no match leaves reload true.
			for (PPConfigurationFile confFile : confFiles) {
				//file is loaded before
				if (confFile.getFilePath().equals(file.getAbsolutePath())) {
					reload = !confFile.getLastModifiedTime().equals(file.lastModified());
					break;
				}
			}
			//reload the file when file is not loaded before, or is expired.
			if (reload) {
				loadConfFile(file, category);
			}
		}
	}

	/**
	 * Parse failures, including a parser feature the factory does not support, are logged and
	 * return null without touching the registry.
	 */
	protected PPConfigurationFile loadConfFile(File file, ConfigureFileCategory category) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		try {
			//external entities and DTDs are not resolved
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(file);

			PPConfigurationFile newConfFile = null;

			// Each listed category gets its own file subclass; any other category falls back to
			// the generic class, which keeps the category passed in.
			switch (category) {
			case PP_INGESTION_CONF_FILE:
				newConfFile = new PPIngestionConfigurationPFile();
				break;
			case PP_PRESET_CONF_FILE:
				newConfFile = new PPPresetConfigurationFile();
				break;
			case PP_DISTRIBUTION_CONF_FILE:
				newConfFile = new PPDistributionConfigurationFile();
				break;
			case PP_TOBE_REMOVED_CUSTOM_FIELD_CONF_FILE:
				newConfFile = new PPToBeRemoveCustomFieldConfigurationFile();
				break;
			case PP_SITE_SYNC_CONF_FILE:
				newConfFile = new PPSiteSyncConfigurationFile();
				break;
			case PP_PURGE_CONF_FILE:
				newConfFile = new PPPurgeConfigurationFile();
				break;
			case PP_SYSTEM_CONF_FILE:
				newConfFile = new PPSystemConfigurationFile();
				break;
				
			default:
				newConfFile = new PPGenericConfigurationFile(category);
				break;
			}
			// Path, name, document and modification time are set before the validity check, so the
			// object is complete when checked and stored; the stored time is what later scans
			// compare against.
			newConfFile.setFilePath(file.getAbsolutePath());
			newConfFile.setConfigFileName(file.getName());
			newConfFile.setDoc(doc);
			newConfFile.setLastModifiedTime(file.lastModified());
			if (newConfFile.isValidConfFile()) {
				contactor.addPPConfFile(newConfFile);
				return newConfFile;
			} else {
				// A parsed but invalid file is passed to deletePPConfFile, and the method then
				// returns null.
				contactor.deletePPConfFile(newConfFile);
			}
		} catch (ParserConfigurationException e) {
			LOGGER.error("Fail to parse profile: " + file.getAbsolutePath(), e);
		} catch (SAXException e) {
			LOGGER.error("Fail to parse profile: " + file.getAbsolutePath(), e);
		} catch (IOException e) {
			LOGGER.error("Fail to parse profile: " + file.getAbsolutePath(), e);
		}

		return null;
	}

	/**
	 * For example, with the property set to /srv/cms the root is /srv/cms/workflow/preferences;
	 * when it is unset, the root is PP_CONF_FILE_ROOT_DIR.
	 */
	public String getConfRootDir() {
		// the product folder setting (com.sysavio.cms.product.dir) stands for /opt/sysavio/cms
		String productDir = System.getProperty("com.sysavio.cms.product.dir");
		return productDir != null ? productDir + "/workflow/preferences" : PP_CONF_FILE_ROOT_DIR;
	}

}
