package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Defines an abstract factory for creating the various user management
 * services depending on the configuration mode for the Neptune CMS.
 * <p/>
 * This class contains the location of the product settings folder and the logic
 * to find and instantiate the correct UserConfigurationFactory implementation.
 */
public abstract class UserConfigurationFactory {

	private static final Logger logger = Logger.getLogger(
    		UserConfigurationFactory.class);

	/**
	 * Both cached factories are written only inside synchronized getters, which is what makes the
	 * lazy null check safe across threads.
	 */
	private static UserConfigurationFactory FACTORY = null;

	private static UserConfigurationFactory INTERNAL_FACTORY = null;

	private static final String DEFAULT_FACTORY_CLASS =
			"com.sysavio.neptune.usermgmt.internal.LocalUserConfigurationFactory";

	private static final String PRODUCT_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
	
	private static final String RELATIVE_CONFIG_FOLDER_PATH = "conf/neptune";
	
	private static final String CONFIG_FILE_NAME = "neptune.properties";
	
	/**
	 * Only subclasses may call this constructor.
	 */
	protected UserConfigurationFactory() {	
	}
	
	/**
	 * Define static method for getting a UserConfigurationFactory
	 * instance which can then provide all of the user management 
	 * services.
	 * 
	 * @return the single instance of a UserConfigurationFactory dependent
	 * on the user configuration mode for this instance of the Neptune CMS.
	 * 
	 */
	public static final synchronized UserConfigurationFactory getFactory() {
		
		/* construct a new user configuration factory if it has not yet been created */
		if(FACTORY == null) {
			// Resolving the class name can throw if the product directory property is missing or
			// neptune.properties cannot be read; FACTORY then stays null and the next call tries
			// again.
			String className = getFactoryClassName();			
			
			FACTORY = createFactory(className);
    		
    		logger.info("Created UserConfigurationFactory[" + 
        		FACTORY.getClass().getName() + 
        		"] with mode: " + FACTORY.getUserConfigurationMode());
		}
		
		return FACTORY;
	}

	/**
	 * Define static method for getting a UserConfigurationFactory
	 * instance which always uses the internal user management configuration. If no user management 
	 * configuration is provided then the default configuration is internal.
	 * 
	 * @return the user configuration factory that always supports internal user management.
	 * 
	 */
	public static final synchronized UserConfigurationFactory getInternalModeFactory() {
		
		/* construct a new user configuration factory if it has not yet been created */
		if(INTERNAL_FACTORY == null) {
			// Skips the configuration lookup entirely, so this works even when the product
			// directory property is not set.
			String className = DEFAULT_FACTORY_CLASS;
			INTERNAL_FACTORY = createFactory(className);
		}
		
		return INTERNAL_FACTORY;
	}


	/**
	 * Return the folder where the Neptune CMS product is installed and has configuration.
	 * @return the folder of the product
	 * @throws RuntimeException if the folder location has not been configured
	 */
	public static final File getProductDirectory() {
		final String productPath = System.getProperty(PRODUCT_FOLDER_PROPERTY);
		
		// An empty property value is not rejected here; it yields a relative File resolved against
		// the working directory.
		if (productPath == null) {
			throw new RuntimeException("The product folder path property[" + 
					PRODUCT_FOLDER_PROPERTY + "] is not configured.");
		}

		return new File(productPath);
	}

	/**
	 * Return the folder where Neptune specific configuration data is stored.
	 * @return the folder where Neptune specific configuration data will be found.
	 * @throws RuntimeException if the product folder location has not been configured
	 */
	public static final File getNeptuneConfigurationDirectory() {
		return new File(getProductDirectory(), RELATIVE_CONFIG_FOLDER_PATH);		
	}
	
	
	/**
	 * Method for instantiating the correct UserConfigurationFactory implementation class.
	 * The class to instantiate is specified in the provided string.
	 * @param className the name of the factory class to instantiate
	 * @return the new instance of the UserConfigurationFactory instance specified by 
	 * className argument
	 * @throws RuntimeException if the factory class cannot be instantiated
	 */
	private static UserConfigurationFactory createFactory(String className) {
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// Uses the thread's context class loader so that an implementation deployed outside
			// this library's own loader can still be found; the class needs a public no-argument
			// constructor.
			Object instance = classLoader.loadClass(className).newInstance();
			// A class of the wrong type fails here with ClassCastException, which is wrapped below
			// like any other instantiation error.
			return UserConfigurationFactory.class.cast(instance);
		} catch(Exception e) {
			String msg = "Failed to instantiate UserConfigurationFactory implementation" +
					" class: " + className + ", error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		} 	
	}
	
