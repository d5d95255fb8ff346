/*
 * Generates entity ids with Hibernate's TableGenerator and, when a property name is configured,
 * copies each new id into that String property. configure reads the property name from the
 * to_id_field parameter and must run before generate. When the entity's property is blank,
 * generate draws table values until one has text that no existing row of the same entity holds in
 * that property, then sets the property through its public setter. Every returned id is the table
 * generator's value plus 49.
 */
package com.ericsson.cms.epgmgmt.entitymanager.generator;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.enhanced.TableGenerator;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Hibernate generator that uses {@link TableGenerator} internally yet provides possibility to copy id in application
 * defined string field.<br />
 * E.g. for id field:
 * 
 * <pre>
 * <code>
 * &#64;GenericGenerator(
 * name = "normGroupIdGen",
 * strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator",
 * parameters = {
 * &#64;org.hibernate.annotations.Parameter(name = "table_name", value = "SEQ_GENERATOR"),
 * &#64;org.hibernate.annotations.Parameter(name = "segment_column_name", value = "SEQ_NAME"),
 * &#64;org.hibernate.annotations.Parameter(name = "sequence_name", value = "NORM_RULE_GROUP"),
 * &#64;org.hibernate.annotations.Parameter(name = "value_column_name", value = "SEQ_NUMBER"),
 * &#64;org.hibernate.annotations.Parameter(name = "increment_size", value = "49"),
 * &#64;org.hibernate.annotations.Parameter(name = IdCopyingTableGenerator.TO_ID_FIELD_NAME, value = "uuid") })
 * &#64;GeneratedValue(generator = "normGroupIdGen")
 * &#64;XmlElement
 * private long id;
 *
 * </code>
 * </pre>
 */
public class IdCopyingTableGenerator extends TableGenerator {
    /**
     * Limits getNextAvaialble to 100 draws before it gives up.
     */
    private static final int LOOP_THRESHOLD = 100;
    /**
     * hibernate parameter field name
     */
    public static final String TO_ID_FIELD_NAME = "to_id_field";

    /**
     * The property name set by configure. A null or blank value turns copying off.
     */
    private String field;

    @Override
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object obj) {
        try {
            final Serializable generatedId;
            // Copying is skipped for a null entity, for no configured property, or for a property
            // that already has text. In those cases the next table value is returned without any
            // uniqueness check.
            if (obj == null || StringUtils.isBlank(field) || StringUtils.isNotBlank(getFieldValue(obj))) {
                generatedId = superGenerate(session, obj);
            } else {
                generatedId = getNextAvaialble(session, obj);
                // Writes the id as text, so 149 becomes "149", before the id is returned for
                // Hibernate to assign.
                setField(obj, generatedId);
            }
            return generatedId;
        } catch (Exception e) {
            // Every failure is rewrapped with the entity's toString in the message. This includes
            // reflection errors, a failed Long cast in superGenerate and the loop limit's own
            // HibernateException.
            throw new HibernateException("cannot generate ID for " + obj, e);
        }
    }


    Serializable superGenerate(SharedSessionContractImplementor session, Object obj){
        Serializable superGeneret = super.generate(session, obj);
        // Adds 49 to the table value, so a table value of 100 returns 149. The cast requires the
        // table generator to return a Long.
        return (Long)superGeneret + 49L;
    }

    private Serializable getNextAvaialble(SharedSessionContractImplementor session, Object obj) {
        Serializable newId = null;
        int count = 0;
        do {
            // The check runs before each draw, so draws happen for count 0 to 99 and the pass that
            // starts with count 100 throws.
            if (count++ == LOOP_THRESHOLD) {
                throw new HibernateException("Cannot generate ID");
            }
            newId = superGenerate(session, obj);
        } while (!isValidId(newId, session, obj));
        return newId;
    }

    private boolean isValidId(Serializable newId, SharedSessionContractImplementor session, Object obj) {
        // Uses the entity's simple class name as the HQL entity name and compares the configured
        // property against the candidate id as text.
        final String hql = String.format("select count(e) from %s e where e.%s=:id", obj.getClass().getSimpleName(),
                        field);
        Long count = (Long) session.createQuery(hql).setParameter("id", String.valueOf(newId)).uniqueResult();
        return count == 0L;
    }

    private void setField(Object obj, Serializable generateId)
                    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // For the property uuid this looks up a public setUuid(String) method.
        final Method m = obj.getClass().getMethod("set" + StringUtils.capitalize(field), String.class);
        m.invoke(obj, String.valueOf(generateId));
    }

    private String getFieldValue(Object obj)
                    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // For the property uuid this calls a public getUuid, whose result must be a String or
        // null.
        final Method m = obj.getClass().getMethod("get" + StringUtils.capitalize(field));
        return (String) m.invoke(obj);
    }

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        // Lets TableGenerator read its own table and increment parameters before the property name
        // is read.
        super.configure(type, params, serviceRegistry);
        field = ConfigurationHelper.getString(TO_ID_FIELD_NAME, params);
    }

    /**
     * get field name
     * @return field name
     */
    public String getField() {
        return field;
    }
}
