/*
 * Handles Publisher entities as a local stateless session bean over a transaction-scoped
 * EntityManager, with no validation step. create persists the publish details before the
 * publisher. Reads go through find or the Publisher.byName and Publisher.findAll named queries.
 * Removal finds by id and then removes. update merges and stamps the update date on the managed
 * copy. Every method logs a RuntimeException and rethrows it, so failures always reach the caller.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IPublisherManager.class)
@Stateless
public class PublisherManager implements IPublisherManager {

	private static final Log logger = LogFactory
			.getLog(PublisherManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	public void create(Publisher publisher) {
		if (logger.isDebugEnabled()) {
			logger.debug("create(Publisher) - start");
		}

		try {
			// Publish details are persisted first so the publisher references a managed row. A
			// null value makes persist throw, and that error is logged and rethrown.
			entityManager.persist(publisher.getPublishDetails());
			entityManager.persist(publisher);
		} catch (RuntimeException rtEx) {
			logger.error("create(Publisher)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("create(Publisher) - end");
		}
	}

	@Override
	public Publisher getPublisher(long id) {
		if (logger.isDebugEnabled()) {
			logger.debug("getPublisher(long) - start");
		}

		Publisher publisher = null;
		try {
			// find returns null when no publisher has this id.
			publisher = entityManager.find(Publisher.class, id);
		} catch (RuntimeException rtEx) {
			logger.error("getPublisher(long)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getPublisher(long) - end");
		}
		return publisher;
	}

	public Publisher getPublisherByName(String publisherName) {
		if (logger.isDebugEnabled()) {
			logger.debug("getPublisherByName(String) - start");
		}

		Publisher publisher = null;
		try {
			Query query = entityManager.createNamedQuery(
					"Publisher.byName");
			query.setParameter("NAME", publisherName);

			// A missing name is not caught here: NoResultException, like NonUniqueResultException
			// for a duplicated name, is logged and rethrown rather than turned into null.
			publisher = (Publisher) query.getSingleResult();
		} catch (RuntimeException rtEx) {
			logger.error("getPublisherByName(String)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getPublisherByName(String) - end");
		}
		return publisher;
	}

	@Override
	public List<Publisher> getPublishers() {
		if (logger.isDebugEnabled()) {
			logger.debug("getPublishers() - start");
		}

		List<Publisher> publishers = null;
		try {
			Query query = entityManager
					.createNamedQuery("Publisher.findAll");
			publishers = query.getResultList();
		} catch (RuntimeException rtEx) {
			logger.error("getPublishers()", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getPublishers() - end");
		}
		return publishers;
	}

	public void removePublisherById(long id) {
		if (logger.isDebugEnabled()) {
			logger.debug("removePublisherById(long) - start");
		}

		try {
			Publisher publisher = entityManager.find(Publisher.class, id);
			// For an unknown id, publisher is null and remove throws IllegalArgumentException,
			// which the catch logs and rethrows.
			entityManager.remove(publisher);
		} catch (RuntimeException rtEx) {
			logger.error("removePublisherById(long)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("removePublisherById(long) - end");
		}
	}

	public void update(Publisher publisher) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("update(Publisher) - start");
			}
			// The date goes on the managed copy returned by merge so it is saved at commit. The
			// object passed in keeps its old date.
			Publisher existingPublisher = entityManager.merge(publisher);
			existingPublisher.setUpdateDate(new Date());
		} catch (RuntimeException rtEx) {
			logger.error("update(Publisher)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("update(Publisher) - end");
		}
	}
}
