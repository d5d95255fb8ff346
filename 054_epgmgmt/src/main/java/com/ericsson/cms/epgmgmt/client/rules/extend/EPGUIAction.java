package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action of a normalization rule as the screens show it: its name, the id of the predicate it
 * comes from, its parameters (EPGActionParams names), the key of its label, and the value type
 * it takes for each field data type (a data type name, or "complex", to a UIFieldDataType).
 */
public class EPGUIAction implements IsSerializable {

	private String name;

	private long id;

	private String labelKey;

	private boolean suggestedValues;

	private Map<String, String> params = new LinkedHashMap<String, String>();

	private HashMap<String, Object> valueTypeMap = new HashMap<String, Object>();

	public EPGUIAction() {
	}

	public EPGUIAction(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public void setLabelKey(String labelKey) {
		this.labelKey = labelKey;
	}

	public Map<String, Object> getValueTypeMap() {
		return valueTypeMap;
	}

	public boolean useSuggestedValues() {
		return suggestedValues;
	}

	public void setUseSuggestedValues(boolean suggestedValues) {
		this.suggestedValues = suggestedValues;
	}
}
