package com.sysavio.workflow.api.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of an API request, kept in the order they were set; setting a parameter
 * again replaces its value.
 */
public abstract class AbstractQueryBuilder<Q extends AbstractQueryBuilder<Q>> {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	@SuppressWarnings("unchecked")
	protected Q set(String name, Object value) {
		parameters.put(name, String.valueOf(value));
		return (Q) this;
	}

	/** Only the item with this id. */
	public Q id(String id) {
		return set("id", id);
	}

	/** Only items of this name. */
	public Q name(String name) {
		return set("name", name);
	}

	/** The index of the first item returned. */
	public Q start(int start) {
		return set("start", start);
	}

	/** At most this many items. */
	public Q count(int count) {
		return set("count", count);
	}

	/**
	 * @return the parameters as a URL query string (without '?'), empty if none is set
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
