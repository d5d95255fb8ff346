package com.ericsson.cms.prepack.ejbservices;

import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.prepack.ejbservices.factory.EjbFactoryCreator;
import com.ericsson.cms.prepack.ejbservices.factory.IEjbServiceFactory;
import com.ericsson.cms.prepack.ejbservices.factory.ITransactionManagerFactory;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.resourcemanager.ResourceManagement;

import javax.transaction.TransactionManager;

/**
 * This class provides a central access point (Service Accessor) to all the EJBs (Services/Managers) lookup.
 */

public class EjbServicesProvider {
	
	// Names of EJB Services/Managers follow the pattern:
	// cms/[SERVICE_NAME]/[LOCALITY], for example, "cms/SiteManager/local" for Site Manager.
	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
	/**
	 * Manager names are passed to the manager factory, which with the default local factory
	 * injects by this JNDI name, so they must match the deployed bindings.
	 */
	private static final String SITE_MANAGER_SERVICE = "cms/SiteManager/local";
	private static final String STATUS_PLUGIN_MANAGER_SERVICE = "cms/StatusPluginManager/local";
	private static final String ME_MANAGER_SERVICE  = "cms/MEManager/local";
	
	/**
	 * Service names reach the service factory, but the default local one looks up by type only, so
	 * with it these strings appear only in error messages.
	 */
	private static final String METADATA_SERVICE = "cms/MetadataService/local";
	private static final String CONTENTCLASS_SERVICE = "cms/ContentClassService/local";
	private static final String TITLE_SEARCH_SERVICE = "cms/TitleSearchService/local";
	private static final String PARTNER_MANAGEMENT_SERVICE = "cms/PartnerManagementService/local";
	private static final String SPECIFICATION_MANAGER_SERVICE = "cms/SpecificationManager/local";
    private static final String RESOURCE_MANAGEMENT_SERVICE = "";
	
	
	// These are references to the different factory singletons we will be using.
	// These can be configured behind the scenes by defining the class name in config files (see below)

	private static ITransactionManagerFactory transcactionFactory;
	private static IEjbServiceFactory ejbManagerFactory;
	private static IEjbServiceFactory ejbServiceFactory ;
	
	/**
	 * Read the config file from the location provided by the constant EjbFactoryCreator.FACTORY_CLASS_CONFIG_PATH.
	 * If that file specifies a different class, then that class is used.  It is expected that the file named
	 * will contain a single, fully qualified class name.
	 * The static initialiser creates the factories from the fixed config file locations, and if no file is found, uses the default class.
	 */
	static {
		
		// The fields are assigned only here, so these checks hold on first class initialisation.
		// The creator returns null when a factory class cannot be loaded or instantiated, so a
		// field can stay null.
		if(transcactionFactory == null){
			transcactionFactory = EjbFactoryCreator.createTransactionManagerFactory();
		}
		if(ejbManagerFactory == null){
			ejbManagerFactory = EjbFactoryCreator.createEjbManagerFactory();
		}
		if(ejbServiceFactory == null){
			ejbServiceFactory = EjbFactoryCreator.createEjbServiceFactory();
		}
	}
	
	/*
	 * Transaction Manager Lookup
	 */
	public static TransactionManager getTransactionManager() {
		// Delegates to whichever transaction factory was configured. The default one resolves
		// "java:TransactionManager".
		return transcactionFactory.getTransactionManager();
	}

	/*
	 * Title Manager EJB Lookup
	 */
	public static ITitleManager getTitleManager() {
		// Manager lookups are not wrapped, so any exception from the factory reaches the caller
		// unchanged.
		return ejbManagerFactory.getEjbService(TITLE_MANAGER_SERVICE, ITitleManager.class);
	}
	
	/*
	 * Site Manager EJB Lookup
	 */
	public static ISiteManager getSiteManager() {
		return ejbManagerFactory.getEjbService(SITE_MANAGER_SERVICE, ISiteManager.class);
	}
	
	/*
	 * Status Plugin Manager EJB Lookup
	 */
	public static IStatusPluginManager getStatusPluginManager() {
		return ejbManagerFactory.getEjbService(STATUS_PLUGIN_MANAGER_SERVICE, IStatusPluginManager.class);
	}
		
    /*
     * ME Manager EJB Lookup
     */
    public static IMEManager getMEManager() {
        // Same pattern as the other managers: looked up by JNDI name through the manager factory.
        return ejbManagerFactory.getEjbService(ME_MANAGER_SERVICE, IMEManager.class);
    }
    
    /*
     * Metadata Service EJB Lookup
     */
	public static IMetadataService getMetadataService() {

		IMetadataService service = null;
		// Any lookup exception is rethrown as a RuntimeException that carries only the service
		// name, not the original exception as its cause.
		try {
			service = ejbServiceFactory.getEjbService(METADATA_SERVICE, IMetadataService.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the Metadata service(" + 
            				METADATA_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		// May still be null if the factory returns null without throwing, as the remote factories
		// do.
		return service;
	}

	/*
     * Content Class Service EJB Lookup
     */
	public static IContentClassService getContentClassService() {

		IContentClassService service = null;
		try {
			// Same wrapping as the metadata lookup; the original exception is not chained.
			service = ejbServiceFactory.getEjbService(CONTENTCLASS_SERVICE, IContentClassService.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the ContentClass service(" + 
							CONTENTCLASS_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}
	
    /**
     * Title Search Service EJB lookup.
     * 
     * @return ITitleSearchService
     */
	public static ITitleSearchService getTitleSearchService() {

		ITitleSearchService service = null;
		try {
			// Same wrapping as the metadata lookup; the original exception is not chained.
			service = ejbServiceFactory.getEjbService(TITLE_SEARCH_SERVICE, ITitleSearchService.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the Title Search service(" + 
							TITLE_SEARCH_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}

    /**
     * Partner Management Service EJB lookup.
     * 
     * @return IPartnerManagement
     */
	public static IPartnerManagement getPartnerManagementService() {

		IPartnerManagement service = null;
		try {
			// Same wrapping as the metadata lookup; the original exception is not chained.
			service = ejbServiceFactory.getEjbService(PARTNER_MANAGEMENT_SERVICE, IPartnerManagement.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the Partner Management service(" + 
							PARTNER_MANAGEMENT_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}

    /**
     * Specification Manager Service EJB lookup.
     * 
     * @return ISpecificationManager
     */
	public static ISpecificationManager getSpecificationManager() {

		ISpecificationManager service = null;
		try {
			// Same wrapping as the metadata lookup; the original exception is not chained.
			service = ejbServiceFactory.getEjbService(SPECIFICATION_MANAGER_SERVICE, ISpecificationManager.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the Specification Manager service(" + 
							SPECIFICATION_MANAGER_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}

    public static ResourceManagement getResourceManagement() {

		ResourceManagement service = null;
		try {
			// Same wrapping as the other service lookups; the name is only used in the message
			// with the default service factory.
			service = ejbServiceFactory.getEjbService(RESOURCE_MANAGEMENT_SERVICE, ResourceManagement.class);
		} catch (Exception e) {
			String msg = "Failed to lookup the Resource Management service(" + 
							RESOURCE_MANAGEMENT_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}
	
	
}
