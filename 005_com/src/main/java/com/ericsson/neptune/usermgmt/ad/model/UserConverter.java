package com.ericsson.neptune.usermgmt.ad.model;

import com.ericsson.neptune.usermgmt.ad.AdPropertiesReader;
import com.ericsson.neptune.usermgmt.ad.exception.ADException;
import com.ericsson.neptune.usermgmt.ad.util.AttributesUtil;
import com.ericsson.neptune.usermgmt.ad.util.NamingUtil;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.naming.directory.Attributes;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Maps directory attributes to ADUser and ADUser to CMS User, with directory attribute names read
 * from "ad.user.*" properties.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class UserConverter {
	private static final String KEY_PREFIX = "ad.user";
	private static final String KEY_USERNAME = KEY_PREFIX + ".username";
	private static final String KEY_FIRSTNAME = KEY_PREFIX + ".firstname";
	private static final String KEY_LASTNAME = KEY_PREFIX + ".lastname";
	private static final String KEY_PHONE = KEY_PREFIX + ".phone";
	private static final String KEY_EMPLOYEE_ID = KEY_PREFIX + ".employeeid";
	private static final String KEY_EMAIL = KEY_PREFIX + ".email";
	private static final String KEY_DEPARTMENT = KEY_PREFIX + ".department";
	private static final String KEY_LOCATION = KEY_PREFIX + ".location";
	private static final String KEY_ROLES = KEY_PREFIX + ".roles";

	public static Logger logger = Logger.getLogger(UserConverter.class);

	private AdPropertiesReader adPropertiesReader;
	private IRoleManager roleManager;
	private Properties properties;
	private String[] adFields;

	/**
	 * Init the converter.
	 */
	@PostConstruct
	public void init() {
		// Must run after the reader is injected; a missing reader fails here at startup.
		properties = adPropertiesReader.getProperties();

		// Collects every non-blank attribute name configured under "ad.user", so adFields lists
		// the attributes to request from the directory.
		List<String> l = new ArrayList<String>(10);
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// The match is on the bare prefix, so any key starting with "ad.user" counts,
			// including ones outside the named KEY_ constants.
			if (((String)entry.getKey()).startsWith(KEY_PREFIX)) {
				String field = (String)entry.getValue();
				if (StringUtils.isNotBlank(field)) {
					l.add(field);
				}
			}
		}
		// Order follows Properties iteration, which is a hash order, so callers must not rely on
		// field position.
		adFields = l.toArray(new String[l.size()]);
	}

	/**
	 * Convert AD attributes to a ADUser object.
	 * @param attrs the AD user attributes
	 * @return a {@link ADUser} instance, can be { @code null}
	 * @throws ADException if conversion fails
	 */
	public ADUser toAdUser(final Attributes attrs) throws ADException {
		// Null or empty attributes give null, not an exception, so callers must handle a null
		// user.
		if (attrs == null || attrs.size() == 0) {
			return null;
		}

		try {
			ADUser user = new ADUser();

			// Only the username is read with the throwing getter; a failure here aborts the whole
			// conversion, while the other fields below fall back to an empty string.
			user.setUserName(AttributesUtil.getSingleValue(attrs, properties.getProperty(KEY_USERNAME)));
			user.setFirstName(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_FIRSTNAME)));
			user.setLastName(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_LASTNAME)));
			user.setPhone(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_PHONE)));
			user.setEmail(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_EMAIL)));
			user.setEmployeeId(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_EMPLOYEE_ID)));
			user.setDepartment(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_DEPARTMENT)));
			user.setLocation(AttributesUtil.getSingleValueQuiet(attrs, properties.getProperty(KEY_LOCATION)));
			// Role values are DNs; only the value of each first RDN is kept, e.g. "CN=admin,OU=x"
			// becomes "admin".
			user.setRoles(NamingUtil.getRoles(AttributesUtil.getMultipleValue(attrs, properties.getProperty(KEY_ROLES))));

			return user;
		} catch (Exception e) {
			throw new ADException("cannot convert user", e);
		}
	}

	/**
	 * Convert a ADUser to CMS user.
	 * @param adUser the {@link ADUser} to convert, { @code null} allowed
	 * @return a {@link User} instance, can be { @code null}
	 */
	public User toCMSUser(final ADUser adUser) {
		if (adUser == null) {
			return null;
		}

		User u = new User();
		// Every user built from the directory is marked active.
		u.setActive(true);

		u.setDepartment(adUser.getDepartment());
		u.setEmail(adUser.getEmail());
		u.setEmployeeId(adUser.getEmployeeId());
		u.setExtension(adUser.getExtension());
		u.setFirstName(adUser.getFirstName());
		u.setLastName(adUser.getLastName());
		u.setLocation(adUser.getLocation());
		u.setPhone(adUser.getPhone());
		u.setUserName(adUser.getUserName());
		u.setRoles(getRolesByName(adUser.getRoles()));

		return u;
	}

	/**
	 * Get CMS role Set from a Set of role names.
	 * @param roleNames the names of the roles to get CMS role objects
	 * @return a Set of CMS role objects, may be empty, can not be { @code null}
	 */
	public Set<Role> getRolesByName(final Set<String> roleNames) {
		if (roleNames == null || roleNames.isEmpty()) {
			return Collections.emptySet();
		}

		// Only names the role manager knows come back, so unknown directory roles are dropped
		// silently.
		Map<String, Long> ids = roleManager.getRoleNameIdMap(roleNames);
		if (ids == null || ids.isEmpty()) {
			return Collections.emptySet();
		}

		// Roles are rebuilt from id and name only; no other role state is loaded here.
		Set<Role> roles = new HashSet<Role>(ids.size());
		for (Map.Entry<String, Long> entry : ids.entrySet()) {
			Role r = new Role();
			r.setId(entry.getValue());
			r.setName(entry.getKey());
			roles.add(r);
		}

		return roles;
	}

	/** Inject {@link AdPropertiesReader}.  */
	public void setAdPropertiesReader(final AdPropertiesReader adPropertiesReader) {
		this.adPropertiesReader = adPropertiesReader;
	}

	/** Inject {@link IRoleManager}.  */
	public void setRoleManager(final IRoleManager roleManager) {
		this.roleManager = roleManager;
	}

	/**
	 * Returns the internal array, so changes by a caller affect this converter.
	 */
	public String[] getAdFields() {
		return adFields;
	}

}
