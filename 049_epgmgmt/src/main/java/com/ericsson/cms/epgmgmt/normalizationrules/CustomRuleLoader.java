/*
 * Finds custom normalization rules in jar files under an installation folder and dispatches calls
 * to them by global name. setInstallationFolder must run before start(): it picks the folder,
 * falling back to a default under the product directory property, and records whether that folder
 * exists. start() searches the folder tree for .jar files, builds a class loader for each jar
 * through the factory, and uses ServiceLoader to find CustomRuleEntryPoint providers, whose rule
 * metadata is then registered. The registry is static, so execute, validate and getMetaData see
 * rules loaded by any instance, and stop() leaves them registered.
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

public class CustomRuleLoader implements LifeCycle {

    private static Logger logger = LoggerFactory.getLogger(CustomRuleLoader.class);

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    /**
     * Built once at class load from the product directory system property plus
     * plugins/epgmgmt/rules.
     */
    private static final String DEFAULT_INSTALLATION_FOLDER = System
            .getProperty(PRODUCT_DIR) + File.separator + "plugins" + File.separator + "epgmgmt" + File.separator
            + "rules";
    private String installationFolder;
    
    /**
     * Kept in step with globalName2EntryPoints: an entry is added here exactly when its global
     * name is put in the map.
     */
    private static List<CustomRuleMetaData> metaDatas = new ArrayList<CustomRuleMetaData>();
    /**
     * Set by setInstallationFolder; when true, start() loads nothing.
     */
    private boolean hasFileErrors;
    private static Map<String, CustomRuleEntryPoint> globalName2EntryPoints
            = new HashMap<String, CustomRuleEntryPoint>();
    
    private JarClassLoaderFactory jarClassLoaderFactory;
    
    @Override
    public void start() {
        logger.info("Start custom rule loader...");
        loadCustomRules();
        logger.info("CustomeRuleLoader is started now");
    }

    @Override
    public void stop() {
    }

    /**
     * Returns the live static list, so callers see rules added by later loads.
     */
    public static List<CustomRuleMetaData> getMetaData() {
        return metaDatas;
    }


    @Autowired
    public void setJarClassLoaderFactory(JarClassLoaderFactory jarClassLoaderFactory) {
        this.jarClassLoaderFactory = jarClassLoaderFactory;
    }

    private void loadCustomRules() {
        
        if (hasFileErrors) {
            return;
        }
        
        logger.debug("custom rule folder: {}", this.installationFolder);

        // The suffix filter keeps names ending in .jar, and TrueFileFilter lets every subdirectory
        // be searched.
        @SuppressWarnings("unchecked")
        List <File> listOfFiles = (List <File>)FileUtils.listFiles(new File(this.installationFolder),
                FileFilterUtils.suffixFileFilter(".jar"), TrueFileFilter.INSTANCE);

        logger.debug("{} jar file(s) found under {}", listOfFiles.size(), this.installationFolder);

        // When two jars declare the same global name, the one listed first keeps it.
        for (File file: listOfFiles) {
            logger.info("checking file: {}", file.getAbsolutePath());
            parseRulesInJarFile(file);
        }

        logger.info("find {} rules", metaDatas.size());
        displayRuleMetaData();
    }
    
    
    private void displayRuleMetaData() {
        
        if (logger.isDebugEnabled()) {
            for (CustomRuleMetaData data: metaDatas) {
                logger.debug(data.toString());
            }
        }
        
        return;

    }
    
    private void parseRulesInJarFile (File file) {
        
        try {
            file.toURI().toURL();
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
            return ;
        }        
        
        ClassLoader classLoader;
        
        // A jar whose class loader cannot be created is logged and skipped; the other jars are
        // still processed.
        try {
            classLoader = jarClassLoaderFactory.create(file);
        } catch (IOException e) {
            logger.error("create jar class loader fail", e);
            return;
        }
        
        // iterating all providers
        ServiceLoader<CustomRuleEntryPoint> pluginServiceLoader
            = ServiceLoader.load(CustomRuleEntryPoint.class, classLoader);
        
        parseRulesInServiceLoader(pluginServiceLoader, file.getAbsolutePath()); 
        
        return;
        
    }
    
    private void parseRulesInServiceLoader(ServiceLoader <CustomRuleEntryPoint>  loader, String jarFile) {
        
        // Each provider is instantiated as the iterator advances, and its rules are registered
        // before the next provider is created.
        Iterator<CustomRuleEntryPoint> loaderIterator = loader.iterator();
        
        while (loaderIterator.hasNext()) {
            
            CustomRuleEntryPoint ruleEntryPoint;
            
            ruleEntryPoint = loaderIterator.next();
            parseRulesInEntryPoint(ruleEntryPoint, jarFile);
        }
        
    }
    
    /**
     * One entry point may declare several rules, and each of their global names maps to it.
     */
    private void parseRulesInEntryPoint(CustomRuleEntryPoint ruleEntryPoint, String jarFile) {
        List<CustomRuleMetaData> ruleMetaDatas = ruleEntryPoint.getCustomNormalizationRuleMetaData();
        String globalName;
        
        for (CustomRuleMetaData ruleMetaData: ruleMetaDatas) {
            globalName = ruleMetaData.getGlobalName();
            
            // A name already registered, whether from an earlier jar or an earlier entry point, is
            // logged and skipped, so the first registration wins.
            if (globalName2EntryPoints.containsKey(globalName)) {
                logger.warn("a rule[globalName ='{}', file='{}'] is already registered!", globalName, jarFile);
                continue;
            }
            
            metaDatas.add(ruleMetaData);
            globalName2EntryPoints.put(globalName, ruleEntryPoint);
        }
        
        return;
    }

    public static void execute(Map<String, Object> properties) throws Exception {
        // The key is the GLOBAL_NAME property, and the whole map is passed on. An absent or
        // unknown name throws IllegalArgumentException.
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
        // The rule class comes from the first metadata entry with this name; the map check above
        // ensures one exists, since the list and the map are filled together.
        return entryPoint.validate(findRuleCalss(globalName), params);
    }
    
    private static String findRuleCalss(String globalName) {
        for (CustomRuleMetaData metadata : metaDatas) {
            if (metadata.getGlobalName().equals(globalName)) {
                return metadata.getRuleClass();
            }
        }
        logger.error("a global name of rule is not registered: {}", globalName);
        return null;
    }
    
    public void setInstallationFolder(String installationDir) {
        // Example: null or a blank string selects DEFAULT_INSTALLATION_FOLDER. A path that does
        // not exist leaves hasFileErrors true, so start() returns before listing files.
        this.installationFolder = StringUtils.isBlank(installationDir) ? DEFAULT_INSTALLATION_FOLDER : installationDir;

        File folder = new File(this.installationFolder);

        // Starts in the error state so that only a folder confirmed to exist clears it; each call
        // works it out again.
        hasFileErrors = true;

        if (!folder.exists()) {
            String warnMsg = "EPG custom rule installation folder " + this.installationFolder + " does not exist.";
            logger.warn(warnMsg);
            return;
        }
        
        hasFileErrors = false;
    }

}
