package com.sysavio.workflow.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.workflow.api.model.AbstractQueryBuilder;
import com.sysavio.workflow.api.model.ListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request to a collection of the workflow API: the query's parameters go in the query
 * string, and the JSON answer (<code>{"total": n, "items": [...]}</code>) is read into the
 * collection's list response. An answer other than 200 fails with an IOException.
 */
public abstract class ApiRequest<Q extends AbstractQueryBuilder<Q>, R extends ListResponse<?>> {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final String url;
	private final Q query;
	private final Class<R> responseType;

	protected ApiRequest(String baseUrl, String collection, Q query, Class<R> responseType) {
		this.url = baseUrl + "/" + collection;
		this.query = query;
		this.responseType = responseType;
	}

	/**
	 * @return the query of this request, to be filled before {@link #execute()}
	 */
	public Q query() {
		return query;
	}

	public R execute() throws IOException {
		String queryString = query.toQueryString();
		URL target = new URL(queryString.isEmpty() ? url : url + "?" + queryString);
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "application/json");
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Workflow API " + target + " answered " + status + " "
						+ connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				return MAPPER.readValue(in, responseType);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
