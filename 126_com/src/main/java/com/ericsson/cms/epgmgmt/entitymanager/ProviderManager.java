/*
 * Manages Provider entities as a local stateless session bean over a transaction-scoped
 * EntityManager. Lookups use find by id, or named queries by name and for the full list. Creation
 * persists the provider's retrieval details before the provider itself. The three-argument create
 * also rejects duplicate names, runs the ProviderValidator, and links an existing EndpointDetails
 * and EpgFormat found by id. update validates, merges and then stamps the update date on the
 * managed copy. Business-rule failures surface as EpgmgmtException, and RuntimeExceptions are
 * logged and rethrown, except in the one-argument create, which turns them into a false result.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.validation.IProviderValidator;
import com.ericsson.cms.epgmgmt.validation.ProviderValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IProviderManager.class)
@Stateless
public class ProviderManager implements IProviderManager {

	private static final Log logger = LogFactory
			.getLog(ProviderManager.class);

	/**
	 * Each bean instance holds its own validator, and validateProvider delegates to it.
	 */
	private IProviderValidator providerValidator = new ProviderValidator();

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * Returns true when both persist calls succeed. If either throws, it logs the error and
	 * returns false, so callers must check the result because no exception escapes. Errors raised
	 * later at commit are outside this try.
	 */
	public boolean create(Provider provider) {
		if (logger.isDebugEnabled()) {
			logger.debug("create(Provider) - start");
		}

		try {
			// Retrieval details are persisted first so the provider refers to a managed row. A
			// null getRetrievalDetails makes persist throw, which yields false.
			entityManager.persist(provider.getRetrievalDetails());
			entityManager.persist(provider);
		} catch (RuntimeException rtEx) {
			logger.error("create(Provider)", rtEx);
			return false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("create(Provider) - end");
		}
		return true;
	}

	@Override
	public Provider getProvider(long id) {
		if (logger.isDebugEnabled()) {
			logger.debug("getProvider(long) - start");
		}

		Provider provider = null;
		try {
			// find returns null when no provider has this id, so callers must handle a null
			// result.
			provider = entityManager.find(Provider.class, id);
		} catch (RuntimeException rtEx) {
			logger.error("getProvider(long)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getProvider(long) - end");
		}
		return provider;
	}

	@Override
	public List<Provider> getProviders() {
		if (logger.isDebugEnabled()) {
			logger.debug("getProviders() - start");
		}

		List<Provider> providersList = null;
		try {
			Query query = entityManager.createNamedQuery(
					"Provider.findAll");
			providersList = query.getResultList();
		} catch (RuntimeException rtEx) {
			logger.error("getProviders()", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getProviders() - end");
		}
		return providersList;
	}

	public void removeProviderById(long id) {
		if (logger.isDebugEnabled()) {
			logger.debug("removeProviderById(long) - start");
		}

		try {
			// For an unknown id, find yields null and remove then throws IllegalArgumentException,
			// which is logged and rethrown.
			Provider provider = entityManager.find(Provider.class, id);
			entityManager.remove(provider);
		} catch (RuntimeException rtEx) {
			logger.error("removeProviderById(long)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("removeProviderById(long) - end");
		}
	}

	public Provider getProviderByName(String name) {
		if (logger.isDebugEnabled()) {
			logger.debug("getProviderByName(String) - start");
		}

		Provider provider = null;
		try {
			Query query = entityManager.createNamedQuery(
					"Provider.byName");
			query.setParameter("NAME", name);

			// No match raises NoResultException, handled below as a null return. Several providers
			// with the same name raise NonUniqueResultException, which is logged and rethrown.
			provider = (Provider) query.getSingleResult();
		} catch (NoResultException etEx) {
			// No provider with this name is not an error
			return provider;
		} catch (RuntimeException rtEx) {
			logger.error("getProviderByName(String)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getProviderByName(String) - end");
		}
		return provider;
	}

	public void update(Provider provider) throws EpgmgmtException {
		if (logger.isDebugEnabled()) {
			logger.debug("update(Provider) - start");
		}

		try {
			validateProvider(provider);
			// merge copies the detached state onto a managed instance. The date is set on that
			// returned copy, so it is written at commit; the argument itself is not tracked.
			Provider existingProvider = entityManager.merge(provider);
			existingProvider.setUpdateDate(new Date());
		} catch (EpgmgmtException ex) {
			throw ex;
		} catch (RuntimeException rtEx) {
			logger.error("update(Provider)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("update(Provider) - end");
		}
	}

	
	/**
	 * Only runtime errors are logged here, so business-rule failures reach callers as a plain
	 * EpgmgmtException.
	 */
	private void validateProvider(Provider provider) throws EpgmgmtException {
		try {
			providerValidator.validateProvider(provider);
		} catch (EpgmgmtException e) {
			throw e;
		} catch (RuntimeException e) {
			logger.error("RuntimeException inside epgmgmt Validation ", e);
			throw e;
		}

	}

	public void create(Long endPointDetailsID, Provider provider,
			Long formatTypeID) throws EpgmgmtException {
		if (logger.isDebugEnabled()) {
			logger.debug("create(Long, Provider,Long) - start");
		}

		try {
			// A name already in use stops creation with an EpgmgmtException before validation or
			// any database write.
			Provider providerObj = getProviderByName(provider.getName());
			logger.debug("create(Long, Provider) - start provider.getName() :"
					+ provider.getName());
			if (providerObj != null) {
				List<String> errorMessages = new ArrayList<String>();
				String tempvalues = "";
				Object[] values = { tempvalues };
				errorMessages
						.add(MessageFormat.format(
								ErrorMessages
										.getString("epgmgmt.duplicate.invalid"),
								values));
				throw new EpgmgmtException(errorMessages);
			}

			validateProvider(provider);
			// The endpoint details and the format are loaded by id so the provider links to
			// existing rows rather than creating new ones.
			EndpointDetails ed = entityManager.find(EndpointDetails.class,
					endPointDetailsID);
			logger.debug("create(Long, Provider) - start formatTypeID :"
					+ formatTypeID);

			EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class,
					formatTypeID);
			// If either the endpoint details or the format id is not found, nothing is persisted
			// and an EpgmgmtException is raised.
			if (ed == null || returnEpgFormat == null) {
				throw new EpgmgmtException("Endpoint details or EPG format not found");
			}
			if (ed != null && returnEpgFormat != null) {
				provider.getRetrievalDetails().setEndpointTypeDetails(ed);
				provider.setEpgFormat(returnEpgFormat);
				// The persist order matches the one-argument create: retrieval details first, then
				// the provider that refers to them.
				entityManager.persist(provider.getRetrievalDetails());
				entityManager.persist(provider);
			}
		} catch (EpgmgmtException ex) {
			throw ex;
		} catch (RuntimeException rtEx) {
			logger.error("create(Long, Provider,Long)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("create(Long, Provider) - end");
		}
	}

}
