package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapConfiguration;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * This class wraps and stores the LDAP configuration,
 * the original configuration source, and provides the means
 * to raise exceptions, which directly reference the configuration source.
 */
class LdapConfigurationManager {

    private static final Logger logger = Logger.getLogger(LdapConfigurationManager.class);

    /* Final immutable fields */
    private final File configurationFile;
    private final LdapConfiguration configuration;

    /**
     * Initialize this manager
     * @param configurationFile file additional configuration
     */
    public LdapConfigurationManager(File configurationFile) {
        /* store reference to the configuration file */
        this.configurationFile = configurationFile;
        /* create configuration object */
        this.configuration = loadConfiguration();
    }

    public LdapConfiguration getConfiguration() {
        return this.configuration;
    }

    public File getConfigurationFile() {
        return this.configurationFile;
    }

    public String getConfigurationFileName() {
        return this.configurationFile.getName();
    }

    public String getConfigurationFilePath() {
        return this.configurationFile.getAbsolutePath();
    }

    /**
     * Create a configuration exception for the configuration source.
     * @param message A message describing the exception.
     * @return A configuration exception.
     */
    public LdapConfigurationException createConfigurationException(String name, String message) {
        return new LdapConfigurationException(name, getConfigurationFilePath(), message);
    }

    /**
     * Create a configuration exception for the configuration source.
     * @param message A message describing the exception.
     * @param cause The reason for the exception.
     * @return A configuration exception.
     */
    public LdapConfigurationException createConfigurationException(String name, String message, Throwable cause) {
        return new LdapConfigurationException(name, getConfigurationFilePath(), message, cause);
    }

    /**
     * This loads an XML configuration from the configuration file.
     */
    private LdapConfiguration loadConfiguration() {
        LdapConfiguration configuration = null;

        // Each failed check throws, so parsing is reached only for an existing, readable regular
        // file.
        if (!this.configurationFile.exists()) {
            throwConfigurationError("File not found.", null);
        } else if (!this.configurationFile.isFile()) {
            throwConfigurationError("Path is not a file.", null);
        } else if (!this.configurationFile.canRead()) {
            throwConfigurationError("File cannot be read.", null);
        }

        try {
            Unmarshaller unmarshaller;
            JAXBContext jaxbContext;
            JAXBElement<LdapConfiguration> element;
            String packageName;

            // The JAXB context is built from the ".conf" subpackage beside this class, which must
            // hold the generated model classes.
            packageName = this.getClass().getPackage().getName() + ".conf";
            jaxbContext = JAXBContext.newInstance(packageName);
            unmarshaller = jaxbContext.createUnmarshaller();
            // Unchecked cast; a root element of another type would surface as a ClassCastException
            // from getValue's use, not a JAXBException.
            element = (JAXBElement<LdapConfiguration>)unmarshaller.unmarshal(getConfigurationFile());
            configuration = element.getValue();
        } catch (JAXBException e) {
            String msg = "Configuration file cannot be unmarshalled to configuration object model.";
            // Only JAXBException is converted; other runtime errors from unmarshalling propagate
            // unchanged.
            throwConfigurationError(msg, e);
        }

        // Never null on return: every failure path above throws.
        return configuration;
    }

    /**
     * Log the configuration error then throw it.
     * @param message A message describing the error.
     * @param cause The reason for the error.
     */
    private void throwConfigurationError(String message, Throwable cause) {
        LdapConfigurationException error = null;
        String name = this.getConfigurationFileName();
        if (cause == null) {
            error = this.createConfigurationException(name, message);
        } else {
            error = this.createConfigurationException(name, message, cause);
        }

        // Logged before being thrown, so the file name and path appear in the log even if a caller
        // swallows the error.
        logger.error(error.getLocalizedMessage());
        throw error;
    }
}
