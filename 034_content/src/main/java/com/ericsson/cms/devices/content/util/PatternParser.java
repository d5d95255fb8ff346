package com.ericsson.cms.devices.content.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for :
 * <ul>
 * <li>parse assetLookupKey to Pattern object </li>
 * <li>parse assetLookupKey to do pattern mapping</li>
 * <li>parse expression in assetLookupKey</li>
 * </ul>
 */
public class PatternParser {

    /**
     * Pattern syntax: EXPR(EXPR(TYPE.field,TYPE.field)). Expressions wrap the innermost list of
     * asset types and fields.
     */
    private static final char EXPRESSION_LEFT_TOKEN = '(';
    private static final char EXPRESSION_RIGHT_TOKEN = ')';
    private static final String ASSET_TYPE_SPLITTER = ".";
    private static final String SEPARATOR_COMMA = ",";
    private static final String SEPARATOR_NUMBER_SIGN = "###";

    /**
     * Only these prefixes before a '.' are read as asset types. Any other prefix stays part of the
     * field name.
     */
    private static final List<String> SUPPORTED_ASSET_TYPES = Arrays
            .asList(
                    new String[] { "PARENT", "PACKAGE", "TITLE", "MOVIE", "PREVIEW", "POSTER", "DISPLAY", "ENCRYPTED", "BOXCOVER" });

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PatternParser.class));

    public static class Pattern {

        /**
         * Expressions are stored innermost first, which is the order in which they are applied.
         */
        private List<String> expressions;
        /**
         * assetTypes and fieldNames are parallel lists, and an entry with no type has null at that
         * position.
         */
        private List<String> assetTypes = new ArrayList<>();
        private List<String> fieldNames = new ArrayList<>();

        public List<String> getAssetTypes() {
            return assetTypes;
        }

        public void setAssetTypes(List<String> assetTypes) {
            this.assetTypes = assetTypes;
        }

        public List<String> getFieldNames() {
            return fieldNames;
        }

        public void setFieldNames(List<String> fieldNames) {
            this.fieldNames = fieldNames;
        }

        public Pattern() {
            this.expressions = new ArrayList<>();
        }

        public List<String> getExpressions() {
            return expressions;
        }

        public void setExpressions(List<String> expressions) {
            this.expressions = expressions;
        }

        @Override
        public String toString() {
            return "{" + "AssetTypes: " + getAssetTypes() + "; " + "FieldNames: " + getFieldNames() + "; " + "Expressions: "
                    + getExpressions() + "}";
        }
    }

    private PatternParser() {
    }

    /**
     * parse a assetLookupKey string to a Pattern object <br>
     * the pattern is first mapped through the pattern mapping properties <br>
     * the text before each opening bracket is taken as an expression, the text inside the first closed brackets holds the asset types and field names <br>
     * when there is no bracket, the whole pattern holds the asset types and field names <br>
     * multiple fields are split by "###" when present, otherwise by ","
     *
     * @param pattern
     * @return
     */

    public static Pattern parsePattern(String pattern) {
        // Mapping happens before bracket parsing, so a mapped value can itself contain
        // expressions.
        pattern = parsePatternByPatternMapping(pattern);

        String assetTypeAndFieldValue = null;
        Pattern patternObject = new Pattern();
        Deque<String> stack = new LinkedList<String>();
        int startIndex = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == EXPRESSION_LEFT_TOKEN) {
                // Each '(' pushes the text before it as an expression name, and each ')' pops one.
                // "FILE_NAME(NO_SUFFIX(MOVIE.x))" therefore gives expressions [NO_SUFFIX,
                // FILE_NAME] and the field list "MOVIE.x".
                stack.push(pattern.substring(startIndex, i));
                startIndex = i + 1;
            }
            if (pattern.charAt(i) == EXPRESSION_RIGHT_TOKEN) {
                // the text inside the first closed brackets holds the asset types and field names
                if (assetTypeAndFieldValue == null) {
                    assetTypeAndFieldValue = pattern.substring(startIndex, i);
                }
                patternObject.getExpressions().add(stack.pop());
            }
        }

        if (assetTypeAndFieldValue == null) {
            assetTypeAndFieldValue = pattern;
        }

        parseAssetTypeAndFieldValueByPatternMapping(patternObject, splitAssetTypeAndFieldValue(assetTypeAndFieldValue));

        return patternObject;

    }

    @NotNull
    private static List<String> splitAssetTypeAndFieldValue(String assetTypeAndFieldValue) {
        // "###" takes precedence over "," so that field values may contain commas. The -1 limit
        // keeps trailing empty entries.
        return assetTypeAndFieldValue.contains(SEPARATOR_NUMBER_SIGN) ?
                Stream.of(assetTypeAndFieldValue.split(SEPARATOR_NUMBER_SIGN, -1)).map(String::trim)
                        .collect(Collectors.toList()) :
                Stream.of(assetTypeAndFieldValue.split(SEPARATOR_COMMA, -1)).map(String::trim)
                        .collect(Collectors.toList());
    }

    private static String parsePatternByPatternMapping(String pattern) {
        // The segment to map runs from after the last '(' to the first ')', which is the innermost
        // argument list. With no brackets, it is the whole pattern.
        int startIndex = pattern.lastIndexOf(EXPRESSION_LEFT_TOKEN) + 1;
        if (startIndex < 1) {
            startIndex = 0;
        }
        int endIndex = pattern.indexOf(EXPRESSION_RIGHT_TOKEN);
        if (endIndex < 0) {
            endIndex = pattern.length();
        }
        String patternsWithoutFunction = pattern.substring(startIndex, endIndex);
        List<String> mappingPatternWithAssetTypeList = splitAssetTypeAndFieldValue(patternsWithoutFunction);
        List<String> mappedPatternList = new ArrayList<String>();

        logger.debug("Mapping pattern with asset type List: " + mappingPatternWithAssetTypeList);
        for (String mappingPatternWithAssetType : mappingPatternWithAssetTypeList) {
            int assetTypeSplitterIndex = mappingPatternWithAssetType.indexOf(ASSET_TYPE_SPLITTER);
            String mappingPattern = mappingPatternWithAssetType;
            // A supported asset-type prefix is split off before mapping and kept, so "MOVIE.x" is
            // looked up as "x".
            if (assetTypeSplitterIndex > -1) {
                String assetType = mappingPatternWithAssetType.substring(0, assetTypeSplitterIndex);
                if (SUPPORTED_ASSET_TYPES.contains(assetType)) {
                    mappingPattern = mappingPatternWithAssetType.substring(assetTypeSplitterIndex + 1);
                }
            }

            logger.debug("Mapping pattern: " + mappingPattern);
            String mappedPattern = tryGetPatternMapping(mappingPattern);
            logger.debug("Mapped pattern: " + mappedPattern);

            // Only the part after the prefix is replaced by the mapped name, and the prefix is kept
            // as is.
            mappedPatternList.add(mappingPatternWithAssetType.substring(0,
                    mappingPatternWithAssetType.length() - mappingPattern.length()) + mappedPattern);
        }

        // The entries are rejoined with the separator the segment originally used, and only that
        // segment of the pattern is replaced.
        if (patternsWithoutFunction.contains(SEPARATOR_NUMBER_SIGN)) {
            return new StringBuilder(pattern)
                    .replace(startIndex, endIndex, mappedPatternList.stream().collect(Collectors.joining(SEPARATOR_NUMBER_SIGN)))
                    .toString();
        } else {
            return new StringBuilder(pattern)
                    .replace(startIndex, endIndex, mappedPatternList.stream().collect(Collectors.joining(SEPARATOR_COMMA))).toString();
        }
    }

    // entries with a supported asset type prefix are split into asset type and field name, others get a null asset type
    private static void parseAssetTypeAndFieldValueByPatternMapping(Pattern patternObject,
            List<String> assetTypeAndFieldValueList) {
        for (String assetTypeAndFieldValue : assetTypeAndFieldValueList) {
            int index = assetTypeAndFieldValue.indexOf(ASSET_TYPE_SPLITTER);
            if (index > -1) {
                String assetType = assetTypeAndFieldValue.substring(0, index);
                String fieldName = assetTypeAndFieldValue.substring(index + 1);
                if (SUPPORTED_ASSET_TYPES.contains(assetType)) {
                    patternObject.getAssetTypes().add(assetType);
                    patternObject.getFieldNames().add(fieldName);
                    continue;
                }
            }

            // Entries with no supported prefix get a null asset type, and the whole entry is kept
            // as the field name.
            patternObject.getAssetTypes().add(null);
            patternObject.getFieldNames().add(assetTypeAndFieldValue);
        }
    }

    /**
     * If there is no pattern mapping matched, return patternKey
     * 
     * @param patternKey
     * @return
     */
    private static String tryGetPatternMapping(String patternKey) {
        String patternMapping = PatternMapping.getPatternMappingValue(patternKey);
        if (patternMapping == null) {
            return patternKey;
        } else {
            return patternMapping;
        }
    }

}
