/*
 * Reads a classpath resource line by line into one string, appending the breaker after every line
 * (including the last) when it is not null, so a null breaker joins lines with nothing between
 * them; returns null when the resource cannot be found.
 */
package com.ericsson.cms.prepack.license.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
	private FileUtils() {
	}

	public static String getResourceToString(String resource, String breaker) throws IOException {
		InputStream is = null;
		try {
			is = FileUtils.class.getClassLoader().getResourceAsStream(resource);
			if (is == null) {
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String aux = null;
			while ((aux = reader.readLine()) != null) {
				buffer.append(aux);
				if (breaker != null) {
					buffer.append(breaker);
				}
			}
			reader.close();
			return buffer.toString();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
}
