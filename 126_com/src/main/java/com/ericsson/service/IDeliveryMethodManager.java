/*
 * Local EJB view of DeliveryMethod storage; persist and merge declare
 * ContractManagerValidationException while remove declares none, and methods are listed in full or
 * found by id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.DeliveryMethod;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDeliveryMethodManager {

	void persist(DeliveryMethod transientInstance) throws ContractManagerValidationException;

	void remove(DeliveryMethod persistentInstance);

	DeliveryMethod merge(DeliveryMethod detachedInstance) throws ContractManagerValidationException;

	DeliveryMethod findById(long id);

	List<DeliveryMethod> getAllDeliveryMethods();

	DeliveryMethod findByName(String name);
}
