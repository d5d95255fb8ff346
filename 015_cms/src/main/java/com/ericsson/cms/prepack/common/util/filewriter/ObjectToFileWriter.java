package com.ericsson.cms.prepack.common.util.filewriter;

/**
 * The Class ObjectToFileWriter.
 *
 * @param <T>
 *            type
 */
public abstract class ObjectToFileWriter<T>{

    /**
     * Writes this object to the input file path.
     *
     * @param object
     *            the object
     * @param filePath
     *            the file path
     * @throws FileWriterException
     *             the file writer exception
     */
    public abstract void writeToFile(T object, String filePath) throws FileWriterException;
}
