/*
 * Local EJB view of Device storage; persist and merge declare ContractManagerValidationException,
 * getDevices returns one page from start and length sorted by property and direction, count gives
 * the total, and devices are found by platform id or by name within a platform.
 */
package com.ericsson.service;

import com.ericsson.ejb.Device;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDeviceManager {

	void persist(Device transientInstance) throws ContractManagerValidationException;

	void remove(Device persistentInstance);

	Device merge(Device detachedInstance) throws ContractManagerValidationException;

	Device findById(long id);

	List<Device> getAllDevices();

	List<Device> getDevices(int start, int length, String sortProperty, boolean isAscending);

	int count();

	List<Device> findByPlatform(long platformId);

	Device findByNameAndPlatform(String name, long platformId);
}
