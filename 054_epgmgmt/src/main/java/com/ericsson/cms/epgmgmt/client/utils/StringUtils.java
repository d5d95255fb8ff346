package com.ericsson.cms.epgmgmt.client.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for the screens (GWT client code, so no java.util.regex or commons-lang).
 */
public class StringUtils
{
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str)
    {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }

    /**
     * Null stays null.
     */
    public static String trim(String str)
    {
        return str == null ? null : str.trim();
    }

    /**
     * Both null, or equal.
     */
    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when both are given and differ.
     */
    public static boolean isNonNullNotEqual(String a, String b)
    {
        return a != null && b != null && !a.equals(b);
    }

    /**
     * Only digits, at least one.
     */
    public static boolean isNumeric(String str)
    {
        if (isEmpty(str))
        {
            return false;
        }
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * First letter upper case, e.g. "program" becomes "Program".
     */
    public static String initialCapitalize(String str)
    {
        if (isEmpty(str))
        {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * The text in single quotes, for a SQL literal.
     */
    public static String quote(String str)
    {
        return str == null ? null : "'" + str + "'";
    }

    public static String join(Object[] values, String separator)
    {
        if (values == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                sb.append(separator);
            }
            if (values[i] != null)
            {
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static String join(List<String> values, String separator)
    {
        return values == null ? null : join(values.toArray(), separator);
    }

    /**
     * Splits at white space.
     */
    public static String[] split(String str)
    {
        if (isBlank(str))
        {
            return new String[0];
        }
        return str.trim().split("\\s+");
    }

    /**
     * Splits at the given regular expression.
     */
    public static String[] split(String str, String separator)
    {
        if (str == null)
        {
            return null;
        }
        return str.split(separator);
    }

    /**
     * The parts between separators, trimmed, without empty ones; empty for null text.
     */
    public static List<String> splitToList(String str, String separator)
    {
        List<String> list = new ArrayList<String>();
        if (isEmpty(str))
        {
            return list;
        }
        for (String s : str.split(separator))
        {
            if (isNotBlank(s))
            {
                list.add(s.trim());
            }
        }
        return list;
    }
}
