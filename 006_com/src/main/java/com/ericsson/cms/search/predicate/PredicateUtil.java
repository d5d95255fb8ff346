/*
 * Reads a predicate's field key and right-hand values, and converts those string values into typed
 * objects for Elasticsearch queries. Key resolution passes the asset section path (set only when
 * the left field is an asset field) and the left field path to ElasticSearchUtil. The value
 * readers differ on failure: getFirstValue, getValues and getNumValues return null or 0 for a
 * missing predicate or values, while the raw string readers throw RuntimeException. Only
 * PredicateRightValue instances carry values, and any other predicate type is treated as having
 * none.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PredicateUtil {
    private static Logger logger = Logger.getLogger(PredicateUtil.class);

    private PredicateUtil() {}

    /**
     * Gives the left section type only when the left-hand field type is ASSET, otherwise null,
     * which getElasticSearchKey passes on as the asset path.
     */
    public static String getAssetPath(Predicate predicate) {
        if (predicate == null) {
            return null;
        }

        return (FieldType.ASSET == predicate.getFieldTypeLhs()) ? predicate.getFieldLeftSectionType(): null;
    }

    public static String getElasticSearchKey(Predicate predicate) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }

        String assetPath = PredicateUtil.getAssetPath(predicate);

        String fieldPath = predicate.getFieldLeft();

        String strKey = ElasticSearchUtil.createElasticSearchKey(assetPath, fieldPath);
        return strKey;
    }

    /**
     * Picks a conversion by case-insensitive dataType name. An unparseable value is logged and
     * returned as the original untrimmed string, so callers can receive a String where a number
     * was expected. A null dataType matches no branch and falls through to the unknown-type
     * return.
     */
    public static Object createTypedObject(String value, String dataType) {
        if ("string".equalsIgnoreCase(dataType)) {
            // Strings are lowercased and trimmed, e.g. " Foo " becomes "foo".
            return value.toLowerCase().trim();
        }

        if ("integer".equalsIgnoreCase(dataType) || "long".equalsIgnoreCase(dataType)) {
            try {
                // Integer and long both become a Long, e.g. "42" gives 42L.
                return Long.parseLong(value.trim());
            }
            catch (Exception ex) {
                logger.error("Could not parse " + dataType, ex);
                return value;
            }
        }

        if ("float".equalsIgnoreCase(dataType) || "double".equalsIgnoreCase(dataType)) {
            try {
                return Double.parseDouble(value.trim());
            }
            catch (Exception ex) {
                logger.error("Could not parse " + dataType, ex);
                return value;
            }
        }

        if ("date".equalsIgnoreCase(dataType)) {
            try {
                Date date = DateUtil.convertDate(value.trim());
                // Dates are converted to the offset-less format used by PredicateBuilderDate,
                // keeping the time of day rather than truncating it.
                String strDate = PredicateBuilderDate.toElasticSearchDateString(date);
                return strDate;
            }
            catch (Exception ex) {
                logger.error("Could not parse " + dataType, ex);
                return value;
            }
        }

        if ("time".equalsIgnoreCase(dataType)) {
            try {
                // Only time fields are parsed, so the Date falls on the epoch day in the default
                // zone before it is formatted with the full date-time pattern.
                SimpleDateFormat fromFormat = new SimpleDateFormat("HH:mm:ss");
                Date time = fromFormat.parse(value.trim());
                String strTime = PredicateBuilderDate.toElasticSearchDateString(time);
                return strTime;
            }
            catch (Exception ex) {
                logger.error("Could not parse " + dataType, ex);
                return value;
            }
        }

        if ("boolean".equalsIgnoreCase(dataType)) {
            // There is no trim here: " true" gives false, as does any text other than true in any
            // letter case.
            return "true".equalsIgnoreCase(value);
        }

        logger.error("Unknown data type " + dataType);
        return value;
    }

    /**
     * Typed form of the first value; returns null instead of throwing when the predicate is null,
     * is not a PredicateRightValue, or has an empty or null value list.
     */
    public static Object getFirstValue(Predicate predicate, String key) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }

        if (predicate instanceof PredicateRightValue) {
            PredicateRightValue valuePredicate = (PredicateRightValue) predicate;

            List<String> values = valuePredicate.getValue();
            if (values == null || values.size() == 0) {
                logger.warn("Predicate value is NULL for key " + key);
                return null;
            }

            String dataType = predicate.getDataType();

            return PredicateUtil.createTypedObject(values.get(0), dataType);
        }

        logger.warn("Predicate value is NULL for key " + key);
        return null;
    }

    public static Object[] getValues(Predicate predicate, String key) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }

        if (predicate instanceof PredicateRightValue) {
            PredicateRightValue valuePredicate = (PredicateRightValue) predicate;

            List<String> values = valuePredicate.getValue();
            if (values == null || values.size() == 0) {
                logger.warn("Predicate value is NULL for key " + key);
                return null;
            }

            String dataType = predicate.getDataType();

            // Each element is converted on its own, so the array keeps the list's order and length
            // even when some conversions fall back to raw strings.
            int size = values.size();
            Object[] arrObj = new Object[size];

            for (int ii = 0; ii < size; ii++) {
                arrObj[ii] = PredicateUtil.createTypedObject(values.get(ii), dataType);
            }

            return arrObj;
        }

        logger.warn("Predicate value is NULL for key " + key);
        return null;
    }

    /**
     * Parses the already trimmed first value; a non-numeric string or one outside the int range
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getFirstIntValue(Predicate predicate, String key) {
        String str = getFirstRawStringValue(predicate, key);
        return Integer.parseInt(str);
    }

    /**
     * Unlike getFirstValue, a missing predicate or missing values throw RuntimeException; the
     * result is trimmed but not typed.
     */
    public static String getFirstRawStringValue(Predicate predicate, String key) {
        if (predicate == null) {
            throw new RuntimeException("Predicate is NULL.");
        }

        if (predicate instanceof PredicateRightValue) {
            PredicateRightValue valuePredicate = (PredicateRightValue) predicate;
            List<String> values = valuePredicate.getValue();

            if (values == null || values.isEmpty()) {
                throw new RuntimeException("Predicate value is NULL for key " + key);
            }
            return values.get(0).trim();
        }
        throw new RuntimeException("Predicate value is NULL for key " + key);
    }

    /**
     * Needs at least two values; a one-element list throws just as an empty one does.
     */
    public static String getSecondRawStringValue(Predicate predicate, String key) {
        if (predicate == null) {
            throw new RuntimeException("Predicate is NULL.");
        }

        if (predicate instanceof PredicateRightValue) {
            PredicateRightValue valuePredicate = (PredicateRightValue) predicate;
            List<String> values = valuePredicate.getValue();

            if (values == null || values.size() < 2) {
                throw new RuntimeException("Second predicate value is NULL for key " + key);
            }
            return values.get(1).trim();
        }
        throw new RuntimeException("Second predicate value is NULL for key " + key);
    }

    /**
     * Never throws: a null predicate, a predicate without values or a null list all count as zero.
     */
    public static int getNumValues(Predicate predicate, String key) {
        if (predicate == null) {
            return 0;
        }

        if (predicate instanceof PredicateRightValue) {
            PredicateRightValue valuePredicate = (PredicateRightValue) predicate;
            List<String> values = valuePredicate.getValue();
            return values == null ? 0: values.size();
        }

        return 0;
    }
}
