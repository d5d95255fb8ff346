package com.ericsson.neptune.usermgmt.ad.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers for building AD DNs, LDAP filters and role names.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class NamingUtil {
	private static Logger logger = Logger.getLogger(NamingUtil.class);

	private NamingUtil() {
		// Hide
	}

	/**
	 * Get the DC from a domain of AD.
	 * @param domain the domain of AD, like "userdomain.com"
	 * @return the DC, like "DC=userdomain,DC=com"
	 */
	public static String getDC(final String domain) {
		if (StringUtils.isBlank(domain)) {
			return "";
		}

		List<String> l = new ArrayList<String>(10);

		// Each dot-separated label becomes one DC component, e.g. "a.b.com" gives
		// "DC=a,DC=b,DC=com".
		String[] dcs = domain.split("\\.");
		for (String dc : dcs) {
			l.add("DC=" + dc);
		}

		return StringUtils.join(l, ',');
	}

	/**
	 * Get the DN of a user.
	 * @param pattern the pattern for the DN
	 * @param domain the domain for the DN
	 * @param args arguments to replace into the pattern
	 * @return the DN for a user, like "CN=abc,CN=Users,DC=userdomain,DC=com"
	 */
	public static String getUserDN(final String pattern, final String domain, final Object... args) {
		if (StringUtils.isBlank(pattern)) {
			return "";
		}

		// Pattern uses MessageFormat syntax, so {0} is replaced by args and single quotes in the
		// pattern are treated as quoting.
		return MessageFormat.format(pattern + "," + getDC(domain), args);
	}

	/**
	 * Get the search base of DN.
	 * @param base the search base property
	 * @param domain the domain property
	 * @return the search base like "OU=abc,DC=userdomain,DC=com"
	 */
	public static String getSearchBaseDN(final String base, final String domain) {
		// A blank base yields only the domain DCs, and a blank domain leaves a trailing comma
		// after the base.
		return StringUtils.isBlank(base) ? getDC(domain) : base + "," + getDC(domain);
	}

	/**
	 * Get roles from a list of DN values.
	 * @param values the values to parse, can be { @code null}
	 * @return the roles from { @param values }, can't be null, may be empty.
	 */
	public static Set<String> getRoles(final List<String> values) {
		if (values == null || values.isEmpty()) {
			return Collections.emptySet();
		}

		// A set, so duplicate roles collapse and blank results are skipped.
		Set<String> roles = new HashSet<String>(values.size());
		for (String value : values) {
			String role = getRole(value);
			if (StringUtils.isNotBlank(role)) {
				roles.add(role);
			}
		}

		return roles;
	}

	/**
	 * Get role from a DN.
	 * @param value the DN to parse, can be blank
	 * @return the role like "admin"
	 */
	public static String getRole(final String value) {
		if (StringUtils.isBlank(value)) {
			return "";
		}

		// A first RDN with no "=" or more than one "=" is rejected as invalid; escaped commas in a
		// DN are not handled.
		String[] parts = value.split(",")[0].split("="); // first RDN, e.g. "CN=admin"
		if (parts.length != 2) {
			logger.debug("invalid DN: " + value);
			return "";
		}

		return parts[1].trim();
	}

	/**
	 * Get LDAP search filter in String by common filter and user name.
	 * @param filter the common filter, can be blank
	 * @param username the user name, can be blank
	 * @param usernameKey the key of the username
	 * @return the filter String like "(&(name=xxx)(CN=*))"
	 */
	public static String getSearchFilter(final String filter, final String username, final String usernameKey) {
		String basic = getBasicFilter(filter);

		// The username is escaped but the key is not, so the key must come from configuration, not
		// user input.
		String name = StringUtils.isBlank(username) ? "" : 
			new StringBuilder(50)
				.append('(').append(usernameKey).append('=').append(escapeFilterValue(username)).append(')')
				.toString();

		// Both parts blank gives "" rather than "(&)", which callers can test for.
		return StringUtils.isBlank(basic) && StringUtils.isBlank(name) ? "" : "(&" + basic + name + ")";
	}

	/**
	 * Get LDAP search filter in String by common filter and user names.
	 * @param filter the common filter, can be blank
	 * @param usernames the user names, can be empty
	 * @param usernameKey the key of the username
	 * @return the filter String like "(&(name=xxx)(CN=*))"
	 */
	public static String getSearchFilter(final String filter, final List<String> usernames, final String usernameKey) {
		String basic = getBasicFilter(filter);
		String names = getUserFilter(usernames, usernameKey);

		return StringUtils.isBlank(basic) && StringUtils.isBlank(names) ? "" : "(&" + basic + names + ")";
	}

	/**
	 * Get LDAP search filter of usernames.
	 * @param usernames the list of username
	 * @param usernameKey the key of username
	 * @return the LDAP search filter, may be empty
	 */
	public static String getUserFilter(final List<String> usernames, final String usernameKey) {
		if (usernames == null || usernames.isEmpty()) {
			logger.info("cannot get LDAP search filter, usernames are empty");
			return "";
		}

		if (StringUtils.isBlank(usernameKey)) {
			logger.info("cannot get LDAP search filter, username key is not provided" +
					", check property 'ad.user.username' in 'ActiveDirectory.properties'");
			return "";
		}

		StringBuilder builder = new StringBuilder(200);

		for (String username : usernames) {
			builder.append('(').append(usernameKey).append('=').append(escapeFilterValue(username)).append(')');
		}

		// A single name needs no OR wrapper, e.g. ["a","b"] with key "cn" gives "(|(cn=a)(cn=b))".
		return usernames.size() == 1 ? builder.toString() : "(|" + builder.toString() + ")";
	}

	/**
	 * Comma-separated terms are wrapped in parentheses unescaped, e.g. "objectClass=user, cn=*"
	 * gives "(objectClass=user)(cn=*)"; terms must not contain commas.
	 */
	private static String getBasicFilter(final String filter) {
		if (StringUtils.isBlank(filter)) {
			return "";
		}

		StringBuilder baseFilter = new StringBuilder(100);
		for (String f : filter.split(",")) {
			baseFilter.append('(').append(f.trim()).append(')');
		}

		return baseFilter.toString();
	}

	/** Escapes characters that would change the structure of an LDAP filter; '*' is kept for wildcards. */
	private static String escapeFilterValue(final String value) {
		if (value == null) {
			return null;
		}

		StringBuilder escaped = new StringBuilder(value.length());
		// Escapes follow LDAP filter hex form, e.g. "a(b" becomes "a\28b"; '*' still matches as a
		// wildcard.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}

		return escaped.toString();
	}
}
