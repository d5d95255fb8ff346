/*
 * Produces identifiers through Hibernate's multiple hi/lo table generator and, when a property is
 * named under to_id_field, also copies each new identifier into that String property of the
 * entity. configure must run before generate, because it stores the property name that generate
 * checks. generate falls back to the plain generator when the entity is null, no property is
 * configured, or the property already holds text. Otherwise it draws candidates until an HQL count
 * over the entity's simple class name finds no row using the value, then writes the value through
 * a reflective setter.
 */
package com.ericsson.cms.epgmgmt.entitymanager.generator;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.NamingStrategy;
import org.hibernate.cfg.ObjectNameNormalizer;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.QueryParameters;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.MultipleHiLoPerTableGenerator;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/**
 * This class is a sub class of MultipleHiLoPerTableGenerator which can read from table for the next available ID
 */
public class IdCopyingTableGenerator extends MultipleHiLoPerTableGenerator {

    /**
     * Number of loops over which an exception is thrown.
     */
    private static final int LOOP_THRESHOLD = 100;

    /**
     * Key in the generator parameters whose value names the entity property that receives the
     * generated ID.
     */
    public static final String TO_ID_FIELD_NAME = "to_id_field";

    private String field;

    @Override
    public synchronized Serializable generate(SessionImplementor session, Object obj) {
        try {
            if (null == obj || StringUtils.isBlank(field) || StringUtils.isNotBlank(getFieldValue(obj))) {
                return superGenerate(session, obj);
            }

            Serializable id = getNextAvaialble(session, obj);
            setField(obj, id);

            return id;
        } catch (Exception e) {
            throw new HibernateException("cannot generate ID for " + obj, e);
        }
    }

    Serializable superGenerate(SessionImplementor session, Object obj) {
        return super.generate(session, obj);
    }

    private Serializable getNextAvaialble(SessionImplementor session, Object obj) {
        Serializable id = null;
        int count = 0;
        do {

            // Because of the post-increment, 100 candidates are drawn and checked, and the 101st
            // pass throws instead of drawing again.
            if (count++ == LOOP_THRESHOLD) {
                throw new HibernateException("Cannot generate ID");
            }

            id = superGenerate(session, obj);
        } while (!isValidId(id, session, obj));

        return id;
    }

    private boolean isValidId(Serializable id, SessionImplementor session, Object obj) {

        // The candidate is compared as a string, matching the String getter and setter used for
        // the property.
        String hql = String.format("select count(e) from %s e where e.%s=?", obj.getClass().getSimpleName(), field);
        return (Long) session.list(hql, new QueryParameters(new Type[] { new StringType() }, new Object[] { String.valueOf(id) })).get(0) == 0;
    }

    /**
     * The setter name comes from capitalizing the property, so externalId gives
     * setExternalId(String), and a missing method surfaces as a HibernateException from generate.
     */
    private void setField(Object obj, Serializable id) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method m = obj.getClass().getMethod("set" + StringUtils.capitalize(field), new Class<?>[] { String.class });
        m.invoke(obj, new Object[] { String.valueOf(id) });
    }

    private String getFieldValue(Object obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = obj.getClass().getMethod("get" + StringUtils.capitalize(field));
        return (String) m.invoke(obj);
    }

    @Override
    public void configure(Type type, Properties params, Dialect dialect) {
        // A normalizer is added only when absent, so one passed in params is kept.
        if (null == params.get(IDENTIFIER_NORMALIZER)) {
            params.put(IDENTIFIER_NORMALIZER, new ObjectNameNormalizer() {

                @Override
                protected boolean isUseQuotedIdentifiersGlobally() {
                    return false;
                }

                @Override
                protected NamingStrategy getNamingStrategy() {
                    return new Configuration().getNamingStrategy();
                }
            });
        }

        super.configure(type, params, dialect);

        // This is read after super.configure, and a missing key leaves field null, which sends
        // every generate call to the plain generator.
        field = params.getProperty(TO_ID_FIELD_NAME);
    }

    public String getField() {
        return field;
    }

}
