/*
 * Stateless local session bean that creates, deletes, merges and looks up RevenuePricing entities
 * by primary key through a container-injected JPA EntityManager on the ContractManagerRealm
 * persistence unit. Each operation logs at debug level around the EntityManager call. On any
 * RuntimeException it logs the error and rethrows the same exception.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.RevenuePricing;
import com.ericsson.service.IRevenuePricingManager;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(IRevenuePricingManager.class)
public class RevenuePricingManager implements IRevenuePricingManager {

    private static final Log log = LogFactory.getLog(RevenuePricingManager.class);

    /**
     * Transaction-scoped persistence context injected by the container and shared by all four
     * operations.
     */
    @PersistenceContext (unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public void persist(RevenuePricing transientInstance) {
        log.debug("persisting RevenuePricing instance");
        try {
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            // Rethrowing the same unchecked exception keeps the caller's error handling intact and
            // lets the container roll back the transaction.
            throw re;
        }
    }

    public void remove(RevenuePricing persistentInstance) {
        log.debug("removing RevenuePricing instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    public RevenuePricing merge(RevenuePricing detachedInstance) {
        log.debug("merging RevenuePricing instance");
        try {
            // merge returns a managed copy while the argument stays detached, so callers must keep
            // using the returned instance.
            RevenuePricing result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    public RevenuePricing findById(long id) {
        log.debug("getting RevenuePricing instance with id: " + id);
        try {
            // find returns null rather than throwing when no row has this key.
            RevenuePricing instance = entityManager.find(
                    RevenuePricing.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
}
