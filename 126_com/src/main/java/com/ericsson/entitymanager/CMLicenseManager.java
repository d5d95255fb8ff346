/*
 * Stateless session bean that stores, loads, searches and links title assets to License entities
 * through one JPA persistence context. Create and update both run the same checks: partner, site,
 * platform and device lookups, then the contract-rule validator. They then swap each detail's
 * languages for managed references, write the entity, record an audit entry and email contacts
 * flagged for notification. Removal is refused while a licensing rule points at the license. Title
 * association asks the title search service for each title's provider, adds matching SmAssets
 * entries to the license and merges it, so the write and notification follow the same path as an
 * update.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.LicenseValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.rules.contract.LicensingRule;
import com.ericsson.service.ContractManagerException;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IPlatformManager;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(ICMLicenseManager.class)
@Stateless
@TransactionAttribute
public class CMLicenseManager implements ICMLicenseManager
{
	/**
	 * Built per bean instance rather than injected; validate hands it the field manager and the
	 * entity manager on each call.
	 */
	private ILicenseValidator validator = new LicenseValidator();
    private static final Log log = LogFactory.getLog(CMLicenseManager.class);
    private IFieldManager fieldManager;
    private ITitleSearchService searchService;
    
    @EJB
    private IAuditManager auditManager;
    
    @EJB
    private ISmAssetsManager smAssetsManager;
    
    @EJB
    private ILicensingRule licensingRuleManager;
    
    @EJB
    private ISiteManager siteManager;
    
    @EJB
    private IPlatformManager platformManager;
    
    /**
     * Fetched from the workflow service registry in the constructor; only validate uses it, to
     * confirm the license's content provider exists.
     */
    private IPartnerManagement partnerManagement;
    
    @PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;

	public CMLicenseManager()
	{
		fieldManager = (IFieldManager) InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);
		searchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		partnerManagement = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}

    /**
     * Validation runs first, so a rejected license causes no write, audit or email. A checked
     * ContractManagerException is wrapped in RuntimeException so that it rolls back the container
     * transaction. A RuntimeException is logged and rethrown unchanged.
     */
    public void persist(final License transientInstance) {
        log.debug("persisting License instance");
        try {
            this.validate(transientInstance);
            
            // Incoming languages are replaced by managed references looked up by id. Persisting
            // then links to existing Language rows instead of treating the incoming objects as new
            // entities. getReference need not touch the database, so an unknown id may only fail
            // once the reference is used.
            for (LicenseDetails ld : transientInstance.getLicenseDetails()) {
            	List<Language> persistentLanguages = new ArrayList<Language>();
            	for (Language language : ld.getLanguages()) {
            		persistentLanguages.add(this.entityManager.getReference(Language.class, language.getIdLanguage()));
            	}
            	// The list the detail already holds is refilled in place rather than replaced with
            	// a new list.
            	ld.getLanguages().clear();
            	ld.getLanguages().addAll(persistentLanguages);
            }
            
            this.entityManager.persist(transientInstance);
            
            log.debug("persist successful");
            Object[] values = new Object[]{transientInstance.getName(), transientInstance.getIdLicense()};
            auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.CREATE.getValue(),MessageFormat.format(AuditMessages.getString("audit.license.create"), values));

            sendEmail(transientInstance.getName(),  getRecipients(transientInstance), "created");
        } catch (ContractManagerException cme) {
            log.error("merge failed", cme);
            throw new RuntimeException(cme);
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * JPA remove needs a managed instance; a detached License makes the entity manager throw
     * IllegalArgumentException.
     */
    public void remove(final License persistentInstance) {
        log.debug("removing License instance");
        try {
            final Long licenseId = persistentInstance.getIdLicense();
            // canLicenseBeDeleted either returns true or throws, so this branch is entered
            // whenever no exception occurs.
            if (this.canLicenseBeDeleted(licenseId)){
                // Recipients and name are captured before the entity is removed. The audit entry
                // below still reads name and id from the in-memory object after removal.
                final Set<String> recipients = getRecipients(persistentInstance);
                final String name = persistentInstance.getName();
                this.entityManager.remove(persistentInstance);
                
                log.debug("remove successful");

                Object[] values = new Object[]{persistentInstance.getName(), persistentInstance.getIdLicense()};
                auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.DELETE.getValue(),MessageFormat.format(AuditMessages.getString("audit.license.delete"), values));

                sendEmail(name,  recipients, "deleted");
            }
        } catch (ContractManagerValidationException e){
        	 log.error("remove failed", e);
             throw new RuntimeException(e);
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    /**
     * Never returns false. With no rule for the id it returns true. With a rule it throws a
     * validation exception carrying one message that names the rule, and remove wraps that in a
     * RuntimeException.
     */
    private boolean canLicenseBeDeleted(final Long licenseId) throws ContractManagerValidationException {
    	final List<String> validationMessages = new ArrayList<String>();
    	boolean canDelete = true;
        final LicensingRule rule = this.licensingRuleManager.getLicensingRule(licenseId);
        if (rule != null){
            canDelete = false;
            log.debug("Rule["+ rule.getRuleName() +"("+ rule.getRuleId() +")] associated with licenseId["+ licenseId +"]. Cannot delete license.");
            validationMessages.add("Rule["+ rule.getRuleName() +"("+ rule.getRuleId() +")] associated with licenseId["+ licenseId +"]. Please delete the rule before you can delete the license.");
            throw new ContractManagerValidationException(validationMessages);
        }
        return canDelete;
    }

    /**
     * The same validation as persist runs before mergeAndNotify. associateTitle calls
     * mergeAndNotify directly and so skips these checks.
     */
    public License merge(final License detachedInstance) {
        log.debug("merging License instance");
        try {

            this.validate(detachedInstance);
            return mergeAndNotify(detachedInstance);
        } catch (ContractManagerException cme) {
            log.error("merge failed", cme);
            throw new RuntimeException(cme);
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

	/**
	 * Performs the language swap, merge, audit and email steps without validating. The returned
	 * instance is the managed copy. Later changes to detachedInstance are not tracked, so callers
	 * must use the result.
	 */
	private License mergeAndNotify(final License detachedInstance)
	{
		 for (LicenseDetails ld : detachedInstance.getLicenseDetails()) 
		 {
	        	List<Language> persistentLanguages = new ArrayList<Language>();
	        	for (Language language : ld.getLanguages()) {
	        		persistentLanguages.add(this.entityManager.getReference(Language.class, language.getIdLanguage()));
	        	}
	        	ld.getLanguages().clear();
	        	ld.getLanguages().addAll(persistentLanguages);
	     }
		 
		// merge copies the detached state onto a managed instance; the audit and email below still
		// read name and id from the argument.
		License result = this.entityManager.merge(detachedInstance);

		 log.debug("merge successful");

		 Object[] values = new Object[]{detachedInstance.getName(), detachedInstance.getIdLicense()};
		 auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.UPDATE.getValue(),MessageFormat.format(AuditMessages.getString("audit.license.update"), values));
		 sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");

		return result;
	}

    /**
     * Returns null when no license has this id, as JPA find does; nothing beyond default fetching
     * is loaded.
     */
    public License findById( final Long id)
    {
        log.debug("getting License instance with id: " + id);
        try
        {
            final License license = this.entityManager.find(License.class, id);

            log.debug("get successful");
            return license;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Exact, case-as-stored match on name. The result can be empty or hold several licenses, since
     * nothing here requires names to be unique.
     */
    public List<License> findByName( final String name)
    {
        log.debug("getting License instance with name: " + name);
        try
        {
            final Query query = this.entityManager.createQuery("SELECT license FROM License license WHERE license.name=:NAME");
            query.setParameter("NAME", name);
            final List<License> licensesList = query.getResultList();
            
            log.debug("get successful");
            return licensesList;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public License getFullLicense(final Long key){
        try
        {           
            final Query query = this.entityManager.createQuery("SELECT DISTINCT license from License license " +
                    "LEFT JOIN FETCH license.deal d " +
                    "LEFT JOIN FETCH d.contract c " +
                    "LEFT JOIN FETCH c.copyrightHolder ch " +
                    "LEFT JOIN FETCH license.licenseDetails ld " +
                    "LEFT JOIN FETCH ld.distributionManagements " +
                    "LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues " +
                    "LEFT JOIN FETCH ld.revenuePricings " +
                    "LEFT JOIN FETCH ld.languages " +
                    "LEFT JOIN FETCH ld.platform " +
                    "LEFT JOIN FETCH ld.device " +
                    "LEFT JOIN FETCH license.licenseCustomLicFieldValues " +
                    "LEFT JOIN FETCH license.licenseType " +
                    "LEFT JOIN FETCH license.smAssets " +
                    "WHERE license.idLicense = :ID");
            query.setParameter("ID", key);
            log.debug("get successful");
            return (License) query.getSingleResult();
            
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
	
    public License getFullLicenseForXml(final Long key)
    {
        try
        {
            final Query query=this.entityManager.createQuery("SELECT DISTINCT license from License license "
            		+"LEFT JOIN FETCH license.deal d "
            		+"LEFT JOIN FETCH license.licenseDetails ld "
            		+"LEFT JOIN FETCH ld.currency "
            		+"LEFT JOIN FETCH ld.distributionManagements dm "
            		+"LEFT JOIN FETCH dm.deliveryMethod "
            		+"LEFT JOIN FETCH dm.ownership "
            		+"LEFT JOIN FETCH dm.media "
            		+"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf "
            		+"LEFT JOIN FETCH ldcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
            		+"LEFT JOIN FETCH ld.revenuePricings rp "
            		+"LEFT JOIN FETCH rp.currency "
            		+"LEFT JOIN FETCH ld.languages "
            		+"LEFT JOIN FETCH ld.platform "
            		+"LEFT JOIN FETCH ld.device "
            		+"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf "
            		+"LEFT JOIN FETCH lcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
                    +"LEFT JOIN FETCH license.licenseType "
                    +"LEFT JOIN FETCH license.smAssets "
            		+"WHERE license.idLicense = :ID"
            );
            
            query.setParameter("ID", key);

            log.debug("get successful");

            return (License) query.getSingleResult();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
    
    /**
     * Fetches the same graph as getFullLicenseForXml plus the license documents, looked up by
     * primary key.
     */
    public License getFullLicenseForIngest(final Long key)
    {
              
        try
        {
            final Query query=this.entityManager.createQuery("SELECT DISTINCT license from License license "
            		+"LEFT JOIN FETCH license.deal d "
            		+"LEFT JOIN FETCH license.licenseDetails ld "
            		+"LEFT JOIN FETCH ld.currency "
            		+"LEFT JOIN FETCH ld.distributionManagements dm "
            		+"LEFT JOIN FETCH dm.deliveryMethod "
            		+"LEFT JOIN FETCH dm.ownership "
            		+"LEFT JOIN FETCH dm.media "
            		+"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf "
            		+"LEFT JOIN FETCH ldcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
            		+"LEFT JOIN FETCH ld.revenuePricings rp "
            		+"LEFT JOIN FETCH rp.currency "
            		+"LEFT JOIN FETCH ld.languages "
            		+"LEFT JOIN FETCH ld.platform "
            		+"LEFT JOIN FETCH ld.device "
            		+"LEFT JOIN FETCH license.licenseDocuments "
            		+"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf "
            		+"LEFT JOIN FETCH lcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
                    +"LEFT JOIN FETCH license.licenseType "
                    +"LEFT JOIN FETCH license.smAssets "
            		+"WHERE license.idLicense = :ID");
            
            query.setParameter("ID", key);

            log.debug("get successful");

            return (License) query.getSingleResult();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Fetches the same graph as getFullLicenseForIngest, but the license is found by externalId.
     * DISTINCT only merges rows of one license, so two licenses sharing an external id make
     * getSingleResult throw NonUniqueResultException. No match throws NoResultException.
     */
    public License getFullLicenseForIngestByExternalId(final String key)
    {
              
        try
        {
            final Query query=this.entityManager.createQuery("SELECT DISTINCT license from License license "
            		+"LEFT JOIN FETCH license.deal d "
            		+"LEFT JOIN FETCH license.licenseDetails ld "
            		+"LEFT JOIN FETCH ld.currency "
            		+"LEFT JOIN FETCH ld.distributionManagements dm "
            		+"LEFT JOIN FETCH dm.deliveryMethod "
            		+"LEFT JOIN FETCH dm.ownership "
            		+"LEFT JOIN FETCH dm.media "
            		+"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf "
            		+"LEFT JOIN FETCH ldcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
            		+"LEFT JOIN FETCH ld.revenuePricings rp "
            		+"LEFT JOIN FETCH rp.currency "
            		+"LEFT JOIN FETCH ld.languages "
            		+"LEFT JOIN FETCH ld.platform "
            		+"LEFT JOIN FETCH ld.device "
            		+"LEFT JOIN FETCH license.licenseDocuments "
            		+"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf "
            		+"LEFT JOIN FETCH lcf.field fld "
            		+"LEFT JOIN FETCH fld.fieldDropdowns "
                    +"LEFT JOIN FETCH license.licenseType "
                    +"LEFT JOIN FETCH license.smAssets "
            		+"WHERE license.externalId = :ID");
            
            query.setParameter("ID", key);

            log.debug("get successful");

            return (License) query.getSingleResult();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Returns the deal's licenses with default fetching only. The id is concatenated into the
     * query text, not bound as a parameter.
     */
    @Override
    @SuppressWarnings("unchecked")
	public List<License> findByDealId( final Long dealId)
	{
        try
        {
            final Query query = this.entityManager.createQuery("SELECT license from License license WHERE license.deal.idDeal = " + dealId);

            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
	}
    
    
    /**
     * The count query comes from QueryBuilder over a single unfiltered entity aliased "lic". The
     * long result is cast to int, which keeps the value only while it is at most
     * Integer.MAX_VALUE.
     */
    @SuppressWarnings("unchecked")
	public int count()
    {    	
    	 final SearchCriteria criteria = new SearchCriteria();
         final Entity e = new Entity("license", License.class, "lic");
         criteria.addParameter(e);

         final String s = QueryBuilder.newInstance().buildCountQuery(criteria);
         final Query query = this.entityManager.createQuery(s);
         
         long count = (Long)query.getSingleResult();
         
         return (int)count;
    }
    
    /**
     * The inner JOIN FETCH leaves out any license without a licenseType, and it loads the type
     * together with each license.
     */
    @Override
    @SuppressWarnings("unchecked")
	public List<License> getAllLicenses()
    {
    	try
    	{
    		final Query query = this.entityManager.createQuery("SELECT license from License license JOIN FETCH license.licenseType");
        	final List<License> licenses = query.getResultList();
        	log.debug("get successful");
        	return licenses;
    	} catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Sorts on sortProperty, which goes unchecked into the built query, then pages with start as a
     * zero-based offset. For example, start 20 and length 10 return the 21st to 30th licenses in
     * sort order. A length of 0 means no limit, through Integer.MAX_VALUE.
     */
    public List<License> getLicenses(final int start, final int length, final String sortProperty, final boolean isAscending)
    {
    	 final SearchCriteria criteria = new SearchCriteria();
         final Entity e = new Entity("license", License.class, "lic");
         SortingOrder sortOrder = SortingOrder.ASCENDING;
         if (!isAscending)
         {
             sortOrder = SortingOrder.DESCENDING;
         }
         e.addParameter(new SortParameter(sortProperty, sortOrder));
         criteria.addParameter(e);
         criteria.setStartingRecordNumber(start);
         criteria.setRecordsCount(length);


         final String s = this.getQuery(criteria);
         @SuppressWarnings("unchecked")
		final Query query=this.entityManager.createQuery(s);
         query.setFirstResult(start);
         query.setMaxResults( (criteria.getRecordsCount() == 0) ? Integer.MAX_VALUE : criteria.getRecordsCount());

         return query.getResultList();
    }
    
	/**
	 * Each non-null filter adds one condition. The first follows " where " and later ones are
	 * joined with " and ". For example, titleId 5 and active true give "... where
	 * (assets.id.idAsset = :titleId) and lic.active = :isActive order by lic.idLicense". With
	 * every filter null, all licenses are paged.
	 */
	public List<License> getLicenses(final int start, final int count, final Date modifiedAfter, final Long titleId, final String providerId, final Boolean active) throws Exception
	{
		try
        {           
			// The LEFT JOIN keeps licenses that have no assets when no title filter applies.
			// DISTINCT drops the repeats a license with several assets would produce.
			String qry = "select distinct lic from License lic left JOIN lic.smAssets assets ";
			// A fixed order on the id keeps page boundaries stable between calls.
			String orderBy = " order by lic.idLicense"; 
			String whereClause = "";
			
			boolean add = false;
			
			// whereClause stays empty unless at least one filter is present, so an unfiltered
			// query gets no dangling " where ".
			if(modifiedAfter != null || titleId != null || providerId != null || active != null)
            {
				whereClause = " where ";
            }
			if(modifiedAfter != null)
            {
				qry = qry + whereClause + " lic.updateDate >= :modifiedAfter ";
				add = true;
            }

			
        if(titleId != null)
            {
			qry = qry + (add ? " and " : whereClause) + " (assets.id.idAsset = :titleId ) ";
				add = true;
            }

        if(providerId != null)
            {
			qry = qry + (add ? " and " : whereClause) + " (lic.contentProvider = :providerId ) ";
				add = true;
			    }

        if(active != null)
        {
            qry = qry + (add ? " and " : whereClause) + " lic.active = :isActive ";
            add = true;
            }


			qry = qry + orderBy;
             
            final Query query = this.entityManager.createQuery(qry);
            
            // Each parameter is bound only when its clause was added, because JPA rejects binding
            // a name the query does not contain.
            if(active != null)
            {
            	query.setParameter("isActive", active);
            }
            
            if(providerId != null)
            {
            	query.setParameter("providerId", providerId);
            }
            
            if(titleId != null)
			{
				// The asset id is stored as a String in SmAssetsId, so the title id is bound in
				// its string form.
				query.setParameter("titleId", titleId.toString());
            }
            
            if(modifiedAfter != null)
		{
			query.setParameter("modifiedAfter", modifiedAfter, TemporalType.TIMESTAMP);
			}
            
            query.setFirstResult(start);
            // count goes straight to setMaxResults, unlike the other getLicenses, where 0 means
            // unlimited; a negative value makes JPA throw IllegalArgumentException.
            query.setMaxResults(count);
			final List<License> licenses = query.getResultList();
				
            log.debug("get successful");
            return licenses;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    	
    }
    
    private String getQuery(final SearchCriteria criteria)
    {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    /**
     * The checks run in a fixed order, and the first failure throws a
     * ContractManagerValidationException with a single message. Content provider first, then, for
     * each detail, delivery site, platform and device, and last the contract-rule validator. A
     * null content provider, site, platform or device skips its check.
     */
    private void validate(final License license) 
    		throws ContractManagerValidationException
    {
        if (license.getContentProvider() != null && this.partnerManagement.getSourceOrSelfPartner(license.getContentProvider()) == null)
        {
            throw new ContractManagerValidationException("Content Provider [" + license.getContentProvider() + "] does not exist in CMS.");
        }
        
        for (LicenseDetails ld : license.getLicenseDetails()) 
        {
        	// The site is matched by its trimmed name, so surrounding spaces in the delivery
        	// location do not cause a rejection.
        	if (ld.getDeliveryLocation() != null && this.siteManager.getSiteByName(ld.getDeliveryLocation().trim()) == null)
            {
                throw new ContractManagerValidationException("Site [" + ld.getDeliveryLocation() + "] does not exist in CMS.");
            }

            if (ld.getPlatform() != null)
            {
                // The platform is looked up by its trimmed description. The stored Platform, not
                // the incoming one, supplies the device list checked below.
                Platform platform = this.platformManager.findByName(ld.getPlatform().getDescription().trim());

                if (platform == null)
                {
                    throw new ContractManagerValidationException("Platform [" + ld.getPlatform() + "] does not exist in CMS.");
                }
                if (ld.getDevice() != null)
                {
                	boolean foundIt = false;
                	// Null entries in the platform's device list are skipped. Names are compared
                	// after trimming both sides, and the loop stops at the first match.
                	for (Device device : platform.getDevices())
                	{
                        if (device != null && device.getDeviceName().trim().equals(ld.getDevice().getDeviceName().trim()))
                        {
                            foundIt = true;
                            break;
                        }
                	}
                	
                    if (!foundIt)
                    {
                        throw new ContractManagerValidationException("Device [" + ld.getDevice() + "] does not exist for Platform [" + platform.getDescription() + "] .");
                    }
                }
            }
        }
       //Check for Contract validations
        try {
        	// Contract-level rules run only once all the lookups above pass. Both exception kinds
        	// are logged here and rethrown unchanged to persist or merge.
        	this.validator.validate(license, this.fieldManager, this.entityManager);
        } catch(ContractManagerValidationException e) {
        	log.error("Contract Validation failed", e);
			throw e;
        }catch (RuntimeException e) {
        	log.error("RuntimeException inside Contract Validation ", e);
			throw e;
        }
	}

	/**
	 * A title is added only if it is not yet on this license, the search service reports a
	 * provider for it, and that provider equals the license's provider when the license has one.
	 * Titles failing a test are skipped silently, whereas associateTitle reports such cases.
	 * Unlike associateTitle, other licenses' associations are not checked. The final merge
	 * validates, writes, audits and emails as any update does.
	 */
	public void addAssets(final long licenseId, final List<Long> titleIds)
    {
        final License license = this.findById(licenseId);
        Map<Long, String> titleProviderMap = getAssets(titleIds);
        List<Long> titleIdsToAdd = new ArrayList<Long>();

        if (license != null)
        {
            for (Long titleId : titleIds)
            {
                if (!assetAlreadyAdded(license, titleId))
                {
                	String providerId = titleProviderMap.get(titleId);    

                	if(providerId != null && (license.getContentProvider() == null || providerId.equals(license.getContentProvider())))
	            	{
                		titleIdsToAdd.add(titleId);
	            	}
	            }
            }
            
            // Additions wait until every title is checked, so assetAlreadyAdded sees only the
            // assets the license had on entry.
            for (Long titleId : titleIdsToAdd)
            	addSmAssetsToLicense(licenseId, license, titleId);
        }
        this.merge(license);
    }

	/**
	 * Builds the composite key from the title id as a string and the license id. Nothing is
	 * written here; both callers merge the license afterwards.
	 */
	private void addSmAssetsToLicense(final long licenseId, final License license, Long titleId)
	{
		final SmAssetsId smAssetsId = new SmAssetsId(titleId.toString(), licenseId);
		final SmAssets smAssets = new SmAssets(smAssetsId, license);
		license.getSmAssets().add(smAssets);
	}

    /**
     * Requests one column, the provider identifier at the given asset path, for every id. It maps
     * each returned row's id to that first field. Titles the service does not return are absent,
     * so a lookup gives null and callers treat the provider as unknown. A repeated row id keeps
     * the last value.
     */
    private Map<Long, String> getAssets(final List<Long> assetIds)
    {
        final List<SearchColumn> sc = new ArrayList<SearchColumn>();
        sc.add(new SearchColumn("Package/Title", "/Fields/ProviderInfo/Identifier/Id", FieldType.ASSET, "string", false));
        final Map<Long, String> titleProviderMap = new HashMap<Long, String>();
       
        final List<TitleSearchResult.SearchRow> searchResults = this.searchService.getSearchResults(assetIds, sc);
        for (TitleSearchResult.SearchRow searchRow : searchResults)
        {
            titleProviderMap.put(searchRow.getId(), searchRow.getFields().get(0));
        }

        return titleProviderMap;
    }

    /**
     * Compares the stored string asset id with the id's string form; for example, 42L matches
     * "42". It stops at the first match.
     */
    private boolean assetAlreadyAdded(final License license, final Long id)
    {
        boolean alreadyAdded = false;
        for (SmAssets smAssets : license.getSmAssets())
        {
            if (smAssets.getId().getIdAsset().equals(id.toString()))
            {
                alreadyAdded = true;
                break;
            }
        }
        return alreadyAdded;
    }
    
    /**
     * Produces subject "License created" and body "License X was created" for activity "created".
     * Every exception is caught and logged, so a mail failure never rolls back the license change.
     */
    private void sendEmail(final String name, final Set<String> recipients, final String activity) 
    {
        try
        {
        	final String subject = "License " + activity;
        	final String body = "License " + name + " was " + activity;

        	MailUtil.sendMail(subject, body, recipients);
        } catch (Exception e) {
            log.error("Error sending email to recipients: " + e.getLocalizedMessage());        	
        }	
	}

	private Set<String> getRecipients(final License license)
	{
		final Set<String> recipients = new HashSet<String>();
        final Deal deal = this.entityManager.getReference(Deal.class, license.getDeal().getIdDeal());
		final Contract contract = deal.getContract();
		final CopyrightHolder copyrightHolder = contract.getCopyrightHolder();

		for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts())
		{
			if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify())
			{				
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		for (ContractContacts contractContact : contract.getContractContacts())
        {
            if (contractContact.getNotify() != null && contractContact.getNotify())
            {
                recipients.add(contractContact.getEmail());
            }
        }

		for (DealContacts dealContact : deal.getDealContacts())
        {
            if (dealContact.getNotify() != null && dealContact.getNotify())
            {
                recipients.add(dealContact.getEmail());
            }
        }

		return recipients;
	}

	/**
	 * A null titleId returns null without any lookup. Otherwise every problem adds a message:
	 * license not found, no known provider for the title, provider mismatch, or the title already
	 * linked to another license. If any message exists, one exception carrying all of them is
	 * thrown before anything is merged.
	 */
	public License associateTitle(final Long licenseId, final Long titleId)
            throws ContractManagerValidationException
    {
        if (titleId != null)
        {
            final List<String> validationMessages = new ArrayList<String>();

            final License license = this.findById(licenseId);
            final List<Long> titleIds = new ArrayList<Long>();
            titleIds.add(titleId);
            
            Map<Long, String> titleProviderMap = getAssets(titleIds);    

            if (license != null)
            {
            	final String providerId = titleProviderMap.get(titleId);    

            	if(providerId != null)
            	{
		            if (license.getContentProvider() != null && !providerId.equals(license.getContentProvider()))
		            {
		            	validationMessages.add("Title with titleId: [" + titleId +
		                    "] cannot associated with License [" + licenseId + "] as it belongs to a different Content Provider as compared to the License...");
		            }
		            else if (!assetAlreadyAdded(license, titleId))
                {
		                // Check whether the title is already associated with some license.
		                final List<SmAssets> associatedAssets = smAssetsManager.getAssociatedAssetsList(titleId);
                    
		                if (associatedAssets != null)
		                {
		                	boolean found = false;
		                    // Every existing association for the title adds its own message, so a
		                    // title linked to two licenses yields two messages. A null list and a
		                    // list with no match both let the title be added.
		                    for (SmAssets smAsset : associatedAssets)
                        {
		                    	// The stored id is parsed back to a number for the comparison, so
		                    	// a non-numeric stored id throws NumberFormatException.
		                    	if (new Long(smAsset.getId().getIdAsset()).longValue() == titleId.longValue())
		                    	{
		                    		found = true;
		                            validationMessages.add("Title with titleId: [" + titleId +
		                                "] is already associated with License [" + smAsset.getId().getIdLicense() + "]");
		                    	}
		                    }
		                    
		                    if (!found)
		                    {
		                    	addSmAssetsToLicense(licenseId, license, titleId);
		                    }
		                }
		                // Else the title is associated to no other license so fine to go ahead and associate.
                    else
		                {
		                	addSmAssetsToLicense(licenseId, license, titleId);
		                }
		            } else {
                        // A title already on this license is not an error. The method goes on to
                        // mergeAndNotify, so an update audit and email still occur.
                        log.info("Title with titleId: [" + titleId + "] is already associated with License [" + licenseId + "] and template is trying to re-associate.");
                    }
		        }
            	else
	            {
	            	validationMessages.add("Stop Piracy!!! Identify who is the provider of the content and I will be able to associate the title to a license.");
	            }
	        }
            else
            {
                validationMessages.add("Title with titleId: [" + titleId +
                        "] cannot associated with License [" + licenseId + "] as we could not find the License...");
            }

            if (!validationMessages.isEmpty())
            {
                throw new ContractManagerValidationException(validationMessages);
                }
				 			
            // Uses mergeAndNotify, not merge, so the license-level validate checks are not run for
            // an association.
            return mergeAndNotify(license);
        }
        return null;
}

    /**
     * Keeps only the given ids whose license is active and whose expiry is at or after the current
     * time. Under SQL comparison rules a null expiryDate never passes the check. Ids with no
     * license are absent from the result, and DISTINCT returns each id once.
     */
    @SuppressWarnings("unchecked")
	public List<Long> getActiveLicenses(final List<Long> licenseIds) 
    {
    	try
        {
        	final Query query = this.entityManager.createQuery("SELECT distinct license.idLicense from License license " +
        		"WHERE license.expiryDate >= :currentDate AND license.active = :isActive AND license.idLicense IN (:licenseIds)");
        	
        	query.setParameter("currentDate", new Date(), TemporalType.TIMESTAMP);
        	query.setParameter("isActive", Boolean.TRUE);
        	query.setParameter("licenseIds", licenseIds);
        	
        	final List<Long> activeLicenseIds = query.getResultList();

            log.debug("get successful");
            return activeLicenseIds;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
}
