/*
 * Reads and writes Schedule entities as a stateless session bean over a container-injected JPA
 * EntityManager. getSchedules runs a named query for one station inside a time window, then trims
 * the edge rows before returning the list. create persists a new schedule and update merges a
 * detached one, each after calling validateSchedule. Every public method logs a RuntimeException
 * and rethrows it unchanged.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class EPGScheduleManager implements IEPGScheduleManager {

	@PersistenceContext(unitName = "epgmanagerjpaunit")
	private EntityManager entityManager;
	private static final Log log = LogFactory.getLog(EPGScheduleManager.class);

	public List<Schedule> getSchedules(Date startTime, Date endTime,
			Station station) {
		try {
			Query query = entityManager
					.createNamedQuery("Schedule.findIncludeProgByStation");
			query.setParameter("STATIONID", station.getStationId());
			// Binding as TIMESTAMP keeps the time of day, so the window is matched to the
			// millisecond rather than by whole days.
			query.setParameter("STARTTIME", startTime, TemporalType.TIMESTAMP);
			query.setParameter("ENDTIME", endTime, TemporalType.TIMESTAMP);
			List<Schedule> resultList = query.getResultList();
			// The list returned by the query is trimmed in place, so the caller receives it
			// already filtered.
			removeUnwantedFirstLastRecords(resultList, startTime, endTime);
			return resultList;
		} catch (RuntimeException e) {
			log.error("get failed", e);
			throw e;
		}
	}

	/**
	 * Drops a first row that ends exactly at startTime and a last row that starts exactly at
	 * endTime, so schedules that only touch the window edges are left out. Example: for
	 * 10:00–12:00, rows 09:00–10:00, 10:00–11:00 and 12:00–12:30 leave only 10:00–11:00.
	 */
	private void removeUnwantedFirstLastRecords(List<Schedule> resultList,
			Date startTime, Date endTime) {
		int listSize = resultList.size();
		if (listSize > 0) {

			if (resultList.get(0).getEndTime().compareTo(startTime) == 0) {
				resultList.remove(0);
			}

			// The size is read again because the first removal may have emptied or shortened the
			// list.
			listSize = resultList.size();
			if ((listSize > 0)
					&& (resultList.get(listSize - 1).getStartTime()
							.compareTo(endTime) == 0)) {
				resultList.remove(listSize - 1);
			}
		}
	}

	public void create(Schedule sc) {
		try {
			validateSchedule();
			entityManager.persist(sc);
		} catch (RuntimeException e) {
			log.error("create failed", e);
			throw e;
		}
	}

	public void update(Schedule sc) {
		try {
			validateSchedule();
			entityManager.merge(sc);
		} catch (RuntimeException e) {
			log.error("update failed", e);
			throw e;
		}
	}

	private void validateSchedule() {

	}
}
