package com.ericsson.cms.me.plugin.util;

import com.ericsson.cms.me.service.Fields;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides the ability to translate result objects.
 * There are several "translate" methods intended to be called for different
 * types of objects being translated.
 * 
 * Translation includes mapping field names and datatypes and converting field
 * values into formats desired by the product ETT application.
 * 
 * The abstract methods in this class can be implemented to support the needs
 * of any results being translated.
 * 
 */
public abstract class ResultTranslator {

	/*********************************************************************
	 * Attribute constants *
	 *********************************************************************/
	public static final String STRING_DATATYPE = "string";
	public static final String INTEGER_DATATYPE = "integer";
	public static final String FLOAT_DATATYPE = "float";
	public static final String TIME_DATATYPE = "time";
	public static final String RATING_DATATYPE = "RatingValuesType";
	public static final String DATE_DATATYPE = "date";
	public static final String SOURCE_DATATYPE = "SourcesType";
	public static final String AWARD_DATATYPE = "AwardType";
	public static final String REVIEW_DATATYPE = "ReviewType";
	public static final String IMAGE_DATATYPE = "ImageType";
	public static final String DISPLAY_DATATYPE = "DisplayType";
	public static final String GENRES_DATATYPE = "GenresType";
	public static final String REVIEWS_DATATYPE = "ReviewsType";
	public static final List<String> COMPLEX_DATATYPES = Arrays.asList(

		new String[] {
			RATING_DATATYPE,
			SOURCE_DATATYPE,
			AWARD_DATATYPE,
			REVIEW_DATATYPE,
			IMAGE_DATATYPE,
			DISPLAY_DATATYPE,
			GENRES_DATATYPE,
			REVIEWS_DATATYPE
		}
	);

	/**
	 * Dictionary of field mappings where the key is the ETT field
	 * name and the value is a Map of field value mappings.
	 * This map is used to translate field values to conform to ETT.
	 */
	private Map<String, Object> dictionary;

	/**
	 * This is a map of mappings where the key is the (ECMF) name of the field
	 * and the value is a set of Fields objects that the field maps to. The Fields
	 * object contains all of the ETT fields information including the providerFieldName
	 * property that is the provider's key for that field. The Fields object is used
	 * to provide datatype information.
	 */
	Map<String, Set<Fields>> ecmfMappings;

	/**
	 * Constructor.
	 */
	public ResultTranslator() {
		super();
		dictionary = null;
		ecmfMappings = null;
	}

	/**
	 * Constructor that loads the supplied json dictionary file.
	 * 
	 * @param dictionaryLoc Location of dictionary file to load.
	 */
	public ResultTranslator(String dictionaryLoc) {
		super();
		ecmfMappings = null;
		try {
			// A missing or malformed file is swallowed, leaving dictionary null, which only
			// disables value normalization in transformObj.
			dictionary = loadDictionary(dictionaryLoc);
		}
		catch (Exception e) {
			// TODO: log error
		}
	}

	/**
	 * Constructor that sets the map of mappings being used to translate results.
	 * 
	 * @param ecmfMappings 		mappings used to translate results
	 */
	public ResultTranslator(Map<String, Set<Fields>> ecmfMappings) {
		super();
		dictionary = null;
		this.ecmfMappings = ecmfMappings;
	}

	/**
	 * Constructor that sets the map of mappings being used to translate results and loads dictionary file.
	 * 
	 * @param dictionaryLoc 	location of JSON dictionary file to load
	 * @param ecmfMappings 		mappings used to translate results
	 */
	public ResultTranslator(String dictionaryLoc, Map<String, Set<Fields>> ecmfMappings) {
		super();
		this.ecmfMappings = ecmfMappings;
		try {
			dictionary = loadDictionary(dictionaryLoc);
		}
		catch (Exception e) {
			// TODO: log error
		}
	}

