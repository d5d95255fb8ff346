/*
 * Turns one or many message strings into small XML or JSON bodies that list errors or successes.
 * Each single-message overload wraps its message in a one-element list and delegates to the list
 * form, so every public method ends in one of the two list builders, which escape each message for
 * its target format.
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
public final class WrapUtils {
    private WrapUtils() {
    }

    private static String wrapXml(final String msg, final String tagName, final String tagPluralName) {
        List<String> msgs = new ArrayList<String>();
        msgs.add(msg);
        return wrapXml(msgs, tagName, tagPluralName);
    }

    /**
     * Each message gets its own singular tag inside one plural tag: ["x","y"] gives
     * <errors><error>x</error><error>y</error></errors>, and an empty list gives just
     * <errors></errors>.
     */
    private static String wrapXml(final List<String> msgs, final String tagName, final String tagPluralName) {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(tagPluralName).append(">");

        for (String msg : msgs) {
            builder.append("<").append(tagName).append(">");
            // Escaping keeps message text from breaking the markup; for example a<b becomes
            // a&lt;b.
            builder.append(StringEscapeUtils.escapeXml(msg));
            builder.append("</").append(tagName).append(">");
        }
        builder.append("</").append(tagPluralName).append(">");
        return builder.toString();
    }

    public static String wrapXmlError(final String error) {
        return wrapXml(error, "error", "errors");
    }

    public static String wrapXmlErrors(final List<String> errors) {
        return wrapXml(errors, "error", "errors");
    }

    public static String wrapXmlSuccess(final String success) {
        return wrapXml(success, "success", "successes");
    }

    public static String wrapXmlSuccess(final List<String> successes) {
        return wrapXml(successes, "success", "successes");
    }

    private static String wrapJson(final String msg, final String tagPluralName) {
        List<String> msgs = new ArrayList<String>();
        msgs.add(msg);
        return wrapJson(msgs, tagPluralName);
    }

    /**
     * Quotes each message and joins the messages with commas, with no comma after the last one;
     * ["a","b"] under "errors" gives {"errors": ["a","b"]}, and an empty list gives {"errors":
     * []}.
     */
    private static String wrapJson(final List<String> msgs, final String tagPluralName) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < msgs.size(); i++) {
            String msg = msgs.get(i);
            // escapeJava backslash-escapes any quote inside a message, so the quote cannot end the
            // JSON string early.
            builder.append("\"").append(StringEscapeUtils.escapeJava(msg)).append("\"");
            if (i != (msgs.size() - 1)) {
                builder.append(",");
            }
        }
        // The plural name becomes the single key and is inserted without escaping.
        return String.format("{\"%s\": [%s]}", tagPluralName, builder.toString());
    }

    public static String wrapJsonError(final String error) {
        return wrapJson(error, "errors");
    }

    public static String wrapJsonErrors(final List<String> errors) {
        return wrapJson(errors, "errors");
    }

    public static String wrapJsonSuccess(final String success) {
        return wrapJson(success, "successes");
    }

    public static String wrapJsonSuccess(final List<String> successes) {
        return wrapJson(successes, "successes");
    }
}
