/*
 * Turns a principal of the class named by getTypename into a comma separated role string by
 * reflectively calling its getUserRoles method and joining the returned set.
 */
package com.ericsson.cms.epgmgmt.authorization;

import com.google.common.base.Joiner;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Set;

/**
 * The Class JbossUserInfoRetriver.
 *
 */
public class JbossUserInfoRetriver implements IUserInfoRetriever {

	@Override
	public String getTypename() {
		return "org.jboss.web.tomcat.security.JBossGenericPrincipal";
	}

	@SuppressWarnings("unchecked")
    @Override
	public String getRoles(Principal principle) throws Exception {

		Method m = principle.getClass().getDeclaredMethod("getUserRoles");
		m.setAccessible(true);

		Object obj = m.invoke(principle);
		// Null roles give an empty string; a set holding admin and editor gives "admin,editor" in
		// the set's iteration order.
		if (obj != null) {
			return Joiner.on(',').join((Set<Object>) obj);
		}
		return "";
	}

}
