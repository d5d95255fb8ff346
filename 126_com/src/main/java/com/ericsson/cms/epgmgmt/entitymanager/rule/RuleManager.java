/*
 * Generic stateless local session bean that stores and finds Rule entities whose predicate type is
 * P. Writes go straight to a transaction-scoped entity manager. Reads use find or the named
 * queries Rule.byName and Rule.findAllByRuleType, log their start and end at debug level, and log,
 * then rethrow, any RuntimeException.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IRuleManager;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IRuleManager.class)
@Stateless
public class RuleManager<P extends Predicate> implements IRuleManager<P> {

	private static final Log logger = LogFactory.getLog(RuleManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@EJB
	IEntityMappingManager entityMappingManager;

	public void create(Rule<P> rule) {

		entityManager.persist(rule);
	}

	public void update(Rule<P> rule) {

		entityManager.merge(rule);
	}

	/**
	 * find with the raw Rule class gives an unchecked Rule that is cast to Rule<P>. Type erasure
	 * means P is not checked here, so a rule with another predicate type fails only when its
	 * predicate is used as P. Unknown ids return null.
	 */
	@SuppressWarnings("unchecked")
	public Rule<P> getRule(long ruleId) {
		if (logger.isDebugEnabled()) {
			logger.debug("getRule(long) - start");
		}

		Rule<P> rule = null;
		try {
			rule = (Rule<P>) entityManager.find(Rule.class, ruleId);
		} catch (RuntimeException rtEx) {
			logger.error("getRule(long)", rtEx);
			throw rtEx;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRule(long) - end");
		}

		return rule;
	}

	/**
	 * A missing name is caught as NoResultException and returns null after the end debug message.
	 * Any other runtime failure, including several rules sharing the name, is logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public Rule<P> getRuleByName(String name) {
		if (logger.isDebugEnabled()) {
			logger.debug("getRuleByName(String) - start");
		}

		Rule<P> rule = null;

		try {
			Query query = entityManager.createNamedQuery("Rule.byName");
			query.setParameter("NAME", name);
			rule = (Rule<P>) query.getSingleResult();
		} catch (NoResultException etEx) {
			if (logger.isDebugEnabled()) {
				logger.debug("getRuleByName(String) - end");
			}

			return rule;
		}

		catch (RuntimeException rtEx) {
			logger.error("getRuleByName(String)", rtEx);
			throw rtEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getRuleByName(String) - end");
		}

		return rule;
	}

	/**
	 * An unknown id makes getRule return null, and then there is nothing to remove.
	 */
	public void deleteRule(long ruleId) {
		Rule<P> rule = getRule(ruleId);
		if (rule != null) {
			// remove needs a managed instance, which is why the rule is first loaded through
			// getRule in the same transaction.
			entityManager.remove(rule);
		}
	}

	/**
	 * type is bound to RULETYPE; when no rule has that type, getResultList gives an empty list
	 * rather than null.
	 */
	@SuppressWarnings("unchecked")
	public List<Rule<P>> getAllRulesByRuleType(String type) {
		if (logger.isDebugEnabled()) {
			logger.debug("getAllRulesByRuleType(String) - start");
		}

		List<Rule<P>> rules = null;
		try {
			Query query = entityManager.createNamedQuery("Rule.findAllByRuleType");
			query.setParameter("RULETYPE", type);
			rules = query.getResultList();

		} catch (RuntimeException rtEx) {
			logger.error("getAllRulesByRuleType(String)", rtEx);
			throw rtEx;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getAllRulesByRuleType(String) - end");
		}

		return rules;
	}

}