	/**
	 * Loads the Dictionary JSON file given.
	 * 
	 * @param dictionaryLoc the location of the JSON dictionary file
	 * 
	 * @throws Exception if there are any errors
	 * 
	 * @return loaded dictionary data as a Map
	 */
	private Map<String, Object> loadDictionary(String dictionaryLoc) throws Exception {

		final ObjectMapper mapper = new ObjectMapper();
		// Jackson reads a JSON object into a Map whose values are maps, lists, strings, numbers or
		// booleans.
		return mapper.readValue(new File(dictionaryLoc), Map.class);
	}

	/**
	 * This method processes a map of result objects and converts them into the ETT format
	 * as specified in the translation file. This involves translating field names.
	 * This method processes objects by field name/property name and then calls the
	 * translateObj method to translate the object which may be more complex objects.
	 * 
	 * @param parentKey		the parent key where the (map) object being translated came from
	 * @param map			map to be translated into the ETT format
	 * @return				a map of result objects translated into the ETT format
	 * @throws ParseException if dates cannot be parsed
	 */
	public Map<String, Object> translateMap(String parentKey, Map<String, Object> map) throws ParseException {

		final Map<String, Object> returnMap = new HashMap<String, Object>();
		if (map != null) {
			for (String key : map.keySet()) {
				// if there's a parentKey, prepend parentKey to current key to use for lookups
				String fullKey = key;
				// An empty parentKey leaves the key bare, so "title" under parent "info" becomes
				// "info.title" but stays "title" at top level.
				if ((parentKey != null) && (parentKey.length() > 0)) {
					fullKey = parentKey + "." + key;
				}
				// lookup field name(s) in ecmf mapping - may map to multiple fields
				final Collection<Fields> translatedFields = lookupECMFFields(fullKey);

				// Keys with no provider mapping are dropped from the result; lookupECMFFields
				// returns an empty collection rather than null, so this check only guards
				// overrides.
				if (translatedFields != null) {
					for (Fields translatedField : translatedFields) {
						// put mapped field in new map with new name and translated (value) object
						returnMap.put(translatedField.getName(), translateObj(fullKey, translatedField, map.get(key)));
					}
				}
			}
		}

		return returnMap;
	}

	/**
	 * This method translates objects based on the fields information given.
	 * Maps are translated via translateMap and lists are translated element by element.
	 * 
	 * @param parentKey			the parent key where the object came from
	 * @param translatedField	field for the object
	 * @param obj				object to be translated
	 * @return					object that was translated (may be same object if nothing was translated)
	 * @throws ParseException if date cannot be parsed
	 */
	@SuppressWarnings("unchecked")
	public Object translateObj(String parentKey, Fields translatedField, Object obj) throws ParseException {

		if (obj != null) {
			if (obj instanceof Map) {
				final Map<String, Object> map = (Map<String, Object>) obj;
				// Nested maps keep the full dotted key as their parent, so their children are
				// looked up as "a.b.c".
				return translateMap(parentKey, map);
			}
			else if (obj instanceof List) {
				final List<Object> list = (List<Object>) obj;
				final List<Object> newList = new ArrayList<Object>();
				for (Object curObj : list) {
					// List elements share the list's key and field, so a list of maps translates
					// each map under the same parent key.
					newList.add(translateObj(parentKey, translatedField, curObj));
				}
				obj = newList;
			}
		}
		return obj;
	}

	/**
	 * This method transforms a map of result objects and converts them into the ETT format
	 * as specified in the translation file. This may involve translating datatypes and values.
	 * This method processes objects by field name/property name and then calls the
	 * transformObj method to transform the object which may be more complex objects.
	 * This method can be used for objects that don't need to have their field names translated
	 * and only need to have their values transformed
	 * 
	 * @param map				map to be translated into the ETT format
	 * @return					a map of result objects translated into the ETT format
	 * @throws ParseException if dates cannot be parsed
	 */
	public Map<String, Object> transformMap(Map<String, Object> map) throws ParseException {

		final Map<String, Object> returnMap = new HashMap<String, Object>();
		if (map != null) {
			for (String key : map.keySet()) {
				// lookup field in ecmf mapping so it can be passed along to transformObj()
				final Fields field = lookupField(key, false);
				// Keys are kept as they are even when no field is found; a null field passes the
				// value through unchanged.
				returnMap.put(key, transformObj(field, map.get(key)));
			}
		}

		return returnMap;
	}

