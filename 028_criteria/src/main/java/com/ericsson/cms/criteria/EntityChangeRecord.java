/*
 * Lets ChangesBuilder ask whether two records of one type differ.
 */
package com.ericsson.cms.criteria;

@FunctionalInterface
public interface EntityChangeRecord<T> {

    boolean hasChanges(T other);

}
