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
 * a util class, get naming
 */
public class NamingUtil {

    private static Logger logger = Logger.getLogger(NamingUtil.class);

    private NamingUtil() {

    }

    /**
     * get distinguished name of the domain name<br>
     * google.com --> DC=google,DC=com<br>
     * abc.def.com -> DC=abc,DC=def,DC=com<br>
     * 
     * @param domain domain name
     * @return distinguished name
     */
    public static String getDC(String domain) {
        if (StringUtils.isBlank(domain)) {
            return "";
        }
        List<String> l = new ArrayList<String>(10);
        // Empty labels, such as those from "a..b", still become "DC=". Trailing dots are dropped
        // by split.
        String[] parts = domain.split("\\.");
        for (String part : parts) {
            l.add("DC=" + part.trim());
        }
        return StringUtils.join(l, ',');
    }

    /**
     * join the user dn pattern and domain name, return the user dn<br>
     * e.g. CN={0},CN=Users --> CN={0},CN=Users,DC=google,DC=com<br>
     * 
     * @param pattern
     * @param domain
     * @param args
     */
    public static String getUserDN(String pattern, String domain, Object... args) {
        if (StringUtils.isBlank(pattern)) {
            return "";
        }
        // A blank domain adds a trailing comma, e.g. "CN={0},CN=Users,". MessageFormat treats
        // single quotes and braces in the pattern as syntax, and args are inserted without DN
        // escaping.
        return MessageFormat.format(pattern + ',' + getDC(domain), args);
    }

    /**
     * get dn of search base<br>
     * base is provided, e.g. base="abc" in config file: CN=Users --> CN=Users,DC=google,DC=com<br>
     * base is NOT provided: DC=google,DC=com<br>
     * 
     * @param base
     * @param domain
     */
    public static String getSearchBaseDN(String base, String domain) {
        // The base is used as written apart from trimming; a blank domain again leaves a trailing
        // comma.
        return StringUtils.isBlank(base) ? getDC(domain) : base.trim() + ',' + getDC(domain);
    }

    // values are DNs, e.g. cn=ext platform admins,cn=users
    public static Set<String> getRoles(List<String> values) {
        if (values == null || values.isEmpty()) {
            // The returned empty set is immutable; callers must not add to it.
            return Collections.emptySet();
        }

        Set<String> roles = new HashSet<String>(values.size());
        for (String value : values) {
            String role = getRole(value);
            // Blank or unparsable DNs are skipped, and duplicate roles collapse in the set.
            if (StringUtils.isNotBlank(role)) {
                roles.add(role);
            }
        }
        return roles;
    }

    public static String getRole(String value) {
        if (StringUtils.isBlank(value)) {
            return "";
        }
        // Only the first RDN is read, e.g. "cn=ext platform admins,cn=users" gives "ext platform
        // admins". An escaped comma or an '=' inside the value changes the split and the DN is
        // dropped as invalid.
        String[] parts = value.split(",")[0].split("=");
        if (parts.length != 2) {
            logger.debug("invalid DN: " + value);
            return "";
        }
        return parts[1].trim();
    }

    /**
     * get the ldap search filter for exact user search, e.g.<br>
     * filter: objectclass=person,objectclass=user; username key: cn, username: john<br>
     * method return: (&(objectclass=person)(objectclass=user)(cn=john))
     * 
     * @param filter
     * @param username
     * @param usernameKey
     */
    public static String getSearchFilter(String filter, String username, String usernameKey) {
        String basic = getBasicFilter(filter);
        String name = StringUtils.isBlank(username) ? "" : new StringBuilder(50).append('(').append(usernameKey)
                .append('=').append(escapeFilterValue(username)).append(')').toString();
        // The "(&" wrapper is added even with only one part, e.g. "(&(cn=john))". The key is not
        // checked, so a blank key gives "(=john)".
        return StringUtils.isBlank(basic) && StringUtils.isBlank(name) ? "" : "(&" + basic + name + ")";
    }

    /**
     * get the ldap search filter for fuzzy user search: return users based on multiple user names<br>
     * filter: objectclass=person,objectclass=user; username key: cn, usernames: john, alex<br>
     * method return: (&(objectclass=person)(objectclass=user)(|(cn=john)(cn=alex)))
     * 
     * @param filter
     * @param usernames
     * @param usernameKey
     */
    public static String getSearchFilter(String filter, List<String> usernames, String usernameKey) {
        String basic = getBasicFilter(filter);
        String names = getUserFilter(usernames, usernameKey);
        // When usernames are empty or the key is blank, only the basic filter is returned,
        // wrapped, so the search is not narrowed by name.
        return StringUtils.isBlank(basic) && StringUtils.isBlank(names) ? "" : "(&" + basic + names + ")";
    }

    /**
     * get the ldap search filter by multiple users, e.g.<br>
     * usernames: john, alex, usernameKey: cn<br>
     * method return: (|(cn=john)(cn=alex))
     * 
     * @param usernames
     * @param usernameKey
     */
    public static String getUserFilter(List<String> usernames, String usernameKey) {
        if (usernames == null || usernames.isEmpty()) {
            logger.info("cannot get LDAP search filter, usernames are empty");
            return "";
        }
        if (StringUtils.isBlank(usernameKey)) {
            logger.info("cannot get LDAP search filter, username key is not provided, check property "
                    + "'ad.user.username' in 'ActiveDirectory.properties'");
            return "";
        }

        StringBuilder builder = new StringBuilder(200);
        for (String username : usernames) {
            // Null or blank entries are not skipped; they produce "(key=)".
            builder.append('(').append(usernameKey).append('=').append(escapeFilterValue(username)).append(')');
        }
        // A single name is not wrapped in "(|...)"; two names give "(|(cn=john)(cn=alex))".
        return usernames.size() == 1 ? builder.toString() : "(|" + builder.toString() + ")";
    }

    /**
     * Escapes the RFC 4515 filter specials (backslash, asterisk, parentheses, NUL) as \hh hex so a
     * username matches literally and cannot add wildcards or close the filter early. Null yields
     * "", which gives "(key=)".
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (char c : value.toCharArray()) {
            switch (c) {
            // Backslash is handled like the others in a single pass over the input, so the
            // backslashes this method emits are never escaped a second time.
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\0':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String getBasicFilter(String filter) {
        if (StringUtils.isBlank(filter)) {
            return "";
        }
        StringBuilder baseFilter = new StringBuilder(100);
        // Filter entries are not escaped; each comma separated entry becomes one "(...)" term as
        // written, so entries cannot contain commas.
        String[] fs = filter.split(",");
        for (String f : fs) {
            baseFilter.append('(').append(f.trim()).append(')');
        }
        return baseFilter.toString();
    }
}
