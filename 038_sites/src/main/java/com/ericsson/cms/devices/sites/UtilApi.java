/*
 * Provides helper operations that create and delete a title through SOAP calls made with
 * SoapCaller, and that look up, activate and deactivate sites through a remote site manager. Each
 * SOAP method sets UID, adds its values to the shared params map, stores the returned map in
 * response and treats a non-null "error-message" entry as failure. Each site method gets a new
 * remote stub from lookupSiteManager, which builds a naming context from NAMING_URL and closes it
 * once the lookup is done. Exceptions are logged and not rethrown, and the int-returning methods
 * then give -1.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManagerRemote;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class UtilApi {
	
	/**
	 * Null until the first site method runs; every site method then replaces it with a fresh
	 * lookup.
	 */
	ISiteManagerRemote siteManager;
	String destUrl;
	String UID;
	SoapCaller soapCaller;
	/**
	 * One map kept for the object's whole lifetime: each SOAP method adds its keys to it, so keys
	 * put in by an earlier call are still sent by a later one.
	 */
	Map<String, String> params;
	/**
	 * Holds the reply map of the most recent SOAP call.
	 */
	Map<String, Object> response;
	private Logger logger = Logger.getLogger(UtilApi.class);
	/** The started program's remote naming service (host:port), setting cms.sites.naming.url. */
	private static final String NAMING_URL = System.getProperty("cms.sites.naming.url", "localhost:1099");
	
	public UtilApi(String destinationUrl) throws IOException {
		
		params = new HashMap<String, String>();
		soapCaller = new SoapCaller();
    	destUrl = destinationUrl;
    	siteManager = null;
	}
	
	/**</br>
	 * Method : CreateTitelforMetadata</br>
	 * @param none</br>
	 * @return titleId</br>
	 */
	public int createTitleForMetadata() {
		
		// The result stays -1 unless the reply has a titleId and no error-message; for example, a
		// reply {titleId="512"} gives 512, while an error-message reply or any exception leaves
		// -1.
		final int titleIdErrorValue = -1;
		int titleId = titleIdErrorValue;
		final String msgOrigin = "171219";
		IMessageKey messageOrigin = new MessageKeyImpl(msgOrigin);
		logger.debug("UtilApi : CreateTitleforMetadata MessageOrigin -> "+msgOrigin);
		
		UID = "01CM40";
		// With the product directory property unset, the path starts at /opt/sysavio/cms.
		String metadataFilePath = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/workflow/lib/site-manager-template/ADI_TTV_474080.xml";
		
		params.put("metadataPath", metadataFilePath);
		params.put("providerId", "TTV.COM");
		params.put("contentClassName", "Default");
		
		try {
			
			response = soapCaller.invokeApi(UID, messageOrigin , params);
			logger.debug("UtilApi : CreateTitelforMetadata -> Title Id "+response.get("titleId"));
			
			if(response.get("error-message") != null) {
				
				logger.debug("UtilApi : CreateTitelforMetadata -> Error Message"+response.get("error-message"));
			}
			else {
				
				// The reply carries titleId as a String; a non-numeric value throws
				// NumberFormatException, which the catch below turns into the -1 result.
				titleId = Integer.valueOf((String)response.get("titleId"));
			}
		}
		catch(Exception e) {
			
			e.printStackTrace();
			logger.error("UtilAPi : Failed to Create Title for Metadata", e);	
		}
		
		return titleId;
	}
	
	/**</br>
	 * Method : DeleteMasterTitle</br>
	 * @param titleId</br>
	 * @return none</br>
	 */
	public void deleteMasterTitle(int titleId) {
		
		final String msgOrigin = "171219";
		IMessageKey messageOrigin = new MessageKeyImpl(msgOrigin);
		logger.debug("UtilApi : DeleteMasterTitle MessageOrigin -> "+msgOrigin);
		
		UID = "01CM05";
		// Overwrites any titleId left in the shared map by an earlier call; for example, 42 is
		// sent as "42".
		params.put("titleId", String.valueOf(titleId));
		
		try {
			
			response = soapCaller.invokeApi( UID, messageOrigin, params);
			
			// The caller gets no result either way; an error reply is only written to the debug
			// log.
			if(response.get("error-message") != null){
			
				logger.debug("UtilApi : DeleteMasterTitle -> Error Message"+response.get("error-message"));
			}
			else{
				
				logger.debug("UtilApi :DeleteMasterTitle -> Successfully deleted Title : "+titleId);
			}
		}
		catch(Exception e) {

			e.printStackTrace();
			logger.error("UtilAPi : Failed to delete Title for Metadata", e);	
		}
	}

	/**</br>
	 * Method : Get Site Id</br>
	 * @param siteName</br>
	 * @return siteId</br>
	 */
	public int getSiteId(String siteName) {
		
		try {
			
			// A new lookup on every call, so no remote stub is reused between methods.
			siteManager = lookupSiteManager();
			Site site = siteManager.getSiteByName(siteName);
			
			if(site == null) {
				
				// The same -1 is returned when no site has this name and when the lookup throws.
				return -1;
			}
			else {

				logger.debug("UtilApi getSiteId SiteID - "+site.getId());					
				return site.getId();
			}
		} 
		catch (Exception e) {
		
			e.printStackTrace();
			logger.error("UtilAPi : Failed to Retreive Site Id for "+siteName, e);
			
			return -1;
		}
	}
	
	/**</br>
	 * Method : DeactivateSite</br>
	 * @param siteId</br>
	 * @return none</br>
	 */
	public void deactivateSite(int siteId){	
		
		try {
			
			siteManager = lookupSiteManager();
			logger.debug("UtilApi deactivating Site :"+siteId);
			// Exceptions from the remote call are only logged, so the method returns normally
			// whether or not the site was deactivated.
			siteManager.inactivate(siteId);
		}
		catch (Exception e) {
			
			e.printStackTrace();
			logger.error("UtilAPi : Failed to Deactivate Site Id for "+siteId, e);
		}
	}
	
	/**</br>
	 * Method : ActivateSite</br>
	 * @param siteId</br>
	 * @return none</br>
	 */
	public void activateSite(int siteId) {	
		
		try {
			siteManager = lookupSiteManager();
			logger.debug("UtilApi activating Site :"+siteId);
			// As in deactivateSite, a failure is logged and the method returns normally.
			siteManager.activate(siteId);
		}
		catch (Exception e) {
			
			e.printStackTrace();
			logger.error("UtilAPi : Failed to Activate Site Id for "+siteId, e);
		}
	}
	
	/**
	 * Creates the Initial Context for looking up remote EJBs
	 * @param remoteAddress
	 * @return the initial context
	 * @throws NamingException
	 */
	private InitialContext getInitialContext(String remoteAddress) throws NamingException {
		
		final Properties properties = new Properties();
		properties.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		properties.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
		// remoteAddress is host:port; for example, it is localhost:1099 when the system property
		// is unset.
		properties.put("java.naming.provider.url", remoteAddress);
		InitialContext context = new InitialContext(properties);
		return context;
	}
	
	private ISiteManagerRemote lookupSiteManager() throws NamingException {
		
		InitialContext context = getInitialContext(NAMING_URL);
		try {
			// The finally block closes the context whether or not the lookup succeeds, and callers
			// go on using the returned stub after the close.
			return (ISiteManagerRemote)context.lookup("cms/SiteManagerRemote/remote");
		}
		finally {
			context.close();
		}
	}

}
