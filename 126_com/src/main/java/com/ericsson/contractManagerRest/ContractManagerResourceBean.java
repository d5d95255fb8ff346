package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

@RolesAllowed( "admin" )
@DeclareRoles( "admin" )
public class ContractManagerResourceBean 
		implements ContractManagerResource {


	     public void setEntityManager( EntityManager em ) {
			this.em = em;
		}    				
		/**
		 * Returns null when the request's preconditions hold, and a builder for the failure
		 * response when they do not, so callers treat non-null as "stop here".
		 */
		protected Response.ResponseBuilder evaluatePreconditions(Request request, Date lastModified, EntityTag tag ) {
			return request.evaluatePreconditions(lastModified, tag);
		}		
		/**
		 * Clients may cache a response for MAX_AGE seconds (5 by default), since CacheControl
		 * max-age is in seconds.
		 */
		protected CacheControl getCacheControl() {
			CacheControl cc = new CacheControl();
			cc.setMaxAge(MAX_AGE);
			return cc;
		}

		protected AbstractResource getResource( String id ) {
			return null;
		}		
		
		@Override
		public Response deleteResource( 
				String id, 
				String etag, 
				Date lastModified, 
				Request request, 
				SecurityContext sec  ) {
	        log.debug( "delete " + id );
			Entity r = null;
			if (null == r) {
				Response.ResponseBuilder builder = Response.status(Response.Status.NOT_FOUND);
				return builder.build();					
			} else {
				if (ETAG_OPTIONAL && LASTMODIFIED_OPTIONAL) {
			        log.debug( "** revalidation on the server was not required" );									
					em.remove( r );
				} else {					
					Response.ResponseBuilder builder = 
						evaluatePreconditions( request, lastModified, null );
					if (null != builder ) {
				        log.warn( "** revalidation on the server was not successful" );									
						builder = Response.status(Response.Status.PRECONDITION_FAILED);
						return builder.build();					
					}
				}
			}
			return Response.noContent().build();
		}

		@Override
		public Response getResource( 
    			String id, 
    			String sent, 
    			Date lastModified,
				Request request,
				UriInfo uriInfo,
				SecurityContext sec ) {				
			
			   Response.ResponseBuilder builder = null;
			    Errors eResponse = new Errors();
			try {
	 			InitialContext ctx = new InitialContext();
 				// The path is split on "/". A leading slash yields an empty first element, so
 				// "/contract/7" gives ["", "contract", "7"] (length 3, id at index 2), and
 				// "/contract/document/12" gives length 4 with the sub-type at index 2 and the id
 				// at index 3.
 				String path = uriInfo.getPath();
			String idUrl[] = path.split("/");
 				
				// Ids must be decimal longs. new Long throws NumberFormatException on any other
				// text, and this method does not catch it.
				Long  idLong = null; 
				
				/************GET METHOD FOR COPYRIGHT*****************************/
 				
 				if(path.contains("copyrightHolder".toLowerCase())){
 					if(idUrl.length == 3){
 						 idLong = new Long(idUrl[2]);
						
		 				ICopyrightHolderManager cmCopyrightHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
		
		 				// A null result means no holder has this id and is answered with 404
		 				// before any conversion.
		 				com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXml(idLong);
 						if(copyright == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						
 					 builder = Response.ok(convertCopyright(null, copyright));				 		
 						 				
 				 	}else if(idUrl.length == 4){
 				 		
 				 		idLong = new Long(idUrl[3]);
 						
 						// matches needs the whole segment to equal "document", so "documents"
 						// falls through to the contact check.
 						if(idUrl[2].matches("document")){
 							
 							ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager)ctx.lookup("cms/CopyHolderDocumentsManager/local");
 							
 							CopyHolderDocuments copyHolderDocument = cmCopyHolderDocumentsManager.findById(idLong);
 							
 							if(copyHolderDocument == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							
 							builder = Response.ok(convertDocument(copyHolderDocument, Type.COPYRIGHT_HOLDER));
 		 				
 						}else if(idUrl[2].matches("contact")){
 							// Each lookup uses the bean's local JNDI name, so the manager must be
 							// deployed in the same application.
 							ICopyHolderContactsManager copyHolderContactManager = ( ICopyHolderContactsManager) ctx.lookup("cms/CopyHolderContactsManager/local");
 							
 							CopyHolderContacts copyContact = copyHolderContactManager.findById(idLong);
 							
 							if(copyContact == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							builder = Response.ok(convertContact(copyContact, Type.COPYRIGHT_HOLDER));
 						}
 				 	}
 				/************GET METHOD FOR CONTRACT*****************************/
 		 	}else if(path.contains("contract".toLowerCase())){
 					if(idUrl.length == 3){
 						 idLong = new Long(idUrl[2]);
						
		 				IContractManager cmContractManager = (IContractManager)ctx.lookup("cms/ContractManager/local");
		
		 				com.ericsson.ejb.Contract contract = cmContractManager.getFullContractById(idLong);
 						if(contract == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						// A DatatypeConfigurationException from the conversion becomes a 500
 						// response whose body lists the exception text in Errors.
 						try {
 							builder = Response.ok(convertContract(null, contract));
 						} catch (DatatypeConfigurationException e) {
 							e.printStackTrace();
 							  eResponse.getError().add(e.toString());

 							builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
 							builder.entity(eResponse);
 							return builder.build();
 							
 						}
 						
 				 	}else if(idUrl.length == 4){
 				 		
 				 		idLong = new Long(idUrl[3]);
 						
 						if(idUrl[2].matches("document")){
 							
 							IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) ctx.lookup("cms/ContractDocumentsManager/local");
 							
 							ContractDocuments contractDocument = cmContractDocumentsManager.findById(idLong);
 							
 							if(contractDocument == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							builder = Response.ok(convertDocument(contractDocument, Type.CONTRACT));
 		 				
 						}else if(idUrl[2].matches("contact")){
 							
 							IContractContactsManager contractContactManager = (IContractContactsManager) ctx.lookup("cms/ContractContactsManager/local");
 							
 							ContractContacts contractContact = contractContactManager.findById(idLong);
 							
 							if(contractContact == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							builder = Response.ok(convertContact(contractContact, Type.CONTRACT));
 		 				
 						}
 				 	}
 				/************GET METHOD FOR DEAL*****************************/
 		 	}else if(path.contains("deal".toLowerCase())){
 					if(idUrl.length == 3){
 						 idLong = new Long(idUrl[2]);
						
		 				IDealManager cmDealManager = (IDealManager)ctx.lookup("cms/DealManager/local");
		
		 				com.ericsson.ejb.Deal deal = cmDealManager.getFullDealById(idLong);
 						if(deal == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						try {
 							builder = Response.ok(convertDeal(null, deal));
 						} catch (DatatypeConfigurationException e) {
 							e.printStackTrace();
 							  eResponse.getError().add(e.toString());

 							builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
 							builder.entity(eResponse);
 							return builder.build();
 							
 						}
 						
 				 	}else if(idUrl.length == 4){
 				 		
 				 		idLong = new Long(idUrl[3]);
 						
 						if(idUrl[2].matches("document")){
 							
 							IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) ctx.lookup("cms/DealDocumentsManager/local");
 							
 							DealDocuments dealDocument = cmDealDocumentsManager.findById(idLong);
 							
 							if(dealDocument == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							builder = Response.ok(convertDocument(dealDocument, Type.DEAL));
 		 				
 						}else if(idUrl[2].matches("contact")){
 							
 							IDealContactsManager dealContactManager = (IDealContactsManager) ctx.lookup("cms/DealContactsManager/local");
 							
 							DealContacts dealContact = dealContactManager.findById(idLong);
 							
 							if(dealContact == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							builder = Response.ok(convertContact(dealContact, Type.DEAL));
 		 				
 						}
 				 	}
 		 	}else if(path.contains("license".toLowerCase())){
				if(idUrl.length == 3){
					 idLong = new Long(idUrl[2]);
					
	 				ICMLicenseManager cmLicenseManager = (ICMLicenseManager)ctx.lookup("cms/CMLicenseManager/local");
	
	 				com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngest(idLong);
						if(license == null)
						{
			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
				 			return builder.build();
						}
						try {
							builder = Response.ok(convertLicense(null, license));
						} catch (DatatypeConfigurationException e) {
							e.printStackTrace();
							  eResponse.getError().add(e.toString());

							builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
							builder.entity(eResponse);
							return builder.build();
							
						}
						
				 	}else if(idUrl.length == 4){
				 		
				 		idLong = new Long(idUrl[3]);
						
						if(idUrl[2].matches("document")){
							
							ILicenseDocumentsManager cmLicenseDocumentsManager = (ILicenseDocumentsManager)ctx.lookup("cms/LicenseDocumentsManager/local");
							
							LicenseDocuments licenseDocument = cmLicenseDocumentsManager.findById(idLong);
							
							if(licenseDocument == null)
	 		 				{
	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
	 		 					return builder.build();
	 		 				}
							builder = Response.ok(convertDocument(licenseDocument, Type.LICENSE));
		 				
						}
				 	}
 		 	}else if(path.contains("customfield".toLowerCase())){
 		 		// The custom field branch does not check the segment count and always reads the id
 		 		// from index 2.
 		 		ICustomLicFieldValueManager cmCustomLicFieldValueManager = (ICustomLicFieldValueManager)ctx.lookup("cms/CustomLicFieldValueManager/local");
 		 		
 		 		idLong = new Long(idUrl[2]);
 		 		CustomLicFieldValue customLicFieldValue = cmCustomLicFieldValueManager.findByFieldId(idLong);
				if(customLicFieldValue == null)
				{
	 	 			builder = Response.status(Response.Status.NOT_FOUND);	
		 			return builder.build();
				}
				CustomFieldValue customFieldValue = new CustomFieldValue();
				// The field id is exposed as a relative reference of the form "customField/<id>",
				// e.g. "customField/42".
				customFieldValue.setCustomFieldId("customField/" + customLicFieldValue.getField().getIdField());
				customFieldValue.setValue(customLicFieldValue.getValue());
				 builder = Response.ok(customLicFieldValue);
 		 	}
			} catch(NamingException ex1) {
				ex1.printStackTrace();
			}
			return builder.build();
		}
		
		/**
		 * Same keyword dispatch and order as getResource, but the lookup key is the external id
		 * string, so no numeric parsing takes place.
		 */
		@Override
		public Response getResourceByExternalId( 
    			String externalId, 
    			String sent, 
    			Date lastModified,
				Request request,
				UriInfo uriInfo,
				SecurityContext sec ) {				
			
			   Response.ResponseBuilder builder = null;
			    Errors eResponse = new Errors();
			try {
	 			InitialContext ctx = new InitialContext();
 				String path = uriInfo.getPath();
				
				/************GET METHOD FOR COPYRIGHT*****************************/
 				
 				if(path.contains("copyrightHolder".toLowerCase())){
 					
						
		 				ICopyrightHolderManager cmCopyrightHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
		
		 				com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXmlByExternalId(externalId);
 						if(copyright == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						
 					 builder = Response.ok(convertCopyright(null, copyright));				 		
 						 				
 				 	
 				/************GET METHOD FOR CONTRACT*****************************/
 		 	}else if(path.contains("contract".toLowerCase())){
 					
						
		 				IContractManager cmContractManager = (IContractManager)ctx.lookup("cms/ContractManager/local");
		
		 				// A null result means no contract carries this external id, which is
		 				// answered with 404.
		 				com.ericsson.ejb.Contract contract = cmContractManager.getFullContractByExternalId(externalId);
 						if(contract == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						try {
 							builder = Response.ok(convertContract(null, contract));
 						} catch (DatatypeConfigurationException e) {
 							e.printStackTrace();
 							  eResponse.getError().add(e.toString());

 							builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
 							builder.entity(eResponse);
 							return builder.build();
 							
 						}
 						
 				 	
 				/************GET METHOD FOR DEAL*****************************/
 		 	}else if(path.contains("deal".toLowerCase())){
 		 		
						
		 				IDealManager cmDealManager = (IDealManager)ctx.lookup("cms/DealManager/local");
		
		 				com.ericsson.ejb.Deal deal = cmDealManager.getFullDealByExternalId(externalId);
 						if(deal == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						try {
 							builder = Response.ok(convertDeal(null, deal));
 						} catch (DatatypeConfigurationException e) {
 							e.printStackTrace();
 							  eResponse.getError().add(e.toString());

 							builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
 							builder.entity(eResponse);
 							return builder.build();
 							
 						}
 						
 				/************GET METHOD FOR LICENSE*****************************/
 				
 		 	}else if(path.contains("license".toLowerCase())){
 		 		
				
 				ICMLicenseManager cmLicenseManager = (ICMLicenseManager)ctx.lookup("cms/CMLicenseManager/local");

 				com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngestByExternalId(externalId);
				if(license == null)
				{
	   	 			builder = Response.status(Response.Status.NOT_FOUND);	
		 			return builder.build();
				}
				try {
					builder = Response.ok(convertLicense(null, license));
				} catch (DatatypeConfigurationException e) {
					e.printStackTrace();
					  eResponse.getError().add(e.toString());

					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);	
					builder.entity(eResponse);
					Response response = builder.build();
					return response;
					
				}
 		 	}
			} catch(NamingException ex1) {
				ex1.printStackTrace();
			}
			return builder.build();
		}
		

		/**
		 * Chooses the update path by the runtime type of the body. The id in the URL is parsed as
		 * a long and loaded first, and a missing entity gives 404 before any change is applied.
		 */
		@Override
		public Response updateResource( 
				String id, 
    			String etag, 
    			Date lastModified,
				Request request,
    			SecurityContext sec,
    			AbstractResource update ) {

			Response.ResponseBuilder builder = null;
			boolean isUpdate = false;
			
			if(update instanceof CopyrightHolder)
			{
				try {
	 				InitialContext ctx = new InitialContext();

					ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
										
		 			CopyrightHolder copy = (CopyrightHolder) update;
		
		 			com.ericsson.ejb.CopyrightHolder fullCopyright = cmCopyHolderManager.getFullCopyritghHolderForXml(new Long(id));
		 			
		 			if(fullCopyright == null)
		 			{
	 					builder = Response.status(Response.Status.NOT_FOUND);	
	 					return builder.build();
		 			}
		 			
		 			// The response from the type-specific update is returned directly, so the
		 			// shared precondition and flush steps below run only when no branch returned.
		 			return updateCopyrightHolder(copy, fullCopyright);
		 			
				} catch (NamingException e1) {
					e1.printStackTrace();
				} catch (ContractManagerValidationException e) {
					e.printStackTrace();
				}
		 	}else if(update instanceof Contract)
			{
				try {
	 				InitialContext ctx = new InitialContext();

					IContractManager cmContractManager = (IContractManager) ctx.lookup("cms/ContractManager/local");
										
		 			Contract contract = (Contract) update;
		
		 			com.ericsson.ejb.Contract fullContract = cmContractManager.getFullContractById(new Long(id));
		 			
		 			if(fullContract == null)
		 			{
	 					builder = Response.status(Response.Status.NOT_FOUND);	
	 					return builder.build();
		 			}
		 			
		 			return updateContract(contract, fullContract);
		 			
				} catch (NumberFormatException e) {
					  e.printStackTrace();
				} catch (NamingException e1) {
					e1.printStackTrace();
				} catch (ContractManagerValidationException e) {
					e.printStackTrace();
				}
		 	}else if(update instanceof Deal)
			{
				try {
	 				InitialContext ctx = new InitialContext();

					IDealManager cmDealManager = (IDealManager) ctx.lookup("cms/DealManager/local");
										
		 			Deal deal = (Deal) update;
		
		 			com.ericsson.ejb.Deal fullDeal = cmDealManager.getFullDealById(new Long(id));
		 			
		 			if(fullDeal == null)
		 			{
	 					builder = Response.status(Response.Status.NOT_FOUND);	
	 					return builder.build();
		 			}
		 			
		 			return updateDeal(deal, fullDeal);
		 			
				} catch (NumberFormatException e) {
					  e.printStackTrace();
				} catch (NamingException e1) {
					e1.printStackTrace();
				} catch (ContractManagerValidationException e) {
					e.printStackTrace();
				}
		 	}else if(update instanceof License)
			{
		 		License license = (License) update;
		 		try {
	 				InitialContext ctx = new InitialContext();

					ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ctx.lookup("cms/CMLicenseManager/local");
										
		 			license = (License) update;
		
		 			com.ericsson.ejb.License fullLicense = cmLicenseManager.getFullLicenseForIngest(new Long(id));
		 			
		 			if(fullLicense == null)
		 			{
	 					builder = Response.status(Response.Status.NOT_FOUND);	
	 					return builder.build();
		 			}
		 			
		 			return updateLicense(license, fullLicense);
		 			
				} catch (NamingException e1) {
					e1.printStackTrace();
				} catch (ContractManagerValidationException e) {
					e.printStackTrace();
				}
		 		
		 	}

			// Revalidation runs only when both optional flags are not set. A non-null builder from
			// evaluatePreconditions means the precondition failed and is returned as is.
			try {
				if (isUpdate) {
					if (ETAG_OPTIONAL && LASTMODIFIED_OPTIONAL) {
				        log.debug( "** etag validation not required" );									
					} else {
 						builder = evaluatePreconditions( request, lastModified, null );
						if (null != builder) {
							return builder.build();
						}
					}
				}
				// Any exception from the flush, including a constraint failure, is reported as 403
				// instead of being propagated.
				em.flush();
			} catch (Exception ex) {
				log.debug("Creation of resource failed = " + id );
				builder =
					Response.status(Response.Status.FORBIDDEN);
				return builder.build();
			}
			builder.cacheControl( getCacheControl() );
			return builder.build();			
		}
			
		/**
		 * Returns a human-readable status string and never throws. Any parse, schema-loading or
		 * I/O failure is folded into the "XML is not valid because" message.
		 */
		@Override
		public String validate(InputStream input) {
			String checkResult = "Failed.";
			try{
			    // The schema language URI selects W3C XML Schema, the same value as
			    // XMLConstants.W3C_XML_SCHEMA_NS_URI.
			    SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			    File schemaLocation = new File("C:/xml/ContractManager.xsd");
			    Schema schema = factory.newSchema(schemaLocation);
			    Validator validator = schema.newValidator();
			    // the validated document may not pull in external DTDs or schemas
			    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			    // The stream is read by the validator. The caller keeps ownership and must close
			    // it.
			    Source source = new StreamSource(input);
			    validator.validate(source);
			    checkResult = "XML is valid.";
			}catch(SAXException ex){
			    checkResult = "XML is not valid because " + ex.getMessage();
			} catch (Exception e) {
				checkResult = "XML is not valid because " + e.getMessage();
			}
			return checkResult;
		}

	@Transactional
	private Response updateLicense( License update, com.ericsson.ejb.License fullLicense )
		throws ContractManagerValidationException {
		try {
			return (Response) updateLicense_aroundBody1$advice(this, update, fullLicense,
					TransactionEnforcer.aspectOf(),
					ContractManagerResourceBean.class
					.getDeclaredMethod("updateLicense", License.class, com.ericsson.ejb.License.class)
					.getAnnotation(Transactional.class), null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	    
	 	private static final Logger log = Logger.getLogger( 
	    		ContractManagerResourceBean.class.getName() );
	    
		private static enum Type {
    		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT,
    		DISTRIBUTION, PRICING, STORAGE_METADATA
		}

		/**
		 * 1024 * 1024 * 50 = 52,428,800 bytes, that is 50 MiB.
		 */
		private static final int MAX_FILE_SIZE = 1024 *1024 * 50;
		/**
		 * Injected by the container. setEntityManager lets code outside the container supply one
		 * instead.
		 */
		@PersistenceContext protected EntityManager em;
		protected EntityTransaction tx;	
		
		/**
		 * These flags are public, static and mutable, so changing them affects every instance.
		 * When both are true, server-side revalidation on delete and update is skipped.
		 */
		public static boolean ETAG_OPTIONAL = true;
		public static boolean LASTMODIFIED_OPTIONAL = true;
		public static int MAX_AGE = 5;	
			
	}
