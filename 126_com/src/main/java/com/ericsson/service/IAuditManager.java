package com.ericsson.service;

import com.ericsson.ejb.Audit;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IAuditManager {

	public abstract void persist(Audit audit);

	public abstract void remove(Audit audit);

	public abstract Audit merge(Audit audit);

	public abstract Audit findById(long id);

	/**
	 * Records one audit entry for the given user and object with a free-text description.
	 */
	void logAudit(Long userId, Long objectId, String description);

	/**
	 * Paged query: firstResult is the offset and maxResults the page size, with optional date
	 * range, user and global text filters.
	 */
	List<Audit> findAuditsByFilter(int firstResult, int maxResults, String sortField, boolean ascending,
			String userName, String startDate, String endDate, Long auditType);

	/**
	 * Returns number of objects in the database.
	 */
	int count();

	/**
	 * Returns number of Audits matching the passed filters
	 */
	int count(String userName, String startDate, String endDate, Long auditType);

}
