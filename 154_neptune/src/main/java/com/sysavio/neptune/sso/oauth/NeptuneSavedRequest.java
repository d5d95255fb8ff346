package com.sysavio.neptune.sso.oauth;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.PortResolver;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;

/**
 * The request saved before login, whose parameters and query string can still be changed (the session
 * strategy adds the bookmark parameter to it), so the redirect after login carries them.
 */
public class NeptuneSavedRequest extends DefaultSavedRequest {
	private static final long serialVersionUID = 1L;

	private final Map<String, String[]> parameters = new TreeMap<String, String[]>();
	private String queryString;

	public NeptuneSavedRequest(HttpServletRequest request, PortResolver portResolver) {
		super(request, portResolver);
		parameters.putAll(super.getParameterMap());
		queryString = super.getQueryString();
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return parameters;
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}

	public void setParameters(Map<String, String[]> parameters) {
		if (parameters != this.parameters) {
			this.parameters.clear();
			this.parameters.putAll(parameters);
		}
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	@Override
	public String getRedirectUrl() {
		String url = super.getRequestURL();
		return queryString == null ? url : url + "?" + queryString;
	}
}
