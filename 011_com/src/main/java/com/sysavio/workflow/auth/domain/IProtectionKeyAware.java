package com.sysavio.workflow.auth.domain;

import java.util.Set;

/**
 * Something (a token, a template) that holds protection keys.
 */
public interface IProtectionKeyAware
{
	Set<ProtectionKey> getProtectionKeys();
}
