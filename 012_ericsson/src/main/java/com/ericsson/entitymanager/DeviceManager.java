/*
 * Stateless bean for Device create, update, delete, lookup and paged listing through the injected
 * EntityManager. A device name must be unique within its platform: persist and merge call
 * isExists, which queries findByNameAndPlatform before writing. getDevices and count build JPQL
 * with QueryBuilder over the same entity definition, so the count matches the paged list without
 * its limits. Each method that catches RuntimeException logs it and rethrows it.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Device;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeviceManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class Devices.
 * @see com.ericsson.ejb.Device
 * @see javax.persistence.EntityManager
 * 
 */
@Local(IDeviceManager.class)
@Stateless
public class DeviceManager implements IDeviceManager {

	private static final Log log = LogFactory.getLog(DeviceManager.class);

	@PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * The duplicate check runs before persist and needs the device to have a platform.
	 */
	public void persist(Device transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Device instance");
		try {
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(Device persistentInstance) {
		log.debug("removing Device instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public Device merge(Device detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Device instance");
		try {
			isExists(detachedInstance);
			Device result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null when no Device has this id.
	 */
	public Device findById( long id) {
		log.debug("getting Device instance with id: " + id);
		try {
			Device instance = entityManager.find(Device.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Returns every device, unsorted and unpaged.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> getAllDevices() {
		log.debug("getting all Device instances");
		try {
			Query query = entityManager.createQuery("SELECT device from Device device");
			List<Device> devices = query.getResultList();
			log.debug("get successful");
			return devices;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Sorts by sortProperty, which must be non-null because it is compared before use; start is
	 * applied both to the criteria and to the query.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> getDevices(final int start, final int length, String sortProperty, final boolean isAscending) {

		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("device", Device.class, "device");
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;

		}
		// "name" in any letter case maps to the deviceName property, so "Name" sorts by
		// deviceName; any other value passes through unchanged.
		sortProperty = sortProperty.equalsIgnoreCase("name") ? "deviceName" : sortProperty;

		e.addParameter(new SortParameter(sortProperty, sortOrder));
		criteria.addParameter(e);
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = getQuery(criteria);

		Query q = entityManager.createQuery(s);
		q.setFirstResult(start);
		// A length of 0 means unlimited and becomes Integer.MAX_VALUE; start 0 with length 25
		// returns at most the first 25 devices in sort order.
		q.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

		List<Device> devices =  q.getResultList();

		log.debug("get successful");

		return devices;
	}

	private String getQuery(SearchCriteria criteria) {

		QueryBuilder builder = QueryBuilder.newInstance();
		return builder.buildQuery(criteria);

	}

	/**
	 * The count query uses the same "device" entity definition as getDevices but no sort; the Long
	 * result is narrowed to int.
	 */
	public int count() {

		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("device", Device.class, "device");
		criteria.addParameter(e);
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query q = entityManager.createQuery(s);

		long count = (Long) q.getSingleResult();

		return (int) count;
	}

	/**
	 * Returns every device on the given platform id, or an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> findByPlatform(long platformId) {
		try {
			Query query = entityManager.createQuery("SELECT device from Device device WHERE device.platform.idPlatform = " + platformId);
			List<Device> devices = query.getResultList();
			log.debug("get successful");
			return devices;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Uniqueness is per platform: "Box" may exist on platforms 1 and 2, but a new "Box" on
	 * platform 1 is rejected, and so is renaming another platform 1 device to "Box".
	 */
	private void isExists(Device transientInstance) throws ContractManagerValidationException {
		Device existing = findByNameAndPlatform(transientInstance.getDeviceName(), transientInstance.getPlatform().getIdPlatform());
		if (existing != null && 
				(transientInstance.getIdDevice() == null || existing.getIdDevice().longValue() != transientInstance.getIdDevice().longValue())) {
 			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add("Device already exists!"); 
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Both name and platform id must match; returns null when none does, and several matches make
	 * getSingleResult throw, which is logged and rethrown.
	 */
	@Override
	public Device findByNameAndPlatform(String name, long platformId) {
		try {
			Query query = entityManager.createQuery("SELECT device from Device device WHERE device.deviceName = :name AND device.platform.idPlatform = :platformId");
			query.setParameter("platformId", platformId);
			query.setParameter("name", name);
			log.debug("get successful");
			try {
				return (Device) query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
