/*
 * Gives stateless JPA access to Headend entities. getAllHeadends returns every row from the
 * Headend.findAll named query. create persists a new entity and update merges a detached one, each
 * after calling validateHeadend, which throws nothing. Any RuntimeException is logged and rethrown
 * to the caller.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class HeadendManager implements IHeadendManager {

	@PersistenceContext(unitName = "epgmanagerjpaunit")
	private EntityManager entityManager;
	private static final Log log = LogFactory.getLog(HeadendManager.class);

	public List<Headend> getAllHeadends() {
		try {
			Query query = entityManager.createNamedQuery("Headend.findAll");
			// A JPA result list is never null, so an empty table yields an empty list.
			List<Headend> resultList = query.getResultList();
			return resultList;
		} catch (RuntimeException e) {
			log.error("get failed", e);
			throw e;
		}
	}

	public void create(Headend he) {
		try {
			validateHeadend();
			entityManager.persist(he);
		} catch (RuntimeException e) {
			log.error("create failed", e);
			throw e;
		}
	}

	public void update(Headend he) {
		try {
			validateHeadend();
			entityManager.merge(he);
		} catch (RuntimeException e) {
			log.error("update failed", e);
			throw e;
		}
	}

	private void validateHeadend() {
		List<String> errors = new ArrayList<String>();
	}
}
