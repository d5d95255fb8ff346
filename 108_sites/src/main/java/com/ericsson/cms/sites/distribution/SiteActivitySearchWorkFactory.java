package com.ericsson.cms.sites.distribution;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import org.hibernate.internal.SessionFactoryImpl;

/**
 * A utility class to help to find the right implementation for a query builder.
 *
 */
public class SiteActivitySearchWorkFactory {

    /**
     * Gets if the current Hibernate session factory uses an Oracle dialect.
     * 
     * @return true if it is Oracle session factory.
     */
    public static boolean isOracle() {
        ApplicationContextHelper acHelper = ApplicationContextHelper.getInstance();

        // Any dialect whose class name lacks "Oracle" is treated as non-Oracle. The cast requires
        // the session factory to be a SessionFactoryImpl.
        return ((SessionFactoryImpl) acHelper.getSessionFactory()).getDialect().getClass().getName().contains("Oracle");
    }

    /**
     * The builder will be chosen at runtime based on the current settings of Hibernate session factory. Builds the SQL query for
     * searching and sorting sites titles.
     * 
     * @return {@link SiteActivitySearchQueryBuilder}
     */
    public static SiteActivitySearchQueryBuilder getQueryBuilder() {
        // Decided once per call. Callers that keep the result keep that choice.
        return isOracle() ? new SiteActivitySearchQueryBuilder() : new PgSiteActivitySearchQueryBuilder();
    }
}
