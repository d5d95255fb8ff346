/*
 * Local EJB view of DealDocuments storage: persist, remove, merge and lookup by id or deal id,
 * declaring no checked exceptions.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealDocuments;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDealDocumentsManager {

	void persist(DealDocuments transientInstance);

	void remove(DealDocuments persistentInstance);

	DealDocuments merge(DealDocuments detachedInstance);

	DealDocuments findById(long id);

	List<DealDocuments> findByDeal(long dealId);
}
