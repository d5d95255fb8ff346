/*
 * Local EJB view of RevenuePricing storage: persist, remove, merge and find by id only.
 */
package com.ericsson.service;

import com.ericsson.ejb.RevenuePricing;

import javax.ejb.Local;

@Local
public interface IRevenuePricingManager {

	void persist(RevenuePricing transientInstance);

	void remove(RevenuePricing persistentInstance);

	RevenuePricing merge(RevenuePricing detachedInstance);

	RevenuePricing findById(long id);
}
