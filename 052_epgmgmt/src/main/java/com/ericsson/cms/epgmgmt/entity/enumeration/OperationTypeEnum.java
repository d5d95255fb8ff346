/*
 * The three kinds of change an operation can make: create, update and delete.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum OperationTypeEnum {
    CREATE, UPDATE, DELETE;
}
