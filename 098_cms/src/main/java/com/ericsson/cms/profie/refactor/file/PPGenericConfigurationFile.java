/*
 * Reads preferences from a configuration file that has no root element prefix, so each xpath is
 * evaluated from the document root through the values() query of PPConfigurationFile. Multiple
 * matches are joined into one comma-separated string, and a null or empty xpath yields "".
 */
package com.ericsson.cms.profie.refactor.file;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PPGenericConfigurationFile extends PPConfigurationFile implements IConfigurationFile
{
    private final static Logger LOGGER = Logger.getLogger(PPGenericConfigurationFile.class);
    
    public PPGenericConfigurationFile(ConfigureFileCategory category)
    {
        super(category);
    }
    
    @Override
    public String getPreference( String xpath )
    {
        if ((xpath == null) || xpath.isEmpty())
        {
            LOGGER.warn("xpath is empty!");
            return "";
        }
 
        // A missing leading slash is added, so "a/b" and "/a/b" query the same path.
        xpath = xpath.startsWith("/") ? xpath : "/" + xpath;
        String path = getRootXpath() + xpath;
        
        List<String> values = values( path );
        String value = "";
        if (!values.isEmpty())
        {
            // The list's toString brackets are cut off to join the matches, e.g. [10, 20] becomes
            // "10, 20".
            value = values.toString().substring(1, values.toString().length() - 1);
        }
        LOGGER.debug("value of " + path + " is " + value);
        return value;
    }

    @Override
    public List<String> getPreferences( List<String> xpaths )
    {
        List<String> values = new ArrayList<String>(xpaths.size());
        for (String xpath : xpaths)
        {
            // Each xpath gives one entry in the same order, with "" for a null, empty or unmatched
            // xpath.
            values.add(getPreference(xpath));
        }
        
        return values;
    }

    @Override
    public boolean isValidConfFile()
    {
        return true;
    }

    @Override
    protected String getRootXpath()
    {
        // no root xpath for the generic PP Conf file
        return "";
    }

}
