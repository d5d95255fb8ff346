/*
 * Converts between JSON text and Java maps, lists, arrays and objects, and between JSON and
 * JAXB-annotated types, using two static Jackson mappers. The plain mapper serves the map, list,
 * array and file helpers. The second mapper, set up once in the static block when the class loads,
 * serves the TypeReference read and all JAXB conversions. The quiet methods log a failure and
 * return an empty string or empty collection; the others let Jackson's exception reach the caller.
 */
package com.ericsson.cms.epgmgmt.utility.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class JsonUtil {
    private static Logger logger = LoggerFactory.getLogger(JsonUtil.class);
    /**
     * Plain mapper with Jackson defaults; its type factory also builds every JavaType in this
     * class.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * JAXB-aware mapper: Jackson annotations are consulted first and JAXB annotations second,
     * property names become lower case with underscores, and null properties are omitted from
     * output.
     */
    private static ObjectMapper jaxbJsonMapper = new ObjectMapper();
    static {
        AnnotationIntrospector jaxbIntrospector = new JaxbAnnotationIntrospector();
        AnnotationIntrospector jacksonIntrospector = new JacksonAnnotationIntrospector();
        AnnotationIntrospector pair = new AnnotationIntrospectorPair(jacksonIntrospector,
            jaxbIntrospector);
        // The mixin changes how JAXBElement wrappers are read and written by this mapper only.
        jaxbJsonMapper.addMixIn(JAXBElement.class, JsonJAXBElementMixin.class);
        jaxbJsonMapper.setAnnotationIntrospector(pair);
        jaxbJsonMapper
            .setPropertyNamingStrategy(new PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy());
        jaxbJsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

    }

    private JsonUtil() {
    }

    /**
     * Returns an empty string if serialization fails; the failure is logged only at debug level.
     */
    public static String parseToJson(List<Map<String, List<String>>> mapList) {
        String json = "";
        try {
            json = mapper.writeValueAsString(mapList);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        return json;
    }

    public static String parseMapToJson(Map<String, ? extends Object> map) {
        String json = "";
        try {
            json = mapper.writeValueAsString(map);
        } catch (Exception e) {
            logger.warn("parseMapToJson", e);
        }
        return json;
    }

    /**
     * Expects a JSON array of objects and returns the value under fieldKey from the first object
     * that has that key. An empty array or JSON null gives an immutable empty list, while a parse
     * error or no match gives a new empty ArrayList. A key present with a null value returns null.
     */
    public static List<String> findListStringValue(String fieldKey, String jsonStr) {
        List<String> values = new ArrayList<String>();
        try {
            // Only the outer List and raw Map are given to Jackson, so the inner values come back
            // as Jackson's untyped results, not checked as List<String>.
            JavaType expectType = getCollectionType(List.class, Map.class);
            List<Map<String, List<String>>> lst = mapper.readValue(jsonStr, expectType);
            if (CollectionUtils.isEmpty(lst)) {
                return Collections.emptyList();
            }

            for (Map<String, List<String>> kv : lst) {
                if (kv.containsKey(fieldKey)) {
                    values = kv.get(fieldKey);
                    return values;
                }
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        return values;
    }

    /**
     * Unlike the quiet variants, parse errors reach the caller here.
     */
    public static <T> List<Map<String, T>> parseJsonToMapList(String jsonStr) throws Exception {
        JavaType expectType = getCollectionType(List.class, Map.class);
        List<Map<String, T>> lst = mapper.readValue(jsonStr, expectType);
        return lst;
    }

    public static Map<String, List<String>> parseJsonToListMap(String jsonStr) {
        Map<String, List<String>> lst = null;
        try {
            JavaType expectType = getCollectionType(Map.class, String.class, List.class);
            lst = mapper.readValue(jsonStr, expectType);
        } catch (Exception e) {
            logger.error("parse joson string error", e);
            // The fallback is immutable, so callers cannot add to the map returned after a
            // failure.
            lst = Collections.<String, List<String>> emptyMap();
        }
        return lst;
    }

    @Deprecated
    public static Map<String, Object> parseJsonToMap(String json) {
        return parseJsonToMapQuietly(json);
    }

    public static List<Map<String, String>> parseMeConflictData(String json) throws IOException {
        JavaType expectType = getCollectionType(List.class, Map.class);
        List<Map<String, String>> list = mapper.readValue(json, expectType);
        return list;
    }

    /**
     * A missing file gives an empty mutable map, but any read or parse error of an existing file
     * is thrown.
     */
    public static Map<String, Map<String, String>> parseResoleConflictFileJsonToMap(File jsonFile)
        throws IOException {
        Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
        if (!jsonFile.exists()) {
            return map;
        }
        JavaType expectType = getCollectionType(Map.class, String.class, Map.class);
        map = mapper.readValue(jsonFile, expectType);
        return map;
    }

    /**
     * Returns an empty HashMap when parsing fails, after logging a warning.
     */
    public static Map<String, Object> parseJsonToMapQuietly(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map = parseJsonToMapWithExceptions(json);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return map;
    }

    public static Map<String, Object> parseJsonToMapWithExceptions(String json)
        throws JsonParseException, JsonMappingException, IOException {
        JavaType expectType = getCollectionType(Map.class, String.class, Object.class);
        Map<String, Object> map = mapper.readValue(json, expectType);
        return map;
    }

    public static Map<String, String> parseJsonToStringMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JavaType expectType = getCollectionType(Map.class, String.class, String.class);
            map = mapper.readValue(json, expectType);
        } catch (Exception e) {
            // Only the root cause message is logged, without the stack trace.
            logger.warn("failed to parse the json value: " + ExceptionUtils.getRootCauseMessage(e));
        }
        return map;
    }

    /**
     * Builds a generic type from a raw class and its type arguments; for example (Map.class,
     * String.class, List.class) yields Map<String, List>, whose list elements stay untyped.
     */
    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    /**
     * Creating a zero-length array of the element class and taking its class gives the array type;
     * for String.class this is String[].class, which Jackson then fills.
     */
    public static <T> T[] readArray(final String json, Class<T> elmentClass) throws Exception {
        return mapper.readValue(json,
            (Class<T[]>) Array.newInstance(elmentClass, 0).getClass());
    }

    public static <T> T[] readArray(final File file, Class<T> elementClass) throws Exception {
        return mapper.readValue(file,
            (Class<T[]>) Array.newInstance(elementClass, 0).getClass());
    }

    public static <T> T readObject(final File file, Class<T> clazz) throws IOException {
        return mapper.readValue(file, clazz);
    }

    public static String writeValue(final Object obj) throws Exception {
        return mapper.writeValueAsString(obj);
    }

    /**
     * Delegates with isPretty false, so output is compact.
     */
    public static void writeValueToFile(final Object obj, final File file) throws Exception {
        writeValueToFile(obj, file, false);
    }

    public static void writeValueToFile(final Object obj, final File file, boolean isPretty)
        throws Exception {
        if (isPretty) {
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, obj);
        } else {
            mapper.writeValue(file, obj);
        }
    }

    /**
     * Uses the plain mapper, so the JAXB annotations and underscore naming do not apply here.
     */
    public static <T> T readObject(final String json, Class<T> type) throws Exception {
        return mapper.readValue(json, type);
    }

    /**
     * Unlike the Class overload, this reads with the JAXB-aware mapper, so JSON keys must use
     * lower case with underscores.
     */
    public static <T> T readObject(final String json, TypeReference type) throws Exception {
        return (T) jaxbJsonMapper.readValue(json, type);
    }

    public static <T> String convertJAXBElementTOJson(JAXBElement<T> element) throws IOException {
        // Output is pretty-printed and follows the JAXB mapper's naming and null-omission rules.
        return jaxbJsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(element);

    }

    public static <T> String convertJAXBElementTOJson(TypeReference<T> rootType,
        JAXBElement<T> element) throws Exception {

        // The writer serializes using the given root type, not the runtime class of the element,
        // and without pretty printing.
        return jaxbJsonMapper.writerWithType(rootType).writeValueAsString(element);
    }

    public static <T> T convertJsonToJAXBElement(String json, Class<?> collectionClass,
        Class<?> elementClasses) throws Exception {
        // The type is built with the plain mapper's factory but read by the JAXB mapper.
        JavaType type =
            mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
        return jaxbJsonMapper.readValue(json, type);

    }

    /**
     * Parses the file content as JSON through the JAXB-aware mapper.
     */
    public static <T> T readXml(final File file, Class<T> type) throws Exception {
        return jaxbJsonMapper.readValue(file, type);
    }
    
    /**
     * Same behavior as parseMapToJson, restricted to string values; failures are logged under the
     * same label.
     */
    public static String parseStringMapToJson(Map<String, String> map) {
        String json = "";
        try {
            json = mapper.writeValueAsString(map);
        } catch (Exception e) {
            logger.warn("parseMapToJson", e);
        }
        return json;
    }
}
