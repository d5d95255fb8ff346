package com.ericsson.neptune.jaas;

import java.io.Serializable;

/**
 * Published on the cluster topic when a user's principal changed (e.g. roles or password), so that each
 * node flushes its JAAS cache.
 */
public class UserPrincipalMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String principalName;

	public UserPrincipalMessage(String principalName)
	{
		this.principalName = principalName;
	}

	public String getPrincipalName()
	{
		return principalName;
	}
}
