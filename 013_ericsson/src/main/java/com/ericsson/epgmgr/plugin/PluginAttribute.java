/*
 * Keys for the attribute map that IEPGManagerPlugin.getAttributes returns; the values are strings.
 */
package com.ericsson.epgmgr.plugin;

/**
 * 
 *EPG插件上描述上特性的属性key值
 *
 */
public enum PluginAttribute {
	INFO,
	RECOMENDED_PROTOCOL,
	RECOMENDED_FILE,
	RECOMENDED_PATH,
	RECOMENDED_FILE_COUNT,
	ETV_FORMAT,
	VALIDATE,
	VALIDATIONRULE,
	NORMALIZATIONRULE,
	MERGE,
	EXPORT_TO_STG,//false/true
	EXPORT_TO_XML,
	EXPORT_TO_ENDPOINT,
	FTP_TO_DATABASE,
	INGEST,
	
	EXPORT_CONTENT_TYPE;
}
