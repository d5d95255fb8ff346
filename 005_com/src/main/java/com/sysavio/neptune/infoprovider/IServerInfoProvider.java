package com.sysavio.neptune.infoprovider;

import java.util.Map;

/**
 * Source of server information as string key/value pairs.
 */
public interface IServerInfoProvider {

	/**
	 * Gets a Map of key/value pairs of information.
	 * @return Map of information.
	 */
	public Map<String, String> getInfo() ;
	
}