	/**
	 * Method for finding the UserConfigurationFactory implementation class.
	 * Use the following search order:
	 * 1. Check the properties file specified by the product folder.
	 * 2. Check the java system property.
	 * 3. Use the default implementation for LocalUserConfigurationFactory.
	 * @return the name of the UserConfigurationFactory implementation class to instantiate
	 */
	private static String getFactoryClassName() {
		// Order: neptune.properties, then a system property named after this class, then the local
		// default. A blank value in the file falls through to the next source rather than being
		// used.
		String className = getFactoryClassNameFromConfiguration();

		if (StringUtils.isBlank(className)) {
			className = System.getProperty(UserConfigurationFactory.class.getName());
		}
		
		if (StringUtils.isBlank(className)) {
			/* this is the default, if none was found */
			className = DEFAULT_FACTORY_CLASS;			
		}

		// Trimming lets the file or system property carry surrounding whitespace, for example "
		// com.x.Factory " becomes "com.x.Factory".
		return className.trim();
	}

	/**
	 * Method for finding the UserConfigurationFactory class name via a
	 * property in the product configuration directory.
	 * @return the name of the UserConfigurationFactory implementation class to instantiate or 
	 * null if not found
	 * @throws RuntimeException is thrown if the property file cannot be loaded from disk.
	 */
	private static String getFactoryClassNameFromConfiguration() {
		String className = null;
		// Calling getNeptuneConfigurationDirectory here means a missing product directory property
		// throws before the file check, rather than being treated as an absent file.
		File configFile = new File(getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
		
		try {
			// A missing file, or a directory with that name, is not an error; it just means no
			// configured class name.
			if (!(configFile.exists() && configFile.isFile())) {
				return null;				
			}

			Properties properties = new Properties();
			FileReader reader = new FileReader(configFile);
			try {
				properties.load (reader);
			} finally {
				reader.close();
			}
			
			// The property key is this class's fully qualified name, the same key used for the
			// system property fallback.
			className = properties.getProperty(UserConfigurationFactory.class.getName());				
		} catch (Exception e) {
			throw new RuntimeException("Failed to load properties file: " + 
					configFile.getAbsolutePath(), e);
		}
		
		return className;
	}

	/**
	 * Return the user configuration mode for this instance 
	 * of a factory.
	 * 
	 * @return the user configuration mode supported with this factory.
	 */
	public abstract UserConfigurationMode getUserConfigurationMode();
	
	/**
	 * Create and return a reference to the concrete UserAuthenticationService 
	 * for this instance of a factory.
	 * 
	 * @return an implementation of the UserAuthenticationService interface.
	 */
	public abstract IUserAuthenticationService createUserAuthenticationService();

	/**
	 * Create and return a reference to the concrete ExternalUserProvider 
	 * for this instance of a factory.
	 * 
	 * @return an implementation of the ExternalUserProvider interface.
	 */
	public abstract IExternalUserProvider createExternalUserProvider();

	/**
	 * Returns whether this factory is creating a hybrid configuration mode where
	 * external roles will be used. This method should only return true if the
	 * factory's configuration mode is UserConfigurationMode.Hybrid.
	 *
	 * @return whether this factory is working with an hybrid user mode with
	 * external roles.
	 */
	public abstract boolean isLDAPHybridWithExternalRoles();

	/**
	 * Returns whether this factory supports creating internal users in addition
	 * to external users. By default no internal users may be created.
	 * @return true if the User configuration factory supports creating internal users,
	 * false otherwise.
	 */
	public boolean allowCreateInternalUser() {
		// Subclasses that allow mixing internal and external users override this to return true.
		return false;
	}
	
}
