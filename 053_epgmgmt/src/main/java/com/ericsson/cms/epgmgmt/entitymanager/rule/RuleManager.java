/*
 * Generic JPA store for rules whose predicate type is P, with create, update, lookup by id, name
 * or rule type, and delete. Each method is transactional and uses a transaction-scoped
 * EntityManager, and the lookups log debug start and end markers. Lookups by id or name return
 * null when nothing matches, and deleteRule relies on that to do nothing for an unknown id.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * @param <P>
 *            extends {@link Predicate }
 */
public class RuleManager<P extends Predicate> implements IRuleManager<P> {

	private static Logger logger = LoggerFactory.getLogger(RuleManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@Transactional
	@Override
	public void create(final Rule<P> rule) {
		entityManager.persist(rule);
	}

	@Transactional
	@Override
	public void update(final Rule<P> rule) {
		entityManager.merge(rule);
	}

	@Transactional
	@Override
	public Rule<P> getRule(final long ruleId) {
		logger.debug("getRule(long) - start");

		// find is given the raw Rule class, so the returned rule is not checked against the
		// caller's P. An id with no row gives null.
		final Rule<P> rule = entityManager.find(Rule.class, ruleId);

		if (logger.isDebugEnabled()) {
			logger.debug("getRule(long) - end");
		}
		return rule;
	}

	@Transactional
	@Override
	public Rule<P> getRuleByName(final String name) {
		logger.debug("getRuleByName(String) - start");

		Rule<P> rule = null;
		try {
			final Query query = entityManager.createNamedQuery("Rule.byName");
			query.setParameter("NAME", name);
			// A missing name raises NoResultException and ends in the null return below. Several
			// rules with one name raise NonUniqueResultException, which is not caught.
			rule = (Rule<P>) query.getSingleResult();
		} catch (NoResultException etEx) {
			logger.debug(etEx.getMessage(), etEx);
			logger.debug("getRuleByName(String) - end");
			return rule;
		}
		logger.debug("getRuleByName(String) - end");
		return rule;
	}

	@Transactional
	@Override
	public void deleteRule(final long ruleId) {
		// getRule runs in this same transaction, so the rule it returns is managed, which remove
		// requires.
		final Rule<P> rule = getRule(ruleId);
		if (rule != null) {
			entityManager.remove(rule);
		}

	}

	@Transactional
	@SuppressWarnings("unchecked")
	@Override
	public List<Rule<P>> getAllRulesByRuleType(String type) {
		logger.debug("getAllRulesByRuleType(String) - start");

		final Query query = entityManager
				.createNamedQuery("Rule.findAllByRuleType");
		// A type with no rules yields an empty list, not null.
		query.setParameter("RULETYPE", type);
		final List<Rule<P>> rules = query.getResultList();

		logger.debug("getAllRulesByRuleType(String) - end");
		return rules;

	}
}
