/*
 * String transformations applied to pattern values: findEvaluater picks one by its exact constant
 * name, and evaluate transforms the first argument.
 */
package com.ericsson.cms.devices.content.util;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Expressions that can be applied to pattern values.
 *
 */
public enum ExpressionEvaluater {
    FILE_NAME {
        @Override
        public String evaluate(String... value) {
            int index = value[0].lastIndexOf(File.separator);
            // Keeps the text after the last platform file separator, e.g. with '/' "a/b/c.mp4"
            // gives "c.mp4".
            return index > -1 ? value[0].substring(index + 1) : value[0];
        }
    },
    NO_SUFFIX {
        @Override
        public String evaluate(String... value) {
            String splitter = ".";
            int index = value[0].lastIndexOf(splitter);
            // Cuts at the last dot only, so "c.tar.gz" gives "c.tar", and a value without a dot is
            // returned whole.
            return index > -1 ? value[0].substring(0, index) : value[0];
        }
    },
    REPLACE {
        @Override
        public String evaluate(String... value) {
            // The literal argument "EMPTY" stands for an empty string, so ("a-b", "-", "EMPTY")
            // gives "ab".
            List<String> valueList = Stream.of(value).map(valueItem -> Objects.equals("EMPTY", valueItem) ? "" : valueItem).collect(Collectors.toList());
            if(valueList.size() < 3){
                return valueList.get(0);
            }
            // The second argument is a regular expression, so special characters follow
            // String.replaceAll rules.
            return valueList.get(0).replaceAll(valueList.get(1), valueList.get(2));
        }
    };

    /**
     * get ExpressionEvaluater by expressionName
     *
     * @param expression
     * @return
     */
    public static ExpressionEvaluater findEvaluater(String expression) {
        for (ExpressionEvaluater evaluater : ExpressionEvaluater.values()) {
            if (evaluater.name().equals(expression)) {
                return evaluater;
            }
        }
        // Unknown or null names give null, which must be checked before calling evaluate.
        return null;
    }

    public abstract String evaluate(String... value);
}
