/*
 * Maps the JSON answer of a token check to and from this object through one shared ObjectMapper.
 * parse reads the answer and ignores unknown fields, and toJson writes it back with null fields
 * left out. The fields and accessors use underscores, so the property names match the JSON keys as
 * they stand. isValid decides acceptance from error_code and user_name only.
 */
package com.ericsson.neptune.security.authprovider;

import java.io.IOException;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The answer of the provider's /oauth/validate call: the token's user, client, scope and seconds to
 * expiry, or an error code and message when the token is unknown (1) or expired (2).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenInfo {

	/**
	 * One mapper serves every parse and toJson call; the class annotations, not mapper settings,
	 * supply the unknown-field and null-omission rules.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String user_name;
	private String client_id;
	private Set<String> scope;
	/**
	 * Boxed Integers, so an absent value stays null and is omitted on writing instead of becoming
	 * 0.
	 */
	private Integer expires_in;
	private Integer error_code;
	private String error_message;

	public static TokenInfo parse(String json) throws IOException {
		return MAPPER.readValue(json, TokenInfo.class);
	}

	public String toJson() throws IOException {
		return MAPPER.writeValueAsString(this);
	}

	/**
	 * @return true when the provider named a user and reported no error
	 */
	@JsonIgnore
	public boolean isValid() {
		// An answer with no error code but also no user name is not valid, and expires_in is not
		// consulted, so a zero or negative value does not fail this check.
		return error_code == null && user_name != null;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public Set<String> getScope() {
		return scope;
	}

	public void setScope(Set<String> scope) {
		this.scope = scope;
	}

	public Integer getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}

	public Integer getError_code() {
		return error_code;
	}

	public void setError_code(Integer error_code) {
		this.error_code = error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	@Override
	public String toString() {
		// Prints every field, null ones included, in declaration order.
		return "TokenInfo[user_name=" + user_name + ", client_id=" + client_id + ", scope=" + scope + ", expires_in="
				+ expires_in + ", error_code=" + error_code + ", error_message=" + error_message + "]";
	}
}
