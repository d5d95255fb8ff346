/*
 * Serializes any object to JSON with Jackson, either straight to a local file or as a string
 * passed to RemoteContentNASFileUtil.writeFile; every failure is rethrown as FileWriterException
 * naming the path.
 */
package com.ericsson.cms.prepack.common.util.filewriter;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

/**
 * The Class JsonFileWriter.
 */
public class JsonFileWriter extends ObjectToFileWriter<Object>{

    @Override
    public void writeToFile(final Object object, final String filePath) throws FileWriterException{
        try{
            File parentDir = new File(filePath).getParentFile();
            // A bare file name has no parent, so no directories are created; the mkdirs result is
            // not checked, so a failed creation surfaces when writeValue opens the file.
            if(parentDir != null){
                parentDir.mkdirs();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.writeValue(new File(filePath), object);
        }catch(Exception e){
            throw new FileWriterException("Error writing object to json file: " + filePath, e);
        }
    }
    
    public void writeToFileUnderContentFolder(final Object object, final String filePath) throws FileWriterException{
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            String content = objectMapper.writeValueAsString(object);
            RemoteContentNASFileUtil.writeFile(filePath, content);
        }catch(Exception e){
            throw new FileWriterException("Error writing object to json file: " + filePath, e);
        }
    }
}
