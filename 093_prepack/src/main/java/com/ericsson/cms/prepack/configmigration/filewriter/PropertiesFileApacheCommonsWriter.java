/*
 * Saves a PropertiesConfigurationLayout to a path through the layout's own save method, so
 * comments and ordering held in the layout are written back along with the entries. It mirrors the
 * loader's use of the platform default encoding. Failures while writing or closing are rethrown as
 * FileWriterException carrying the path.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import com.ericsson.cms.prepack.common.util.filewriter.FileWriterException;
import com.ericsson.cms.prepack.common.util.filewriter.ObjectToFileWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class PropertiesFileApacheCommonsWriter extends ObjectToFileWriter<PropertiesConfigurationLayout> {

    /* (non-Javadoc)
     * @see com.ericsson.cms.prepack.common.util.filewriter.ObjectToFileWriter#writeToFile(java.lang.Object, java.lang.String)
     */
    @Override
    public void writeToFile(PropertiesConfigurationLayout object, String filePath)
            throws FileWriterException {
        FileWriter writer=null;
        try {
            // FileWriter creates the file or truncates an existing one, so the previous content is
            // fully replaced.
            writer =  new FileWriter(new File(filePath));
            object.save(writer);
        } catch (Exception e) {
            throw new FileWriterException("Error writing file "+filePath,e);
        } finally{
            // Closing also flushes buffered output, so a failure here can mean the file was left
            // incomplete.
            if(writer!=null)
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new FileWriterException("Error closing file output stream for file "+filePath,e);
                }
        }

    }

}
