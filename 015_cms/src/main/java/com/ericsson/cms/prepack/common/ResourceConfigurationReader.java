package com.ericsson.cms.prepack.common;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XmlFileInPropertiesStyleLoader;
import com.ericsson.cms.prepack.common.util.fileset.ResourcePropertiesFileSet;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The class could be used for retrieving the properties configured for a resource.
 *
 */
public class ResourceConfigurationReader {

    /**
     * Held as given; the trailing separator is added per lookup, not here.
     */
    private String propFolderPath;

    private String defaultPropFileName;

    /**
     * A mapping file telling which resource properties file is the one to use for each resource.
     * Resources not listed in it use the default properties file.
     */
    private String propFilesMapping;

    /**
     * Cache of loaded mapping files, keyed by their full path.
     */
    private static final ResourceToPropertyFileMappingSet PROPERTIES_MAPPING_SET = new ResourceToPropertyFileMappingSet();

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ResourceConfigurationReader.class));

    /**
     * Constructs the reader, validating that none of the arguments is blank.
     *
     * @param propFolderPath    The path to the folder where the properties files and mapping file could be found. If the value does not end
     *                          with a {@linkplain File#separator} it will be added.
     * @param defaultPropFileName     The file name of the properties file to use
     * @param propFilesMapping  The file name of the mapping file which is read by this class, used for telling which properties file
     *                          is using a specific resource. It will be concatenated to {@code propFolderPath} directly. The other
     *                          constructor uses "mapping.xml" as the default value.
     */
    public ResourceConfigurationReader(String propFolderPath, String defaultPropFileName, String propFilesMapping) {
        if (StringUtils.isBlank(propFolderPath) || StringUtils.isBlank(defaultPropFileName) || StringUtils.isBlank(propFilesMapping)) {
            throw new IllegalArgumentException("All the arguments passed to this constructor cannot be empty.");
        }
        this.propFolderPath = propFolderPath;
        this.defaultPropFileName = defaultPropFileName;
        this.propFilesMapping = propFilesMapping;
    }

    public ResourceConfigurationReader(String propFolderPath, String defaultPropFileName) {
        this(propFolderPath, defaultPropFileName, "mapping.xml");
    }

    /**
     * Retrieves the configured properties for a specified resource, for a full path file name.
     *
     * @param resourceName The name of resource
     * @param propName     The name of property, e.g. package.hash.type
     * @return The property value that be found or null if not found
     * @throws ObjectLoadingException
     */
    public String getResourceProperty(String resourceName, String propName) throws ObjectLoadingException {
        LOGGER.debug("Try to get resource property: [" + resourceName + ":" + propName + "]");
        // The separator is appended to a local copy, so the stored folder path keeps its original
        // form and repeated calls never add a second separator.
        String tmpFolderPath = this.propFolderPath;
        if (!this.propFolderPath.endsWith(File.separator)) {
            tmpFolderPath += File.separator;
        }

        String resourcePropFileName = "";
        //Get properties file for the specified resource name, use default properties file if not defined
        try {
            // The mapping cache is static and keyed by full path, so every reader instance
            // pointing at the same folder and mapping file shares one loaded copy.
            Properties mapping = PROPERTIES_MAPPING_SET.getObject(tmpFolderPath + propFilesMapping);

            // A null resource name skips the lookup entirely, since Properties would reject a null
            // key; it then falls through to the default file like an unmapped name.
            resourcePropFileName = (resourceName == null) ? null : mapping.getProperty(resourceName);
            // Blank covers three cases alike: no resource name, no entry in the mapping, and an
            // entry whose value is only whitespace.
            if (StringUtils.isBlank(resourcePropFileName)) {
                LOGGER.debug("Resource specific configuration file may not be specified in [" + propFilesMapping + "]. Will use the default one.");
                resourcePropFileName = defaultPropFileName;
            }
        } catch (ObjectLoadingException ole) {
            //when the mapping file cannot be loaded, the property is read from the default properties file
            LOGGER.debug(ole.getMessage());
            LOGGER.debug("Failed at loading mapping file. The default configuration will be used.");
            resourcePropFileName = defaultPropFileName;
        }

        //Get property value in specified properties file
        LOGGER.debug("Try to get entry of [" + propName + "] from: " + tmpFolderPath + resourcePropFileName);
        // Paths are built by plain concatenation, for example folder "/etc/res" and file "a.xml"
        // give "/etc/res/a.xml" after the separator step.
        String propValue = ResourcePropertiesFileSet.getInstance().getProperty(tmpFolderPath + resourcePropFileName, propName);
        //use default properties file when can not find the property in specified properties file
        if (propValue == null && !StringUtils.equals(resourcePropFileName, defaultPropFileName)) {
            LOGGER.debug("Not found the entry of [" + propName + "]. Will try to get it from the default properies file.");
            propValue = ResourcePropertiesFileSet.getInstance().getProperty(tmpFolderPath + defaultPropFileName, propName);
        }

        LOGGER.debug("Got resource property: [" + resourceName + ":" + propName + ":" + propValue + "]");
        return propValue;
    }

    /**
     * Retrieves the properties for a specified resource, as a boolean.
     *
     * @param resourceName The name of resource
     * @param propName     The name of property
     * @return true if the property value is "true", otherwise false
     * @throws ObjectLoadingException
     */
    public Boolean getBooleanResourceProperty(String resourceName, String propName) throws ObjectLoadingException {
        // Only the exact lowercase string "true" gives true; "TRUE", " true" or a missing property
        // all give false, and the result is never null.
        return "true".equals(getResourceProperty(resourceName, propName));
    }

    /**
     * Retrieves all properties of a resource whose names start with a prefix; entries of the
     * default properties file are used where the resource's own file does not set them.
     *
     * @param resourceName The name of resource
     * @param prefix       The start of the property names, e.g. notification.header.
     * @return property name to value, empty if none match
     * @throws ObjectLoadingException
     */
    public Map<String, String> getResourcePropertyByPrefix(String resourceName, String prefix) throws ObjectLoadingException {
        String tmpFolderPath = this.propFolderPath;
        if (!this.propFolderPath.endsWith(File.separator)) {
            tmpFolderPath += File.separator;
        }
        String resourcePropFileName;
        try {
            Properties mapping = PROPERTIES_MAPPING_SET.getObject(tmpFolderPath + propFilesMapping);
            resourcePropFileName = (resourceName == null) ? null : mapping.getProperty(resourceName);
        } catch (ObjectLoadingException ole) {
            LOGGER.debug(ole.getMessage());
            resourcePropFileName = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        addByPrefix(result, ResourcePropertiesFileSet.getInstance().getObject(tmpFolderPath + defaultPropFileName), prefix);
        if (!StringUtils.isBlank(resourcePropFileName) && !StringUtils.equals(resourcePropFileName, defaultPropFileName)) {
            addByPrefix(result, ResourcePropertiesFileSet.getInstance().getObject(tmpFolderPath + resourcePropFileName), prefix);
        }
        return result;
    }

    private static void addByPrefix(Map<String, String> result, Properties props, String prefix) {
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                result.put(name, props.getProperty(name));
            }
        }
    }

    /**
     * A set of files mapping resources to properties files.
     * This is not the set for mapping resource::properties key value pairs.
     * The ModificationDetectableFileSet will add a ModificationDetectableFileLoader for each
     * single file.
     */
    private static class ResourceToPropertyFileMappingSet extends ModificationDetectableFileSet<Properties> {
        @Override
        protected ModificationDetectableFileLoader<Properties> createObjectLoader(final String filePath) {
            return new XmlFileInPropertiesStyleLoader() {
                @Override
                protected File getFile() {
                    return new File(filePath);
                }
            };
        }
    }
}
