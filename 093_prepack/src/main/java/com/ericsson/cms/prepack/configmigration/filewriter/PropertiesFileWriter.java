/*
 * Writes a Properties object to a file path. writeToFile opens the stream, passes it to
 * storePropertiesToFile and closes it. A subclass can change the output format by overriding only
 * that storing step while reusing the stream handling.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import com.ericsson.cms.prepack.configmigration.exception.FileWriterException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesFileWriter extends ObjectToFileWriter<Properties>{

	@Override
	public void writeToFile(Properties object, String filePath) throws FileWriterException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			storePropertiesToFile(object, fos);
		} catch (IOException e) {
			throw new FileWriterException("Error writing file " + filePath, e);
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// An exception thrown here from finally takes the place of any write exception
					// already being thrown.
					throw new FileWriterException("Error closing file output stream for file " + filePath, e);
				}
			}
		}
	}
	
	protected void storePropertiesToFile(Properties props, FileOutputStream fos) throws IOException {
		// A null comment adds no comment line of its own, but store still writes a date comment
		// line before the entries.
		props.store(fos, null);
	}

}
