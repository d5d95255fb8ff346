package com.ericsson.cms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A simple utility to get Long int map of partner id and site id from a given file
 */
public class MergeMapReader {

	/**
	 * Returns the map of partner id to site id read from the given properties file
	 * 
	 * @param mergeFile
	 * @return the map of partner id to site id
	 * @throws IOException
	 */
	public static Map<Long, Integer> getMergeMap(File mergeFile) throws IOException {
		Map<Long, Integer> mergeMap = new HashMap<Long, Integer>();

		Properties props = new Properties();
		FileInputStream in = new FileInputStream(mergeFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			long partnerId = Long.parseLong((String) entry.getKey());
			int siteId = Integer.parseInt((String) entry.getValue());

			mergeMap.put(partnerId, siteId);
		}

		return mergeMap;
	}

}
