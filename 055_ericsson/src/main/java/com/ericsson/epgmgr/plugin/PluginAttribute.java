package com.ericsson.epgmgr.plugin;

/**
 * This enum provides the attributes, which can be interpretted by all the plugins irrespective of
 * different roles whether provider or publisher. they can be interpretted through the implementation
 * of {@link IEPGManagerPlugin#getAttributes()} is implemented. These standard attributes describe
 * special behavioral charecteristics of the plugins. Provider Plugins can provide the information
 * about the recommended location for the files it can ingest through the standard attributes
 * <code>RECOMENDED_PATH</code> , <code>RECOMENDED_PROTOCOL</code> , <code>RECOMENDED_FILE</code> ,
 * <code>RECOMENDED_FILE_COUNT</code> and so on.
 * 
 */

public enum PluginAttribute {
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    INFO,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    RECOMENDED_PROTOCOL,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    RECOMENDED_FILE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    RECOMENDED_PATH,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    RECOMENDED_FILE_COUNT,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    ETV_FORMAT,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    VALIDATE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    FTP_TO_DATABASE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    INGEST,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    VALIDATIONRULE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    NORMALIZATIONRULE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    MERGE,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    EXPORT_TO_STG,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    EXPORT_TO_XML,
    /** standard attribute, can be obtained wit generic {@link IEPGManagerPlugin#getAttributes()} */
    EXPORT_TO_ENDPOINT;
}
