/*
 * Writes a Properties object to a file path, opening the stream itself and closing it on every
 * exit; storePropertiesToFile is the step subclasses replace to change the format.
 */
package com.ericsson.cms.prepack.common.util.filewriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The Class PropertiesFileWriter.
 */
public class PropertiesFileWriter extends ObjectToFileWriter<Properties>{

    @Override
    public void writeToFile(final Properties object, final String filePath) throws FileWriterException{
        try(FileOutputStream fos = new FileOutputStream(filePath);){
            storePropertiesToFile(object, fos);
        }catch(IOException e){
            throw new FileWriterException("Error writing file " + filePath, e);
        }
    }

    protected void storePropertiesToFile(final Properties props, final FileOutputStream fos) throws IOException{
        // With a null comment, store still writes its date comment line.
        props.store(fos, null);
    }
}
