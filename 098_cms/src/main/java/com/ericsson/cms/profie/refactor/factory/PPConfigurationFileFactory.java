/*
 * Holds one process-wide cache of configuration files, grouped by category, with each category
 * mapped to a concurrent set of files. Lookups by file base name or by preset profile name load
 * the whole category through GenericPPConfigurationFileLoader on first use, then search the cached
 * set. When the category was already cached, the matched file is reloaded through the loader and
 * the loader's result is returned instead of the cached object. The loader is constructed with
 * this factory, and the lookups re-check the map after loading, so a category only becomes visible
 * to lookups once files are put into it through addPPConfFile. deletePPConfFile and
 * deleteAllPPConfFiles remove entries so that the next lookup reloads the category.
 */
package com.ericsson.cms.profie.refactor.factory;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.IConfigurationFile;
import com.ericsson.cms.profie.refactor.file.IPresetConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPConfigurationFile;
import com.ericsson.cms.profie.refactor.loader.GenericPPConfigurationFileLoader;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class PPConfigurationFileFactory implements
        IPPConfigurationFileLoaderContactor, IPPConfigurationFileSupplier
{
    /**
     * Created eagerly when the class is initialised; instance() always returns this object.
     */
    private final static PPConfigurationFileFactory factory = new PPConfigurationFileFactory();

    public final static Logger LOGGER = Logger.getLogger(PPConfigurationFileFactory.class);
    
    private ConcurrentMap<ConfigureFileCategory, Set<PPConfigurationFile>> confFileMap = new ConcurrentHashMap<ConfigureFileCategory, Set<PPConfigurationFile>>();
    
    private PPConfigurationFileFactory()
    {
        // to avoid this class is instanced
    }

    /**
     * Returns the singleton instance of this factory.
     * 
     * @return PPConfigurationFileFactory
     */
    public static PPConfigurationFileFactory instance()
    {
        return factory;
    }
    
    @Override
    public void addPPConfFile(PPConfigurationFile confFile)
    {
        // A null file is ignored rather than stored.
        if (confFile == null) { return; }

        ConfigureFileCategory category = confFile.getCategory();
        // The set for a category is created once and shared, and it is a concurrent set, so
        // concurrent adds and lookups on one category do not lose entries.
        Set<PPConfigurationFile> confFileSet = confFileMap.get(category);
        if (confFileSet == null)
        {
            Set<PPConfigurationFile> newSet = Collections.newSetFromMap(
                    new ConcurrentHashMap<PPConfigurationFile, Boolean>());
            // putIfAbsent returns the set another thread stored first, so both threads end up
            // adding to the same set.
            confFileSet = confFileMap.putIfAbsent(category, newSet);
            if (confFileSet == null)
            {
                confFileSet = newSet;
            }
        }
        
        // Remove before add so that an equal but newer instance replaces the stored one;
        // Set.add alone keeps the old element.
        if (confFileSet.contains(confFile))
        {
            confFileSet.remove(confFile);
            LOGGER.debug("Updating conf file " + confFile.getFilePath());
        }
        else
        {
            LOGGER.debug("Adding conf file " + confFile.getFilePath());
        }
        
        if (confFileSet.add(confFile))
        {
            // Writing the set back also restores the category entry if deleteAllPPConfFiles
            // removed it between the lookup above and this add.
            confFileMap.put(category, confFileSet);
            LOGGER.debug("Conf file " + confFile.getFilePath() + " successfully added/updated");
        }
    }

    @Override
    public void deletePPConfFile(PPConfigurationFile confFile)
    {
        if (confFile == null) { return; }

        ConfigureFileCategory category = confFile.getCategory();
        if (confFileMap.containsKey(category))
        {
            // Removing the last file leaves an empty set in the map, so lookups treat the category
            // as loaded and will not reload it.
            confFileMap.get(category).remove(confFile);
            LOGGER.debug("Removed conf file " + confFile.getFilePath());
        }
    }

    @Override
    public void deleteAllPPConfFiles(ConfigureFileCategory category)
    {
        // A null category means every category is dropped, so all later lookups reload from the
        // loader.
        if (category == null)
        {
            confFileMap.clear();
            return; 
        }
        
        confFileMap.remove(category);
    }

    @Override
    public Set<PPConfigurationFile> getPPConfFileByCategory(
            ConfigureFileCategory category)
    {
        // Returns the live cached set, or null if the category has not been loaded; this method
        // never triggers loading.
        return confFileMap.get(category);
    }

    @Override
    public IConfigurationFile getPPConfigurationFile(
            ConfigureFileCategory category, String name)
    {
        // isReload stays true only when the category was already cached, so a file that was just
        // loaded with its category is not loaded a second time.
        boolean isReload = true;
        if (!confFileMap.containsKey(category))
        {
            refreshConfFiles(category);
            isReload = false;
        }
        
        if (!confFileMap.containsKey(category)) 
        {
            LOGGER.warn("Configuration file " + name
                    + " is not found under directory " + category.getRootDir());
            return null; 
        }
        
        // get the configuration file
        PPConfigurationFile matchedConfFile = null;
        Set<PPConfigurationFile> confFiles = confFileMap.get(category);
        for (PPConfigurationFile confFile : confFiles)
        {
            // The name is matched against the file name without directory and extension, e.g.
            // "encoder" matches "/conf/encoder.xml"; the comparison is case-sensitive and the
            // first match in set iteration order wins.
            if (name.equals(FilenameUtils.getBaseName(confFile.getConfigFileName())))
            {
                matchedConfFile = confFile;
                break;
            }
        }
        
        // reload the matched configuration file if it was not just loaded
        if ((matchedConfFile != null) && isReload)
        {
            matchedConfFile = refreshConfFile(matchedConfFile);
        }
        
        // return the correct configuration conf file
        if (matchedConfFile != null) 
        {
            LOGGER.debug("Configuraion file " + name + " is found under directory " + category.getRootDir());
            // The cast fails with ClassCastException if the stored file does not implement
            // IConfigurationFile.
            return (IConfigurationFile) matchedConfFile;
        }
        else
        {
            LOGGER.warn("Configuration file " + name + " is not found under directory " + category.getRootDir());
            return null;
        }
    }

    @Override
    public IPresetConfigurationFile getPPConfigurationFile(String profileName)
    {
        // Preset lookups always use the PP_PRESET_CONF_FILE category, so every file in that set is
        // expected to be an IPresetConfigurationFile.
        ConfigureFileCategory category = ConfigureFileCategory.PP_PRESET_CONF_FILE;
        boolean isReload = true;
        if (!confFileMap.containsKey(category))
        {
            refreshConfFiles(category);
            isReload = false;
        }
        
        if (!confFileMap.containsKey(category)) 
        {
            LOGGER.warn("There is no Configuration files under directory "
                    + category.getRootDir());
            return null; 
        }
        
        // get the configuration file
        PPConfigurationFile matchedConfFile = null;
        Set<PPConfigurationFile> confFiles = confFileMap.get(category);
        for (PPConfigurationFile confFile : confFiles)
        {
            IPresetConfigurationFile presetConfFile = (IPresetConfigurationFile) confFile;
            // If several preset files define the same profile, which one is returned depends on
            // the iteration order of the concurrent set, which is not fixed.
            if (presetConfFile.contains(profileName))
            {
                matchedConfFile = confFile;
                break;
            }
        }
        
        // reload the matched configuration file if it was not just loaded
        if ((matchedConfFile != null) && isReload)
        {
            matchedConfFile = refreshConfFile(matchedConfFile);
        }
        
        // return the correct configuration conf file
        if (matchedConfFile != null) 
        {
            LOGGER.debug(profileName + " is defined in configuration file " + matchedConfFile.getFilePath());
            return (IPresetConfigurationFile) matchedConfFile;
        }
        else
        {
            LOGGER.warn(profileName + " is not defined");
            return null;
        }
    }
    
    protected GenericPPConfigurationFileLoader getLoader()
    {
        // A new loader is built for every refresh, so no loader state is kept between calls.
        return new GenericPPConfigurationFileLoader(this);
    }

    private void refreshConfFiles(ConfigureFileCategory category)
    {
        getLoader().loadConfFiles(category);
    }

    private PPConfigurationFile refreshConfFile(PPConfigurationFile confFile)
    {
        return getLoader().loadConfFile(confFile);
    }

}
