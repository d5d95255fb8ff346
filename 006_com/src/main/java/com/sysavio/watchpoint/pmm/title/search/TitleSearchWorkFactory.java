package com.sysavio.watchpoint.pmm.title.search;

import org.hibernate.engine.spi.SessionFactoryImplementor;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Picks the title search work by the database behind the PMM session factory (Oracle or
 * PostgreSQL).
 */
public class TitleSearchWorkFactory {

    /**
     * @return true if the PMM session factory's dialect is an Oracle one
     */
    public static boolean isOracle() {
        SessionFactoryImplementor sf = (SessionFactoryImplementor) HibernateContext.getContext().getSessionFactory();
        return sf.getJdbcServices().getDialect().getClass().getName().contains("Oracle");
    }
}
