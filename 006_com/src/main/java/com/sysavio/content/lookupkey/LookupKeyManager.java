/*
 * Stores and reads lookup keys through the Hibernate session that HibernateContext currently
 * holds, so every method works only while such a session is available. Saving first collects every
 * validation problem: blank or overlong name and description, and a name check against the stored
 * row with the same name. Only if no problem is found does it evict that stored row and save or
 * update the given object. Listing runs HQL queries sorted by name or description, or filtered by
 * asset type. Deleting removes the key's join-table rows with native SQL before the HQL delete of
 * the key itself.
 */
package com.sysavio.content.lookupkey;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class LookupKeyManager  implements ILookupKeyManager {
    private final static int NAME_SIZE= 50;
	private final static int DESCRIPTION_SIZE= 255;

	public LookupKey get(long id) {
		Session session = getSession();
	    // Hibernate's load can return an uninitialised proxy without reading the row, so a missing
	    // id usually shows up only when the proxy is first used.
	    return session.load(LookupKey.class, Long.valueOf(id));
	}

	public LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException {
		List<String> validationMessages = new ArrayList<String>();
		
		
		if (isBlank(lookupKey.getName())) {
			validationMessages.add("Name is required.");
		} else {
			if(lookupKey.getName().length() > NAME_SIZE){
				validationMessages.add("The maximum Name size is " + NAME_SIZE );				
			}
		}
		if (isBlank(lookupKey.getDescription())) {
			validationMessages.add("Description is required.");
		}else {
			if(lookupKey.getDescription().length() > DESCRIPTION_SIZE){
				validationMessages.add("The maximum Description size is " + DESCRIPTION_SIZE );				
			}
		}
		// The name lookup decides both cases below. A new key (id null) named "Genre" fails if
		// "Genre" is stored. Key id 5 named "Genre" passes only if the stored "Genre" row also has
		// id 5. It fails if no row has that name or if the row has id 7.
		LookupKey lookupKeyDB = getByName(lookupKey.getName());

		if (lookupKey.getId() == null && lookupKeyDB != null) {
			validationMessages.add("The LookupKey Name must be unique.");
		} else {
			if ((lookupKey.getId() != null) && ((lookupKeyDB == null) || !lookupKey.getId().equals(lookupKeyDB.getId()))) {
				// id must match the id read out of the db
				validationMessages.add("The LookupKey Name cannot be changed.");
			}
		}

		// All collected messages are thrown together, so the caller sees every problem at once and
		// nothing is written.
		if (!validationMessages.isEmpty()) {
			throw new LookupKeyValidationException(validationMessages);
		}

		try {
			Session session = getSession();

			// The stored instance is detached so that saveOrUpdate of the caller's object with the
			// same id does not clash with a second instance in the session.
			if (lookupKeyDB != null) {
				session.evict(lookupKeyDB);
			}
			session.saveOrUpdate(lookupKey);
		} catch (Exception e) {
			throw new RuntimeException("Failed to save LookupKey: " + lookupKey, e);
		}

		return lookupKey;
	}

	public List<LookupKey> getLookupKeys() {
        return getLookupKeys("name", true);
    }	
    
    public List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending) {
        // The property is pasted straight into the query text, so only "name" or "description"
        // (any case) is accepted.
        if (!sortByProperty.equalsIgnoreCase("name") && !sortByProperty.equalsIgnoreCase("description")) {
            throw new RuntimeException("Invalid sort property: " + sortByProperty);
        }

        Session session = getSession();
        String queryStr = "FROM com.sysavio.content.lookupkey.entities.LookupKey ORDER BY " + sortByProperty ;
        
        								
        if (isAscending) {
            queryStr += " ASC";
        } else {
        	queryStr += " DESC";
        }
        Query query = session.createQuery(queryStr);
        return query.list();
    }

	@Override
	public List<LookupKey> getLookupKeysByAssetType(String assetType) {
		Session session = getSession();

		/*HQL query: 
		 * Inner join named at (asset type) over the "assetTypes" collection of the lk (lookupKey) entity,
		 * restricting the result to the lookup keys that have the given asset type.
		 */
		String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey lk INNER JOIN lk.assetTypes AS at WHERE at = :asset_type" ;
										 
		Query query = session.createQuery(queryStr);
		// The asset type is compared with each element of the key's assetTypes collection. A key
		// with several matching entries could join more than once.
		query.setParameter("asset_type", assetType);
		return query.list();

	}
	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	private boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
	
	private LookupKey getByName(String name) {
		LookupKey lookupKey = null;
		Session session = getSession();

		String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey lk WHERE lk.name = :name";
		Query query = session.createQuery(queryStr);
		query.setParameter("name", name);
		List<LookupKey> lookupKeys = query.list();

		// Null is returned both when no key has the name and when more than one does.
		if (lookupKeys.size() == 1) {
			lookupKey = lookupKeys.get(0);
		}

		return lookupKey;
	}

	@Override
	public String getServiceName() {
		return "LookupKeyManagerService";
	}

	@Override
	public void start() {
		
	}	
	
	@Override
	public void stop() {
		
	}

	public int delete(long lookupKeyId) throws LookupKeyValidationException {
        //The delete is using the HQL while delete lookup key id in asset type is using native sql.
		deleteLookupKeysAssetType(lookupKeyId);
		Session session = getSession();
		String queryStr = "DELETE FROM com.sysavio.content.lookupkey.entities.LookupKey WHERE id = :lookupkyeId";
		Query query = session.createQuery(queryStr);
		query.setParameter("lookupkyeId", lookupKeyId);
		// return number of rows deleted by the statement
		int rowsAffected = query.executeUpdate();
		return rowsAffected;	
	}

	private void deleteLookupKeysAssetType(long lookupKeyId) throws LookupKeyValidationException {
		Session session = getSession();
		String queryStr = "DELETE FROM cms_lookup_key_asset_type WHERE id_lookup_key = :lookupkyeId"; //native sql on the join table
		Query query = session.createSQLQuery(queryStr);
		query.setParameter("lookupkyeId", lookupKeyId);
		query.executeUpdate();		
	}

}
