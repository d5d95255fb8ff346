/*
 * Reads a task's settings to decide which PROGRAM columns to query and which fields to enhance.
 * The constructor loads a mapping from column names to ETV names out of a bundled JSON resource.
 * parseEnhanceFields then reads the MEFieldsConfig setting: it records the query fields, expands
 * grouped columns into their numbered columns and notes which groups need their values merged.
 * parseEnhanceFieldsConfig reads the SinceLastME flag. Results stay in fields for the getters, so
 * both parse methods must run before those getters are read.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ResourceUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Parse the setting set in task wizard
 */
public class EnhancementSettings {

	/**
	 * Format pattern with two %d slots, to be filled with String.format.
	 */
	public static final String ME_ENDPOINT_FILE_PATH = "/opt/examplevendor/cms/plugins/provider/tmp/%d/%d/me-enhanced-data.xml";
	private static final String SPLIT_DELIMITER = ",";
	private static Logger logger = LoggerFactory.getLogger(EnhancementSettings.class);
	private static final String QUERY_BY_FIELDS = "QUERYBYFIELDS";
	private static final String ENHANCEING_FIELDS = "ENHANCINGFIELDS";
	private static final String SINCE_LAST_ME = "SinceLastME";
	private static final String TABLE_NAME_PROGRAM = "PROGRAM";
	private static final String QUERY_DEFAULT_PROGRAM = "PROGRAM_ID";
	private static final String DB_TO_ETV_FILE = "/enhancerFieldsDbMapToEtv.json";

	private Task task;

	/**
	 * DB column name
	 */
	private List<String> programFields;
	/**
	 * Original field name set in task wizard panel
	 */
	private List<String> programConfigFields;
	/**
	 * Need to merge etv group fields
	 */
	private List<String> mergeEtvFields;
	/**
	 * ETV fields
	 */
	private Map<String, List<String>> enhancementFieldsMap;
	/**
	 * Maps each table name to the ETV names of its query fields, in configured order; columns with
	 * no mapping appear as null.
	 */
	private Map<String, List<String>> queryFieldsMap;
	private Map<String, String> dbMapToEtv;

	/**
	 * Set from the SinceLastME entry of MEDataFilterConfig; stays false until
	 * parseEnhanceFieldsConfig finds that setting.
	 */
	private boolean configSinceLastME;

	public EnhancementSettings(Task task) {
		this.task = task;
		this.dbMapToEtv = getDBFieldstoETVElementMapping();
	}

	/**
	 * Returns the ENHANCE_METADATADATA_FILE value from inside the setting of the same key. If that
	 * setting is absent, or the value is missing, the result is an empty string.
	 */
	public String getEnhancerFile() {
		for (TaskSetting ts : task.getTaskSettings()) {
			if ("ENHANCE_METADATADATA_FILE".equals(ts.getKey())) {
				Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
				logger.debug("getEnhancerFile:{}", settings);
				return ObjectUtils.toString(settings.get("ENHANCE_METADATADATA_FILE"));
			}
		}
		return "";
	}

