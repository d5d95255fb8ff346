/*
 * Chooses and instantiates the factory classes used for service lookups. For each of the three
 * kinds, it reads a class name from a fixed config file, falls back to a built-in default class
 * name, and then loads and constructs that class reflectively. The no-argument create methods
 * supply the fixed path and default. The two-argument ones accept any path and default, and the
 * private creat methods perform the reflective step. Nothing is cached, so every call rereads the
 * file and builds a new instance.
 */
package com.ericsson.cms.prepack.ejbservices.factory;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class EjbFactoryCreator {

	/**
	 * The file names below are appended directly to this directory, so it must keep its trailing
	 * slash to form a valid path.
	 */
	private static final String FACTORY_CLASS_CONFIG_PATH = "/opt/sysavio/cms/conf/prepack/ejb-factory-conf/";
	private static final String MANAGER_FACTORY_CONFIG_FILE_NAME = "manager-factory.conf";
	private static final String SERVICE_FACTORY_CONFIG_FILE_NAME = "service-factory.conf";
	private static final String TRANSACTION_FACTORY_CONFIG_FILE_NAME = "transaction-factory.conf";

	/**
	 * Used when a config file yields no name; each must be loadable by this class's loader and
	 * have a public no-argument constructor.
	 */
	private static final String MANAGER_FACTORY_DEFAULT_CLASS = "com.ericsson.cms.prepack.ejbservices.factory.LocalEjbManagerFactory";
	private static final String SERVICE_FACTORY_DEFAULT_CLASS = "com.ericsson.cms.prepack.ejbservices.factory.LocalEjbServiceFactory";
	private static final String TRANSACTION_FACTORY_DEFAULT_CLASS = "com.ericsson.cms.prepack.ejbservices.factory.TransactionManagerFactory";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EjbFactoryCreator.class));

	private EjbFactoryCreator() {

	}

	public static ITransactionManagerFactory createTransactionManagerFactory() {

		ITransactionManagerFactory transactionFactory = EjbFactoryCreator.createTransactionFactory(FACTORY_CLASS_CONFIG_PATH
				+ TRANSACTION_FACTORY_CONFIG_FILE_NAME, TRANSACTION_FACTORY_DEFAULT_CLASS);

		return transactionFactory;
	}

	/**
	 * A missing, blank or unreadable file at confFilePath means defaultFactoryClassName is loaded
	 * instead.
	 */
	public static ITransactionManagerFactory createTransactionFactory(String confFilePath, String defaultFactoryClassName) {

		// Read the name of the factory in the config file (if specified)
		String factoryClassNameFromConfig = ConfigurationFileReader.readConfigFile(confFilePath);

		if (factoryClassNameFromConfig != null) {
			logger.debug("Found Factory Name in Config File: " + confFilePath + ", Factory Name is: " + factoryClassNameFromConfig);
		}
		// Any non-null read wins; the default applies only when the file is absent, blank or
		// unreadable.
		String ejbFactoryClassName = (factoryClassNameFromConfig != null ? factoryClassNameFromConfig : defaultFactoryClassName);
		logger.debug("Factory Name to use: " + ejbFactoryClassName);

		return creatTransactionFactoryObject(ejbFactoryClassName);

	}

	private static ITransactionManagerFactory creatTransactionFactoryObject(String ejbFactoryClassName) {

		try {
			// Loading goes through the loader of this class, so the named class must be visible to
			// it; newInstance needs an accessible no-argument constructor.
			Class<?> clazz = EjbFactoryCreator.class.getClassLoader().loadClass(ejbFactoryClassName);
			return (ITransactionManagerFactory) clazz.newInstance();
		} catch (Exception e) {
			logger.error("Error creating factory with class name: " + ejbFactoryClassName, e);
			return null;
		}

	}

	public static IEjbServiceFactory createEjbManagerFactory() {

		IEjbServiceFactory managerFactory = EjbFactoryCreator.createEjbFactory(FACTORY_CLASS_CONFIG_PATH + MANAGER_FACTORY_CONFIG_FILE_NAME,
				MANAGER_FACTORY_DEFAULT_CLASS);

		return managerFactory;
	}

	public static IEjbServiceFactory createEjbServiceFactory() {

		IEjbServiceFactory serviceFactory = EjbFactoryCreator.createEjbFactory(FACTORY_CLASS_CONFIG_PATH + SERVICE_FACTORY_CONFIG_FILE_NAME,
				SERVICE_FACTORY_DEFAULT_CLASS);

		return serviceFactory;
	}

	public static IEjbServiceFactory createEjbFactory(String confFilePath, String defaultFactoryClassName) {

		// Read the name of the factory in the config file (if specified)
		String factoryClassNameFromConfig = ConfigurationFileReader.readConfigFile(confFilePath);

		if (factoryClassNameFromConfig != null) {
			logger.debug("Found Factory Name in Config File: " + confFilePath + ", Factory Name is: " + factoryClassNameFromConfig);
		}
		// Same precedence as for the transaction factory: the file content wins whenever it could
		// be read and is not blank.
		String ejbFactoryClassName = (factoryClassNameFromConfig != null ? factoryClassNameFromConfig : defaultFactoryClassName);
		logger.debug("Factory Name to use: " + ejbFactoryClassName);

		return creatObject(ejbFactoryClassName);

	}

	/**
	 * Same reflective step as creatTransactionFactoryObject, but cast to IEjbServiceFactory;
	 * failures likewise yield null.
	 */
	private static IEjbServiceFactory creatObject(String ejbFactoryClassName) {

		try {
			Class<?> clazz = EjbFactoryCreator.class.getClassLoader().loadClass(ejbFactoryClassName);
			return (IEjbServiceFactory) clazz.newInstance();
		} catch (Exception e) {
			logger.error("Error creating factory with class name: " + ejbFactoryClassName, e);
			return null;
		}

	}

}
