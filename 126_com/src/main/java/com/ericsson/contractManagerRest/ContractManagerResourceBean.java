package com.ericsson.contractManagerRest;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.ejb.LicenseType;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.ILicenseDetailsManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.ericsson.service.ILicenseTypeManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Every method of the bean is open only to callers in the admin role; declaring the role also
 * makes it available to programmatic role checks.
 */
@RolesAllowed( "admin" )
@DeclareRoles( "admin" )
public class ContractManagerResourceBean 
		implements ContractManagerResource {


	     /**
	      * Replaces the entity manager the container injects into em; deleteResource removes
	      * through it and updateResource flushes through it, so a replacement must serve both.
	      */
	     public void setEntityManager( EntityManager em ) {
			this.em = em;
		}    				
		/**
		 * Delegates to the JAX-RS request. The result is null when the client's conditional
		 * headers hold for the given date and tag; otherwise it is a builder already carrying the
		 * status to send back, such as 412 Precondition Failed or 304 Not Modified. Callers treat
		 * a non-null result as the end of the request.
		 */
		protected Response.ResponseBuilder evaluatePreconditions(Request request, Date lastModified, EntityTag tag ) {
			return request.evaluatePreconditions(lastModified, tag);
		}		
		/**
		 * Builds a new CacheControl on each call, so a change to the static MAX_AGE takes effect
		 * on the next response; with the default of 5, clients may cache the answer for 5 seconds.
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
				// When both static flags are true, which is their default, no conditional headers
				// are checked and the entity goes straight to em.remove. Otherwise
				// evaluatePreconditions runs with no entity tag, and any non-null result is
				// replaced by 412 Precondition Failed rather than passed on as it is.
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
			// A delete that gets this far answers 204 No Content, with no body.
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
			
			   // Starting from NOT_FOUND means that any path no branch recognises, such as one
			   // with five segments or an unknown sub-resource word, answers 404 with no body.
			   Response.ResponseBuilder builder = Response.status(Response.Status.NOT_FOUND);
			    // Collects the text of a date-conversion failure so that the 500 response can
			    // carry it as its body.
			    Errors eResponse = new Errors();
			try {
	 			// A NamingException from any lookup below is caught at the end of the method and
	 			// answered with 500 and no body.
	 			InitialContext ctx = new InitialContext();
 				String path = uriInfo.getPath();
			// A path such as "/contract/5" splits into "", "contract" and "5", so three segments
			// mean a whole entity with its number last. "/contract/document/9" gives four
			// segments, with the sub-resource word third and its number fourth.
			String idUrl[] = path.split("/");
 				
				Long  idLong = null; 
				
				/************GET METHOD FOR COPYRIGHT*****************************/
 				
 				if(path.contains("copyrightHolder")){
 					if(idUrl.length == 3){
 						 // new Long throws NumberFormatException for a segment that is not a whole
 						 // number; this method does not catch it, so it leaves the method
 						 // unchanged.
 						 idLong = new Long(idUrl[2]);
						
		 				ICopyrightHolderManager cmCopyrightHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
		
		 				// Loads the holder by number; convertCopyright then reads its documents,
		 				// contacts and custom field values.
		 				com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXml(idLong);
 						if(copyright == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						
 					 // A null list tells convertCopyright not to add the holder's documents and
 					 // contacts as separate resources, so the body is the holder alone, referring
 					 // to them by id strings.
 					 builder = Response.ok(convertCopyright(null, copyright));				 		
 						 				
 				 	}else if(idUrl.length == 4){
 				 		
 				 		idLong = new Long(idUrl[3]);
 						
 						// matches tests the whole segment as a regular expression, so only the
 						// exact word "document" is taken. "documents" falls through to the contact
 						// test and then leaves the builder at 404.
 						if(idUrl[2].matches("document")){
 							
 							ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager)ctx.lookup("cms/CopyHolderDocumentsManager/local");
 							
 							CopyHolderDocuments copyHolderDocument = cmCopyHolderDocumentsManager.findById(idLong);
 							
 							if(copyHolderDocument == null)
 	 		 				{
 	 		 					builder = Response.status(Response.Status.NOT_FOUND);	
 	 		 					return builder.build();
 	 		 				}
 							
 							// convertDocument returns the file name, the id and the owner kind,
 							// not the file bytes.
 							builder = Response.ok(convertDocument(copyHolderDocument, Type.COPYRIGHT_HOLDER));
 		 				
 						}else if(idUrl[2].matches("contact")){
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
		
		 				// A null result for an unknown number is answered below with 404.
		 				com.ericsson.ejb.Contract contract = cmContractManager.getFullContractById(idLong);
 						if(contract == null)
 						{
 			   	 			builder = Response.status(Response.Status.NOT_FOUND);	
 				 			return builder.build();
 						}
 						try {
 							// convertContract turns each stored Date into an XMLGregorianCalendar
 							// through DatatypeFactory, which is the only source of the
 							// DatatypeConfigurationException caught next.
 							builder = Response.ok(convertContract(null, contract));
 						} catch (DatatypeConfigurationException e) {
 							e.printStackTrace();
 							  eResponse.getError().add(e.toString());

 							// The 500 response carries the Errors object holding the exception's
 							// text, unlike the naming failure at the end of the method, which has
 							// no body.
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
 							
 							// Contract contacts are found by number alone; the path carries no
 							// contract number, so the contact found is not checked against any
 							// contract.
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
 					// Deals use the same two shapes as contracts: "/deal/4" reads the full deal,
 					// and "/deal/contact/8" or "/deal/document/8" reads one of its sub-resources.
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
				// Licences are loaded by number through the ingest-oriented getter; a null result
				// is answered with 404.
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
							// convertLicense also converts each licence detail with its storage
							// dates and distributions, so any of those dates can raise the
							// conversion failure handled here.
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
						
						// Licences have only a document sub-resource; "/license/contact/3" leaves
						// the builder at 404.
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
 		 		ICustomLicFieldValueManager cmCustomLicFieldValueManager = (ICustomLicFieldValueManager)ctx.lookup("cms/CustomLicFieldValueManager/local");
 		 		
 		 		// The custom field branch does not check the segment count and reads the number
 		 		// from the third segment. "/customfield/12" looks up the value of field 12, while
 		 		// a path with fewer segments throws ArrayIndexOutOfBoundsException out of the
 		 		// method.
 		 		idLong = new Long(idUrl[2]);
 		 		// The value is found by the id of its field, not by the value's own id.
 		 		CustomLicFieldValue customLicFieldValue = cmCustomLicFieldValueManager.findByFieldId(idLong);
				if(customLicFieldValue == null)
				{
	 	 			builder = Response.status(Response.Status.NOT_FOUND);	
		 			return builder.build();
				}
				CustomFieldValue customFieldValue = new CustomFieldValue();
				customFieldValue.setCustomFieldId("customField/" + customLicFieldValue.getField().getIdField());
				customFieldValue.setValue(customLicFieldValue.getValue());
				 builder = Response.ok(customLicFieldValue);
 		 	}
			} catch(NamingException ex1) {
				ex1.printStackTrace();
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			}
			return builder.build();
		}
		
		/**
		 * Dispatches like getResource, except that the path only picks the kind and the externalId
		 * parameter picks the entity. There are no document, contact or custom field forms here,
		 * so a path naming none of the four kinds answers 404.
		 */
		@Override
		public Response getResourceByExternalId( 
    			String externalId, 
    			String sent, 
    			Date lastModified,
				Request request,
				UriInfo uriInfo,
				SecurityContext sec ) {				
			
			   Response.ResponseBuilder builder = Response.status(Response.Status.NOT_FOUND);
			    Errors eResponse = new Errors();
			try {
	 			InitialContext ctx = new InitialContext();
 				String path = uriInfo.getPath();
				
				/************GET METHOD FOR COPYRIGHT*****************************/
 				
 				if(path.contains("copyrightHolder")){
 					
						
		 				ICopyrightHolderManager cmCopyrightHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
		
		 				// Looks the holder up by the client's external id string rather than by
		 				// the stored number; null means no match and gives 404.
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

 				// Licences by external id go through the ingest-oriented getter, as getResource
 				// does for numbers.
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
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			}
			return builder.build();
		}
		

		/**
		 * Chooses the update by the runtime type of the posted object. Each known type returns
		 * from its branch on success, or with 404 for an unknown id. Only a branch that printed a
		 * caught exception, or an object of another type, reaches the flush at the end.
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
		
		 			// The stored holder is loaded in full because updateCopyrightHolder adds to
		 			// its contact and document collections and merges it back.
		 			com.ericsson.ejb.CopyrightHolder fullCopyright = cmCopyHolderManager.getFullCopyritghHolderForXml(new Long(id));
		 			
		 			if(fullCopyright == null)
		 			{
	 					builder = Response.status(Response.Status.NOT_FOUND);	
	 					return builder.build();
		 			}
		 			
		 			// The update helper answers 400 itself for a missing referenced entity. A
		 			// ContractManagerValidationException, such as one for an unknown custom field,
		 			// comes back here, is printed, and falls through to the tail.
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
		 			
		 			// updateLicense needs the posted deal id, the type and all three dates; it
		 			// answers 400 when the deal or a named document is not found.
		 			return updateLicense(license, fullLicense);
		 			
				} catch (NamingException e1) {
					e1.printStackTrace();
				} catch (ContractManagerValidationException e) {
					e.printStackTrace();
				}
		 		
		 	}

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
				// Writes the pending changes of the injected entity manager; any exception in this
				// block, including a failed flush, is answered with 403 Forbidden.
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
		 * Checks a posted document against a schema read from a fixed file path on every call. The
		 * outcome is reported as text, not as a status code: "XML is valid." or "XML is not valid
		 * because " followed by the parser's message.
		 */
		@Override
		public String validate(InputStream input) {
			String checkResult = "Failed.";
			try{
			    SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			    File schemaLocation = new File("C:/xml/ContractManager.xsd");
			    // Because the schema is parsed on each call, a change to the schema file applies
			    // to the next request. A missing or malformed schema file ends in the "not valid"
			    // message, since the broad catch below takes it.
			    Schema schema = factory.newSchema(schemaLocation);
			    Validator validator = schema.newValidator();
			    // the validated document may not pull in external DTDs or schemas
			    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			    Source source = new StreamSource(input);
			    validator.validate(source);
			    checkResult = "XML is valid.";
			}catch(SAXException ex){
			    // A SAXException carries the validation error found in the document, such as an
			    // unexpected element; its message is appended to the result.
			    checkResult = "XML is not valid because " + ex.getMessage();
			} catch (Exception e) {
				// Any other exception, including an unreadable schema file or input stream, is
				// reported in the same form as a validation failure.
				checkResult = "XML is not valid because " + e.getMessage();
			}
			return checkResult;
		}

	/**
	 * Applies a licence update onto the stored licence: its deal (required), type (made when
	 * unknown), fields, documents and user-defined field values, then merges it. Returns
	 * BAD_REQUEST when the deal or a referenced document is not found.
	 */
	@Transactional
	private Response updateLicense( License update, com.ericsson.ejb.License fullLicense )
		throws ContractManagerValidationException {
		try {
			InitialContext ic = new InitialContext();
			ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ic.lookup("cms/CMLicenseManager/local");
			IDealManager cmDealManager = (IDealManager) ic.lookup("cms/DealManager/local");
			ILicenseTypeManager cmLicenseTypeManager = (ILicenseTypeManager) ic.lookup("cms/LicenseTypeManager/local");
			ILicenseDocumentsManager cmLicenseDocumentsManager = (ILicenseDocumentsManager) ic.lookup("cms/LicenseDocumentsManager/local");
			// Checked before anything is changed, so a licence update without a deal id leaves the
			// stored licence untouched.
			if (update.getDealId() == null) {
				return Response.status(Response.Status.BAD_REQUEST).build();
			}
			// "deal/42" splits into "deal" and "42", and only the number is used, so the word
			// before the slash is not checked. A value with no slash throws
			// ArrayIndexOutOfBoundsException, which leaves through rethrow$.
			com.ericsson.ejb.Deal fullDeal = cmDealManager.findById(new Long(update.getDealId().split("/")[1]));
			if (fullDeal == null) {
				return Response.status(Response.Status.BAD_REQUEST).build();
			}
			// From here on the loaded licence is changed field by field before any document is
			// checked, so a 400 for a missing document comes back after those changes were made on
			// the entity.
			fullLicense.setDeal(fullDeal);
			fullLicense.setActive(update.isActive());
			fullLicense.setContentProvider(update.getContentProvider());
			// toGregorianCalendar().getTime() turns the XML date into a java.util.Date at the same
			// instant. All three dates are required; a null one throws NullPointerException.
			fullLicense.setCreationDate(update.getCreationDate().toGregorianCalendar().getTime());
			fullLicense.setEffectiveDate(update.getEffectiveDate().toGregorianCalendar().getTime());
			fullLicense.setExpiryDate(update.getExpiryDate().toGregorianCalendar().getTime());
			fullLicense.setExternalId(update.getExternalId());
			fullLicense.setName(update.getName());
			fullLicense.setNotes(update.getNotes());
			// Licence types are matched by exact name and created when missing, so a new name in
			// an update adds a licence type rather than failing.
			LicenseType type = cmLicenseTypeManager.findByName(update.getType());
			if (type == null) {
				type = new LicenseType();
				type.setType(update.getType());
				cmLicenseTypeManager.persist(type);
			}
			fullLicense.setLicenseType(type);
			if (update.getDocumentId() != null) {
				for (String documentIdString : update.getDocumentId()) {
					// Each entry has the form "document/<number>" and must name a licence document
					// already stored.
					Long documentId = new Long(documentIdString.split("/")[1]);
					LicenseDocuments document = (LicenseDocuments) getDocument(documentId, Type.LICENSE);
					if (document == null) {
						return Response.status(Response.Status.BAD_REQUEST).build();
					}
					// The stored document is copied into a new row owned by this licence, so the
					// file bytes are duplicated and the looked-up row keeps its owner.
					LicenseDocuments newDocument = (LicenseDocuments) copyDocuments(document, Type.LICENSE);
					newDocument.setLicense(fullLicense);
					cmLicenseDocumentsManager.persist(newDocument);
					// documentExists compares numeric ids in a list copy of the collection. The
					// looked-up document is added only when the licence holds none with that
					// number, so a repeated update does not add it twice.
					if (!documentExists(new ArrayList<>(fullLicense.getLicenseDocuments()), documentId)) {
						fullLicense.getLicenseDocuments().add(document);
					}
				}
			}
			// Runs before the merge so that replaced and added field values are in the set being
			// merged; an unknown field id throws ContractManagerValidationException.
			updateCustomField(fullLicense, update.getCustomFieldValue(), Type.LICENSE);
			cmLicenseManager.merge(fullLicense);
			return Response.status(Response.Status.OK).build();
		} catch (Throwable thrown) {
			// rethrow$ throws the caught exception unchanged. The method's throws clause names
			// ContractManagerValidationException so that callers can catch that one by type.
			throw rethrow$(thrown);
		}
	}
	    
	 	/**
	 	 * Named after the class; carries the debug, warn and error messages of every method.
	 	 */
	 	private static final Logger log = Logger.getLogger( 
	    		ContractManagerResourceBean.class.getName() );
	    
		/**
		 * The first four values name the entity that owns a document, contact or custom field
		 * value; ASSET_ENHANCEMENT, PRICING and STORAGE_METADATA choose a licence-detail section
		 * in saveCustomField.
		 */
		private static enum Type {
    		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT,
    		DISTRIBUTION, PRICING, STORAGE_METADATA
		}

		/**
		 * 1024 × 1024 × 50 = 52,428,800 bytes, that is 50 MiB.
		 */
		private static final int MAX_FILE_SIZE = 1024 *1024 * 50;
		@PersistenceContext protected EntityManager em;
		protected EntityTransaction tx;	
		
		/**
		 * Public, static and not final, so any code in the program can change these flags at run
		 * time; while both are true, deleteResource and updateResource skip their
		 * conditional-request checks.
		 */
		public static boolean ETAG_OPTIONAL = true;
		public static boolean LASTMODIFIED_OPTIONAL = true;
		/**
		 * Seconds a client may cache a response that uses getCacheControl; the value is read on
		 * each call.
		 */
		public static int MAX_AGE = 5;


	/**
	 * Compares with longValue because == on two Long objects compares references, which would miss
	 * equal ids outside the small cached range, such as 1000 boxed twice. A contact with a null id
	 * throws NullPointerException.
	 */
	private boolean contactExists(List<com.ericsson.ejb.Contact> contactList, Long id) {
		for (com.ericsson.ejb.Contact contact : contactList) {
			if (contact.getIdContact().longValue() == id.longValue()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns the stored contact of the owner kind with the given number, or null when there is
	 * none or the kind has no contacts; all three managers are looked up on each call, though only
	 * one is used.
	 */
	private Object getContact(Long id, Type type) throws NamingException {
		final InitialContext ctx = new InitialContext();
		final ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) ctx
				.lookup("cms/CopyHolderContactsManager/local");
		final IContractContactsManager cmContractContactManager = (IContractContactsManager) ctx
				.lookup("cms/ContractContactsManager/local");
		final IDealContactsManager cmDealContactManager = (IDealContactsManager) ctx
				.lookup("cms/DealContactsManager/local");

		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			CopyHolderContacts fullcontact = cmCopyHolderContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		} else if (type.equals(Type.CONTRACT)) {
			ContractContacts fullcontact = cmContractContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		} else if (type.equals(Type.DEAL)) {
			DealContacts fullcontact = cmDealContactManager.findById(id);

			if (fullcontact != null) {
				return fullcontact;
			}
		}
		return null;
	}


	/**
	 * Appends the converted entities of one kind to response. A non-null response also makes each
	 * converter append the entity's documents and contacts first, so a holder with two documents
	 * contributes those two documents, then its contacts, then the holder itself.
	 */
	private void buildResponse(ResourceList response, List obj, Type type) throws DatatypeConfigurationException {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			final List<com.ericsson.ejb.CopyrightHolder> copyrightList = new ArrayList<>();
			// obj is a raw list copied into a typed one without a check, so an element of another
			// kind fails with ClassCastException in the loop, not here.
			copyrightList.addAll(obj);

			for (com.ericsson.ejb.CopyrightHolder cp : copyrightList) {
				CopyrightHolder copyright = convertCopyright(response, cp);
				response.getResource().add(copyright);
			}
		} else if (Type.CONTRACT.equals(type)) {
			final List<com.ericsson.ejb.Contract> contractList = new ArrayList<>();
			contractList.addAll(obj);
			for (com.ericsson.ejb.Contract cp : contractList) {
				Contract contract = convertContract(response, cp);
				response.getResource().add(contract);
			}
		} else if (Type.DEAL.equals(type)) {
			final List<com.ericsson.ejb.Deal> dealList = new ArrayList<>();
			dealList.addAll(obj);
			for (com.ericsson.ejb.Deal cp : dealList) {
				Deal deal = convertDeal(response, cp);
				response.getResource().add(deal);
			}
		} else if (Type.LICENSE.equals(type)) {
			// Licences add their documents but no contacts, since convertLicense has none to add.
			final List<com.ericsson.ejb.License> licenseList = new ArrayList<>();
			licenseList.addAll(obj);
			for (com.ericsson.ejb.License cp : licenseList) {

				License license = convertLicense(response, cp);
				response.getResource().add(license);
			}
		}
	}


	/**
	 * Builds the transfer licence from the stored one, including one detail per stored licence
	 * detail with its asset, storage, pricing and distribution sections; with a non-null response,
	 * the licence's documents are also appended as resources.
	 */
	private License convertLicense(ResourceList response, com.ericsson.ejb.License fullLicense)
			throws DatatypeConfigurationException {
		License license = new License();
		license.setActive(fullLicense.getActive());
		license.setContentProvider(fullLicense.getContentProvider());
		// One calendar is reused for every date; each newXMLGregorianCalendar call builds a
		// separate object from the calendar's current fields, so later setTime calls do not alter
		// dates already set.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(fullLicense.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setCreationDate(xmlCalendar);
		calendar.setTime(fullLicense.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setEffectiveDate(xmlCalendar);
		calendar.setTime(fullLicense.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		license.setExpiryDate(xmlCalendar);
		// The deal and the licence type must be present; a licence lacking either throws
		// NullPointerException here.
		license.setDealId("deal/" + fullLicense.getDeal().getIdDeal());
		license.setExternalId(fullLicense.getExternalId());
		license.setId("license/" + fullLicense.getIdLicense());
		license.setName(fullLicense.getName());
		license.setType(fullLicense.getLicenseType().getType());
		license.setNotes(fullLicense.getNotes());

		for (LicenseDocuments document : fullLicense.getLicenseDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.LICENSE));
			}
			license.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		// The licence's field values come as a set, so they are copied into a list for
		// convertCustomFieldValues.
		List customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(fullLicense.getLicenseCustomLicFieldValues());
		license.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

		for (LicenseDetails details : fullLicense.getLicenseDetails()) {
			LicenseDetail detail = new LicenseDetail();
			// A missing device, platform or site is sent as null, as for the default detail saved
			// by saveSingleLicenseDetail, which clears all three.
			if (details.getDevice() != null) {
				detail.setDevice(details.getDevice().getDeviceName());
			} else {
				detail.setDevice(null);
			}
			if (details.getPlatform() != null) {
				detail.setPlatform(details.getPlatform().getDescription());
			} else {
				detail.setPlatform(null);
			}
			if (details.getDeliveryLocation() != null) {
				detail.setSite(details.getDeliveryLocation());
			} else {
				detail.setSite(null);
			}

			AssetEnhancement asset = new AssetEnhancement();
			asset.setAdRemovalAllowed(details.getAeAdRemoval());
			asset.setContentEditAllowed(details.getAeContentEdit());
			asset.setContentSecurityRequired(details.getAeContentSecurity());
			asset.setFingerprintingRequired(details.getAeFingerprinting());
			asset.setQualityCheckRequired(details.getAeQualityCheck());
			asset.setTranscodingRequired(details.getAeTranscoding());
			asset.setWatermarkingRequired(details.getAeWatermarking());
			detail.setAssetEnhancement(asset);

			/* storage dates count as inherited when they match the license's own dates */
			StorageMetadata storage = new StorageMetadata();
			// A detail saved with the inherit flag gets a copy of the licence date, so it reads
			// back as inherited. Date.equals compares to the millisecond, so a date posted
			// separately but equal is also reported as inherited.
			if (fullLicense.getEffectiveDate().equals(details.getSmEffectiveDate())) {
				storage.setStartDateInheritedFromLicense(true);
			} else {
				storage.setStartDateInheritedFromLicense(false);
			}
			if (fullLicense.getExpiryDate().equals(details.getSmExpiryDate())) {
				storage.setEndDateInheritedFromLicense(true);
			} else {
				storage.setEndDateInheritedFromLicense(false);
			}
			// The storage dates must be stored; a detail without them throws NullPointerException
			// in setTime.
			calendar.setTime(details.getSmEffectiveDate());
			xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			storage.setStartDate(xmlCalendar);
			calendar.setTime(details.getSmExpiryDate());
			xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			storage.setEndDate(xmlCalendar);
			storage.setPostArtRequired(details.getSmPosterArtRequired());
			storage.setPreviewRequired(details.getSmPreviewRequired());
			detail.setStorageMetadata(storage);

			PricingManagement pricing = new PricingManagement();
			if (details.getPrActualLicenseFee() != null) {
				// Each BigDecimal goes through its decimal string into a Float, so "12.50" becomes
				// 12.5f. Beyond about seven significant digits the float rounds: 1234567.89 comes
				// out as 1234567.875.
				pricing.setActualLicenseFee(new Float(details.getPrActualLicenseFee().toString()));
			} else {
				pricing.setActualLicenseFee(null);
			}
			if (details.getPrActualRetailPrice() != null) {
				pricing.setActualRetailPrice(new Float(details.getPrActualRetailPrice().toString()));
			} else {
				pricing.setActualRetailPrice(null);
			}
			// Base revenue share, instalment plan and overage are filled only when their required
			// flag is set; otherwise the transfer field keeps its default. saveSingleLicenseDetail
			// sets the instalment and overage flags from whether their values were posted, and the
			// revenue share flag from whether any revenue share entries were posted.
			if (details.getPrRevenueShareRequired()) {
				pricing.setBaseRevenueShare(new Float(details.getPrRevenueShare().toString()));
			}
			if (details.getPrGuaranteedBuyRate() != null) {
				pricing.setBuyRate(new Float(details.getPrGuaranteedBuyRate().toString()));
			} else {
				pricing.setBuyRate(null);
			}
			if (details.getPrDeemedRetailPrice() != null) {
				pricing.setDeemedRetailPrice(new Float(details.getPrDeemedRetailPrice().toString()));
			} else {
				pricing.setDeemedRetailPrice(null);
			}
			if (details.getPrGuaranteedSubscribers() != null) {
				// The BigInteger is built from the stored number's decimal string, so the count is
				// carried exactly.
				pricing.setGuaranteedSubscribers(new BigInteger(details.getPrGuaranteedSubscribers().toString()));
			} else {
				pricing.setGuaranteedSubscribers(null);
			}
			if (details.getPrInstallmentPlanRequired()) {
				pricing.setInstallmentPlan(new Float(details.getPrInstallmentPlan().toString()));
			}
			if (details.getPrLostBuys() != null) {
				pricing.setLostBuys(new Float(details.getPrLostBuys().toString()));
			} else {
				pricing.setLostBuys(null);
			}
			if (details.getPrMinimumLicenseFee() != null) {
				pricing.setMinimumLicenseFee(new Float(details.getPrMinimumLicenseFee().toString()));
			} else {
				pricing.setMinimumLicenseFee(null);
			}
			if (details.getPrOverageRequired()) {
				pricing.setOverageAmounts(new Float(details.getPrOverage().toString()));
			}
			if (details.getCurrency() != null) {
				pricing.setPaymentCurrency(details.getCurrency().getName());
			} else {
				pricing.setPaymentCurrency(null);
			}
			// The payment is shown only when the flag is true and a value is stored; a null flag
			// counts as not required.
			if (details.getPrUpfrontPaymentRequired() != null && details.getPrUpfrontPaymentRequired()) {
				if (details.getPrUpfrontPayment() != null) {
					pricing.setUpfrontPayment(new Float(details.getPrUpfrontPayment().toString()));
				} else {
					pricing.setUpfrontPayment(null);
				}
			} else {
				pricing.setUpfrontPayment(null);
			}
			detail.setPricingManagement(pricing);

			// Makes one transfer entry per stored distribution. Cost, delivery date, due date and
			// return date must be present, while a missing delivery method, media or ownership is
			// sent as null.
			for (com.ericsson.ejb.DistributionManagement distribution : details.getDistributionManagements()) {
				DistributionManagement dist = new DistributionManagement();
				dist.setCost(new Float(distribution.getDeliveryCost().toString()));
				calendar.setTime(distribution.getDeliveryDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setDeliveryDate(xmlCalendar);
				if (distribution.getDeliveryMethod() != null) {
					dist.setDeliveryMethod(distribution.getDeliveryMethod().getDeliveryMethod());
				} else {
					dist.setDeliveryMethod(null);
				}
				calendar.setTime(distribution.getDueDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setDueDate(xmlCalendar);
				if (distribution.getMedia() != null) {
					dist.setMediaType(distribution.getMedia().getMediaType());
				} else {
					dist.setMediaType(null);
				}
				dist.setMetaFormat(distribution.getMetadataFormat());
				if (distribution.getOwnership() != null) {
					dist.setOwnership(distribution.getOwnership().getOwnership());
				} else {
					dist.setOwnership(null);
				}
				calendar.setTime(distribution.getReturnDate());
				xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
				dist.setReturnDate(xmlCalendar);
				detail.getDistributionManagement().add(dist);
			}
			license.getLicenseDetail().add(detail);
		}
		return license;
	}


	/**
	 * Each value becomes "customField/<field id>" with its text, so field 12 gives
	 * "customField/12"; a value with no field throws NullPointerException.
	 */
	private List<CustomFieldValue> convertCustomFieldValues(List<CustomLicFieldValue> obj) {
		List<CustomFieldValue> customFieldValueList = new ArrayList<>();
		for (CustomLicFieldValue value : obj) {
			CustomFieldValue customFieldValue = new CustomFieldValue();
			customFieldValue.setCustomFieldId("customField/" + value.getField().getIdField());
			customFieldValue.setValue(value.getValue());
			customFieldValueList.add(customFieldValue);
		}
		return customFieldValueList;
	}


	/**
	 * Converts a stored deal. Its contract is written as "contract/<number>", and with a non-null
	 * response its documents, then its contacts, are appended as resources before the deal itself.
	 */
	private Deal convertDeal(ResourceList response, com.ericsson.ejb.Deal cp)
			throws DatatypeConfigurationException {
		Deal deal = new Deal();
		deal.setContractId("contract/" + cp.getContract().getIdContract());
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(cp.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setCreationDate(xmlCalendar);
		calendar.setTime(cp.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setEffectiveDate(xmlCalendar);
		calendar.setTime(cp.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		deal.setExpiryDate(xmlCalendar);
		deal.setId("deal/" + cp.getIdDeal());
		// The reminder is sent only when stored; otherwise the transfer field keeps its default.
		if (cp.getLicenseExpiryReminder() != null) {
			deal.setExpiryReminder(new BigInteger(cp.getLicenseExpiryReminder().toString()));
		}
		deal.setName(cp.getName());
		deal.setType(cp.getDealType().getType());
		deal.setExternalId(cp.getExternalId());
		
		for (com.ericsson.ejb.DealDocuments document : cp.getDealDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.DEAL));
			}
			deal.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.DealContacts contact : cp.getDealContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.DEAL));
			}
			deal.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getDealCustomLicFieldValues());
		deal.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return deal;
	}


	private Contract convertContract(ResourceList response, com.ericsson.ejb.Contract cp)
			throws DatatypeConfigurationException {
		Contract contract = new Contract();
		contract.setCopyrightHolderId("copyrightHolder/" + cp.getCopyrightHolder().getIdCopyrightHolder());
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(cp.getCreationDate());
		XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setCreationDate(xmlCalendar);
		calendar.setTime(cp.getEffectiveDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setEffectiveDate(xmlCalendar);
		calendar.setTime(cp.getExpiryDate());
		xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		contract.setExpiryDate(xmlCalendar);
		contract.setId("contract/" + cp.getIdContract());
		if (cp.getDealExpiryReminder() != null) {
			contract.setExpiryReminder(new BigInteger(cp.getDealExpiryReminder().toString()));
		}
		contract.setName(cp.getName());
		// A contract without a contract type throws NullPointerException here.
		contract.setType(cp.getContractType().getType());
		contract.setExternalId(cp.getExternalId());
		
		for (com.ericsson.ejb.ContractDocuments document : cp.getContractDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.CONTRACT));
			}
			contract.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.ContractContacts contact : cp.getContractContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.CONTRACT));
			}
			contract.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getContractCustomLicFieldValues());
		contract.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return contract;
	}


	private CopyrightHolder convertCopyright(ResourceList response, com.ericsson.ejb.CopyrightHolder cp) {
		CopyrightHolder copy = new CopyrightHolder();
		copy.setAddress(cp.getAddress());
		copy.setAffiliation(cp.getAffiliation());
		copy.setExternalId(cp.getExternalId());
		copy.setId("copyrightHolder/" + cp.getIdCopyrightHolder().toString());
		copy.setName(cp.getName());
		
		for (com.ericsson.ejb.CopyHolderDocuments document : cp.getCopyHolderDocuments()) {
			if(response != null) {
				response.getResource().add(convertDocument(document, Type.COPYRIGHT_HOLDER));
			}
			copy.getDocumentId().add("document/" + document.getIdDocument().toString());
		}
		
		for (com.ericsson.ejb.CopyHolderContacts contact : cp.getCopyHolderContacts()) {
			if(response != null) {
				response.getResource().add(convertContact(contact, Type.COPYRIGHT_HOLDER));
			}
			copy.getContactId().add("contact/" + contact.getIdContact());
		}
		List<CustomLicFieldValue> customFieldValuesList  = new ArrayList<>();
		customFieldValuesList.addAll(cp.getCopyHolderCustomLicFieldValues());
		copy.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));
		return copy;
	}


	/**
	 * filePath carries only the stored file name, not a location on the server and not the bytes;
	 * a type other than the four owner kinds leaves the target class unset.
	 */
	private Document convertDocument(com.ericsson.ejb.Document fullDocument, Type type) {
		Document document = new Document();
		document.setFilePath(fullDocument.getFileName());
		document.setId("document/" + fullDocument.getIdDocument());
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			document.setTargetClass("copyrightHolder");
		} else if (Type.CONTRACT.equals(type)) {
			document.setTargetClass("contract");
		} else if (Type.DEAL.equals(type)) {
			document.setTargetClass("deal");
		} else if (Type.LICENSE.equals(type)) {
			document.setTargetClass("license");
		}
		return document;
	}


	/**
	 * fullContact is cast to the entity kind named by type, so a contact of another kind throws
	 * ClassCastException; a kind with no contacts, such as LICENSE, yields a Contact with every
	 * field unset.
	 */
	private Contact convertContact(Object fullContact, Type type) {
		Contact contact = new Contact();
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			CopyHolderContacts cpContact = (CopyHolderContacts) fullContact;
			contact.setEmail(cpContact.getEmail());
			contact.setId("contact/" + cpContact.getIdContact());
			contact.setName(cpContact.getName());
			contact.setNotify(cpContact.getNotify());
			contact.setPhoneMobile(cpContact.getMobile());
			contact.setPhoneOffice(cpContact.getOffice());
			contact.setPhoneWork(cpContact.getWork());
			contact.setTargetClass("copyrightHolder");
		} else if (Type.CONTRACT.equals(type)) {
			ContractContacts contractContact = (ContractContacts) fullContact;
			contact.setEmail(contractContact.getEmail());
			contact.setId("contact/" + contractContact.getIdContact());
			contact.setName(contractContact.getName());
			contact.setNotify(contractContact.getNotify());
			contact.setPhoneMobile(contractContact.getMobile());
			contact.setPhoneOffice(contractContact.getOffice());
			contact.setPhoneWork(contractContact.getWork());
			contact.setTargetClass("contract");
		} else if (Type.DEAL.equals(type)) {
			DealContacts dealContact = (DealContacts) fullContact;
			contact.setEmail(dealContact.getEmail());
			contact.setId("contact/" + dealContact.getIdContact());
			contact.setName(dealContact.getName());
			contact.setNotify(dealContact.getNotify());
			contact.setPhoneMobile(dealContact.getMobile());
			contact.setPhoneOffice(dealContact.getOffice());
			contact.setPhoneWork(dealContact.getWork());
			contact.setTargetClass("deal");
		}
		return contact;
	}


	/**
	 * Creates one stored licence per posted licence, in list order, and returns them for the
	 * response. Each must name an existing deal as "deal/<number>"; saveDeal has already rewritten
	 * the ids of deals posted in the same bulk to their stored numbers. The first licence whose
	 * deal is missing stops the loop with ContractManagerValidationException, after the earlier
	 * ones were persisted.
	 */
	private List<com.ericsson.ejb.License> saveLicense(List<License> licenseList, List<Document> documentList,
			List<CustomField> customFieldList) throws NamingException,
			ContractManagerValidationException, IOException {

		InitialContext ctx = new InitialContext();
		IDealManager cmDealManager = (IDealManager) ctx
				.lookup("cms/DealManager/local");
		ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ctx
				.lookup("cms/CMLicenseManager/local");
		ILicenseTypeManager cmLicenseTypeManager = (ILicenseTypeManager) ctx
				.lookup("cms/LicenseTypeManager/local");

		com.ericsson.ejb.Deal fullDeal = null;
		com.ericsson.ejb.License fullLicense = null;
		Long dealId = null;
		LicenseType type = null;
		List licenseEJBList = new ArrayList(0);

		for (License ingest : licenseList) {

			fullLicense = new com.ericsson.ejb.License();

			// Setting presets
			fullLicense.setActive(ingest.isActive());
			fullLicense.setContentProvider(ingest.getContentProvider());
			fullLicense.setCreationDate(ingest.getCreationDate()
					.toGregorianCalendar().getTime());

			dealId = new Long(ingest.getDealId().split("/")[1]);
			fullDeal = cmDealManager.findById(dealId);

			if (fullDeal == null) {
				throw new ContractManagerValidationException("Deal is not found.");
			}

			fullLicense.setDeal(fullDeal);

			fullLicense.setEffectiveDate(ingest.getEffectiveDate()
					.toGregorianCalendar().getTime());

			fullLicense.setExpiryDate(ingest.getExpiryDate()
					.toGregorianCalendar().getTime());
			fullLicense.setExternalId(ingest.getExternalId());
			fullLicense.setName(ingest.getName());
			fullLicense.setNotes(ingest.getNotes());

			// Licence types are matched by exact name and created when missing.
			type = cmLicenseTypeManager.findByName(ingest.getType());
			if (type == null) {
				type = new LicenseType();
				type.setType(ingest.getType());
				cmLicenseTypeManager.persist(type);
			}
			fullLicense.setLicenseType(type);

			// Slot 3 of the lists returned by saveCustomField holds the values whose definition
			// targets LICENSE; values built for other targets are not added to this licence.
			if ((customFieldList != null) && (customFieldList.size() > 0)) {

				// save to CustomLicFieldValue
				fullLicense
						.getLicenseCustomLicFieldValues().addAll(
								saveCustomField(Type.LICENSE,
										ingest.getCustomFieldValue(),
										customFieldList, fullLicense)[3]);

			}

			// Persisted before its documents and details, which saveDocument and
			// saveLicenseDetails store with a reference to this licence.
			cmLicenseManager.persist(fullLicense);

			// Save Document
			if ((documentList != null) && (documentList.size() > 0)) {
				// Only bulk documents whose id matches an entry of this licence's document id list
				// are stored, each read from the server's working folder by createDocument.
				saveDocument(Type.LICENSE, ingest.getDocumentId(), documentList,
						fullLicense);

			}

			// Save Low Level Details
			if ((ingest.getLicenseDetail() != null)
					&& (ingest.getLicenseDetail().size() > 0)) {
				// Details come last, so each detail can copy the licence's effective and expiry
				// dates when its storage dates are inherited.
				saveLicenseDetails(ingest.getLicenseDetail(), customFieldList,
						fullLicense);
			}

			licenseEJBList.add(fullLicense);
		}

		return licenseEJBList;
	}


	/**
	 * Stores the posted details of a licence and merges the licence. Callers pass a non-empty
	 * list; an empty one throws IndexOutOfBoundsException at get(0).
	 */
	private void saveLicenseDetails(List<LicenseDetail> licenseDetailList,
			List<CustomField> customFieldList,
			com.ericsson.ejb.License fullLicense) throws NamingException,
			ContractManagerValidationException {

		// Split default and others
		InitialContext ctx = new InitialContext();
		ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ctx
				.lookup("cms/CMLicenseManager/local");

		// Save the default detail first, built from the first entry
		saveSingleLicenseDetail(licenseDetailList.get(0), fullLicense,
				customFieldList, true);

		// Loop for non default
		for (LicenseDetail licenseDetail : licenseDetailList) {
			// Every entry, the first included, is saved again as a non-default detail, so a list
			// of two entries gives three stored details: the default built from entry 0, then one
			// for each entry.
			saveSingleLicenseDetail(licenseDetail, fullLicense,
					customFieldList, false);
		}

		// Merge
		cmLicenseManager.merge(fullLicense);
	}


	/**
	 * Builds one LicenseDetails from a posted detail, attaches it to fullLicense and persists it.
	 * With def true it is the default detail and keeps no location, platform or device; otherwise
	 * its asset, storage and pricing custom field values are stored too. Lookup values are found
	 * by name. Currencies and languages, and delivery methods, media and ownerships when the
	 * posted flags allow, are created when missing; an unknown site, or one of the last three
	 * without its flag, ends the call with ContractManagerValidationException.
	 */
	private void saveSingleLicenseDetail(LicenseDetail licenseDetail,
			com.ericsson.ejb.License fullLicense,
			List<CustomField> customFieldList, boolean def)
			throws NamingException, ContractManagerValidationException {
		InitialContext ctx = new InitialContext();
		ICurrencyManager cmCurrencyManager = (ICurrencyManager) ctx
				.lookup("cms/CurrencyManager/local");
		ILicenseDetailsManager cmLicenseDetailsManager = (ILicenseDetailsManager) ctx
				.lookup("cms/LicenseDetailsManager/local");
		IDeviceManager cmDeviceManager = (IDeviceManager) ctx
				.lookup("cms/DeviceManager/local");
		IPlatformManager cmPlatformManager = (IPlatformManager) ctx
				.lookup("cms/PlatformManager/local");
		IDeliveryMethodManager cmDeliveryMethodManager = (IDeliveryMethodManager) ctx
				.lookup("cms/DeliveryMethodManager/local");
		IMediaManager cmMediaManager = (IMediaManager) ctx
				.lookup("cms/MediaManager/local");
		IOwnershipManager cmOwnershipManager = (IOwnershipManager) ctx
				.lookup("cms/OwnershipManager/local");
		ISiteManager siteManager = (ISiteManager) ctx
		.lookup("cms/SiteManager/local");
		ILanguageManager cmLanguageManager = (ILanguageManager) ctx
		.lookup("cms/LanguageManager/local");
		
		Currency currency = null;
		LicenseDetails entityLicenseDetail = null;

		// Asset Enhancement
		entityLicenseDetail = new LicenseDetails();

		// The seven asset flags are copied only when the section was posted; otherwise the entity
		// keeps its defaults.
		if (licenseDetail.getAssetEnhancement() != null) {
			entityLicenseDetail.setAeAdRemoval(licenseDetail
					.getAssetEnhancement().isAdRemovalAllowed());
			entityLicenseDetail.setAeContentEdit(licenseDetail
					.getAssetEnhancement().isContentEditAllowed());
			entityLicenseDetail.setAeContentSecurity(licenseDetail
					.getAssetEnhancement().isContentSecurityRequired());
			entityLicenseDetail.setAeFingerprinting(licenseDetail
					.getAssetEnhancement().isFingerprintingRequired());
			entityLicenseDetail.setAeQualityCheck(licenseDetail
					.getAssetEnhancement().isQualityCheckRequired());
			entityLicenseDetail.setAeTranscoding(licenseDetail
					.getAssetEnhancement().isTranscodingRequired());
			entityLicenseDetail.setAeWatermarking(licenseDetail
					.getAssetEnhancement().isWatermarkingRequired());
		}

		// Pricing Management
		if (licenseDetail.getPricingManagement() != null) {
			// The payment currency is found by name; a new name creates a currency whose symbol is
			// the same text, so "EUR" gets the symbol "EUR".
			currency = cmCurrencyManager.findByName(licenseDetail
					.getPricingManagement().getPaymentCurrency());
			if (currency != null) {
				entityLicenseDetail.setCurrency(currency);
			} else {
				// Insert new currency
				currency = new Currency();
				currency.setName(licenseDetail.getPricingManagement()
						.getPaymentCurrency());
				currency.setSymbol(licenseDetail.getPricingManagement()
						.getPaymentCurrency());
				cmCurrencyManager.persist(currency);
				entityLicenseDetail.setCurrency(currency);
			}

			if (licenseDetail.getPricingManagement().getActualLicenseFee() != null) {
				// Each Float goes through floatValue into new BigDecimal(double), which keeps the
				// float's exact binary value: 0.5 stays 0.5, but 0.1 becomes
				// 0.100000001490116119384765625.
				entityLicenseDetail
						.setPrActualLicenseFee(new BigDecimal(licenseDetail
								.getPricingManagement().getActualLicenseFee()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrActualLicenseFee(null);
			}

			if (licenseDetail.getPricingManagement().getActualRetailPrice() != null) {
				entityLicenseDetail
						.setPrActualRetailPrice(new BigDecimal(licenseDetail
								.getPricingManagement().getActualRetailPrice()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrActualRetailPrice(null);
			}

			if (licenseDetail.getPricingManagement().getDeemedRetailPrice() != null) {
				entityLicenseDetail
						.setPrDeemedRetailPrice(new BigDecimal(licenseDetail
								.getPricingManagement()
								.getDeemedRetailPrice().floatValue()));
			} else {
				entityLicenseDetail.setPrDeemedRetailPrice(null);
			}

			if (licenseDetail.getPricingManagement().getBuyRate() != null) {
				entityLicenseDetail
						.setPrGuaranteedBuyRate(new BigDecimal(licenseDetail
								.getPricingManagement().getBuyRate()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrGuaranteedBuyRate(null);
			}

			if (licenseDetail.getPricingManagement()
					.getGuaranteedSubscribers() != null) {
				// The BigInteger count goes through its decimal string into a Long, so a value
				// beyond the Long range throws NumberFormatException.
				entityLicenseDetail.setPrGuaranteedSubscribers(new Long(
						licenseDetail
								.getPricingManagement()
								.getGuaranteedSubscribers().toString()));
			} else {
				entityLicenseDetail.setPrGuaranteedSubscribers(null);
			}

			// The required flags for upfront payment, instalment plan and overage come from
			// whether a value was posted, and convertLicense later checks those flags before
			// sending the values.
			if (licenseDetail.getPricingManagement().getUpfrontPayment() != null) {
				entityLicenseDetail.setPrUpfrontPaymentRequired(true);
				entityLicenseDetail
						.setPrUpfrontPayment(new BigDecimal(licenseDetail
								.getPricingManagement().getUpfrontPayment()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrUpfrontPaymentRequired(false);
			}

			if (licenseDetail.getPricingManagement().getInstallmentPlan() != null) {
				entityLicenseDetail
						.setPrInstallmentPlan(new BigDecimal(licenseDetail
								.getPricingManagement().getInstallmentPlan()
								.floatValue()));
				entityLicenseDetail.setPrInstallmentPlanRequired(true);
			} else {
				entityLicenseDetail.setPrInstallmentPlanRequired(false);
			}

			if (licenseDetail.getPricingManagement().getLostBuys() != null) {
				entityLicenseDetail.setPrLostBuys(new BigDecimal(licenseDetail
						.getPricingManagement().getLostBuys().floatValue()));
			} else {
				entityLicenseDetail.setPrLostBuys(null);
			}

			if (licenseDetail.getPricingManagement().getMinimumLicenseFee() != null) {
				entityLicenseDetail
						.setPrMinimumLicenseFee(new BigDecimal(licenseDetail
								.getPricingManagement()
								.getMinimumLicenseFee().floatValue()));
			} else {
				entityLicenseDetail.setPrMinimumLicenseFee(null);
			}

			if (licenseDetail.getPricingManagement().getOverageAmounts() != null) {
				entityLicenseDetail
						.setPrOverage(new BigDecimal(licenseDetail
								.getPricingManagement().getOverageAmounts()
								.floatValue()));
				entityLicenseDetail.setPrOverageRequired(true);
			} else {
				entityLicenseDetail.setPrOverageRequired(false);
			}

			if (licenseDetail.getPricingManagement().getBaseRevenueShare() != null) {
				entityLicenseDetail
						.setPrRevenueShare(new BigDecimal(licenseDetail
								.getPricingManagement().getBaseRevenueShare()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrRevenueShare(null);
			}

			// Revenue share counts as required when at least one revenue share entry is posted; a
			// base share value alone does not set the flag.
			if (licenseDetail.getPricingManagement().getRevenueShare() != null
					&& licenseDetail.getPricingManagement().getRevenueShare()
							.size() > 0) {
				entityLicenseDetail.setPrRevenueShareRequired(true);

				for (RevenueShare revenue : licenseDetail
						.getPricingManagement().getRevenueShare()) {
					// Each entry becomes a revenue pricing row of type RS linked to this detail,
					// with its percentage stored as the price; its from and to dates are required.
					RevenuePricing revenuePricing = new RevenuePricing();

					// The entry's currency is matched by name; a missing one is created and
					// persisted before use.
					currency = cmCurrencyManager.findByName(revenue
							.getCurrency());
					if (currency == null) {
						currency = new Currency();
						currency.setName(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						currency.setSymbol(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						cmCurrencyManager.persist(currency);
						revenuePricing.setCurrency(currency);
					} else {
						revenuePricing.setCurrency(currency);
					}

					revenuePricing.setFromDt(revenue.getFrom()
							.toGregorianCalendar().getTime());
					revenuePricing.setLicenseDetails(entityLicenseDetail);

					if (revenue.getPenalty() != null) {
						revenuePricing.setPenalty(new BigDecimal(revenue
								.getPenalty().floatValue()));
					} else {
						revenuePricing.setPenalty(null);
					}

					if (revenue.getThreshold() != null) {
						revenuePricing.setThreshold(new BigDecimal(revenue
								.getThreshold().floatValue()));
					} else {
						revenuePricing.setThreshold(null);
					}

					if (revenue.getPercentage() != null) {
						revenuePricing.setPrice(new BigDecimal(revenue
								.getPercentage().floatValue()));
					} else {
						revenuePricing.setPrice(null);
					}

					revenuePricing.setToDt(revenue.getTo()
							.toGregorianCalendar().getTime());
					revenuePricing.setType(RevenuePricingType.RS);

					entityLicenseDetail.getRevenuePricings().add(
							revenuePricing);

				}
			} else {
				entityLicenseDetail.setPrRevenueShareRequired(false);
			}

			if (licenseDetail.getPricingManagement().getTieredPricing() != null
					&& licenseDetail.getPricingManagement().getTieredPricing()
							.size() > 0) {
				entityLicenseDetail.setPrTieredPricingRequired(true);

				for (TieredPricing tieredPricing : licenseDetail
						.getPricingManagement().getTieredPricing()) {
					// Tiered entries become rows of type TP linked to this detail, each with its
					// own currency lookup.
					RevenuePricing pricing = new RevenuePricing();
					currency = cmCurrencyManager.findByName(tieredPricing
							.getCurrency());
					if (currency == null) {
						// insert currency
						currency = new Currency();
						currency.setName(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						currency.setSymbol(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						cmCurrencyManager.persist(currency);
						pricing.setCurrency(currency);
					} else {
						pricing.setCurrency(currency);
					}

					// Only the exact text "Threshold" stores a threshold. Any other type,
					// including "threshold" in lower case, stores the from and to dates instead,
					// which must then be present.
					if ("Threshold".equals(tieredPricing.getType())) {
						pricing.setThreshold(new BigDecimal(tieredPricing
								.getThreshold().floatValue()));
					} else {
						pricing.setFromDt(tieredPricing.getFrom()
								.toGregorianCalendar().getTime());
						pricing.setToDt(tieredPricing.getTo()
								.toGregorianCalendar().getTime());
					}

					if (tieredPricing.getPenalty() != null) {
						pricing.setPenalty(new BigDecimal(tieredPricing
								.getPenalty().floatValue()));
					} else {
						pricing.setPenalty(null);
					}

					if (tieredPricing.getPrice() != null) {
						pricing.setPrice(new BigDecimal(tieredPricing
								.getPrice().floatValue()));
					} else {
						pricing.setPrice(null);
					}

					pricing.setLicenseDetails(entityLicenseDetail);
					pricing.setType(RevenuePricingType.TP);

					entityLicenseDetail.getRevenuePricings().add(pricing);
				}
			} else {
				entityLicenseDetail.setPrTieredPricingRequired(false);
			}
		}

		// Look up Site id
		Site site = siteManager.getSiteByName(licenseDetail.getSite());
		// A site name not found ends the call with "Delivery Location not found.". The check also
		// runs for the default detail, even though its location is cleared afterwards.
		if (site == null) {
			throw new ContractManagerValidationException("Delivery Location not found.");
		}
		
		// Both the site name and its numeric id are kept on the detail.
		entityLicenseDetail.setDeliveryLocation(site.getName());
		entityLicenseDetail.setDeliveryLocationId(site.getId().longValue());
		
		Platform platform = cmPlatformManager.findByName(licenseDetail
				.getPlatform());
		// The device is looked up by name within the platform just found, so a device name
		// resolves only under the posted platform.
		Device device = cmDeviceManager.findByNameAndPlatform(licenseDetail
				.getDevice(), platform.getIdPlatform());
		entityLicenseDetail.setDevice(device);
		entityLicenseDetail.setPlatform(platform);
		entityLicenseDetail.setLicense(fullLicense);

		// Without a storage section, the storage dates, languages and poster and preview flags
		// stay unset.
		if (licenseDetail.getStorageMetadata() != null) {
			if (licenseDetail.getStorageMetadata()
					.isStartDateInheritedFromLicense()) {
				// An inherited start takes the licence's effective date as it stands now, which is
				// why saveLicense sets the licence dates before it calls here.
				entityLicenseDetail.setSmEffectiveDate(fullLicense
						.getEffectiveDate());
			} else {
				entityLicenseDetail.setSmEffectiveDate(licenseDetail
						.getStorageMetadata().getStartDate()
						.toGregorianCalendar().getTime());
			}

			if (licenseDetail.getStorageMetadata()
					.isEndDateInheritedFromLicense()) {
				entityLicenseDetail.setSmExpiryDate(fullLicense
						.getExpiryDate());
			} else {
				entityLicenseDetail.setSmExpiryDate(licenseDetail
						.getStorageMetadata().getEndDate()
						.toGregorianCalendar().getTime());
			}

			// save language
			for (String lang: licenseDetail.getStorageMetadata().getLanguage()) {
				// Each language is matched by name and created when missing; it is looked up and
				// added once per occurrence in the posted list.
				Language language = cmLanguageManager.findByName(lang);
				if (language != null) {					
					entityLicenseDetail.getLanguages().add(language);
				} else {
					language = new Language();
					language.setLanguage(lang);
					cmLanguageManager.persist(language);					
					entityLicenseDetail.getLanguages().add(language);
				}
			}

			entityLicenseDetail.setSmPosterArtRequired(licenseDetail
					.getStorageMetadata().isPostArtRequired());
			entityLicenseDetail.setSmPreviewRequired(licenseDetail
					.getStorageMetadata().isPreviewRequired());

		}

		// Each posted distribution becomes one row linked to this detail; its delivery, due and
		// return dates are required.
		if (licenseDetail.getDistributionManagement() != null
				&& licenseDetail.getDistributionManagement().size() > 0) {
			// reference checking
			Media media = null;
			Ownership ownership = null;
			DeliveryMethod deliveryMethod = null;

			for (DistributionManagement distribution : licenseDetail
					.getDistributionManagement()) {
				com.ericsson.ejb.DistributionManagement ejbDistribution = new com.ericsson.ejb.DistributionManagement();

				if (distribution.getCost() != null) {
					ejbDistribution.setDeliveryCost(new BigDecimal(
							distribution.getCost().floatValue()));
				} else {
					ejbDistribution.setDeliveryCost(null);
				}

				ejbDistribution.setDeliveryDate(distribution.getDeliveryDate()
						.toGregorianCalendar().getTime());

				deliveryMethod = cmDeliveryMethodManager
						.findByName(distribution.getDeliveryMethod());

				// A delivery method that is not found is an error unless the posted flag asks for
				// it to be created. "Courier" with the flag false ends the call with "Delivery
				// Method not found."; with the flag true it adds "Courier" and goes on.
				if (deliveryMethod == null
						&& !distribution.isDeliveryMethodCreate()) {
					throw new ContractManagerValidationException(
							"Delivery Method not found.");
				}

				if (deliveryMethod == null
						&& distribution.isDeliveryMethodCreate()) {
					deliveryMethod = new DeliveryMethod();
					deliveryMethod.setDeliveryMethod(distribution
							.getDeliveryMethod());
					cmDeliveryMethodManager.persist(deliveryMethod);
				}
				ejbDistribution.setDeliveryMethod(deliveryMethod);

				ejbDistribution.setDueDate(distribution.getDueDate()
						.toGregorianCalendar().getTime());
				ejbDistribution.setLicenseDetails(entityLicenseDetail);

				// Media
				media = cmMediaManager
						.findByName(distribution.getMediaType());

				// Media follow the same find-or-create rule, governed by the media type create
				// flag.
				if (media == null && !distribution.isMediaTypeCreate()) {
					throw new ContractManagerValidationException(
							"Media not found.");
				}

				if (media == null && distribution.isMediaTypeCreate()) {
					media = new Media();
					media.setMediaType(distribution.getMediaType());
					cmMediaManager.persist(media);
				}
				ejbDistribution.setMedia(media);

				ejbDistribution.setMetadataFormat(distribution
						.getMetaFormat());

				ownership = cmOwnershipManager.findByName(distribution
						.getOwnership());
				// Ownership follows the same rule with its own create flag.
				if (ownership == null && !distribution.isOwnershipCreate()) {
					throw new ContractManagerValidationException(
							"Ownership not found.");
				}

				if (ownership == null && distribution.isOwnershipCreate()) {
					ownership = new Ownership();
					ownership.setOwnership(distribution.getOwnership());
					cmOwnershipManager.persist(ownership);
				}
				ejbDistribution.setOwnership(ownership);

				ejbDistribution.setReturnDate(distribution.getReturnDate()
						.toGregorianCalendar().getTime());
				entityLicenseDetail.getDistributionManagements().add(
						ejbDistribution);
			}
		}

		// Insert Details
		fullLicense.getLicenseDetails().add(entityLicenseDetail);

		// The default detail drops its location, platform and device only after they were looked
		// up, so they must still resolve for entry 0 even though the stored default keeps none of
		// them; it also stores no section custom field values.
		if (def) {
			entityLicenseDetail.setDeliveryLocation(null);
			entityLicenseDetail.setDeliveryLocationId(null);
			entityLicenseDetail.setPlatform(null);
			entityLicenseDetail.setDevice(null);
			// Persist here
			cmLicenseDetailsManager.persist(entityLicenseDetail);
		} else {
			// Save custom field of license details

			// ASSET enhancement
			if ((licenseDetail.getAssetEnhancement() != null)
					&& (licenseDetail.getAssetEnhancement()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getAssetEnhancement()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail
						.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.ASSET_ENHANCEMENT,
								licenseDetail
										.getAssetEnhancement()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[6]);
			}

			// STORAGE METADATA
			if ((licenseDetail.getStorageMetadata() != null)
					&& (licenseDetail.getStorageMetadata()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getStorageMetadata()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail
						.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.STORAGE_METADATA,
								licenseDetail
										.getStorageMetadata()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[5]);

			}

			// PRICING
			if ((licenseDetail.getPricingManagement() != null)
					&& (licenseDetail.getPricingManagement()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getPricingManagement()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.PRICING,
								licenseDetail
										.getPricingManagement()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[4]);

			}

			// Persist here
			cmLicenseDetailsManager.persist(entityLicenseDetail);
		}

	}


    /**
     * Updates a stored deal from a posted one. The deal is marked active and its type found or
     * created first. Then the posted contract id, "contract/<number>", must name a stored
     * contract, or the answer is 400. Contacts and documents named by the post are copied into new
     * rows owned by this deal, custom field values are replaced or added, and the deal is merged.
     */
    @Transactional
	private Response updateDeal(Deal deal,
            com.ericsson.ejb.Deal fullDeal) throws ContractManagerValidationException {
        try {
            InitialContext ic = new InitialContext();
            IDealTypeManager cmDealTypeManager = (IDealTypeManager) ic.lookup("cms/DealTypeManager/local");
            IDealManager cmDealManager = (IDealManager) ic.lookup("cms/DealManager/local");
            IContractManager cmContractManager = (IContractManager) ic.lookup("cms/ContractManager/local");
            IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) ic.lookup("cms/DealDocumentsManager/local");
            IDealContactsManager cmDealContactManager = (IDealContactsManager) ic.lookup("cms/DealContactsManager/local");
            Long contractId = null;
            Response.ResponseBuilder builder = null;
            // Set before any check, so even a request answered with 400 below has marked the
            // loaded deal active and may have created a deal type.
            fullDeal.setActive(true);
            DealType type = cmDealTypeManager.findByName(deal.getType());
            if (type == null) {
                type = new DealType();
                type.setType(deal.getType());
                cmDealTypeManager.persist(type);
            }
            fullDeal.setDealType(type);
            if (deal.getContractId() != null) {
                contractId = new Long(deal.getContractId().split("/")[1]);
                com.ericsson.ejb.Contract fullContract = cmContractManager.findById(contractId);
                if (fullContract == null) {
                    builder = Response.status(Response.Status.BAD_REQUEST);
                    return builder.build();
                }
                fullDeal.setContract(fullContract);
                fullDeal.setCreationDate(deal.getCreationDate().toGregorianCalendar().getTime());
                // The expiry reminder is required; a post without one throws NullPointerException,
                // which leaves through rethrow$.
                fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
                fullDeal.setEffectiveDate(deal.getEffectiveDate().toGregorianCalendar().getTime());
                fullDeal.setExpiryDate(deal.getExpiryDate().toGregorianCalendar().getTime());
                fullDeal.setExternalId(deal.getExternalId());
                fullDeal.setName(deal.getName());
                if (deal.getContactId() != null && deal.getContactId().size() > 0) {
                    for (String contactIdString : deal.getContactId()) {
                        Long contactId = new Long(contactIdString.split("/")[1]);
                        // The contact must already be stored as a deal contact, of any deal. It is
                        // copied, the copy owned by this deal is persisted, and the looked-up
                        // contact joins this deal's collection only if none with that number is
                        // there.
                        DealContacts contact = (DealContacts) this.getContact(contactId, Type.DEAL);
                        if (contact == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        DealContacts newContactAssociation = (DealContacts) this.copyContact(contact, Type.DEAL);
                        newContactAssociation.setDeal(fullDeal);
                        cmDealContactManager.persist(newContactAssociation);
                        if (!this.contactExists(new ArrayList<>(fullDeal.getDealContacts()), contactId)) {
                            fullDeal.getDealContacts().add(contact);
                        }
                    }
                }
                if (deal.getDocumentId() != null && deal.getDocumentId().size() > 0) {
                    for (String documentIdString : deal.getDocumentId()) {
                        Long documentId = new Long(documentIdString.split("/")[1]);
                        DealDocuments document = (DealDocuments) this.getDocument(documentId, Type.DEAL);
                        if (document == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        // Documents follow the same pattern as contacts: a copy owned by this deal
                        // is persisted, and the looked-up document is added only when absent.
                        DealDocuments newDocument = (DealDocuments) this.copyDocuments(document, Type.DEAL);
                        newDocument.setDeal(fullDeal);
                        cmDealDocumentsManager.persist(newDocument);
                        if (!this.documentExists(new ArrayList<>(fullDeal.getDealDocuments()), documentId)) {
                            fullDeal.getDealDocuments().add(document);
                        }
                    }
                }
                this.updateCustomField(fullDeal, deal.getCustomFieldValue(), Type.DEAL);
                cmDealManager.merge(fullDeal);
                builder = Response.status(Response.Status.OK);
                return builder.build();
            }
            // Reached when the post names no contract.
            builder = Response.status(Response.Status.BAD_REQUEST);
            return builder.build();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    @Transactional
	private Response updateContract(Contract contract,
            com.ericsson.ejb.Contract fullContract) throws ContractManagerValidationException {
        try {
            InitialContext ic = new InitialContext();
            IContractTypeManager cmContractTypeManager = (IContractTypeManager) ic.lookup("cms/ContractTypeManager/local");
            IContractManager cmContractManager = (IContractManager) ic.lookup("cms/ContractManager/local");
            IContractContactsManager cmContractContactManager = (IContractContactsManager) ic.lookup("cms/ContractContactsManager/local");
            ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ic.lookup("cms/CopyrightHolderManager/local");
            IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) ic.lookup("cms/ContractDocumentsManager/local");
            Long copyrightId = null;
            Response.ResponseBuilder builder = null;
            // Marked active before the owner check, so a 400 below still leaves that change, and
            // any new contract type, behind.
            fullContract.setActive(true);
            ContractType type = cmContractTypeManager.findByName(contract.getType());
            if (type == null) {
                type = new ContractType();
                type.setType(contract.getType());
                cmContractTypeManager.persist(type);
            }
            fullContract.setContractType(type);
            if (contract.getCopyrightHolderId() != null) {
                copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
                com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId);
                if (fullCopyrightHolder == null) {
                    builder = Response.status(Response.Status.BAD_REQUEST);
                    return builder.build();
                }
                fullContract.setCopyrightHolder(fullCopyrightHolder);
                fullContract.setCreationDate(contract.getCreationDate().toGregorianCalendar().getTime());
                // The posted expiry reminder is stored as the contract's deal expiry reminder, the
                // same field convertContract sends back.
                fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
                fullContract.setEffectiveDate(contract.getEffectiveDate().toGregorianCalendar().getTime());
                fullContract.setExpiryDate(contract.getExpiryDate().toGregorianCalendar().getTime());
                fullContract.setExternalId(contract.getExternalId());
                fullContract.setName(contract.getName());
                if (contract.getContactId() != null && contract.getContactId().size() > 0) {
                    for (String contactIdString : contract.getContactId()) {
                        Long contactId = new Long(contactIdString.split("/")[1]);
                        // The contact must already be stored as a contract contact; a copy owned
                        // by this contract is persisted, and the looked-up contact is added only
                        // when missing.
                        ContractContacts contact = (ContractContacts) this.getContact(contactId, Type.CONTRACT);
                        if (contact == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        ContractContacts newContactAssociation = (ContractContacts) this.copyContact(contact, Type.CONTRACT);
                        newContactAssociation.setContract(fullContract);
                        cmContractContactManager.persist(newContactAssociation);
                        if (!this.contactExists(new ArrayList<>(fullContract.getContractContacts()), contactId)) {
                            fullContract.getContractContacts().add(contact);
                        }
                    }
                }
                if (contract.getDocumentId() != null && contract.getDocumentId().size() > 0) {
                    for (String documentIdString : contract.getDocumentId()) {
                        Long documentId = new Long(documentIdString.split("/")[1]);
                        ContractDocuments document = (ContractDocuments) this.getDocument(documentId, Type.CONTRACT);
                        if (document == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        ContractDocuments newDocument = (ContractDocuments) this.copyDocuments(document, Type.CONTRACT);
                        newDocument.setContract(fullContract);
                        cmContractDocumentsManager.persist(newDocument);
                        if (!this.documentExists(new ArrayList<>(fullContract.getContractDocuments()), documentId)) {
                            fullContract.getContractDocuments().add(document);
                        }
                    }
                }
                this.updateCustomField(fullContract, contract.getCustomFieldValue(), Type.CONTRACT);
                cmContractManager.merge(fullContract);
                builder = Response.status(Response.Status.OK);
                return builder.build();
            }
            builder = Response.status(Response.Status.BAD_REQUEST);
            return builder.build();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    @Transactional
	private Response updateCopyrightHolder(CopyrightHolder copyright, com.ericsson.ejb.CopyrightHolder fullCopyright) throws ContractManagerValidationException {
        try {
            InitialContext ic = new InitialContext();
            ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ic.lookup("cms/CopyrightHolderManager/local");
            ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) ic.lookup("cms/CopyHolderContactsManager/local");
            ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager) ic.lookup("cms/CopyHolderDocumentsManager/local");
            Response.ResponseBuilder builder = null;
            if (copyright.getAddress() != null) {
                fullCopyright.setAddress(copyright.getAddress());
            }
            fullCopyright.setAffiliation(copyright.getAffiliation());
            if (copyright.getName() != null) {
                fullCopyright.setName(copyright.getName());
            }
            if (copyright.getExternalId() != null) {
                fullCopyright.setExternalId(copyright.getExternalId());
            }
            if (copyright.getContactId() != null && copyright.getContactId().size() > 0) {
                for (String contactIdString : copyright.getContactId()) {
                    Long contactId = new Long(contactIdString.split("/")[1]);
                    CopyHolderContacts contact = (CopyHolderContacts) this.getContact(contactId, Type.COPYRIGHT_HOLDER);
                    if (contact == null) {
                        builder = Response.status(Response.Status.BAD_REQUEST);
                        return builder.build();
                    }
                    CopyHolderContacts newContactAssociation = (CopyHolderContacts) this.copyContact(contact, Type.COPYRIGHT_HOLDER);
                    newContactAssociation.setCopyrightHolder(fullCopyright);
                    cmCopyHolderContactManager.persist(newContactAssociation);
                    if (!this.contactExists(new ArrayList<>(fullCopyright.getCopyHolderContacts()), contactId)) {
                        // Unlike updateDeal and updateContract, the new copy owned by this holder,
                        // not the looked-up contact, goes into the holder's collection;
                        // contactExists still tests the looked-up number.
                        fullCopyright.getCopyHolderContacts().add(newContactAssociation);
                    }
                }
            }
            if (copyright.getDocumentId() != null && copyright.getDocumentId().size() > 0) {
                for (String documentIdString : copyright.getDocumentId()) {
                    Long documentId = new Long(documentIdString.split("/")[1]);
                    CopyHolderDocuments document = (CopyHolderDocuments) this.getDocument(documentId, Type.COPYRIGHT_HOLDER);
                    if (document == null) {
                        builder = Response.status(Response.Status.BAD_REQUEST);
                        return builder.build();
                    }
                    CopyHolderDocuments newDocument = (CopyHolderDocuments) this.copyDocuments(document, Type.COPYRIGHT_HOLDER);
                    newDocument.setCopyrightHolder(fullCopyright);
                    cmCopyHolderDocumentsManager.persist(newDocument);
                    if (!this.documentExists(new ArrayList<>(fullCopyright.getCopyHolderDocuments()), documentId)) {
                        // Likewise, the new document copy, not the looked-up one, goes into the
                        // collection.
                        fullCopyright.getCopyHolderDocuments().add(newDocument);
                    }
                }
            }
            this.updateCustomField(fullCopyright, copyright.getCustomFieldValue(), Type.COPYRIGHT_HOLDER);
            cmCopyHolderManager.merge(fullCopyright);
            builder = Response.status(Response.Status.OK);
            return builder.build();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


	@Override
	@Transactional
	public Response bulk(Request request, SecurityContext sec, ResourceList resources)
	{
		Response.ResponseBuilder builder = null;
		ResourceList response = new ResourceList();

		List<CopyrightHolder> copyrightHolderList = new ArrayList<CopyrightHolder>(0);
		List<Contact> contactList = new ArrayList<Contact>(0);
		List<Document> documentList = new ArrayList<Document>(0);
		List<CustomField> customFieldList = new ArrayList<CustomField>(0);
		List<Contract> contractList = new ArrayList<Contract>(0);
		List<Deal> dealList = new ArrayList<Deal>(0);
		List<License> licenseList = new ArrayList<License>(0);

		List copyrightEJBList = null;
		List<com.ericsson.ejb.Contract> contractEJBList = null;
		List<com.ericsson.ejb.Deal> dealEJBList = null;
		List<com.ericsson.ejb.License> licenseEJBList = null;

		Errors eResponse = new Errors();

		// Resources of a kind not tested below are left out of every list and so are ignored.
		for (AbstractResource asset : resources.getResource())
		{
			try
			{
				if (asset instanceof Contact)
				{
					Contact contact = (Contact) asset;
					contactList.add(contact);
				}
				else if (asset instanceof Document)
				{
					Document document = (Document) asset;
					documentList.add(document);
				}
				else if (asset instanceof CustomField)
				{
					CustomField customField = (CustomField) asset;
					customFieldList.add(customField);
				}
				else if (asset instanceof CopyrightHolder)
				{
					CopyrightHolder copy = (CopyrightHolder) asset;
					copyrightHolderList.add(copy);
				}
				else if (asset instanceof Contract)
				{
					Contract contract = (Contract) asset;
					contractList.add(contract);
				}
				else if (asset instanceof Deal)
				{
					Deal deal = (Deal) asset;
					dealList.add(deal);
				}
				else if (asset instanceof License)
				{
					License license = (License) asset;
					licenseList.add(license);
				}
			}

			catch (Exception e)
			{
				log.error(e);
				eResponse.getError().add(e.toString());
			}
		}

		if (copyrightHolderList.size() > 0)
		{
			try
			{
				copyrightEJBList = this.saveCopyrightHolders(copyrightHolderList, contractList, contactList, documentList, customFieldList);
			}
			catch (NamingException e)
			{
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			catch (Exception e)
			{
				// This stage also catches any other exception. The later stages catch only their
				// three declared types, so an unchecked exception from them leaves the method.
				e.printStackTrace();
				eResponse.getError().add(e.toString());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
		}

		if (contractList.size() > 0)
		{
			// Skipped once any error is recorded, so a failed holder save also stops contracts,
			// deals and licences from being saved.
			if (eResponse.getError().size() == 0)
			{
				try
				{
					contractEJBList = this.saveContract(contractList, dealList, contactList, documentList, customFieldList);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		if (dealList.size() > 0)
		{
			if (eResponse.getError().size() == 0)
			{
				try
				{
					dealEJBList = this.saveDeal(dealList, licenseList, contactList, documentList, customFieldList);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		if (licenseList.size() > 0)
		{
			if (eResponse.getError().size() == 0)
			{
				try
				{
					licenseEJBList = this.saveLicense(licenseList, documentList, customFieldList);
				}
				catch (NamingException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (ContractManagerValidationException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}
		}

		if (eResponse.getError().size() > 0)
		{
			log.error("Bulk POST Failed " + eResponse.getError().size());
			for (String err : eResponse.getError())
				log.error(err.toString());
			builder.entity(eResponse);
		}
		else
		{
			// All kinds are appended to the same ResourceList, so a bulk with holders and
			// contracts answers with the holders and their children first, then the contracts and
			// theirs.
			if (copyrightEJBList != null && copyrightEJBList.size() > 0)
			{
				try
				{
					this.buildResponse(response, copyrightEJBList, Type.COPYRIGHT_HOLDER);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (contractEJBList != null && contractEJBList.size() > 0)
			{
				try
				{
					this.buildResponse(response, contractEJBList, Type.CONTRACT);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (dealEJBList != null && dealEJBList.size() > 0)
			{
				try
				{
					this.buildResponse(response, dealEJBList, Type.DEAL);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			if (licenseEJBList != null && licenseEJBList.size() > 0)
			{
				try
				{
					this.buildResponse(response, licenseEJBList, Type.LICENSE);
					builder = Response.ok(response);
				}
				catch (DatatypeConfigurationException e)
				{
					eResponse.getError().add(e.toString());
					builder = Response.status(Response.Status.BAD_REQUEST);
				}
			}

			// This final ok replaces any builder set in the blocks above, so the answer is 200
			// with whatever was added to the list.
			builder = Response.ok(response);
		}

		return builder.build();
	}


	/**
	 * Creates one stored deal per posted deal and returns them. Each needs a stored contract named
	 * "contract/<number>", which saveContract has already rewritten for contracts in the same
	 * bulk; a missing one stops the loop with "Contract is not found.". After a deal is stored,
	 * every posted licence whose deal id equals this deal's posted id is pointed at the deal's
	 * stored number.
	 */
	@Transactional
	private List saveDeal(List dealList, List licenseList, List contactList, List documentList,
			List customFieldList) throws NamingException,
			ContractManagerValidationException, IOException
	{
		try
		{
			InitialContext ctx = new InitialContext();
			IDealManager cmDealManager = (IDealManager) ctx.lookup("cms/DealManager/local");
			IContractManager cmContractrManager = (IContractManager) ctx.lookup("cms/ContractManager/local");
			IDealTypeManager cmDealTypeManager = (IDealTypeManager) ctx.lookup("cms/DealTypeManager/local");

			com.ericsson.ejb.Contract fullContract = null;
			com.ericsson.ejb.Deal fullDeal = null;

			List<com.ericsson.ejb.Deal> fullDealList = new ArrayList<com.ericsson.ejb.Deal>(0);

			for (int i = 0; i < dealList.size(); i++)
			{
				Deal deal = (Deal) dealList.get(i);
				fullDeal = new com.ericsson.ejb.Deal();
				fullDeal.setActive(true);

				// Check if Contract Exists
				Long copyrightId = new Long(deal.getContractId().split("/")[1]);
				// The number read from "contract/<number>" is passed to findById as an int.
				fullContract = cmContractrManager.findById(copyrightId.intValue());
				if (fullContract == null)
					throw new ContractManagerValidationException("Contract is not found.");
				fullDeal.setContract(fullContract);

				DealType type = cmDealTypeManager.findByName(deal.getType());
				if (type == null)
				{
					type = new DealType();
					type.setType(deal.getType());
					cmDealTypeManager.persist(type);
				}
				fullDeal.setDealType(type);
				fullDeal.setName(deal.getName());
				fullDeal.setCreationDate(deal.getCreationDate().toGregorianCalendar().getTime());
				fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
				fullDeal.setEffectiveDate(deal.getEffectiveDate().toGregorianCalendar().getTime());
				fullDeal.setExpiryDate(deal.getExpiryDate().toGregorianCalendar().getTime());
				fullDeal.setExternalId(deal.getExternalId());

				// Slot 2 of saveContact's lists holds the new deal contacts built from the bulk
				// contacts whose ids this deal lists; they are added to the deal before it is
				// persisted.
				if (contactList != null && contactList.size() > 0)
					fullDeal.getDealContacts().addAll(this.saveContact(Type.DEAL, deal.getContactId(), contactList, fullDeal)[2]);

				// Slot 2 of saveCustomField's lists holds the values whose definition targets
				// DEAL.
				if (customFieldList != null && customFieldList.size() > 0)
					fullDeal.getDealCustomLicFieldValues().addAll(this.saveCustomField(Type.DEAL, deal.getCustomFieldValue(), customFieldList, fullDeal)[2]);

				// Persisted before its documents, which saveDocument stores with a reference to
				// this deal.
				cmDealManager.persist(fullDeal);

				if (documentList != null && documentList.size() > 0)
					this.saveDocument(Type.DEAL, deal.getDocumentId(), documentList, fullDeal);

				if (licenseList != null && licenseList.size() > 0)
				{
					for (License license : (List<License>) licenseList)
					{
						// The match is on the whole posted id string, so a licence with dealId
						// "deal/d1" follows a deal posted with id "deal/d1"; a deal without an id
						// throws NullPointerException here.
						if (deal.getId().equals(license.getDealId()))
						{
							license.setDealId("deal/" + fullDeal.getIdDeal());
						}
					}
				}

				fullDealList.add(fullDeal);
			}

			return fullDealList;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}


	@Transactional
	private List saveContract(List contractList, List dealList, List contactList, List documentList,
			List customFieldList) throws NamingException,
			ContractManagerValidationException, IOException
	{
		try
		{
			InitialContext ctx = new InitialContext();
			IContractManager cmContractManager = (IContractManager) ctx.lookup("cms/ContractManager/local");
			ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
			IContractTypeManager cmContractTypeManager = (IContractTypeManager) ctx.lookup("cms/ContractTypeManager/local");

			com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
			com.ericsson.ejb.Contract fullContract = null;
			List<com.ericsson.ejb.Contract> fullContractList = new ArrayList<com.ericsson.ejb.Contract>(0);

			for (int i = 0; i < contractList.size(); i++)
			{
				Contract contract = (Contract) contractList.get(i);
				fullContract = new com.ericsson.ejb.Contract();
				fullContract.setActive(true);

				// Check if Copyright Holder Exists
				Long copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
				fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId.intValue());
				if (fullCopyrightHolder == null)
					throw new ContractManagerValidationException("Copyright Holder not found.");
				fullContract.setCopyrightHolder(fullCopyrightHolder);

				ContractType type = cmContractTypeManager.findByName(contract.getType());
				if (type == null)
				{
					type = new ContractType();
					type.setType(contract.getType());
					cmContractTypeManager.persist(type);
				}
				fullContract.setContractType(type);
				fullContract.setName(contract.getName());
				fullContract.setCreationDate(contract.getCreationDate().toGregorianCalendar().getTime());
				fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
				fullContract.setEffectiveDate(contract.getEffectiveDate().toGregorianCalendar().getTime());
				fullContract.setExpiryDate(contract.getExpiryDate().toGregorianCalendar().getTime());
				fullContract.setExternalId(contract.getExternalId());

				if (contactList != null && contactList.size() > 0)
					fullContract.getContractContacts().addAll(this.saveContact(Type.CONTRACT, contract.getContactId(), contactList, fullContract)[1]);

				if (customFieldList != null && customFieldList.size() > 0)
					fullContract.getContractCustomLicFieldValues().addAll(this.saveCustomField(Type.CONTRACT, contract.getCustomFieldValue(), customFieldList, fullContract)[1]);

				cmContractManager.persist(fullContract);

				if (documentList != null && documentList.size() > 0)
					this.saveDocument(Type.CONTRACT, contract.getDocumentId(), documentList, fullContract);

				if (dealList != null && dealList.size() > 0)
				{
					for (Deal deal : (List<Deal>) dealList)
					{
						// Whole-string match on the posted id, as in saveDeal; a contract without
						// an id throws NullPointerException here.
						if (contract.getId().equals(deal.getContractId()))
						{
							deal.setContractId("contract/" + fullContract.getIdContract());
						}
					}
				}
				fullContractList.add(fullContract);
			}
			return fullContractList;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}


	@Transactional
	private List saveCopyrightHolders(List copyrightHolderList, List contractList, List contactList,
			List documentList, List customFieldValue) throws NamingException,
			ContractManagerValidationException, IOException
	{
		try
		{
			InitialContext ctx = new InitialContext();
			ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local");
			com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
			List<com.ericsson.ejb.CopyrightHolder> fullCopyrightHolderList = new ArrayList<com.ericsson.ejb.CopyrightHolder>(0);

			for (int i = 0; i < copyrightHolderList.size(); i++)
			{
				CopyrightHolder copyright = (CopyrightHolder) copyrightHolderList.get(i);
				fullCopyrightHolder = new com.ericsson.ejb.CopyrightHolder();
				fullCopyrightHolder.setAddress(copyright.getAddress());
				fullCopyrightHolder.setAffiliation(copyright.getAffiliation());
				fullCopyrightHolder.setName(copyright.getName());
				fullCopyrightHolder.setExternalId(copyright.getExternalId());

				if (contactList != null && contactList.size() > 0)
					fullCopyrightHolder.getCopyHolderContacts().addAll(this.saveContact(Type.COPYRIGHT_HOLDER, copyright.getContactId(), contactList, fullCopyrightHolder)[0]);

				if (customFieldValue != null && customFieldValue.size() > 0)
					fullCopyrightHolder.getCopyHolderCustomLicFieldValues().addAll(
							this.saveCustomField(Type.COPYRIGHT_HOLDER, copyright.getCustomFieldValue(), customFieldValue, fullCopyrightHolder)[0]);

				cmCopyHolderManager.persist(fullCopyrightHolder);

				if (documentList != null && documentList.size() > 0)
					this.saveDocument(Type.COPYRIGHT_HOLDER, copyright.getDocumentId(), documentList, fullCopyrightHolder);

				if (contractList != null && contractList.size() > 0)
				{
					for (Contract contract : (List<Contract>) contractList)
					{
						// A holder without an id throws NullPointerException here when contracts
						// were posted.
						if (copyright.getId().equals(contract.getCopyrightHolderId()))
						{
							contract.setCopyrightHolderId("copyrightHolder/" + fullCopyrightHolder.getIdCopyrightHolder());
						}
					}
				}

				fullCopyrightHolderList.add(fullCopyrightHolder);
			}

			return fullCopyrightHolderList;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}


	/**
	 * Builds stored custom field definitions and values from a bulk post. customFieldValue holds
	 * the posted definitions and customFieldEntity the owner's posted values. For each pair whose
	 * ids match, a new Field is persisted, and when the definition has a default value a
	 * CustomLicFieldValue for object is built, holding the posted value or else the default.
	 * Values are sorted by the definition's target class into slots 0 to 6: holder, contract,
	 * deal, licence, pricing, storage, asset; each caller reads its own slot.
	 */
	@Transactional
	private List[] saveCustomField(Type type,final List customFieldEntity,final List customFieldValue,Object object) {
		try {
		final IFieldManager cmFieldManager = (IFieldManager) new InitialContext().lookup("cms/FieldManager/local");
		CustomFieldValue entity = null;
		List[] customFieldList= new List[7];
		List copyrightHolderCustomLicFieldValue= new ArrayList();
		List contractCustomLicFieldValue= new ArrayList();
		List dealCustomLicFieldValue= new ArrayList();
		List licenseCustomLicFieldValue= new ArrayList();
		List pricingCustomLicFieldValue= new ArrayList();
		List storageCustomLicFieldValue= new ArrayList();
		List assetCustomLicFieldValue= new ArrayList();
		
			
		for (int i = 0; i < customFieldValue.size(); i++) {

			CustomField customField = (CustomField) customFieldValue.get(i);
			for (final Iterator ceIt = customFieldEntity.iterator(); ceIt.hasNext();) {
				entity = (CustomFieldValue) ceIt.next();
				// The definition id is tested against the value's id used as a regular expression,
				// so "customField/3" matches only itself, while a character such as "." in a
				// value's id would match any character.
				if (customField.getId().matches(entity.getCustomFieldId())) {
					// A new Field is created for every matching pair, so two owners posting a
					// value for the same definition persist two fields.
					Field field = new Field();
					field.setName(customField.getName());
					field.setDropdown(false);
					field.setFieldOrder(customField.getOrder());
					field.setRequired(customField.isRequired());
					field.setDefaultValue(customField.getDefaultValue());
					// The screen name is set only when the kind asked for and the definition's
					// target class agree, compared in upper case; otherwise the field is stored
					// without one.
					if (type.equals(Type.COPYRIGHT_HOLDER) && "COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.COPYRIGHTHOLDER);
					} else if (type.equals(Type.CONTRACT) && "CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.CONTRACT);
					} else if (type.equals(Type.DEAL) && "DEAL".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.DEAL);
					} else if (type.equals(Type.LICENSE) && "LICENSE".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.LICENSE);
					} else if (type.equals(Type.ASSET_ENHANCEMENT) && "ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.ASSET_ENHANCEMENT);
					} else if (type.equals(Type.PRICING) && "PRICINGMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.PRICING);
					} else if (type.equals(Type.STORAGE_METADATA) && "STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
						field.setScreenName(ScreenName.STORAGE_METADATA);
					}

					// The data type must equal one of the five FieldType names exactly; any other
					// text leaves the field's type unset.
					if (customField.getDataType().equals(FieldType.Alphanumeric.toString())) {

						field.setType(FieldType.Alphanumeric);
					} else if (customField.getDataType().equals(FieldType.Percentage.toString())) {
						field.setType(FieldType.Percentage);
					} else if (customField.getDataType().equals(FieldType.Date.toString())) {
						field.setType(FieldType.Date);
					} else if (customField.getDataType().equals(FieldType.Number.toString())) {
						field.setType(FieldType.Number);
					} else if (customField.getDataType().equals(FieldType.Text.toString())) {
						field.setType(FieldType.Text);
					}

					cmFieldManager.persist(field);
					
					// Without a default value no value row is built for the owner, even when the
					// owner posted a value.
					if (customField.getDefaultValue() != null) {
						if ("COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
						        // object is cast to the entity kind named by the target class, so
						        // a definition targeting a kind other than the caller's owner
						        // throws ClassCastException, which leaves through rethrow$.
						        com.ericsson.ejb.CopyrightHolder copyright = (com.ericsson.ejb.CopyrightHolder) object;							
							customLicFieldValue.setCopyrightHolder(copyright);
							customLicFieldValue.setField(field);
							// A value posted as null takes the definition's default.
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							copyrightHolderCustomLicFieldValue.add(customLicFieldValue);
						} else if ("CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;							
							customLicFieldValue.setContract(contract);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							contractCustomLicFieldValue.add(customLicFieldValue);
						} else if ("DEAL".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;							
							customLicFieldValue.setDeal(deal);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							dealCustomLicFieldValue.add(customLicFieldValue);
						} else if ("LICENSE".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							com.ericsson.ejb.License license = (com.ericsson.ejb.License) object;							
							customLicFieldValue.setLicense(license);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							licenseCustomLicFieldValue.add(customLicFieldValue);
						} else if ("PRICINGMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							pricingCustomLicFieldValue.add(customLicFieldValue);
						} else if ("STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							storageCustomLicFieldValue.add(customLicFieldValue);
						}else if ("ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
							CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
							LicenseDetails licenseDetails = (LicenseDetails) object;							
							customLicFieldValue.setLicenseDetails(licenseDetails);
							customLicFieldValue.setField(field);
							if (entity.getValue() == null) {
								
								customLicFieldValue.setValue(field.getDefaultValue());
							} else {
								customLicFieldValue.setValue(entity.getValue());
							}
							assetCustomLicFieldValue.add(customLicFieldValue);
						}
						
					}

				}
			}
		}
		customFieldList[0]=copyrightHolderCustomLicFieldValue;
		customFieldList[1]=contractCustomLicFieldValue;
		customFieldList[2]=dealCustomLicFieldValue;
		customFieldList[3]=licenseCustomLicFieldValue;
		customFieldList[4]=pricingCustomLicFieldValue;
		customFieldList[5]=storageCustomLicFieldValue;
		customFieldList[6]=assetCustomLicFieldValue;
		return customFieldList;
		} catch (final Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}


	@Transactional
	private List[] saveContact(Type type, final List contactIdsSave, List contactsSave,
			Object object) {
		
		List[] contactList= new List[3];
		List copyrightHolderContactsList= new ArrayList();
		List contractContactsList= new ArrayList();
		List dealContactsList= new ArrayList();
		for (int i = 0; i < contactsSave.size(); i++) {

			Contact contact = (Contact) contactsSave.get(i);

			for (final Iterator ceIt = contactIdsSave.iterator(); ceIt.hasNext();) {
				String id = (String) ceIt.next();
				
				// The bulk contact's id is tested against the listed id used as a regular
				// expression, so "contact/c1" matches only itself.
				if (contact.getId().matches(id)) {
					
					if(type.equals(Type.COPYRIGHT_HOLDER)){
					final com.ericsson.ejb.CopyrightHolder copyrightHolder = (com.ericsson.ejb.CopyrightHolder) object;
					final CopyHolderContacts fullcontact = new CopyHolderContacts();
					
					fullcontact.setCopyrightHolder(copyrightHolder);
					fullcontact.setEmail(contact.getEmail());
					fullcontact.setMobile(contact.getPhoneMobile());
					fullcontact.setName(contact.getName());
					fullcontact.setNotify(contact.isNotify());
					fullcontact.setOffice(contact.getPhoneOffice());
					fullcontact.setWork(contact.getPhoneWork());					
					copyrightHolderContactsList.add(fullcontact);
					}else if(type.equals(Type.CONTRACT)){
						final com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;
						final ContractContacts fullcontact = new ContractContacts();
						
						fullcontact.setContract(contract);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());					
						contractContactsList.add(fullcontact);
						
					}
					else if(type.equals(Type.DEAL)){
						final com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;
						final DealContacts fullcontact = new DealContacts();
						
						fullcontact.setDeal(deal);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());					
						dealContactsList.add(fullcontact);
						
					}
				}

			}
		}
		contactList[0]=copyrightHolderContactsList;
		contactList[1]=contractContactsList;
		contactList[2]=dealContactsList;
		return contactList;
		
	}


    /**
     * Stores, for the owner object, each bulk document whose id appears in idList, reading its
     * file through createDocument. The document's target class, compared in upper case, must name
     * the same kind as type; a mismatch, such as a contract document listed by a deal, ends the
     * call with ContractManagerValidationException.
     */
    @Transactional
	private void saveDocument(Type type,
                                                        List idList,
                                                        List documentList,
                                                        Object object) {
        try {
            InitialContext ctx = new InitialContext();
            ICopyHolderDocumentsManager cmCopyHolderDocumentsManager =
                    (ICopyHolderDocumentsManager) ctx.lookup("cms/CopyHolderDocumentsManager/local");
            IContractDocumentsManager cmContractDocumentsManager =
                    (IContractDocumentsManager) ctx.lookup("cms/ContractDocumentsManager/local");
            IDealDocumentsManager cmDealDocumentsManager =
                    (IDealDocumentsManager) ctx.lookup("cms/DealDocumentsManager/local");
            ILicenseDocumentsManager cmLicenseDocumentsManager =
                    (ILicenseDocumentsManager) ctx.lookup("cms/LicenseDocumentsManager/local");

            for (int i = 0; i < documentList.size(); i++) {
                Document document = (Document) documentList.get(i);

                for (String id : (List<String>) idList) {
                    // Ids are matched as regular expressions, with the listed id as the pattern.
                    if (document.getId().matches(id)) {
                        if (type.equals(Type.COPYRIGHT_HOLDER) &&
                                document.getTargetClass().toUpperCase().equals("COPYRIGHTHOLDER")) {
                            com.ericsson.ejb.CopyrightHolder fullCopyrightHolder =
                                    (com.ericsson.ejb.CopyrightHolder) object;
                            CopyHolderDocuments fullDocument =
                                    (CopyHolderDocuments) this.createDocument(Type.COPYRIGHT_HOLDER,
                                                                              document.getFilePath(),
                                                                              fullCopyrightHolder);
                            cmCopyHolderDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.CONTRACT) &&
                                document.getTargetClass().toUpperCase().equals("CONTRACT")) {
                            com.ericsson.ejb.Contract fullContract = (com.ericsson.ejb.Contract) object;
                            ContractDocuments fullDocument =
                                    (ContractDocuments) this.createDocument(Type.CONTRACT, document.getFilePath(),
                                                                            fullContract);
                            cmContractDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.DEAL) && document.getTargetClass().toUpperCase().equals("DEAL")) {
                            com.ericsson.ejb.Deal fullDeal = (com.ericsson.ejb.Deal) object;
                            DealDocuments fullDocument =
                                    (DealDocuments) this.createDocument(Type.DEAL, document.getFilePath(), fullDeal);
                            cmDealDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.LICENSE) &&
                                document.getTargetClass().toUpperCase().equals("LICENSE")) {
                            com.ericsson.ejb.License fullLicense = (com.ericsson.ejb.License) object;
                            LicenseDocuments fullDocument =
                                    (LicenseDocuments) this.createDocument(Type.LICENSE, document.getFilePath(),
                                                                           fullLicense);
                            cmLicenseDocumentsManager.persist(fullDocument);
                        } else {
                            throw new ContractManagerValidationException("Document targetclass " +
                                                                   document.getTargetClass() + " is invalid");
                        }
                    }
                }

            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Reads the file named by a posted document and wraps its bytes and name in a new document
     * entity of the given owner kind; a type with no documents returns null.
     */
    @Transactional
	private Object createDocument(Type type,
                                                            String filePath,
                                                            Object object) {
        try {
            // kept inside the server's working folder, where a document's file name resolves
            File folder = new File("").getAbsoluteFile();
            // filePath is resolved against the working folder and normalized, so "docs/a.pdf"
            // under folder W gives W/docs/a.pdf, while "../a.pdf" normalizes to the parent of W
            // and is refused with an IOException.
            File file = folder.toPath().resolve(filePath).normalize().toFile();
            if (!file.toPath().startsWith(folder.toPath())) {
                throw new IOException("Document file " + filePath + " is outside the folder " + folder);
            }
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bfis = new BufferedInputStream(fis);

            // The output buffer starts at 50 × 1024 × 1024 = 52,428,800 bytes and grows if the
            // file is larger; the file is read 50 bytes at a time through the buffered stream.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024 * 1024);
            byte[] temp = new byte[50];
            int read;
            while ((read = bfis.read(temp)) != -1) {
                bos.write(temp, 0, read);
            }
            bfis.close();

            if (type.equals(Type.COPYRIGHT_HOLDER)) {
                com.ericsson.ejb.CopyrightHolder copyright = (com.ericsson.ejb.CopyrightHolder) object;
                CopyHolderDocuments document = new CopyHolderDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setCopyrightHolder(copyright);
                // Only the last name component is stored, so "docs/a.pdf" is stored as "a.pdf".
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.CONTRACT)) {
                com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;
                ContractDocuments document = new ContractDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setContract(contract);
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.DEAL)) {
                com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;
                DealDocuments document = new DealDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setDeal(deal);
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.LICENSE)) {
                com.ericsson.ejb.License deal = (com.ericsson.ejb.License) object;
                LicenseDocuments document = new LicenseDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setLicense(deal);
                document.setFileName(file.getName());
                return document;
            }

            return null;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the caught throwable is thrown unchanged,
        // whether checked or not. The RuntimeException return type lets callers write throw
        // rethrow$(x), which tells the compiler that the path ends there.
        throw (T) thrown;
    }

	/**
	 * The values of a configuration list, by its name (currency, device, platform, language, media,
	 * ownership, deliveryMethod, contractType, dealType, licenseType), from start (a number, 0 when
	 * absent) for at most count values; 404 for an unknown list.
	 */
	@Override
	public Response getEnumerationValues(String name, String start, int count, UriInfo uriInfo, Request request,
			SecurityContext securityContext) {
		try {
			InitialContext ctx = new InitialContext();
			List<String> values = new ArrayList<String>();
			// List names are matched without regard to case, so "Currency" and "CURRENCY" both
			// select currencies.
			if ("currency".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.Currency c : ((ICurrencyManager) ctx.lookup("cms/CurrencyManager/local")).getAllCurrencies()) {
					values.add(c.getName());
				}
			} else if ("device".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.Device d : ((IDeviceManager) ctx.lookup("cms/DeviceManager/local")).getAllDevices()) {
					values.add(d.getDeviceName());
				}
			} else if ("platform".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.Platform pl : ((IPlatformManager) ctx.lookup("cms/PlatformManager/local")).getAllPlatforms()) {
					values.add(pl.getDescription());
				}
			} else if ("language".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.Language l : ((ILanguageManager) ctx.lookup("cms/LanguageManager/local")).getAllLanguages()) {
					values.add(l.getLanguage());
				}
			} else if ("media".equalsIgnoreCase(name) || "mediaType".equalsIgnoreCase(name)) {
				// Both "media" and "mediaType" select the media list.
				for (com.ericsson.ejb.Media m : ((IMediaManager) ctx.lookup("cms/MediaManager/local")).getAllMedias()) {
					values.add(m.getMediaType());
				}
			} else if ("ownership".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.Ownership o : ((IOwnershipManager) ctx.lookup("cms/OwnershipManager/local")).getAllOwnerships()) {
					values.add(o.getOwnership());
				}
			} else if ("deliveryMethod".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.DeliveryMethod m : ((IDeliveryMethodManager) ctx.lookup("cms/DeliveryMethodManager/local")).getAllDeliveryMethods()) {
					values.add(m.getDeliveryMethod());
				}
			} else if ("contractType".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.ContractType ct : ((IContractTypeManager) ctx.lookup("cms/ContractTypeManager/local")).getAllContractTypes()) {
					values.add(ct.getType());
				}
			} else if ("dealType".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.DealType dt : ((IDealTypeManager) ctx.lookup("cms/DealTypeManager/local")).getAllDealTypes()) {
					values.add(dt.getType());
				}
			} else if ("licenseType".equalsIgnoreCase(name)) {
				for (com.ericsson.ejb.LicenseType lt : ((ILicenseTypeManager) ctx.lookup("cms/LicenseTypeManager/local")).getAllLicenseTypes()) {
					values.add(lt.getType());
				}
			} else {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			// With 10 values, start "8" and count 5, the list is cut to values 8 and 9, and a
			// start past the end gives an empty list. A non-numeric start throws
			// NumberFormatException, and a negative start or count makes subList throw; only
			// NamingException is caught here.
			int first = (start == null || start.isEmpty()) ? 0 : Integer.parseInt(start);
			EnumerationValues result = new EnumerationValues();
			result.setName(name);
			// Values keep the order in which the manager returned them.
			result.getValue().addAll(values.subList(Math.min(first, values.size()), Math.min(first + count, values.size())));
			// Clients may cache the list for MAX_AGE seconds.
			return Response.ok(result).cacheControl(getCacheControl()).build();
		} catch (NamingException e) {
			log.error("Contract manager beans not found", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	// The stored document of the given owner kind, or null when there is none with the id.
	private Object getDocument(Long id, Type type) throws NamingException {
		// Uses a new InitialContext for each call and looks up only the manager of the kind asked
		// for; any other kind gets null.
		final InitialContext ctx = new InitialContext();
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			return ((ICopyHolderDocumentsManager) ctx.lookup("cms/CopyHolderDocumentsManager/local")).findById(id);
		} else if (type.equals(Type.CONTRACT)) {
			return ((IContractDocumentsManager) ctx.lookup("cms/ContractDocumentsManager/local")).findById(id);
		} else if (type.equals(Type.DEAL)) {
			return ((IDealDocumentsManager) ctx.lookup("cms/DealDocumentsManager/local")).findById(id);
		} else if (type.equals(Type.LICENSE)) {
			return ((ILicenseDocumentsManager) ctx.lookup("cms/LicenseDocumentsManager/local")).findById(id);
		}
		return null;
	}

	// A new document of the given owner kind with the file name and bytes of the stored one; the
	// caller sets its owner.
	private Object copyDocuments(com.ericsson.ejb.Document document, Type type) {
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			CopyHolderDocuments copy = new CopyHolderDocuments();
			copy.setFileName(document.getFileName());
			copy.setFileBytes(document.getFileBytes());
			return copy;
		} else if (type.equals(Type.CONTRACT)) {
			ContractDocuments copy = new ContractDocuments();
			copy.setFileName(document.getFileName());
			copy.setFileBytes(document.getFileBytes());
			return copy;
		} else if (type.equals(Type.DEAL)) {
			DealDocuments copy = new DealDocuments();
			copy.setFileName(document.getFileName());
			copy.setFileBytes(document.getFileBytes());
			return copy;
		}
		// Any type other than the first three, LICENSE included, gets a LicenseDocuments from the
		// three-argument constructor with null as its first argument.
		return new LicenseDocuments(null, document.getFileName(), document.getFileBytes());
	}

	// Matches by the numeric value of the document id, as contactExists does for contacts.
	private boolean documentExists(List<? extends com.ericsson.ejb.Document> documentList, Long id) {
		for (com.ericsson.ejb.Document document : documentList) {
			// A document with no id yet never matches.
			if (document.getIdDocument() != null && document.getIdDocument().longValue() == id.longValue()) {
				return true;
			}
		}
		return false;
	}

	// A new contact of the given owner kind with the person fields of the stored one; the caller
	// sets its owner.
	private Object copyContact(com.ericsson.ejb.Contact contact, Type type) {
		com.ericsson.ejb.Contact copy;
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			copy = new CopyHolderContacts();
		} else if (type.equals(Type.CONTRACT)) {
			copy = new ContractContacts();
		} else {
			copy = new DealContacts();
		}
		copy.setName(contact.getName());
		copy.setEmail(contact.getEmail());
		copy.setWork(contact.getWork());
		copy.setOffice(contact.getOffice());
		copy.setMobile(contact.getMobile());
		copy.setNotify(contact.getNotify());
		return copy;
	}

	/**
	 * Sets the user-defined field values of a copyright holder, contract, deal or licence: a value
	 * of a field the entity already has replaces it, a value of another field (customField/<id>)
	 * is added; an unknown field is refused.
	 */
	private void updateCustomField(Object entity, List<CustomFieldValue> values, Type type)
			throws NamingException, ContractManagerValidationException {
		// Null or empty values leave the entity untouched, without even a lookup.
		if (values == null || values.isEmpty()) {
			return;
		}
		IFieldManager cmFieldManager = (IFieldManager) new InitialContext().lookup("cms/FieldManager/local");
		Set<CustomLicFieldValue> current;
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			current = ((com.ericsson.ejb.CopyrightHolder) entity).getCopyHolderCustomLicFieldValues();
		} else if (type.equals(Type.CONTRACT)) {
			current = ((com.ericsson.ejb.Contract) entity).getContractCustomLicFieldValues();
		} else if (type.equals(Type.DEAL)) {
			current = ((com.ericsson.ejb.Deal) entity).getDealCustomLicFieldValues();
		} else {
			current = ((com.ericsson.ejb.License) entity).getLicenseCustomLicFieldValues();
		}
		for (CustomFieldValue value : values) {
			// "customField/12" gives 12; an id without a slash throws
			// ArrayIndexOutOfBoundsException.
			Long fieldId = new Long(value.getCustomFieldId().split("/")[1]);
			CustomLicFieldValue target = null;
			// The scan does not stop at a match, so if the set held two values for the same field,
			// the one met last would be updated.
			for (CustomLicFieldValue existing : current) {
				if (existing.getField() != null && fieldId.equals(existing.getField().getIdField())) {
					target = existing;
				}
			}
			if (target == null) {
				// A field not yet on the entity must exist as a stored Field; the new value then
				// joins the entity's set.
				Field field = cmFieldManager.findById(fieldId);
				if (field == null) {
					throw new ContractManagerValidationException("Custom field " + value.getCustomFieldId() + " is not found.");
				}
				target = new CustomLicFieldValue();
				target.setField(field);
				current.add(target);
			}
			target.setValue(value.getValue());
		}
	}

	/**
	 * Lists the resources of the types asked for (copyrightHolder, contract, deal, license; all
	 * four when none is named), from start (a number, 0 when absent) for at most count of each;
	 * licences only when modified after the given time when it is given.
	 */
	@Override
	public Response getResources(String start, int count, List<String> resourceType, Long modifiedAfter,
			String detail, UriInfo uriInfo, Request request, SecurityContext securityContext) {
		try {
			InitialContext ctx = new InitialContext();
			// start and count apply to each kind separately. With start 10 and count 5 for all
			// four kinds, up to 20 entities can come back, each page starting at the eleventh of
			// its kind, plus their documents and contacts.
			int first = (start == null || start.isEmpty()) ? 0 : Integer.parseInt(start);
			List<String> types = (resourceType == null || resourceType.isEmpty())
					? java.util.Arrays.asList("copyrightHolder", "contract", "deal", "license") : resourceType;
			ResourceList response = new ResourceList();
			for (String type : types) {
				if ("copyrightHolder".equalsIgnoreCase(type)) {
					buildResponse(response, ((ICopyrightHolderManager) ctx.lookup("cms/CopyrightHolderManager/local"))
							.getCopyrightHolders(first, count, "idCopyrightHolder", true), Type.COPYRIGHT_HOLDER);
				} else if ("contract".equalsIgnoreCase(type)) {
					buildResponse(response, ((IContractManager) ctx.lookup("cms/ContractManager/local"))
							.getContracts(first, count, "idContract", true), Type.CONTRACT);
				} else if ("deal".equalsIgnoreCase(type)) {
					buildResponse(response, ((IDealManager) ctx.lookup("cms/DealManager/local"))
							.getDeals(first, count, "idDeal", true), Type.DEAL);
				} else if ("license".equalsIgnoreCase(type)) {
					// modifiedAfter is taken as milliseconds since the epoch and turned into a
					// Date; only the licence query uses it.
					buildResponse(response, ((ICMLicenseManager) ctx.lookup("cms/CMLicenseManager/local")).getLicenses(
							first, count, modifiedAfter == null ? null : new Date(modifiedAfter), null, null, null),
							Type.LICENSE);
				} else {
					// An unknown kind answers 400 at once, dropping any kinds already listed.
					return Response.status(Response.Status.BAD_REQUEST).build();
				}
			}
			return Response.ok(response).cacheControl(getCacheControl()).build();
		} catch (Exception e) {
			// Any exception, including a non-numeric start or a failed lookup, answers 500 with
			// its text in the body.
			log.error("Listing of contract manager resources failed", e);
			Errors errors = new Errors();
			errors.getError().add(e.toString());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).build();
		}
	}
}