	/**
	 * This method transforms objects into a format based on the fields information given and 
	 * the translation dictionary. Datatype conversions may be done here.
	 * This method is called from transformMap.
	 * 
	 * @param translatedField	field for the object
	 * @param obj				object to be translated
	 * @return					object that was translated (may be same object if nothing was translated)
	 * @throws ParseException if date cannot be parsed
	 */
	public Object transformObj(Fields translatedField, Object obj) throws ParseException {

		if (obj != null) {
			// if available, use the dictionary to normalize the values
			if (dictionary != null && translatedField != null) {
				// Normalization runs before datatype conversion, so a dictionary may map a raw
				// value onto a form the date or time converter accepts.
				obj = normalizeValue(obj, translatedField);
			}

			if (translatedField != null) {
				// Only one conversion applies per field, chosen by datatype in this order; other
				// datatypes are returned as normalized.
				if (DATE_DATATYPE.equals(translatedField.getDatatype())) {
					obj = convertObjToDate(obj);
				}
				else if (TIME_DATATYPE.equals(translatedField.getDatatype())) {
					obj = convertObjToTime(obj);
				}
				else if (COMPLEX_DATATYPES.contains(translatedField.getDatatype())) {
					obj = convertComplexObj(obj, translatedField);
				}
			}
		}

		return obj;
	}

	/**
	 * This method translates a ECMF complex object into its ETT domain equivalent.
	 * This method can be overridden and is provided in order to translate a complex
	 * value mapped in ECMF to its ETT structure.
	 * This is protected and not abstract, since that allows any translations to be implemented
	 * but it is not required, since transform and/or translate maps may not have complex objects.
	 * No attempt is made to detect complex objects; they must be explicitly declared
	 * in COMPLEX_DATATYPES.
	 * 
	 * @param obj	Complex object to be translated
	 * @param field	Field for which the complex object was mapped
	 * 
	 * @return	Complex object translated - in this case, no change
	 */
	protected Object convertComplexObj(Object obj, Fields field) {

		// no-op - subclasses can override
		return obj;
	}

	/**
	 * This method converts a time represented by a String or some other object
	 * into a proper String format that is supported by the ETT system.
	 * 
	 * @param obj Java object containing a time
	 * 
	 * @return String containing time in ETT format
	 */
	public abstract String convertObjToTime(Object obj);

	/**
	 * This method converts a date represented by a String or some other object
	 * into a proper String format that is supported by the ETT system.
	 * 
	 * @param obj Java object containing a date
	 * 
	 * @return String containing date in ETT format
	 * @throws ParseException if date cannot be parsed
	 */
	public abstract String convertObjToDate(Object obj) throws ParseException;

	/**
	 * This method looks up the field information for the field name specified. This method
	 * can do the lookup by the ETT field name or the provider's field name.
	 * If found, this method returns the fields bean with information about the field.
	 * 
	 * @param name				name of field to look up information about
	 * @param byProviderName	indicates if to lookup by ETT name or by provider's name
	 * @return the fields bean object if found, otherwise null
	 */
	public Fields lookupField(String name, boolean byProviderName) {

		Fields fields = null;
		if (name != null && ecmfMappings != null) {
			for (String curKey : ecmfMappings.keySet()) {
				final Set<Fields> curFieldSet = ecmfMappings.get(curKey);
				for (Fields curFields : curFieldSet) {
					String comparisonName = null;
					// note: comparing on providerFieldName and/or name to handle different scenarios
					if (byProviderName) {
						comparisonName = curFields.getProviderFieldName();
					}
					else {
						comparisonName = curFields.getName();
					}

					// The first match in map iteration order wins; with duplicate names across
					// sets the result depends on the map's ordering.
					if (comparisonName != null && name.equals(comparisonName)) {
						fields = curFields;
						return fields;
					}
				}
			}
		}
		return fields;
	}

