/*
 * Stateless EJB that manages License entities through a JPA EntityManager: it creates, updates and
 * deletes them, loads them with several different fetch graphs, lists them with paging and
 * filters, and links titles to them. Create and update first validate the license, replace detail
 * languages with managed references, store the entity, write an audit record and mail the contacts
 * flagged for notification. Deletion is refused with a validation exception while a licensing rule
 * still points at the license. Title linking asks the title search service for each title's
 * provider and attaches only titles whose provider agrees with the license's content provider.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.LicenseValidator;
import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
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
import com.ericsson.service.ContractManagerEntityNotFoundException;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IPlatformManager;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.core.PMMException;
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
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(ICMLicenseManager.class)
@TransactionAttribute
public class CMLicenseManager implements ICMLicenseManager {

	/**
	 * One validator per bean instance; it runs last in validate and receives this manager along
	 * with the field manager and entity manager.
	 */
	private final ILicenseValidator validator = new LicenseValidator();
	
    private static final Log log = LogFactory.getLog(CMLicenseManager.class);
    
    /**
     * Compared with the trimmed providerId filter in getLicenses; when it matches, licenses with
     * no content provider are returned as well.
     */
    private static final String NULL = "null";
     
	@EJB
	private IFieldManager fieldManager; 
	
	@EJB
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
	 * Resolved once, when the bean is constructed, from the service registry rather than injected;
	 * only validate uses it, to check the content provider.
	 */
	private final IPartnerManagement partnerManagement = ServiceRegistry.getDefault()
			.lookup(IPartnerManagement.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Validation runs before anything is touched, so a failing license is neither stored, audited
	 * nor mailed.
	 */
	public void persist(final License transientInstance) throws ContractManagerValidationException {
		log.debug("persisting License instance");
		validate(transientInstance);

        // Replace each language of the license details with a managed reference.
        for (LicenseDetails ld : transientInstance.getLicenseDetails()) {
            // getReference yields a managed reference by id without loading the row, so the stored
            // details point at existing Language rows and not at the caller's objects.
            List<Language> persistentLanguages = new ArrayList<Language>();
            for (Language language : ld.getLanguages()) {
                persistentLanguages.add(entityManager.getReference(Language.class, language.getIdLanguage()));
            }
            // Clearing and refilling keeps the same collection instance that the detail already
            // holds.
            ld.getLanguages().clear();
            ld.getLanguages().addAll(persistentLanguages);
        }

        entityManager.persist(transientInstance);
        log.debug("persist successful");

        // Log into audit table displaying events as New Audits in the audit table.
        Object[] values = { transientInstance.getName(), transientInstance.getIdLicense() };
        auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.CREATE.getValue(),
                MessageFormat.format(AuditMessages.getString("audit.license.create"), values));

        // getRecipients follows license.getDeal(), so the license must carry a deal with an id.
        sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
	}

	public void remove(final License persistentInstance) throws ContractManagerValidationException {
		log.debug("removing License instance");
		
		Long licenseId = persistentInstance.getIdLicense();
		// canLicenseBeDeleted either returns true or throws, so this branch runs whenever no
		// exception is raised.
		if (canLicenseBeDeleted(licenseId)) {
			// Recipients and name are read while the license is still managed, before the remove
			// call.
			final Set<String> recipients = getRecipients(persistentInstance);
			final String name = persistentInstance.getName();
	
			entityManager.remove(persistentInstance);
			log.debug("remove successful"); 
			
			// Log into audit table displaying events as Deleted Audits in the audit table.
			Object[] values = { persistentInstance.getName(), persistentInstance.getIdLicense() };
			auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.DELETE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.license.delete"), values));
	
			sendEmail(name, recipients, "deleted");
		}
	}

	/**
	 * Never returns false: a linked rule causes a throw, and otherwise the result is true. For
	 * example, rule "R1" with id 7 on license 3 produces the message "Rule[R1(7)] associated with
	 * licenseId[3]. Please delete the rule before you can delete the license."
	 */
	private boolean canLicenseBeDeleted(Long licenseId) throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		boolean canDelete = true;
		LicensingRule rule = licensingRuleManager.getLicensingRule(licenseId); 
		if (rule != null) {
			canDelete =  false;
			log.debug("Rule[" + rule.getRuleName() + "(" + rule.getRuleId() +  
					")] associated with licenseId[" + licenseId + "]. Cannot delete license.");
			
			validationMessages.add("Rule[" + rule.getRuleName() + "(" + rule.getRuleId() +
					")] associated with licenseId[" + licenseId + "]. Please delete the rule before you can delete the license.");
			throw new ContractManagerValidationException(validationMessages);	
		}
		
		return canDelete;
	}

	/**
	 * Validates, then shares the language, merge, audit and mail steps with associateTitle through
	 * mergeAndNotify.
	 */
	public License merge(final License detachedInstance) throws ContractManagerValidationException {
		log.debug("merging License instance");
		validate(detachedInstance);
		
        return mergeAndNotify(detachedInstance);
	}

    /**
     * Performs no validation of its own; callers decide whether to validate. Returns the managed
     * copy, while the audit record and mail use the detached argument's name and id.
     */
    private License mergeAndNotify(final License detachedInstance) {
        // Replace each language of the license details with a managed reference.
        for (LicenseDetails ld : detachedInstance.getLicenseDetails()) {
            List<Language> persistentLanguages = new ArrayList<Language>();
            for (Language language : ld.getLanguages()) {
                persistentLanguages.add(entityManager.getReference(Language.class, language.getIdLanguage()));
            }
            ld.getLanguages().clear();
            ld.getLanguages().addAll(persistentLanguages);
        }

        // merge returns the managed instance; the argument itself stays detached.
        final License result = entityManager.merge(detachedInstance);
        log.debug("merge successful");

        // Log into audit table displaying events as Updated Audits in the audit table.
        Object[] values = { detachedInstance.getName(), detachedInstance.getIdLicense() };
        auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.UPDATE.getValue(),
                MessageFormat.format(AuditMessages.getString("audit.license.update"), values));

        sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
        
        return result;
    }

	/**
	 * Returns null when no license has this id.
	 */
	public License findById(final Long id) {
		log.debug("getting License instance with id: " + id);
		final License license = entityManager.find(License.class, id);
		log.debug("get successful");
		return license;
	}

	public License findByName(final String name) {
		log.debug("getting License instance with name: " + name);
		
		// Several licenses may share a name; the first row of an unordered result is returned, or
		// null when there are none.
		final Query query = entityManager.createQuery("SELECT license FROM License license WHERE license.name=:NAME");
        query.setParameter("NAME", name); 
		
		final List<License> licenses = query.getResultList();
		
		return licenses.isEmpty() ? null : licenses.get(0);
	}

	@Override
	public License getFullLicense(final Long key) {
		final Query query = entityManager.createQuery("SELECT DISTINCT license " +
				"from License license " +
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
		return (License)query.getSingleResult();
	}
	
	public License getFullLicenseForXml(final Long key) {
		final Query query = entityManager.createQuery("SELECT DISTINCT license " +
				"from License license " +
				"LEFT JOIN FETCH license.deal d " +
				"LEFT JOIN FETCH license.licenseDetails ld " +
				"LEFT JOIN FETCH ld.currency " +
				"LEFT JOIN FETCH ld.distributionManagements dm " +
				"LEFT JOIN FETCH dm.deliveryMethod " +
				"LEFT JOIN FETCH dm.ownership " +
				"LEFT JOIN FETCH dm.media " +
				"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " +
				"LEFT JOIN FETCH ldcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH ld.revenuePricings rp " +
				"LEFT JOIN FETCH rp.currency " +
				"LEFT JOIN FETCH ld.languages " +
				"LEFT JOIN FETCH ld.platform " +
				"LEFT JOIN FETCH ld.device " +
				"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " +
				"LEFT JOIN FETCH lcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH license.licenseType " +
				"LEFT JOIN FETCH license.smAssets " +
				"WHERE license.idLicense = :ID");

		query.setParameter("ID", key);
		log.debug("get successful");
		return (License)query.getSingleResult();
	}
	
	public License getFullLicenseForIngest(final Long key) {
		License license = null;
		// Same graph as the XML variant plus licenseDocuments.
		final Query query = entityManager.createQuery("SELECT DISTINCT license " +
				"from License license " +
				"LEFT JOIN FETCH license.deal d " +
				"LEFT JOIN FETCH license.licenseDetails ld " +
				"LEFT JOIN FETCH ld.currency " +
				"LEFT JOIN FETCH ld.distributionManagements dm " +
				"LEFT JOIN FETCH dm.deliveryMethod " +
				"LEFT JOIN FETCH dm.ownership " +
				"LEFT JOIN FETCH dm.media " +
				"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " +
				"LEFT JOIN FETCH ldcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH ld.revenuePricings rp " +
				"LEFT JOIN FETCH rp.currency " +
				"LEFT JOIN FETCH ld.languages " +
				"LEFT JOIN FETCH ld.platform " +
				"LEFT JOIN FETCH ld.device " +
				"LEFT JOIN FETCH license.licenseDocuments " +
				"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " +
				"LEFT JOIN FETCH lcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH license.licenseType " +
				"LEFT JOIN FETCH license.smAssets " +
				"WHERE license.idLicense = :ID");

		query.setParameter("ID", key);
		log.debug("get successful");
		// Only a missing license is caught: it is logged and null is returned. Other query
		// failures propagate.
		try {
			license = (License)query.getSingleResult();
		} catch (NoResultException e) {
			log.error("the license is not exists. ", e);
		}
		return license;
	}

	public License getFullLicenseForIngestByExternalId(final String key) {
		// Same graph as getFullLicenseForIngest, but keyed on externalId. It throws
		// NoResultException when no license matches and NonUniqueResultException when more than
		// one does.
		final Query query = entityManager.createQuery("SELECT DISTINCT license " +
				"from License license " +
				"LEFT JOIN FETCH license.deal d " +
				"LEFT JOIN FETCH license.licenseDetails ld " +
				"LEFT JOIN FETCH ld.currency " +
				"LEFT JOIN FETCH ld.distributionManagements dm " +
				"LEFT JOIN FETCH dm.deliveryMethod " +
				"LEFT JOIN FETCH dm.ownership " +
				"LEFT JOIN FETCH dm.media " +
				"LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " +
				"LEFT JOIN FETCH ldcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH ld.revenuePricings rp " +
				"LEFT JOIN FETCH rp.currency " +
				"LEFT JOIN FETCH ld.languages " +
				"LEFT JOIN FETCH ld.platform " +
				"LEFT JOIN FETCH ld.device " +
				"LEFT JOIN FETCH license.licenseDocuments " +
				"LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " +
				"LEFT JOIN FETCH lcf.field fld " +
				"LEFT JOIN FETCH fld.fieldDropdowns " +
				"LEFT JOIN FETCH license.licenseType " +
				"LEFT JOIN FETCH license.smAssets " +
				"WHERE license.externalId = :ID");

		query.setParameter("ID", key);
		log.debug("get successful");
		return (License)query.getSingleResult();
	}
	
	@Override
	public List<License> findByDealId(final Long dealId) {
		// Returns every license whose deal has the given id, in no defined order.
		final Query query = entityManager.createQuery(
				"SELECT license from License license WHERE license.deal.idDeal = " + dealId);
		log.debug("get successful");
		return query.getResultList();
	}
	
	public int count() {
		
		// Count query built by QueryBuilder over the License entity with alias lic; the long
		// result is narrowed to int.
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("license", License.class, "lic");
		
		criteria.addParameter(e);
		
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		
		
		final Query query = entityManager.createQuery(s);
		long count = (Long) query.getSingleResult();
		return (int)count;
	}
	
	/**
	 * Return all licenses
	 */
	@Override
	public List<License> getAllLicenses() {
		// The inner JOIN FETCH excludes licenses that have no licenseType.
		final Query query = entityManager.createQuery("SELECT license from License license JOIN FETCH license.licenseType");
		final List<License> licenses = query.getResultList();
		
		log.debug("get successful");
		return licenses;
	}
	
	public List<License> getLicenses(int start, int length, String sortProperty, boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("license", License.class, "lic");
		
		// Ascending unless isAscending is false; sortProperty is passed to the query builder
		// unchanged.
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}
		
		e.addParameter(new SortParameter(sortProperty, sortOrder));
		
		criteria.addParameter(e);
		
		// Paging is set both on the criteria and on the query. A length of 0 means no limit, so
		// start 20 with length 10 returns rows 21 to 30, and start 20 with length 0 returns every
		// row from 21 on.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);
		
		String s = getQuery(criteria);
		
		final Query query = entityManager.createQuery(s);
		query.setFirstResult(start);
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
		
		return query.getResultList();
	}

	public List<License> getLicenses(final int start, final int count, final Date modifiedAfter, final Long titleId, final String providerId, final Boolean active) throws ContractManagerEntityNotFoundException {
		// The LEFT JOIN keeps licenses without assets when no title filter is given, and DISTINCT
		// removes the duplicates produced by licenses with several assets. Example: titleId 5,
		// providerId "null" and active true give "... where (assets.id.idAsset = :titleId) and
		// (lic.contentProvider = :providerId or lic.contentProvider is null) and lic.active =
		// :isActive order by lic.idLicense".
		String qry = "select distinct lic from License lic left JOIN lic.smAssets assets ";
		String orderBy = " order by lic.idLicense";
		String whereClause = "";

		// Records whether a condition has already been written, so each later condition is
		// prefixed with " and " instead of " where ".
		boolean add = false;

		// whereClause is " where " only when at least one filter is non-null; otherwise no where
		// clause is added.
		if (modifiedAfter != null || titleId != null || providerId !=null || active != null) {
			whereClause = " where ";
		}    

		if (modifiedAfter != null) {
			qry +=  whereClause + " lic.updateDate >= :modifiedAfter ";
			add = true;
		}

		if (titleId != null) {
			qry += ( add ? " and " : whereClause) + " (assets.id.idAsset = :titleId ) ";
			add = true;
		}

		if (providerId != null) {
				// Only the sentinel check trims the value; the parameter is later bound to
				// providerId exactly as given.
				if (NULL.equals(providerId.trim())) {
					qry += (add ? " and " : whereClause) + " (lic.contentProvider = :providerId or lic.contentProvider is null ) ";
				}
				else {
					qry += (add ? " and " : whereClause) + " (lic.contentProvider = :providerId ) ";
				}
			add = true;
		}

		if (active != null) {
			qry += (add ? " and " : whereClause)	+ " lic.active = :isActive ";
			add = true;
		}

		qry += orderBy;
		final Query query = entityManager.createQuery(qry);

		// Each parameter is bound only when its condition was added to the text, because JPA
		// rejects a parameter name that is not in the query.
		if (active != null)
			query.setParameter("isActive", active);
		if (providerId != null)
			query.setParameter("providerId", providerId);
		if (titleId != null)
			query.setParameter("titleId", titleId.toString());
		if (modifiedAfter != null)
			query.setParameter("modifiedAfter", modifiedAfter, TemporalType.TIMESTAMP);
		// count is passed through unchanged; unlike the paged getLicenses, 0 is not treated as
		// unlimited.
		query.setFirstResult(start);
		query.setMaxResults(count);

		List<License> licenses = query.getResultList();

		log.debug("get successful");
		return licenses;
	}

	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}
	
	/**
	 * Checks run in a fixed order, and the first failure throws: null license, content provider,
	 * then for each detail its site, platform and device, and finally the shared validator.
	 */
	private void validate(final License license) throws ContractManagerValidationException {
		
		if (license == null) {
			throw new ContractManagerValidationException(
					ValidationMessages.getString("audit.license.null"));
		}
		
		if (license.getContentProvider() != null) {
			try {
				// The returned partner is ignored; the call only confirms that the provider
				// resolves. A PMMException is rewrapped with its message and cause.
				partnerManagement.getSourceOrSelfPartner(license.getContentProvider());
			} catch (PMMException e) {
				throw new ContractManagerValidationException(e.getMessage(), e);
			}
		}
		
		for (final LicenseDetails ld : license.getLicenseDetails()) {
			// The site is looked up by its trimmed delivery location name, and a null result means
			// the site does not exist.
			if (ld.getDeliveryLocation() != null && siteManager.getSiteByName(ld.getDeliveryLocation().trim()) == null) {
				throw new ContractManagerValidationException(
					"Site [" + ld.getDeliveryLocation() + "] does not exist in CMS.");
			}
			
			if (ld.getPlatform() != null) {
				// The platform is found by the trimmed description of the detail's platform; its
				// device list is then used for the device check.
				final Platform platform = platformManager.findByName(ld.getPlatform().getDescription().trim());
				
				if (platform == null) {
					throw new ContractManagerValidationException(
						"Platform [" + ld.getPlatform() + "] does not exist in CMS.");
				}
				
				if (ld.getDevice() != null) {
					boolean foundIt = false;
					// Device names are compared after trimming both sides, and the loop stops at
					// the first match.
					for (final Device device : platform.getDevices()) {
						if (device != null & device.getDeviceName().trim().equals(ld.getDevice().getDeviceName().trim())) {
							foundIt = true;
							break;
						}
					}
					
					if (!foundIt) {
						throw new ContractManagerValidationException(
							"Device [" + ld.getDevice() + "] does not exist for Platform [" + platform.getDescription() + "] .");
					}
				}
			}
		}
		
		validator.validate(license, fieldManager, entityManager, this);
	}
	
	/**
	 * Title ids are added only if they are not yet on the license, the search service returned a
	 * provider for them, and that provider equals the license's content provider (any provider is
	 * accepted when the license has none). Other ids are skipped silently. merge then validates,
	 * audits and mails.
	 */
	public void addAssets(long licenseId, List<Long> titleIds) throws ContractManagerValidationException {
		License license = findById(licenseId);
		// The search runs for every id before the license's existence is checked.
		Map<Long, String> titleProviderMap = getAssets(titleIds);
		List<Long> titleIdsToAdd = new ArrayList<Long>();
		if (license != null) {
			for (Long titleId : titleIds) {
				if (!assetAlreadyAdded(license, titleId)) {
					String providerId = titleProviderMap.get(titleId);
					if (providerId != null 
							&& (license.getContentProvider() == null || providerId.equals(license.getContentProvider()))) {
						titleIdsToAdd.add(titleId);
					}
				}
			}
			for (Long titleId : titleIdsToAdd) {
				addSmAssetsToLicense(licenseId, license, titleId);
			}
		}
		merge(license);
	}

	private void addSmAssetsToLicense(long licenseId, License license, Long titleId) {
		// The composite key pairs the title id, as a string, with the license id; the new row only
		// joins the license's collection here.
		SmAssetsId smAssetsId = new SmAssetsId(titleId.toString(), licenseId);
		SmAssets smAssets = new SmAssets(smAssetsId, license);
		license.getSmAssets().add(smAssets);
	}

	private Map<Long, String> getAssets(List<Long> assetIds) {
		List<SearchColumn> sc = new ArrayList<SearchColumn>();
		// Requests a single column, the title's provider identifier, so index 0 of each row is
		// that provider.
		sc.add(new SearchColumn("Package/Title", "/Fields/ProviderInfo/Identifier/Id", FieldType.ASSET, "string", false));
		Map<Long, String> titleProviderMap = new HashMap<Long, String>();
		TitleSearchResult result = searchService.getMasterTitleSearchResults(assetIds, sc);
		// A null search result yields an empty map. Titles missing from the result are also
		// missing from the map, so their lookup returns null and they are rejected by callers.
		if (result != null) {
			List<TitleSearchResult.SearchRow> searchResults = result.getRows();
			for (TitleSearchResult.SearchRow searchRow : searchResults) {
				titleProviderMap.put(searchRow.getId(), searchRow.getFirstValueAsString(0));
			}			
		}
		return titleProviderMap;
	}

	private boolean assetAlreadyAdded(License license, Long id) {
		boolean alreadyAdded = false;
		for (SmAssets smAssets : license.getSmAssets()) {
			// Ids are compared in their string form, matching how SmAssetsId stores them.
			if (smAssets.getId().getIdAsset().equals(id.toString())) {
				alreadyAdded = true;
				break;
			}
		}
		return alreadyAdded;
	}

	private void sendEmail(final String name, final Set<String> recipients, final String activity) {
		// For example, activity "created" and name "Gold" produce the subject "License created"
		// and the body "License Gold was created".
		final String subject = "License " + activity;
		final String body = "License " + name + " was " + activity;
		
		MailUtil.sendMail(subject, body, recipients);
	}

	/**
	 * Collects the e-mails of the copyright holder, contract and deal contacts that want to be notified.
	 */
	private Set<String> getRecipients(final License license) {
		final Set<String> recipients = new HashSet<String>();
		
		final Deal deal = entityManager.getReference(Deal.class, license.getDeal().getIdDeal());
		final Contract contract = deal.getContract();
        final CopyrightHolder copyrightHolder = contract.getCopyrightHolder();

        for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()) {
            if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()) {
                recipients.add(copyrightHolderContact.getEmail());
            }
        }
		
		for (final ContractContacts contractContact : contract.getContractContacts()) {
			if (contractContact.getNotify() != null && contractContact.getNotify()) {
				recipients.add(contractContact.getEmail());
			}
		} 
		
		for (final DealContacts dealContact : deal.getDealContacts()) {
			if (dealContact.getNotify() != null && dealContact.getNotify()) {
				recipients.add(dealContact.getEmail());
			}
		}
		return recipients;
	}

    public License associateTitle(Long licenseId, Long titleId) throws ContractManagerValidationException {
        // A null titleId returns null without any lookup, audit or mail.
        if (titleId != null) {
        	List<String> validationMessages = new ArrayList<String>();
           
		// Problems are collected as messages and thrown together; the merge runs only if the list
		// stays empty.
		License license = findById(licenseId);
		List<Long> titleIds = new ArrayList<Long>();
           titleIds.add(titleId);
		Map<Long, String> titleProviderMap = getAssets(titleIds);
        if (license != null) {
	            String providerId = titleProviderMap.get(titleId);
	            if(providerId != null ){
	             	// A provider mismatch is rejected only when the license names a provider; a
	             	// license without one accepts any known provider.
	             	if (license.getContentProvider() != null && !providerId.equals(license.getContentProvider())) {
						validationMessages.add("Title with titleId: [" + titleId + "] cannot associated with License [" + licenseId + "] as it belongs to a different Content Provider as compared to the License...");
					} else {
						if (!assetAlreadyAdded(license, titleId)) {
								// Lists the asset rows for this title on any license; a match
								// means the title is already linked elsewhere, and the message
								// names that license.
								List<SmAssets> associatedAssets = smAssetsManager.getAssociatedAssetsList(titleId);
								
								//Important note: Currently we allow only a title to be associated to only one license.
								
								if (associatedAssets != null){
									boolean found = false;
									for (SmAssets smAsset: associatedAssets){
										// The stored string id is parsed to a long before
										// comparison, so a non-numeric stored id throws
										// NumberFormatException.
										if (new Long (smAsset.getId().getIdAsset()).longValue() == titleId.longValue()) {
											found = true;
											validationMessages.add("Title with titleId: [" + titleId + "] is already associated with License [" + smAsset.getId().getIdLicense() + "]");
										}
									}
									if (!found) {
										addSmAssetsToLicense(licenseId, license, titleId);
									}
								} else {
									addSmAssetsToLicense(licenseId, license, titleId);
								}
						} else {
							// Re-linking a title to the same license only logs; no message is
							// added, so the merge, audit and mail still follow.
							log.info("Title with titleId: [" + titleId + "] is already associated with License [" + licenseId + "] and template is trying to re-associate.");
						}
						
				}
	            }else{
	            	// Reached when the search returned no provider for the title.
	            	validationMessages.add("Stop Piracy!!! Identify who is the provider of the content and I will be able to associate the title to a license.");
	            }
           } else {
				validationMessages.add("Title with titleId: [" + titleId +
						"] cannot associated with License [" + licenseId + "] as we could not find the License...");
		}
           if (!validationMessages.isEmpty()) {
       		throw new ContractManagerValidationException(validationMessages);
       	}

           // Merges without calling validate.
           return mergeAndNotify(license);
        }
		return null;
    }

	public List<Long> getActiveLicenses(List<Long> licenseIds) {
		// A license counts as active when its flag is true, its expiry date is not before now, and
		// its id is in the list. For example, ids [1, 2] where 2 expired yesterday return [1].
		final Query query = entityManager.createQuery("SELECT distinct license.idLicense from License license "
				+ "WHERE license.expiryDate >= :currentDate AND license.active = :isActive AND license.idLicense IN (:licenseIds)");
        query.setParameter("currentDate", new Date(), TemporalType.TIMESTAMP);
        query.setParameter("isActive",  Boolean.TRUE);
        query.setParameter("licenseIds", licenseIds);
        final List<Long> activeLicenseIds = query.getResultList();
        log.debug("get successful");
		return activeLicenseIds;
	}
	
}
