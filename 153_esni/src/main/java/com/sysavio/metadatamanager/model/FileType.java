package com.sysavio.metadatamanager.model;

/** Whether a file came with the title (ingested) or was made from another file (e.g. transcoded). */
public enum FileType {
    ORIGINAL, DERIVED
}