	/**
	 * This method looks up the ECMF field information for the field name specified.
	 * This would be the name provided in the ECMF result sets (fields and properties).
	 * If found, this method returns the fields bean with information about the field.
	 * 
	 * @param name		name of field to look up information about
	 * @return list of fields bean objects that are mapped to the given field name
	 */
	public Collection<Fields> lookupECMFFields(String name) {

		final Collection<Fields> fields = new ArrayList<Fields>();
		if (name != null && ecmfMappings != null) {
			for (String curKey : ecmfMappings.keySet()) {
				final Set<Fields> curFieldSet = ecmfMappings.get(curKey);
				for (Fields curFields : curFieldSet) {
					final String comparisonName = curFields.getProviderFieldName();

					if (comparisonName != null && name.equals(comparisonName)) {
						fields.add(curFields);
					}
				}
			}
		}
		return fields;
	}

	/**
	 * This method utilizes a translation Map to normalize values into an acceptable ETT value
	 * if possible and if needed.
	 * 
	 * @param value	value to be normalized
	 * @param field	field value applies to (containing the ETT field name)
	 * 
	 * @return		normalized value if found, otherwise the same value
	 */
	public Object normalizeValue(Object value, Fields field) {

		Object normalizedValue = value;
		// The field dictionary is keyed by ETT field name, with values keyed by the string form of
		// the raw value, so the number 3 matches the entry "3".
		final Map<String, Object> fieldDictionary = (Map<String, Object>) dictionary.get(field.getName());
		if (fieldDictionary != null) {
			final Object dictionaryValue = fieldDictionary.get(String.valueOf(value));
			// A value with no dictionary entry, or one mapped to JSON null, is left unchanged.
			if (dictionaryValue != null) {
				normalizedValue = dictionaryValue;
			}
		}

		return normalizedValue;
	}

	/**
	 * This method converts the object given into XML. If the object is a List then
	 * the key will be added recursively to all objects of the List.
	 * 
	 * @param key	key to use as XML element
	 * @param obj	object to convert to XML
	 * @return		XML for the object and key given
	 */
	@SuppressWarnings("unchecked")
	public static String convertToXML(String key, Object obj) {

		final StringBuilder xml = new StringBuilder();
		if (obj != null) {
			// Lists produce one repeated element per item under the same key, with no wrapping
			// element.
			if (obj instanceof List) {
				final List<Object> listObj = (List<Object>) obj;
				for (Object curObj : listObj) {
					xml.append(convertToXML(key, curObj));
				}
			}
			else if (obj instanceof Map) {
				// A blank key emits the children without a wrapper, which is how a top-level map
				// can be serialized bare.
				if (key != null && key.trim().length() > 0) {
					xml.append("<" + key + ">");
				}

				final Map<String, Object> curMap = (Map<String, Object>) obj;
				for (String curKey : curMap.keySet()) {
					xml.append(convertToXML(curKey, curMap.get(curKey)));
				}
				if (key != null && key.trim().length() > 0) {
					xml.append("</" + key + ">");
				}
			}
			else {
				if (key != null && key.trim().length() > 0) {
					xml.append("<" + key + ">");
				}
				// Values are appended via toString, escaped as XML text.
				xml.append(escapeXml(String.valueOf(obj)));
				if (key != null && key.trim().length() > 0) {
					xml.append("</" + key + ">");
				}
			}
		}

		return xml.toString();
	}

	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
