/*
 * Common contract for writers that serialize one object of type T to the file at a given path.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import com.ericsson.cms.prepack.configmigration.exception.FileWriterException;

public abstract class ObjectToFileWriter<T> {
	
	public abstract void writeToFile(T object, String filePath) throws FileWriterException;

}
