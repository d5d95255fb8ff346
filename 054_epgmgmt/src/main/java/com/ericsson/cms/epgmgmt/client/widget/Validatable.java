/*
 * Contract for widgets that check their own content and report the outcome as a boolean.
 */
package com.ericsson.cms.epgmgmt.client.widget;

public interface Validatable
{
    boolean validate();
}
