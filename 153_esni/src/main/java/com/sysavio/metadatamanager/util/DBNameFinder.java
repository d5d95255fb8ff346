package com.sysavio.metadatamanager.util;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/** The table columns of mapped entity properties, as the metadata session factory maps them. */
public final class DBNameFinder {

    private static final DBNameFinder INSTANCE = new DBNameFinder();

    private DBNameFinder() {
    }

    public static DBNameFinder getInstance() {
        return INSTANCE;
    }

    /** The (first) column of the property of the entity; its identifier's for the id property. */
    public String getColumnName(Class<?> entity, String property) {
        SessionFactoryImplementor factory =
            (SessionFactoryImplementor) HibernateContext.getContext().getSessionFactory();
        AbstractEntityPersister persister =
            (AbstractEntityPersister) factory.getMetamodel().entityPersister(entity);
        if (property.equals(persister.getIdentifierPropertyName())) {
            return persister.getIdentifierColumnNames()[0];
        }
        return persister.getPropertyColumnNames(property)[0];
    }
}