	public void parseEnhanceFields() {
		for (TaskSetting ts : task.getTaskSettings()) {
			if ("MEFieldsConfig".equals(ts.getKey())) {
				// The whole JSON text is upper-cased, keys and values alike, so table, section and
				// field names match the upper-case constants and mapping keys. Only the first
				// matching setting is used.
				parseMEFieldsConfig(ts.getSetting().toUpperCase(), dbMapToEtv);
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void parseMEFieldsConfig(String meFieldsConfig, Map<String, String> dbMapToEtv) {
		logger.debug("{}:{}", "MEFieldsConfig", meFieldsConfig);
		Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(meFieldsConfig);

		if (CollectionUtils.isEmpty(settings)) {
			return;
		}
		// Without query fields the enhancing fields are not parsed either, and both maps stay
		// null.
		if (!parseQueryByFields((Map<String, List<String>>) settings.get(QUERY_BY_FIELDS), dbMapToEtv)) {
			return;
		}
		parseEnhancingFields((Map<String, List<String>>) settings.get(ENHANCEING_FIELDS), dbMapToEtv);
	}

	private boolean parseQueryByFields(Map<String, List<String>> queryByFieldMap, Map<String, String> dbMapToEtv) {
		if (CollectionUtils.isEmpty(queryByFieldMap)) {
			return false;
		}
		// PROGRAM_ID is appended to the PROGRAM list before conversion, so it appears in the query
		// fields, the config fields and the DB columns. This needs a PROGRAM entry that holds a
		// mutable list.
		queryByFieldMap.get(TABLE_NAME_PROGRAM).add(QUERY_DEFAULT_PROGRAM);
		setQueryFieldsMap(convertDbFieldsToEtvElements(queryByFieldMap, dbMapToEtv));
		setProgramConfigFields(queryByFieldMap.get(TABLE_NAME_PROGRAM));
		setProgramFields(queryFieldToDBField(programConfigFields, dbMapToEtv));
		return true;
	}

	/**
	 * Turns configured names into DB columns. A group name such as GENRE_DESC expands to
	 * GENRE_DESC1 through GENRE_DESC6, and its mapped ETV name is recorded for merging. Any other
	 * name is kept only if it is PROGRAM_ID or a key of the mapping; otherwise it is dropped with
	 * a warning.
	 */
	private List<String> queryFieldToDBField(List<String> programFields,Map<String, String> dbMapToEtv) {
		List<String> dbFields = new ArrayList<>();
		List<String> needMergeETVFields = new ArrayList<>();
		Map<String, Integer> fieldsGroups = EtvDbFieldGroup.getAllGroupsWitSize();
		for(String field : programFields){
			if(null == fieldsGroups.get(field)){
				if (isKnownProgramField(field, dbMapToEtv)) {
					dbFields.add(field);
				} else {
					logger.warn("Ignoring unknown program field: {}", field);
				}
			}else{
				needMergeETVFields.add(dbMapToEtv.get(field));
				dbFields.addAll(EtvDbFieldGroup.getGroupFieldNames(field));
			}
		}
		// Replaces mergeEtvFields on every call, so it reflects only the latest parse.
		setMergeEtvFields(needMergeETVFields);
		return dbFields;
	}

	private boolean isKnownProgramField(String field, Map<String, String> dbMapToEtv) {
		return QUERY_DEFAULT_PROGRAM.equals(field) || (dbMapToEtv != null && dbMapToEtv.containsKey(field));
	}

	private boolean parseEnhancingFields(Map<String, List<String>> enhanceingFiledMap, Map<String, String> dbMapToEtv) {
		if (CollectionUtils.isEmpty(enhanceingFiledMap)) {
			return false;
		}
		setEnhancementFieldsMap(convertDbFieldsToEtvElements(enhanceingFiledMap, dbMapToEtv));
		return true;
	}

	public void parseEnhanceFieldsConfig() {
		for (TaskSetting ts : task.getTaskSettings()) {
			if ("MEDataFilterConfig".equals(ts.getKey())) {
				logger.debug("{}:{}", "MEDataFilterConfig", ts.getSetting());
				Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
				// The SinceLastME entry is unboxed from a JSON boolean, and only the first
				// MEDataFilterConfig setting is read.
				configSinceLastME = (Boolean) settings.get(SINCE_LAST_ME);
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getDBFieldstoETVElementMapping() {
		// Only the PROGRAM section of the resource is kept. An IOException becomes a
		// PluginFrameworkException, so construction fails if the resource cannot be read.
		try (InputStream inputStream = ResourceUtil.getResourceAsFileStream(getClass(), DB_TO_ETV_FILE)) {
			String rawJson = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
			Map<String, Object> dbToEtvMap = JsonUtil.parseJsonToMapQuietly(rawJson);
			return (Map<String, String>) dbToEtvMap.get(TABLE_NAME_PROGRAM);
		} catch (IOException e) {
			throw new PluginFrameworkException("Faild  to read the file" + DB_TO_ETV_FILE + ":" + e.getLocalizedMessage());
		}
	}

	private Map<String, List<String>> convertDbFieldsToEtvElements(Map<String, List<String>> queryByFiledMap,Map<String, String> dbToEtvMap) {
		Map<String, List<String>> etvFieldsMap = new HashMap<>();
		for (Map.Entry<String, List<String>> queryByFiled : queryByFiledMap.entrySet()) {
			String tableName = queryByFiled.getKey();
			etvFieldsMap.put(tableName, convertDbFieldsList(queryByFiled.getValue(),dbToEtvMap));
		}
		return etvFieldsMap;
	}

	private List<String> convertDbFieldsList(List<String> dbFields,Map<String, String> dbToEtvMap) {
		List<String> etvFields = new ArrayList<>();
		for (String field : dbFields) {
			// Lookup keys are upper-cased. A name with no mapping adds null, which keeps list
			// positions aligned with the input.
			etvFields.add(dbToEtvMap.get(field.toUpperCase()));
		}
		return etvFields;
	}

	/**
	 * Reads only the first line and splits it on commas, so 12,34 gives [12, 34], and the returned
	 * list is fixed-size. Any failure, including a missing or empty file, returns an empty list.
	 */
	public List<String> getProgramIdsFromFile(String path) {
		try (InputStream fis = new FileInputStream(path); BufferedReader br = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
			return Arrays.asList(br.readLine().split(SPLIT_DELIMITER));
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public boolean isConfigSinceLastME() {
		return configSinceLastME;
	}

	public void setConfigSinceLastME(boolean configSinceLastME) {
		this.configSinceLastME = configSinceLastME;
	}

	public List<String> getProgramFields() {
		return programFields;
	}

	public void setProgramFields(List<String> programFields) {
		this.programFields = programFields;
	}

	public Map<String, List<String>> getEnhancementFieldsMap() {
		return enhancementFieldsMap;
	}

	public Map<String, List<String>> getQueryFieldsMap() {
		return queryFieldsMap;
	}
	
	public void setEnhancementFieldsMap(Map<String, List<String>> enhancementFieldsMap) {
		this.enhancementFieldsMap = enhancementFieldsMap;
	}

	public void setQueryFieldsMap(Map<String, List<String>> queryFieldsMap) {
		this.queryFieldsMap = queryFieldsMap;
	}

	public Map<String, String> getDbMapToEtv() {
		return dbMapToEtv;
	}

	public void setDbMapToEtv(Map<String, String> dbMapToEtv) {
		this.dbMapToEtv = dbMapToEtv;
	}

	public List<String> getProgramConfigFields() {
		return programConfigFields;
	}

	public void setProgramConfigFields(List<String> programConfigFields) {
		this.programConfigFields = programConfigFields;
	}

	public List<String> getMergeEtvFields() {
		return mergeEtvFields;
	}

	public void setMergeEtvFields(List<String> mergeEtvFields) {
		this.mergeEtvFields = mergeEtvFields;
	}

}
