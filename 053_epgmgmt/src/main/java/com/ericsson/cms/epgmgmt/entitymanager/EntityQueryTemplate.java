/*
 * Runs a JPA query that is expected to return one row, returning null when nothing matches and the
 * first row when several match, instead of passing those JPA exceptions on.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityQueryTemplate {
    
    private static Logger logger = LoggerFactory.getLogger(EntityQueryTemplate.class);

    @SuppressWarnings("unchecked")
    public static <T> T executeQueryWithSingleResult(Query query) {
        T singleResult = null;
        try {
            logger.debug("Execute query [{}] with single result.", query);
            singleResult = (T) query.getSingleResult();
        } catch (NoResultException e) {
            logger.debug("No result found for the query. ", e);
            return null;
        } catch(NonUniqueResultException nqrEx) {
            logger.debug("No unique result found for the query, will return the first tuple in result list.", nqrEx);
            // The query is executed a second time to fetch the list, and its first element is
            // returned.
            List<T> results = (List<T>)query.getResultList();
            return results.get(0);
        }

        logger.debug("Got single result [{}] for query [{}].", singleResult, query);
        return singleResult;

    }
}
