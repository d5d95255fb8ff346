/*
 * Loads a Java properties file into a new String-to-String map, wrapping a missing or unreadable
 * file in a RuntimeException that names the file.
 */
package com.sysavio.neptune.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyFileReader {
	static public Map<String, String> readProperties(File input) {
		Map<String, String> info = new HashMap<String, String>();
		Properties props = new Properties();

		FileInputStream in;
		try {
			in = new FileInputStream(input);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not find file: " + input.getName() + " to read server info", e);
		}

		try {
			props.load(in);
			Set<Object> keys = props.keySet();
			for (Object k : keys) {
				// The cast holds because Properties.load stores only String keys.
				String key = (String) k;
				info.put(key, props.getProperty(key));
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read file: " + input.getName() + " to read server info", e);
		} finally {
			// Close errors are ignored so they cannot replace the result or an earlier read
			// failure.
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return info;
	}
}
