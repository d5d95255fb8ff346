/*
 * Stores and looks up validation groups through a transaction-scoped JPA EntityManager, with each
 * public method running in a Spring transaction. create and update both merge the group after
 * isDuplicateExists, through getGroupByName, has made sure no other group holds the name. Link
 * rows to rules and partners are deleted with native SQL, and the provider lookup filters a
 * group's partners by partner type. enableGroup and disableGroup change the flag on the stored
 * group and save it through update.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class ValidationGroupManager.
 *
 */
public class ValidationGroupManager implements IValidationGroupManager {
	
	/** entityManager used to persist data in the database*/
	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;
	
	/**
	 * No-argument constructor; the EntityManager is injected into the field afterwards.
	 */
	public ValidationGroupManager() {
	}
	

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#create(com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup)
	 */
	@Override
	@Transactional	
	public void create(ValidationGroup validationGroup) throws DataValidationException {
        if (!isDuplicateExists(validationGroup)) {
            // Unlike persist, merge leaves the passed object unmanaged; the managed copy it
            // returns is not kept here.
            entityManager.merge(validationGroup);
        } else {
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#update(com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup)
	 */
	@Override
	@Transactional	
	public void update(ValidationGroup validationGroup) throws DataValidationException {
        // The duplicate check skips the group's own row, so keeping the same name passes.
        if (!isDuplicateExists(validationGroup)) {
            entityManager.merge(validationGroup);
        } else {
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getGroup(long)
	 */
	@Override
	@Transactional	
	public ValidationGroup getGroup(long groupId) {
		// find returns null when no group has this id.
		return (ValidationGroup)entityManager.find(ValidationGroup.class,groupId);
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#removeValidationGroupById(long)
	 */
	@Override
	@Transactional	
	public void removeValidationGroupById(long groupId) {
		ValidationGroup group = getGroup(groupId);
		if (group != null) {
			// Removes only a group that was found; an unknown id does nothing.
			entityManager.remove(group);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#disasociateRulesFromGroup(long, java.util.List)
	 */
	@Override
	@Transactional	
	public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {
		// The ids are joined with commas, e.g. [3, 4] becomes "3,4", and an empty list returns
		// without running any SQL.
		String ruleIds=StringUtils.join(rules, ",");
		if (ruleIds.length()==0) {
			return;
		}
		// Deletes only the links in VALID_GROUP_RULE_MAPPING, not the rules themselves.
		String sql="DELETE VALID_GROUP_RULE_MAPPING WHERE VALID_RULE_GROUP_ID" + " = "+ gorupId + " and RULE_ID IN(" + ruleIds + ")";
		Query query=entityManager.createNativeQuery(sql);
		query.executeUpdate();
		
	    // flush writes any entity changes still pending in this persistence context after the
	    // native DELETE.
	    entityManager.flush();
	} 
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#disasociateProvidersFromGroup(long, java.util.List)
	 */
	@Override
	@Transactional	
	public void disasociateProvidersFromGroup(long gorupId, List<Long> providers) {
		// Same pattern as for rules: an empty id list returns before any SQL is built.
		String providerIds=StringUtils.join(providers, ",");
		if (providerIds.length()==0) {
			return;
		}
		// Deletes the links in PARTNER_VALID_GROUP_MAPPING for this group and these partner ids.
		String sql="DELETE PARTNER_VALID_GROUP_MAPPING WHERE VALID_GROUP_ID" + " = "+ gorupId + " and PARTNER_ID IN(" + providerIds + ")";
		Query query=entityManager.createNativeQuery(sql);
		query.executeUpdate();
		entityManager.flush();
	} 
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getGroupByName(java.lang.String)
	 */
	@Override
	@Transactional	
	public ValidationGroup getGroupByName(String name) {
		ValidationGroup vGroup = null;
   		try {
        	Query query = entityManager.createNamedQuery("ValidationGroup.byName");
            query.setParameter("NAME", name);
            // No match throws NoResultException, caught below so the method returns null;
            // isDuplicateExists relies on that.
            vGroup = (ValidationGroup)query.getSingleResult();
        } catch (NoResultException etEx) {
        	//NOP.
        }
		return vGroup;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getAllRuleAssociationsById(long)
	 */
	@Override
	@Transactional
	public List<ValidationRule> getAllRuleAssociationsById(long groupId) {
		List<ValidationRule> vGroupRules = null;
		ValidationGroup vGroup = null;
   		try {
        	Query query = entityManager.createNamedQuery("ValidationGroup.allRuleAssociationsById");
            query.setParameter("ID", groupId);
            // The named query loads the group, and its rule list is what gets returned.
            vGroup = (ValidationGroup)query.getSingleResult();
        	if (vGroup != null) {
        		vGroupRules = vGroup.getRules();
        	}
        } catch (NoResultException etEx) {
        }
		// Null when no group has this id.
		return vGroupRules;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getAllProviderAssociationsById(long)
	 */
	@Override
	@Transactional	
	public List<Provider> getAllProviderAssociationsById(long groupId) {
		// Starts empty, so an unknown group id gives an empty list rather than null.
		List<Provider> vGroupProviders = new ArrayList<Provider>();	
		ValidationGroup vGroup = null;
		
   		try {
        	Query query = entityManager.createNamedQuery("ValidationGroup.allPartnerAssociationsById");
            query.setParameter("ID", groupId);
            // The group is loaded with its partners, which can be of more than one partner type.
            vGroup = (ValidationGroup)query.getSingleResult();
        	if (vGroup != null) {
        		List<Partner> vGroupPartners = vGroup.getPartners();
        		for (Partner p: vGroupPartners) {
    				// Only provider-typed partners are kept; e.g. partners [provider A, publisher
    				// B, provider C] give [A, C].
    				if (p.getPartnerType() == PartnerTypeEnum.Provider) {	
    					vGroupProviders.add((Provider) p);
    				}
        		}
    		}
        } catch (NoResultException etEx) {
        }
		return vGroupProviders;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getAllGlobalGroups()
	 */
	@Override
	@Transactional	
	public Set<ValidationGroup> getAllGlobalGroups() {
		try {
        	Query query = entityManager.createNamedQuery("ValidationGroup.allGlobalRules");
        	List<ValidationGroup> nGroup =  query.getResultList();
        	// Copying into a HashSet drops the query's ordering and collapses entries that are
        	// equal.
        	return new HashSet<ValidationGroup>(nGroup);
        } catch (NoResultException etEx) {
        }
		return new HashSet<ValidationGroup>(0);
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IValidationGroupManager#getAllValidationGroups()
	 */
	@Override
	@Transactional	
	public Set<ValidationGroup> getAllValidationGroups() {
		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.findAll");
			List<ValidationGroup> rulesList = query.getResultList();
			// Every group, copied into a set without query ordering.
			return new HashSet<ValidationGroup>(rulesList);
		} catch (NoResultException etEx) {
        }
		return new HashSet<ValidationGroup>(0);
	}
	
	
	@Override
	@Transactional	
	public List<ValidationGroup> getAllValidationGroups(String sortProperty, boolean isAscending) {
		try {
			SearchCriteria criteria = new SearchCriteria();
			// Describes the validationgroup entity under the alias "valid", which the sort
			// property is applied to.
			Entity e = new Entity("validationgroup", ValidationGroup.class, "valid");
			SortingOrder sortOrder = SortingOrder.ASCENDING;
			// Ascending unless the caller asks otherwise; false switches to DESCENDING.
			if (!isAscending) {
				sortOrder = SortingOrder.DESCENDING;
			}

			e.addParameter(new SortParameter(sortProperty, sortOrder));
			criteria.addParameter(e);
			//build query
			String s = QueryBuilder.newInstance().buildQuery(criteria);
			// The string built by QueryBuilder from the criteria is run as a query.
			Query query = entityManager.createQuery(s);
			return query.getResultList();
		} catch (NoResultException etEx) {
        }
		return new ArrayList<ValidationGroup>(0);
	}
	
	
	/**
	 * The group must exist: getGroup returns null for an unknown id and the next line calls a
	 * method on it.
	 */
	@Transactional
    public void enableGroup(long id) throws DataValidationException {
        ValidationGroup vg = getGroup(id);
        vg.setEnabled(true);
        // Saving through update reruns the duplicate-name check before the merge.
        update(vg);
    }

    /**
     * The group must exist; only the enabled flag changes before update saves it.
     */
    @Transactional
    public void disableGroup(long id) throws DataValidationException {
        ValidationGroup vg = getGroup(id);
        vg.setEnabled(false);
        update(vg);
    }
    
    /**
     * True only when another group, with a different id, already holds this name.
     */
    private boolean isDuplicateExists(final ValidationGroup validationGroup) {
        ValidationGroup persistedObject = getGroupByName(validationGroup.getName());
        // Example: saving group 5 named "A" while the stored "A" has id 5 gives false; if the
        // stored "A" has id 7 it gives true.
        return persistedObject != null && persistedObject.getId() != validationGroup.getId();
    }
}
