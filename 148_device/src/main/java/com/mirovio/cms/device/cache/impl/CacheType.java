package com.mirovio.cms.device.cache.impl;

/**
 * Available cache types
 */
public enum CacheType {
	/**
	 * Tokens
	 */
	TOKEN,
	/**
	 * Credential
	 */
	CREDENTIAL
}
