/*
 * Writes any object as formatted XML produced by JaxbMapper.toXmlWithFormated, either to a local
 * UTF-8 file or as a string passed to RemoteContentNASFileUtil.writeFile.
 */
package com.ericsson.cms.prepack.common.util.filewriter;

import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

/**
 * The Class XmlJaxbFileWriter.
 */
public class XmlJaxbFileWriter<T> extends ObjectToFileWriter<T>{

    @Override
    public void writeToFile(final T object, final String filePath) throws FileWriterException{
        PrintWriter writer = null;
        try{
            // Mapping happens before the file is opened, so a JAXBException leaves no file created
            // or truncated.
            String output = JaxbMapper.toXmlWithFormated(object);
            // The file is written as UTF-8 to match the encoding the XML declaration names.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8));
            writer.print(output);
            writer.close();
            // PrintWriter never throws on write errors and only sets a flag, so checkError after
            // close is what turns a failed write or close into an IOException, reported as
            // FileWriterException.
            if(writer.checkError()){
                throw new IOException("Write or close failed for " + filePath);
            }
        }catch(IOException e){
            throw new FileWriterException("Error writing file " + filePath, e);
        }catch(JAXBException e){
            throw new FileWriterException("Error unmashall file " + filePath, e);
        }finally{
            if(writer != null){
                writer.close();
            }

        }

    }
    /**
     * Unlike writeToFile, exceptions from mapping or writing reach the caller unwrapped.
     */
    public void writeToFileUnderContent(final T object, final String filePath) throws Exception{
            String output = JaxbMapper.toXmlWithFormated(object);
            RemoteContentNASFileUtil.writeFile(filePath, output);
    }
}
