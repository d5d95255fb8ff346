/*
 * Discovers custom normalization rules packaged as jar files and dispatches execution and
 * validation to them by global name. setInstallationFolder must run before start: it picks the
 * folder, falling back to a plugins path under the product directory system property, and flags a
 * missing folder so loading is skipped. start scans the folder for .jar files, builds a class
 * loader for each through the injected factory, and uses ServiceLoader to find
 * CustomRuleEntryPoint implementations, whose rule metadata is registered. The registry lives in
 * static fields, so the static execute, validate and getMetaData calls see whatever any started
 * instance registered.
 */
package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.custom.rule.CustomRuleEntryPoint;
import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaData;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.plugin.JarClassLoaderFactory;
import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class loads all available custom rules. 
 * 
 */

public class CustomRuleLoader implements LifeCycle {
	
	private static Logger logger = LoggerFactory.getLogger(CustomRuleLoader.class);
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String DEFAULT_INSTALLATION_FOLDER = System.getProperty(PRODUCT_DIR) + File.separator + "plugins" + File.separator + "epgmgmt" 
			+ File.separator + "rules";
	private String installationFolder;
	/**
	 * Registered metadata in discovery order; an entry is added here exactly when its global name
	 * is added to globalName2EntryPoints.
	 */
	private static List<CustomRuleMetaData> metaDatas = new ArrayList<CustomRuleMetaData>();
	private boolean hasFileErrors;
	/**
	 * Maps each global name to the entry point that first declared it; later duplicates are
	 * ignored.
	 */
	private static Map<String, CustomRuleEntryPoint> globalName2EntryPoints = new HashMap<String, CustomRuleEntryPoint>();
	private JarClassLoaderFactory jarClassLoaderFactory;
	
	@Override
	public void start()
	{
		logger.info("Start custom rule loader...");
		loadCustomRules();
		logger.info("CustomeRuleLoader is started now");
	}
	
	@Override
	public void stop()
	{
		
	}

	public static List<CustomRuleMetaData> getMetaData() {
		return metaDatas;
	}
	
	@Autowired
	public void setJarClassLoaderFactory(JarClassLoaderFactory jarClassLoaderFactory) {
		this.jarClassLoaderFactory = jarClassLoaderFactory;
	}
	
	private void loadCustomRules()
	{
		// Set by setInstallationFolder when the folder does not exist; loading then registers
		// nothing.
		if (hasFileErrors)
		{
			return;
		}
		
		logger.debug("custom rule folder: {}", installationFolder);
		// The search is recursive, so a .jar at any depth below the folder is included.
		List<File> listOfFiles = (List<File>)FileUtils.listFiles(new File(installationFolder), FileFilterUtils.suffixFileFilter(".jar"), TrueFileFilter.INSTANCE);
		logger.debug("{} jar file(s) found under {}", listOfFiles.size(), installationFolder);
		
		for(File file: listOfFiles)
		{
			logger.info("checking file: {}", file.getAbsolutePath());
			parseRulesInJarFile(file);
		}
		logger.info("find {} rules", metaDatas.size());
		displayRuleMetaData();		
	}
	
	private void displayRuleMetaData()
	{        
        for (CustomRuleMetaData data: metaDatas)
        {
        	logger.debug(data.toString());
        }
	}
	
	
	private void parseRulesInJarFile(File file)
	{
		try
		{
			// Only checks that the path converts to a URL; a file that fails is logged and
			// skipped.
			file.toURI().toURL();
		}
	     
		catch (MalformedURLException e) 
	    {
			logger.error(e.getMessage(), e);
			return;
		}
		
		ClassLoader classLoader;
		try {
			classLoader = jarClassLoaderFactory.create(file);
		} catch (IOException e1) {
			logger.error("create jar class loader fail:{}", e1);
			return;
		}
	
		// Each jar may expose several entry points, and each entry point may report several rules.
		ServiceLoader<CustomRuleEntryPoint> pluginServiceLoader = ServiceLoader.load(CustomRuleEntryPoint.class, classLoader);
	
		parseRulesInServiceLoader(pluginServiceLoader, file.getAbsolutePath());
	
	}
	
	private void parseRulesInServiceLoader(ServiceLoader<CustomRuleEntryPoint> loader, String jarFile)
	{
		Iterator<CustomRuleEntryPoint> loaderIterator = loader.iterator();
		while (loaderIterator.hasNext()) {
			CustomRuleEntryPoint ruleEntryPoint = loaderIterator.next();
			parseRulesInEntryPoint(ruleEntryPoint, jarFile);
		}
	}
	
	private void parseRulesInEntryPoint(CustomRuleEntryPoint ruleEntryPoint, String jarFile)
	{
		List<CustomRuleMetaData> ruleMetaDatas = ruleEntryPoint.getCustomNormalizationRuleMetaData();
		for (CustomRuleMetaData ruleMetaData: ruleMetaDatas)
		{
			String globalName = ruleMetaData.getGlobalName();
			// The first registration wins, so which jar owns a duplicated name depends on the
			// order files are listed and providers are iterated.
			if(globalName2EntryPoints.containsKey(globalName)) {
				logger.warn("a rule[globalName ='{}', file='{}'] is already registered!", globalName, jarFile);
			} else {
				// register the rule now
				metaDatas.add(ruleMetaData);
				globalName2EntryPoints.put(globalName, ruleEntryPoint);
			}
		}
	}

	public static void execute(Map<String, Object> properties) throws Exception {
		// The rule is chosen by the GLOBAL_NAME entry of the properties, and the whole map is then
		// handed to that entry point.
		CustomRuleEntryPoint entryPoint = globalName2EntryPoints.get(properties.get("GLOBAL_NAME"));
		if (entryPoint == null) {
			throw new IllegalArgumentException("a global name of rule is not registered: " + properties.get("GLOBAL_NAME"));
		}
		entryPoint.execute(properties);
	}
	
	public static List<String> validate(String globalName, List<Parameter> params) throws Exception {
		CustomRuleEntryPoint entryPoint = globalName2EntryPoints.get(globalName);
		if (entryPoint == null) {
			throw new IllegalArgumentException("a global name of rule is not registered: " + globalName);
		}
		// The rule class comes from the metadata list, which holds every global name in the map,
		// so a name that passed the check above is found there.
		return entryPoint.validate(findRuleCalss(globalName), params);
	}
	
	private static String findRuleCalss(String globalName) {
		for(CustomRuleMetaData metadata : metaDatas) {
			if (metadata.getGlobalName().equals(globalName)) return metadata.getRuleClass();
		}
		logger.error("a global name of rule is not registered: {}", globalName);
		return null;
	}

	public void setInstallationFolder(String installationDir){
		// A null, empty or whitespace-only argument falls back to the default folder.
		installationFolder = StringUtils.isBlank(installationDir) ? DEFAULT_INSTALLATION_FOLDER : installationDir;
		File folder = new File(installationFolder);
		// Assumed faulty until the folder is confirmed to exist.
		hasFileErrors = true;
		if (!folder.exists()) {
			String warnMsg = "EPG custom rule installation folder " + installationFolder + " does not exist.";
			logger.warn(warnMsg);
		} else {
			hasFileErrors = false;					
		}
	}
}
