package com.sysavio.marvin.udt;

/**
 * The title events rule sets run on. Rule sets store their events by ordinal: new constants go at
 * the end.
 */
public enum TreEvent {
    INGESTED, NORMALIZED, TARGETED, UICREATED, UIUPDATED, DELETED, PURGE
}
