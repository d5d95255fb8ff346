/*
 * Pages, counts and saves Station entities as a stateless session bean with a container-injected
 * EntityManager. getStations and count build JPQL text with an ORDER BY clause chosen from the
 * sort enum and direction. Both join stations to headends through their lineups and filter on the
 * headend id, which is bound as a parameter. create and update persist or merge after calling
 * validateStation, and RuntimeExceptions are logged and rethrown.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.service.IStationManager;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class StationManager implements IStationManager {

	@PersistenceContext(unitName = "epgmanagerjpaunit")
	private EntityManager entityManager;
	private static final Log log = LogFactory.getLog(StationManager.class);

	public List<Station> getStations(int start, int count, Headend headend,
			PGSortPropertyEnum sortProperty, boolean isAscending) {
		try {
			String orderBy = " ORDER BY ";
			// Only fixed property paths picked by enum constant enter the query text, never caller
			// strings. A null sortProperty makes the switch throw NullPointerException, which is
			// logged and rethrown.
			switch (sortProperty) {
			case callSign:
				orderBy += "st.callSign";
				break;
			case stationId:
				orderBy += "st.stationId";
				break;
			case affiliation:
				orderBy += "st.affiliation";
			}

			if (isAscending) {
				orderBy += " asc";
			} else {
				orderBy += " desc";
			}

			// A station linked to the headend through several lineups shows up once.
			String queryStr = "SELECT DISTINCT st FROM Station st LEFT JOIN st.lineups lu LEFT JOIN lu.headend he WHERE he.headendId = :HEADENDID "
					+ orderBy;
			Query query = entityManager.createQuery(queryStr);
			query.setParameter("HEADENDID", headend.getHeadendId());
			// start is a zero-based row offset, and a count of zero or less returns every row from
			// start onward. Example: start 20 with count 10 returns rows 21 to 30 in the chosen
			// order.
			query.setFirstResult(start);
			if (count > 0) {
				query.setMaxResults(count);
			}
			List<Station> result = query.getResultList();
			return result;
		} catch (RuntimeException e) {
			log.error("get failed", e);
			throw e;
		}
	}

	public void create(Station st) {
		try {
			validateStation();
			entityManager.persist(st);
		} catch (RuntimeException e) {
			log.error("create failed", e);
			throw e;
		}
	}

	public void update(Station st) {
		try {
			validateStation();
			entityManager.merge(st);
		} catch (RuntimeException e) {
			log.error("update failed", e);
			throw e;
		}
	}

	private void validateStation() {

	}

	/**
	 * Uses the same joins and headend filter as getStations, but without paging, so it reports the
	 * total for the headend.
	 */
	public int count(Headend headend, PGSortPropertyEnum sortProperty,
			boolean isAscending) {
		try {
			String orderBy = " ORDER BY ";
			switch (sortProperty) {
			case callSign:
				orderBy += "st.callSign";
				break;
			case stationId:
				orderBy += "st.stationId";
				break;
			case affiliation:
				orderBy += "st.affiliation";
			}

			if (isAscending) {
				orderBy += " asc";
			} else {
				orderBy += " desc";
			}

			String queryStr = "SELECT count(*) FROM Station st LEFT JOIN st.lineups lu LEFT JOIN lu.headend he WHERE he.headendId = :HEADENDID "
					+ orderBy;

			Query query = entityManager.createQuery(queryStr);
			query.setParameter("HEADENDID", headend.getHeadendId());
			// The aggregate comes back as a Long and is narrowed to int with intValue.
			Long count = (Long) query.getSingleResult();
			return count.intValue();
		} catch (RuntimeException e) {
			log.error("get failed", e);
			throw e;
		}
	}
}
