/*
 * Writes a Properties object in the XML properties format, reusing the parent's stream handling
 * and changing only the store step.
 */
package com.ericsson.cms.prepack.common.util.filewriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The Class XmlPropertiesFileWriter.
 */
public class XmlPropertiesFileWriter extends PropertiesFileWriter{

    @Override
    protected void storePropertiesToFile(final Properties props, final FileOutputStream fos) throws IOException{
        props.storeToXML(fos, null);
    }
}
