package com.ericsson.service;

import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.ejb.License;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IDealManager {

	public abstract void persist(Deal deal) throws ContractManagerValidationException;

	public abstract void remove(Deal deal);

	public abstract Deal merge(Deal deal) throws ContractManagerValidationException;

	public abstract Deal findById(long id);

	public abstract Deal getFullDealById(long id);

	Deal getFullDealByExternalId(String externalId);

	public abstract List<Deal> getAllDeals();

	public abstract List<Deal> findByContract(long contractId);

	/**
	 * Builds an audit entry for each license that will be removed along with a deal.
	 */
	public abstract List<Audit> logAuditDeleteCascade(Set<License> setLicenses);

	/**
	 * Get deals in the database sorted by the field supplied and direction
	 *
	 * @param first
	 *            - First row to get
	 * @param pageSize
	 *            - Number of rows to get
	 * @param sortField
	 *            - Field to sort by
	 * @param ascending
	 *            - Is the sort ascending
	 * @return List of Deals
	 */
	public abstract List<Deal> getDeals(int first, int pageSize,
			String sortField, boolean ascending);

	/**
	 * Returns number of objects in the database.
	 */
	public abstract int count();

	/**
	 * Lists the deals that have licenses about to expire, each as an ExpiringDetail.
	 */
	public abstract List<ExpiringDetail> getAllDealsWithExpiringLicenses();

}
