package com.sysavio.cms.portal.util.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs in a JTA transaction. TransactionEnforcer (woven at compile time) begins
 * one around the call when the thread has none, commits it when the method returns and rolls it
 * back when it throws; a call made inside a running transaction joins it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transactional {

    /** The method only reads. */
    boolean readOnly() default false;
}
