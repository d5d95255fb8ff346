package com.sysavio.metadatamanager.util;

/** The databases whose SQL the search condition builders write. */
public enum DBTypeEnum {
    ORACLE, POSTGRESQL
}
