/*
 * Translates provider result data into the field model described by ecmfMappings, then normalizes
 * and converts its values. translateMap and translateObj walk nested maps and lists, building
 * dotted provider keys and renaming each matched key to its Fields name. transformMap and
 * transformObj then look fields up by that name, replace values through an optional JSON
 * dictionary, and hand date, time and complex types to subclass hooks. convertToXML serializes the
 * resulting maps and lists. Subclasses supply the date and time conversions.
 */
package com.ericsson.cms.me.plugin.util;

import com.ericsson.cms.me.service.Fields;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class ResultTranslator {
	
	public final static String STRING_DATATYPE = "string";
	public final static String INTEGER_DATATYPE = "integer";
	public final static String FLOAT_DATATYPE = "float";
	public final static String TIME_DATATYPE = "time";
	public final static String RATING_DATATYPE = "RatingValuesType";
	public final static String DATE_DATATYPE = "date";
	public final static String SOURCE_DATATYPE = "SourcesType";
	public final static String AWARD_DATATYPE = "AwardType";
	public final static String REVIEW_DATATYPE = "ReviewType";
	public final static String IMAGE_DATATYPE = "ImageType";
	public final static String DISPLAY_DATATYPE = "DisplayType";
	public final static String GENRES_DATATYPE = "GenresType";
	public final static String REVIEWS_DATATYPE = "ReviewsType";

	public final static List<String> COMPLEX_DATATYPES = Arrays.asList(RATING_DATATYPE, SOURCE_DATATYPE, AWARD_DATATYPE,
			REVIEW_DATATYPE, IMAGE_DATATYPE, DISPLAY_DATATYPE, GENRES_DATATYPE, REVIEWS_DATATYPE);
	
	private Map<String, Object> dictionary = null;
	Map<String, Set<Fields>> ecmfMappings = null;

	public ResultTranslator() {
		
	}

	/**
	 * A missing or unreadable dictionary file is swallowed, leaving dictionary null, which turns
	 * off value normalization in transformObj.
	 */
	public ResultTranslator(String dictionaryLoc) {
		try {
			dictionary = loadDictionary(dictionaryLoc);
		} catch (Exception e) {
		}
	}

	public ResultTranslator(Map<String, Set<Fields>> ecmfMappings) {
		this.ecmfMappings = ecmfMappings;
	}

	public ResultTranslator(String dictionaryLoc, Map<String, Set<Fields>> ecmfMappings) {
		this.ecmfMappings = ecmfMappings;
		try {
			dictionary = loadDictionary(dictionaryLoc);
		} catch (Exception e) {
		}
	}

	private Map<String, Object> loadDictionary(String dictionaryLoc) throws Exception {
		Map<String, Object> dictionary = null;

		ObjectMapper mapper = new ObjectMapper();
		// The file is expected to map each field name to an object of raw-value-to-replacement
		// pairs, as normalizeValue reads it.
		dictionary = mapper.readValue(new File(dictionaryLoc), Map.class);

		return dictionary;
	}

	public Map<String, Object> translateMap(String parentKey, Map<String, Object> map) throws ParseException {
		Map<String, Object> returnMap = new HashMap<String, Object>();

		if (map != null) {
			for (String key : map.keySet()) {
				String fullKey = key;

				// Nested keys are joined with dots, e.g. parent "movie" and key "title" give
				// "movie.title", which must equal a provider field name to be kept.
				if (parentKey != null && parentKey.length() > 0) {
					fullKey = parentKey + "." + key;
				}

				// Keys matching no mapping are dropped. A key matching several Fields is copied
				// under each of their names, and when two keys map to the same name only the one
				// iterated last remains.
				Collection<Fields> translatedFields = lookupECMFFields(fullKey);
				if (translatedFields != null) {
					for (Fields translatedField : translatedFields) {
						returnMap.put(translatedField.getName(),
								translateObj(fullKey, translatedField, map.get(key)));
					}
				}

			}
		}

		return returnMap;
	}

	public Object translateObj(String parentKey, Fields translatedField, Object obj) throws ParseException {
		
		if (obj != null) {
			// A nested map is translated with the dotted key as its parent, so only its mapped
			// children survive. List elements share the list's key because no index is added.
			if (obj instanceof Map) {
				Map<String,Object> map = (Map<String,Object>)obj;
				return translateMap(parentKey, map);
			} else if (obj instanceof List) {
				@SuppressWarnings("rawtypes")
				List list = (List)obj;
				List newList = new ArrayList();
				for (Object curObj : list) {
					newList.add(translateObj(parentKey, translatedField, curObj));
				}
				obj = newList;
			}
		}
		

		return obj;
	}

	public Map<String, Object> transformMap(Map<String, Object> map) throws ParseException {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if (map != null) {
			for (String key : map.keySet()) {

				// Lookup is by mapped name, not provider name, so this expects the output of
				// translateMap. Keys without a match get a null field and keep their value
				// unchanged.
				Fields field = lookupField(key, false);
				returnMap.put(key, transformObj(field, map.get(key)));
			}
		}
		return returnMap;
	}

	public Object transformObj(Fields translatedField, Object obj) throws ParseException {


		if (obj != null) {

			// Normalization runs before conversion so the date and time hooks see the dictionary
			// replacement. String, integer and float fields are only normalized.
			if (dictionary != null && translatedField != null) {
				obj = normalizeValue(obj, translatedField);
			}

			if (translatedField != null) {
				if (DATE_DATATYPE.equals(translatedField.getDatatype())) {
					obj = convertObjToDate(obj);
				} else if (TIME_DATATYPE.equals(translatedField.getDatatype())) {
					obj = convertObjToTime(obj);
				} else if (COMPLEX_DATATYPES.contains(translatedField.getDatatype())) {
					obj = convertComplexObj(obj, translatedField);
				}
			}
		}

		return obj;
	}

	/**
	 * The default leaves complex values as they are; subclasses may override it to reshape them.
	 */
	protected Object convertComplexObj(Object obj, Fields field) {
		return obj;
	}

	public abstract String convertObjToTime(Object obj);

	public abstract String convertObjToDate(Object obj) throws ParseException;

	public Fields lookupField(final String name, final boolean byProviderName) {
		Fields fields = null;

		if (name != null) {
			if (ecmfMappings != null) {
				// Returns the first match in map iteration order, or null when the name or
				// mappings are null or nothing matches.
				for (String curKey : ecmfMappings.keySet()) {
					Set<Fields> curFieldSet = ecmfMappings.get(curKey);
					for (Fields curFields : curFieldSet) {
						String comparisonName = null;
						if (byProviderName) {
							comparisonName = curFields.getProviderFieldName();
						} else {
							comparisonName = curFields.getName();
						}
						if (comparisonName != null) {
							if (name.equals(comparisonName)) {
								fields = curFields;
								return fields;
							}
						}
					}
				}
			}
		}
		return fields;
	}

	/**
	 * Unlike lookupField, this collects every match by provider name and returns an empty list
	 * rather than null.
	 */
	public Collection<Fields> lookupECMFFields(final String name) {
		Collection<Fields> fields = new ArrayList<Fields>();


		if (name != null) {
			if (ecmfMappings != null) {
				for (String curKey : ecmfMappings.keySet()) {
					Set<Fields> curFieldSet = ecmfMappings.get(curKey);
					for (Fields curFields : curFieldSet) {
						String comparisonName = curFields.getProviderFieldName();
						if (comparisonName != null) {
							if (name.equals(comparisonName)) {
								fields.add(curFields);

							}
						}
					}
				}
			}
		}

		return fields;
	}

	public Object normalizeValue(Object value, Fields field) {
		Object normalizedValue = value;

		// transformObj calls this only when dictionary is non-null. The lookup key is the value's
		// string form, so an Integer 3 is found under "3"; values without an entry are kept.
		Map<String, Object> fieldDictionary = (Map<String, Object>) dictionary.get(field.getName());
		if (fieldDictionary != null) {
			Object dictionaryValue = fieldDictionary.get(String.valueOf(value));
			if (dictionaryValue != null) {
				normalizedValue = dictionaryValue;
			}
		}

		return normalizedValue;
	}

	/**
	 * Lists repeat the key as sibling elements, and a blank key drops the wrapping tags. Keys are
	 * written as they are; values are escaped as XML text.
	 */
	public static String convertToXML(String key, Object obj) {
		// For example, key "movie" with a map holding title "A&B" gives
		// "<movie><title>A&amp;B</title></movie>", and a null value gives an empty string.
		StringBuilder xml = new StringBuilder();
		if (obj != null) {
			if (obj instanceof List) {
				List listObj = (List)obj;
				for (Object curObj : listObj) {
					xml.append(convertToXML(key, curObj));
				}
			} else if (obj instanceof Map) {
				if (key != null && key.trim().length() > 0) {
					xml.append("<" + key + ">");
				}
				Map<String,Object> curMap = (Map<String, Object>)obj;
				for (String curKey : curMap.keySet()) {
					xml.append(convertToXML(curKey, curMap.get(curKey)));
				}
				if (key != null && key.trim().length() > 0) {
					xml.append("</" + key + ">");
				}
			} else {
				if (key != null && key.trim().length() > 0) {
					xml.append("<" + key + ">");
				}
				xml.append(escapeXml(String.valueOf(obj)));
				if (key != null && key.trim().length() > 0) {
					xml.append("</" + key + ">");
				}
			}
		}
		return xml.toString();
	}

	private static String escapeXml(String value) {
		// Ampersands are replaced first so the entities added for < and > are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
