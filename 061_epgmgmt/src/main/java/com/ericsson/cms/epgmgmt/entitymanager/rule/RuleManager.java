/*
 * Generic store for rules whose predicate type is P, using a transaction-scoped JPA EntityManager,
 * with each method running in a Spring transaction. New rules are persisted and existing ones
 * merged, lookups go by id with find or by name and rule type through named queries, and
 * deleteRule first loads the rule with getRule. The lookups log their start and end at debug
 * level.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;
import com.ericsson.cms.epgmgmt.service.IRuleManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class RuleManager.
 *
 * @param <P> the generic type
 */
public class RuleManager<P extends Predicate> implements IRuleManager<P> {
	
	/**
	 * One logger shared by all instances of the class.
	 */
	private static Log logger = LogFactory.getLog(RuleManager.class);
	
	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;
	
	public RuleManager() {
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#create(com.ericsson.cms.epgmgmt.entity.rule.Rule)
	 */
	@Override
	@Transactional	
	public void create(Rule<P> rule) {
		// persist makes this rule instance managed; it is written to the database at flush or
		// commit.
		entityManager.persist(rule);
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#update(com.ericsson.cms.epgmgmt.entity.rule.Rule)
	 */
	@Override
	@Transactional
	public void update(Rule<P> rule) {
		// merge copies the rule's state onto the managed instance, creating one if none exists.
		entityManager.merge(rule);
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#getRule(long)
	 */
	@Override
	@Transactional
	public Rule<P> getRule(long ruleId) {
		logger.debug("getRule(long) - start");

		Rule<P> rule = null;
		// The lookup uses the raw Rule class, so the cast to Rule<P> is unchecked; find returns
		// null for an unknown id.
		rule = (Rule<P>) entityManager.find(Rule.class,ruleId);
		
		if (logger.isDebugEnabled()) {
			logger.debug("getRule(long) - end");
		}
		return rule;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#getRuleByName(java.lang.String)
	 */
	@Override
	@Transactional
	public Rule<P> getRuleByName(String name) {
		logger.debug("getRuleByName(String) - start");

		Rule<P> rule = null;
		try {
			Query query = entityManager.createNamedQuery("Rule.byName");
			
			query.setParameter("NAME", name);		
			// No match throws NoResultException, caught below so the method returns null.
			rule = (Rule<P>) query.getSingleResult();
		} catch (NoResultException etEx) {
			//NOP.
		}
		logger.debug("getRuleByName(String) - end");
		return rule;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#deleteRule(long)
	 */
	@Override
	@Transactional
	public void deleteRule(long ruleId) {
		// A missing id finds nothing, and then there is nothing to remove.
		Rule<P> rule = getRule(ruleId);
		if (rule != null) {
			// The rule is removed only after getRule has made it managed, since remove needs a
			// managed instance.
			entityManager.remove(rule);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IRuleManager#getAllRulesByRuleType(java.lang.String)
	 */
	@Override
	@Transactional
	public List<Rule<P>> getAllRulesByRuleType(String type) {
		logger.debug("getAllRulesByRuleType(String) - start");
		List<Rule<P>> rules = null;
		Query query = entityManager.createNamedQuery("Rule.findAllByRuleType");
		
		query.setParameter("RULETYPE", type);		
		// Rules whose type matches the given value; an empty list when none match.
		rules = query.getResultList();
		logger.debug("getAllRulesByRuleType(String) - end");
		return rules;
	}

}
