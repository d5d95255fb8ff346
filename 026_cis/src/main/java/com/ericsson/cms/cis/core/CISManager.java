/*
 * Serves CIS notification lookups for a site title and routes incoming site request XML, as a
 * stateless session bean. getCISNotification checks the site title, loads stored notification
 * registrations (the given ids, or all of the title's distribution site), filters them against the
 * title with the query evaluator, renders the title in the specification picked by the CIS mode,
 * and passes both to the notification sender. processRequest unmarshals a request only to learn
 * its root type, then hands the raw XML to registration saving or the service check. Those two
 * handlers answer with response XML instead of throwing, using code 0 on success and 18, or an
 * exception's own code, on the failure paths.
 */
package com.ericsson.cms.cis.core;

import com.ericsson.cms.cis.CISException;
import com.ericsson.cms.cis.CISNotification;
import com.ericsson.cms.cis.CISQueryEvaluator;
import com.ericsson.cms.cis.CISServiceCheck;
import com.ericsson.cms.cis.CISServiceHelper;
import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.cis.resources.CISQualifiedData;
import com.ericsson.cms.cis.util.CISUtil;
import com.ericsson.cms.cis.util.XmlUtil;
import com.ericsson.cms.sites.core.CISPersistenceException;
import com.ericsson.cms.sites.core.ICISPersistenceManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType;
import org.w3c.dom.Document;

