package com.ericsson.service;

import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IContractManager {

	/**
	 * Throws the validation exception, whose message list holds each reason the contract was
	 * rejected.
	 */
	public abstract void persist(Contract contract) throws ContractManagerValidationException;

	public abstract void remove(Contract contract);

	/**
	 * Builds an audit entry for each deal that will be removed along with a contract.
	 */
	public abstract List<Audit> logAuditDeleteCascade(Set<Deal> setDeals);

	public abstract Contract merge(Contract contract) throws ContractManagerValidationException;

	public abstract Contract findById(long id);

	public abstract Contract getFullContractById(Long idContract);

	/**
	 * Looks the contract up by its external id rather than the database key.
	 */
	public abstract Contract getFullContractByExternalId(
			String actualContractExternalId);

	public abstract List<Contract> getAllContracts();

	public abstract List<Contract> findByCopyrightHolder(
			long copyrightHolderId);

	/**
	 * Get contracts sorted by the field supplied and direction
	 *
	 * @param first
	 *            - First row to get
	 * @param pageSize
	 *            - Number of rows to get
	 * @param sortField
	 *            - Field to sort by
	 * @param ascending
	 *            - Is the sort ascending
	 * @return List of Contracts
	 */
	public abstract List<Contract> getContracts(int first, int pageSize,
			String sortField, boolean ascending);

	/**
	 * Returns number of objects in the database.
	 */
	public abstract int count();

	/**
	 * Lists the contracts that have deals about to expire, each as an ExpiringDetail.
	 */
	public abstract List<ExpiringDetail> getAllContractsWithExpiringDeals();

	public abstract Contract getContractByName(String name, String excludeExternalId);
}
