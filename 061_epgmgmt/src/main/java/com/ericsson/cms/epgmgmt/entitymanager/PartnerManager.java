/*
 * Manages partners, and their provider and publisher subtypes, through a transaction-scoped JPA
 * entity manager. Creates and updates run PartnerValidator first, so invalid data throws
 * DataValidationException before anything is written. Single lookups by id load their group
 * collections inside the transaction, and lookups by name return null when nothing matches.
 * Removing a provider first disables its export tasks, which come from the task manager.
 * canDeleteProvider uses plain JDBC on the configured data source to count a provider's rows
 * across the configured tables and compare the total with a threshold.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.validation.PartnerValidator;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class PartnerManager implements IPartnerManager {
	private static Log logger = LogFactory.getLog(PartnerManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * Supplies the export tasks that are disabled when a provider is removed.
	 */
	private ITaskManager taskManager;

	/**
	 * Data source for the JDBC counts in canDeleteProvider; a new JdbcTemplate is built on it for
	 * each call.
	 */
	private DataSource dataSource;

	/**
	 * Tables counted by canDeleteProvider; each is queried by a PROVIDER_ID column.
	 */
	private String[] productionTables;

	/**
	 * Row total above which canDeleteProvider reports that a provider can't be deleted.
	 */
	private long deleteProviderRecordThreshold;

	@Transactional
	public long create(Partner partner) throws DataValidationException {
		logger.debug("create(Partner) - start"); //$NON-NLS-1$

		partner.setId(null); // make sure new partner will be created
		// Validation runs before persist, so a rejected partner throws DataValidationException and
		// nothing is stored.
		new PartnerValidator(entityManager).validatePartner(partner);
		entityManager.persist(partner);

		logger.debug("create(Partner) - end"); //$NON-NLS-1$

		return partner.getId();
	}

	@Override
	@Transactional
	public Partner getPartner(long id) {
		logger.debug("getPartner(long) - start"); //$NON-NLS-1$

		Partner partner = entityManager.find(Partner.class, id);
		if (partner != null) {
			// Calling size() loads both collections while the transaction is open, so callers can
			// read them after it ends even if they are mapped lazily.
			partner.getNormalizationGroups().size();
			partner.getValidationGroups().size();
		}

		logger.debug("getPartner(long) - end"); //$NON-NLS-1$

		return partner;
	}

	@Transactional
	public List<Partner> getPartners() {
		logger.debug("getPartners() - start"); //$NON-NLS-1$

		Query query = entityManager.createNamedQuery("Partner.findAll");
		@SuppressWarnings("unchecked")
		List<Partner> partners = query.getResultList();

		logger.debug("getPartners() - end"); //$NON-NLS-1$

		return partners;
	}

	@Transactional
	public Partner getPartnerByName(String name) {
		try {
			logger.debug("getPartners() - start"); //$NON-NLS-1$

			Query query = entityManager.createNamedQuery("Partner.byName");
			query.setParameter("NAME", name);
			// getSingleResult throws NoResultException when nothing matches, which is caught below
			// to return null. More than one match is not caught.
			Partner partner = (Partner) query.getSingleResult();

			logger.debug("getPartners() - end"); //$NON-NLS-1$

			return partner;
		} catch (NoResultException e) {
			return null;
		}
	}

	@Transactional
	public void removePartnerById(long id) {
		logger.debug("removePartnerById(long) - start"); //$NON-NLS-1$

		Partner partner = entityManager.find(Partner.class, id);
		// find returns null for an unknown id, in which case there is nothing to remove. Export
		// tasks of a provider are disabled before it is removed.
		if (partner == null) {
			logger.debug("removePartnerById(long) - end"); //$NON-NLS-1$
			return;
		}
		if (partner.getPartnerType() == PartnerTypeEnum.Provider) { // disable provider tasks
			disableReceivers(partner);
		}

		entityManager.remove(partner);

		logger.debug("removePartnerById(long) - end"); //$NON-NLS-1$
	}

	private void disableReceivers(Partner partner) {
		// Each export task of the provider is marked disabled before the provider row is removed.
		List<Task> tasks = taskManager.getExportTasksForProvider(partner.getId());
		for (Task task : tasks) {
			task.setEnabled(false);
		}
	}

	@Transactional
	public void update(Partner partner) throws DataValidationException {
		logger.debug("update(Partner) - start");
		new PartnerValidator(entityManager).validatePartner(partner);
		// merge returns the managed copy. The update date is set on that copy, so it is written at
		// commit, while the caller's object keeps its old date.
		Partner existingPartner = entityManager.merge(partner);
		existingPartner.setUpdateDate(new Date());
		logger.debug("update(Partner) - end");
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<Provider> getAllProviders() {
		logger.debug("getAllProviders() - start"); //$NON-NLS-1$

		List<Provider> providersList = null;
		Query query = entityManager.createNamedQuery("Provider.findAll"); //$NON-NLS-1$
		providersList = query.getResultList();

		logger.debug("getAllProviders() - end"); //$NON-NLS-1$
		return providersList;
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<Publisher> getAllPublishers() {
		logger.debug("getAllPublisher() - start"); //$NON-NLS-1$

		List<Publisher> publishers = null;

		Query query = entityManager.createNamedQuery("Publisher.findAll"); //$NON-NLS-1$
		publishers = query.getResultList();

		logger.debug("getAllPublisher() - end"); //$NON-NLS-1$
		return publishers;
	}

	@Override
	@Transactional
	public Provider getProvider(long id) {
		logger.debug("getProvider(long) - start");

		Provider provider = null;
		provider = entityManager.find(Provider.class, id);
		if (provider != null) {
			// Loads both group collections inside the transaction, as getPartner does.
			provider.getValidationGroups().size();
			provider.getNormalizationGroups().size();
		}
		logger.debug("getProvider(long) - end");
		return provider;
	}

	@Override
	@Transactional
	public Publisher getPublisher(long id) {
		logger.debug("getPublisher(long) - start");

		Publisher publisher = null;
		publisher = entityManager.find(Publisher.class, id);
		if (publisher != null) {
			// Only the normalization groups are loaded for a publisher.
			publisher.getNormalizationGroups().size();
		}
		logger.debug("getPublisher(long) - end");
		return publisher;
	}

	@Transactional
	public Publisher getPublisherByName(String publisherName) {
		logger.debug("getPublisherByName(String) - start");

		Publisher publisher = null;

		try {
			Query query = entityManager.createNamedQuery("Publisher.byName"); //$NON-NLS-1$
			query.setParameter("NAME", publisherName); //$NON-NLS-1$
			publisher = (Publisher) query.getSingleResult();
		} catch (NoResultException etEx) {
			// publisher is still null here, so no match returns null.
			return publisher;
		}
		logger.debug("getPublisherByName(String) - end");
		return publisher;
	}

	@Transactional
	public Provider getProviderByName(String name) {
		logger.debug("getProviderByName(String) - start"); //$NON-NLS-1$

		Provider provider = null;
		try {
			Query query = entityManager.createNamedQuery("Provider.byName"); //$NON-NLS-1$
			query.setParameter("NAME", name); //$NON-NLS-1$

			provider = (Provider) query.getSingleResult();

		} catch (NoResultException etEx) {
			return provider;
		}

		logger.debug("getProviderByName(String) - end"); //$NON-NLS-1$
		return provider;
	}

	/**
	 * Runs the same named query as getAllProviders but returns the result as a list of Partner.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public List<Partner> getProviders() {
		logger.debug("getAllProviders() - start");

		List<Partner> providersList = null;
		Query query = entityManager.createNamedQuery("Provider.findAll");
		providersList = query.getResultList();

		logger.debug("getAllProviders() - end");
		return providersList;
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<Partner> getPublishers() {
		logger.debug("getAllPublisher() - start");

		List<Partner> publishers = null;

		Query query = entityManager.createNamedQuery("Publisher.findAll");
		publishers = query.getResultList();

		logger.debug("getAllPublisher() - end");
		return publishers;
	}

	/**
	 * Adds up this provider's row counts table by table and stops as soon as the running total
	 * exceeds the threshold, returning the threshold; -1 means the total never exceeded it. With a
	 * threshold of 100 and counts of 60 then 50, the total reaches 110 after the second table, so
	 * it returns 100 without querying later tables. A total of exactly 100 returns -1, as does an
	 * empty table list.
	 */
	@Transactional
	public long canDeleteProvider(long id) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		long totalRecrodCont = 0;
		for (String table : productionTables) {
			String sqlCmd = String.format("select count(*) from %s where PROVIDER_ID =%d", table, id);
			totalRecrodCont += jdbcTemplate.queryForLong(sqlCmd);
			if (totalRecrodCont > deleteProviderRecordThreshold) {
				return deleteProviderRecordThreshold;
			}
		}
		return -1;// can be deleted
	}

	@Transactional(readOnly = true)
	public long countProviders() {
		// A JPQL count returns a Long, which the cast unboxes; with no rows it is 0.
		return (Long) entityManager.createNamedQuery("Provider.countAll").getSingleResult();
	}

	@Transactional(readOnly = true)
	public long countPublishers() {
		return (Long) entityManager.createNamedQuery("Publisher.countAll").getSingleResult();
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setProductionTables(String[] productionTables) {
		this.productionTables = productionTables;
	}

	public void setDeleteProviderRecordThreshold(long deleteProviderRecordThreshold) {
		this.deleteProviderRecordThreshold = deleteProviderRecordThreshold;
	}

}