@Stateless
public class CISManager implements ICISManager {
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(CISManager.class));
	
	private ISpecificationManager specificationManager = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
	private ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
	
	@EJB
	private ISiteManager siteManager;

	@EJB
	private ICISPersistenceManager cisPersistenceManager;
	
	@Override
	public List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode cisMode) throws CISException {
		// A null id list makes the three-argument form load every CIS_NOTIFICATION registration of
		// the site.
		return getCISNotification(siteTitleId, cisMode, null);
	}

	@Override
	public List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode cisMode, List<Integer> cisIds) throws CISException {
		// The null check must come first because the title manager calls below take this id.
		if(siteTitleId == null) {
			throw new CISException("Site Title ID cannot be null");
		}
		
		// Original titles are rejected, so only site titles pass. These checks throw outside the
		// try block, so their exceptions reach the caller without being rewrapped.
		if(titleManager.isOriginalTitle(siteTitleId)) {
			throw new CISException(new StringBuilder(" Title with ID: ").append(siteTitleId).append(" is not a Site Title").toString());
		}
		
		if(!titleManager.isActive(siteTitleId)){
			throw new CISException(new StringBuilder(" Site Title with ID: ").append(siteTitleId).append(" is not active").toString());
		}
		logger.info(new StringBuilder("Getting CISNotificationReponse for siteTitleId:").append(siteTitleId).toString());

		long t1 = System.currentTimeMillis();
		List<CISNotificationResponse> cisNotificationResponseList = new ArrayList<CISNotificationResponse>() ;
		
		try {
			Integer siteId = siteManager.getDistributionSiteId(siteTitleId);
			
			List<CISNotificationData> cisDataList = new ArrayList<CISNotificationData>();
			// Explicit ids are fetched one at a time in list order and are not checked against
			// siteId; a repeated id is fetched and added twice. An empty list falls through to the
			// site-wide query.
			if(cisIds != null && !cisIds.isEmpty()){
				for (Integer id : cisIds) {
					cisDataList.add(cisPersistenceManager.getById(id));
				}
			} else {
				cisDataList = cisPersistenceManager.get(siteId, null, null, CISNotificationType.CIS_NOTIFICATION);
			}

			DistributionSiteTitle dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
			Title siteTitle = dstSiteTitle.getTitle();
			
			// Only registrations whose queries match this title come back, each with its callout
			// URL.
			List<CISQualifiedData> qualifiedDataList = CISQueryEvaluator.getQualifiedCallOutURLs(cisDataList, siteTitle);	
			
			String specificationName = CISUtil.getSpecificationNameByCisMode(cisMode);
			
			// Throws CISException if the mode maps to a specification alias that does not exist.
			String titleXmlAsString = getTitleInSpecFormat(siteTitle, specificationName);

			cisNotificationResponseList = CISNotification.getCISNotification(qualifiedDataList, titleXmlAsString, siteId, cisMode);
		} catch (Exception e) {
		
			// Every failure in the block, including CISException from getTitleInSpecFormat, is
			// rewrapped with only its message and cause, and the timing log below is skipped.
			throw new CISException(e.getMessage(), e);
		}
		
		long t2 = System.currentTimeMillis();
		logger.info(new StringBuilder("Time taken to get CISNotificationResponse:").append(t2-t1).append(" ms").append(" for siteTitleID = ").append(siteTitleId).toString()); 

		return cisNotificationResponseList;
	}

	@Override
	public String processRequest(int siteId, String requestXml) throws CISException {
		try {
			JAXBContext jc = JAXBContext.newInstance( CISNotificationRegistrationRequestType.class, ServiceCheckRequestType.class) ;
			Unmarshaller jaxbUnmarshaller = jc.createUnmarshaller();
			StringReader requestReader = new StringReader(requestXml);
			// parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			// The unmarshalled element only selects the handler; each handler gets the original
			// string and parses it again itself.
			JAXBElement request = (JAXBElement) jaxbUnmarshaller.unmarshal(inputFactory.createXMLStreamReader(requestReader));
			String responseXml;
				if (request.getDeclaredType().equals(CISNotificationRegistrationRequestType.class)){
					
					responseXml = saveNotificationRegistration(siteId, requestXml);
				} else if (request.getDeclaredType().equals(ServiceCheckRequestType.class)){
					responseXml = performServiceCheck(siteId, requestXml);
				} else {
					throw new CISException(12, "Unsupported Request type");
				}
			
			return responseXml;
		} catch(JAXBException e){
			// Malformed XML and a root element unknown to the context produce the same code 12 and
			// message as an unsupported type.
			throw new CISException(12, "Unsupported Request type");
		} catch(XMLStreamException e){
			throw new CISException(12, "Unsupported Request type");
		}
	}
	
	/**
	 * Looks up the specification by alias, fails with CISException when it is missing, otherwise
	 * builds the title's DOM in that specification and serializes it to a string.
	 */
	private String getTitleInSpecFormat(Title siteTitle, String specificationName)
			throws CISException, TransformerException {
		Specification specification = specificationManager.getSpecificationByAlias(specificationName);

		if (specification == null) {
			String message = new StringBuilder("The specification[")
				.append(specificationName)
				.append("] does not exist.")
				.toString();
			throw new CISException(message);
		}
		
		Document titleDoc = titleManager.getDocument(siteTitle, specification);

		String titleXmlAsString = XmlUtil.getDocumentAsString(titleDoc);
		return titleXmlAsString;
		
	}
	
	/**
	 * Checks run in order: the site exists and is a distribution site, its CIS mode is set, the
	 * XML converts, and the client identity is non-empty; only then is the registration saved.
	 * Each rejection returns response XML, and in the first two, cisNotificationData is still
	 * null.
	 */
	@Transactional
	public String saveNotificationRegistration(int siteId, String notificationRegistration){
		
		CISServiceHelper cisHelper = new CISServiceHelper();
		CISNotificationData cisNotificationData = null;
		Site site = siteManager.getSite(siteId);
		String notificationRegistrationResponse = null;
		if (site == null || site.getType() != SiteType.DISTRIBUTION ){
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 18, "Invalid site id."); 
			return notificationRegistrationResponse;
		}
		// The cast depends on the DISTRIBUTION type check above.
		DistributionSite disrtributionSite = (DistributionSite) site;
		
		if ( disrtributionSite.getCisMode() == null){
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 18, "The CIS mode is not set for the site."); 
			return notificationRegistrationResponse;
		}

		try {
			cisNotificationData = cisHelper.getCISDataForRegistrationRequest(siteId, notificationRegistration);
		} catch (CISException e) {
			logger.error(new StringBuilder("Failed to convert the request xml to CISNotificationData")
			.append(e)
			.toString(), e );
			// Every message of the exception is passed as its own error string, with the
			// exception's status code instead of 18.
			String[] errors = e.getMessages().toArray(new String[e.getMessages().size()]);
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, e.getStatusCode(), errors); 
			return notificationRegistrationResponse;
		}
		// Null and empty identities are both rejected before anything is saved.
		if(cisNotificationData.getIdentity()== null || cisNotificationData.getIdentity().isEmpty()){
			logger.error("CIS Client Identity is empty");
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 18, "CIS Client Identity is empty"); 
			return notificationRegistrationResponse;
		}

		try {
			// Both save failures are logged with their cause but give the client the same generic
			// message.
			cisPersistenceManager.save(cisNotificationData);
		} catch (UnsupportedEncodingException e) {
			logger.error(new StringBuilder("UnsupportedEncodingException while trying to save the request")
			.append(e)
			.toString(), e );
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 18, "Error while trying to save the request."); 
			return notificationRegistrationResponse;
			
		} catch (CISPersistenceException e) {
			logger.error(new StringBuilder("CISPersistenceException while trying to save the request")
			.append(e)
			.toString(), e );
			notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 18, "Error while trying to save the request."); 
			return notificationRegistrationResponse;
		}

		// Code 0 with the saved data signals a successful registration.
		notificationRegistrationResponse = cisHelper.getRegistrationResponse(siteId, cisNotificationData, 0); 
		return notificationRegistrationResponse;
		
	}
	/**
	 * Returns service check response XML and does not throw CISException. requestMessageId stays
	 * empty when the site is invalid, when validation returns null, or when validation throws, so
	 * those responses carry an empty message id.
	 */
	public String performServiceCheck(int siteId, String serviceCheckRequest){
		ServiceCheckRequestType scRequestType;
		String requestMessageId = "";
		String serviceCheckResponse;
		Site site = siteManager.getSite(siteId);
		if (site == null || site.getType() != SiteType.DISTRIBUTION ){
			serviceCheckResponse = CISServiceCheck.getServiceCheckResponse(siteId, requestMessageId, 18 , new StringBuilder("Invalid Site Id:").append(siteId).toString());
			return serviceCheckResponse;
		}
		try {
			scRequestType = CISServiceCheck.validateServiceCheckRequestType(serviceCheckRequest);
			if(scRequestType != null){
				requestMessageId = scRequestType.getMessageId();
			}
			// A request that validates to null is still answered with success code 0.
			serviceCheckResponse = CISServiceCheck.getServiceCheckResponse(siteId, requestMessageId, 0);
		} catch (CISException e) {
			logger.error(new StringBuilder("Error parsing Service check request ")
							.append(e)
				            .toString(), e );
			// The failure response uses the exception's own status code and message.
			serviceCheckResponse = CISServiceCheck.getServiceCheckResponse(siteId, requestMessageId, e.getStatusCode(), e.getMessage());
		}
		
		return serviceCheckResponse;
		
	}
	@Override
	public CISMode getSiteCISMode(Long siteTitleId) {
		// Returns null both for a null id and when no distribution site is associated with the
		// title.
		if (siteTitleId != null){
			DistributionSite site = siteManager.getAssociatedDistributionSite(siteTitleId);
			if (site != null){
				return site.getCisMode();
			}
		}
		return null;
	}	
}
