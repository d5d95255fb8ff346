/*
 * Reads a properties file into a PropertiesConfigurationLayout, which keeps the file's comments
 * and entry order alongside the values. The base class decides when loadFile is called. Any
 * failure while opening or parsing the file is rethrown as ObjectLoadingException with the file
 * path, and the reader is closed whether or not loading succeeds.
 */
package com.ericsson.cms.prepack.configmigration.fileloader;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;

public abstract class PropertiesFileApacheCommonsLoader extends ModificationDetectableFileLoader<PropertiesConfigurationLayout> {

    @Override
    protected PropertiesConfigurationLayout loadFile(File file) throws ObjectLoadingException {
        // The layout is bound to a new, empty PropertiesConfiguration, which receives the parsed
        // entries.
        PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout(new PropertiesConfiguration());
        InputStreamReader reader = null;
        try {
            // No charset is passed, so the platform default encoding is used to decode the file.
            reader = new InputStreamReader(new FileInputStream(file));
            layout.load(reader);            
        } catch (Exception e) {
            throw new ObjectLoadingException("Error loading file "+file.getPath(),e);
        } finally{
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new ObjectLoadingException("Error closing file input stream for file "+file.getPath(),e);
                }
            }
        }       
        return layout;
    }
}
