package com.ericsson.neptune.usermgmt.ad.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers that read string values from JNDI Attributes, treating a blank key or missing
 * attribute as "not found".
 */
public class AttributesUtil {
	private static Logger logger = Logger.getLogger(AttributesUtil.class);

	private AttributesUtil() {
		// Hide
	}

	/**
	 * Get single value from {@link Attributes} by a key.
	 * If the attribute is unordered and has several values, the first one in collation order is returned.
	 * @param attrs the source attributes
	 * @param key a attribute name
	 * @return the value, or { @code null} if not found.
	 * @throws NamingException if cannot get the value
	 */
	@SuppressWarnings("PMD.AvoidCatchingNPE")
	public static String getSingleValue(final Attributes attrs, final String key) throws NamingException {
		if (attrs == null || StringUtils.isBlank(key)) {
			return null;
		}

		// Key is trimmed so stray spaces in property values still match the attribute name.
		String attributeName = key.trim();
		Attribute attribute = attrs.get(attributeName);
		if (attribute == null) {
			return null;
		}

		// Several unordered values are sorted by the default-locale Collator so the same value is
		// picked each call, e.g. {"b","A"} yields "A".
		if (attribute.size() != 1 && !attribute.isOrdered()) {
			List<String> values = new ArrayList<String>();
			NamingEnumeration<?> attributeValues = attribute.getAll();

			Object attributeValue;
			while (attributeValues.hasMore()) {
				attributeValue = attributeValues.next();
				if (attributeValue != null) {
					values.add(attributeValue.toString());
				}
			}

			// Reached when every value is null or the attribute has no values.
			if (!values.isEmpty()) {
				Collections.sort(values, Collator.getInstance());
				return values.get(0);
			}

			return null;
		}

		// Cast fails with ClassCastException for non-String values such as binary attributes;
		// NamingException is not raised for that.
		return (String)attribute.get();
	}

	/**
	 * Get single value from {@link Attributes} by a key quietly.
	 * Same as {@link #getSingleValue(Attributes, String)}, but won't throw exception.
	 * @param attrs the source attributes
	 * @param key a attribute name
	 * @return the value, { @code null} if not found, or an empty {@link String} if got error.
	 */
	public static String getSingleValueQuiet(final Attributes attrs, final String key) {
		try {
			return getSingleValue(attrs, key);
		} catch (NamingException e) {
			logger.warn("cannot retrieve value of key[" + key + "] from " + attrs, e);
			// Empty string, not null, marks a read error, so callers can tell it apart from an
			// absent attribute.
			return "";
		}
	}

	/**
	 * Get multiple values from {@link Attributes} by a key.
	 * @param attrs the source attributes
	 * @param key a attribute name
	 * @return a list of values, or an empty list if not found.
	 * @throws NamingException if cannot get the value
	 */
	@SuppressWarnings({ "PMD.AvoidCatchingNPE" })
	public static List<String> getMultipleValue(final Attributes attrs, final String key) throws NamingException {
		// Always returns a mutable list, even when nothing is found.
		List<String> l = new ArrayList<String>(50);

		if (attrs == null || StringUtils.isBlank(key)) {
			return l;
		}

		String attributeName = key.trim();
		Attribute attribute = attrs.get(attributeName);
		if (attribute == null) {
			return l;
		}

		for (int i = 0; i < attribute.size(); i++) {
			Object value = attribute.get(i);
			if (value != null) {
				l.add(value.toString());
			}
		}

		return l;
	}

	/**
	 * Get multiple values from {@link Attributes} by a key quietly.
	 * Same as {@link #getMultipleValue(Attributes, String)}, but won't throw exception.
	 * @param attrs the source attributes
	 * @param key a attribute name
	 * @return a list of values, or an empty list if not found or got error.
	 */
	public static List<String> getMultipleValueQuiet(final Attributes attrs, final String key) {
		try {
			return getMultipleValue(attrs, key);
		} catch (NamingException e) {
			logger.warn("cannot retrieve value of key[" + key + "] from " + attrs, e);
			// Unlike the found case, this fallback list is immutable.
			return Collections.emptyList();
		}
	}

}
