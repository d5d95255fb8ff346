/*
 * Looks up one key in a properties file on the local file system and stores its value in a jBPM
 * process variable. The file path and the key are read from process variables whose names are
 * configured in propFilePath and key, and the result goes to the variable named by value. A read
 * failure, a missing file or a missing key yields an empty string, while a missing path or key
 * writes nothing.
 */
package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GetPropertiesValueByKey implements ActionHandler {

    /** Define constants */
    private static final long serialVersionUID = 222L;
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetPropertiesValueByKey.class));

    private String propFilePath;
    private String key;
    private String value;

    private static final String EMPTY_STRING = "";

    /**
    * Reads the value of the given key from the properties file and stores it
    * in the context.
    *
    * @param context
    * @exception Exception
    */
    @Override
    public void execute(ExecutionContext context) throws Exception {
        String configFilePath = (String) context.getVariable(propFilePath);
        String keyInput = (String) context.getVariable(key);

        // validateParaNullOrEmpty returns true for a missing value, hence the negations: both the
        // path and the key must be non-empty to proceed.
        if (!validateParaNullOrEmpty(configFilePath) && !validateParaNullOrEmpty(keyInput)) {
            logger.debug("PropFilePath = " + configFilePath.toString());
            logger.debug("keyInput = " + keyInput.toString());
            String valueOutput = getPropertiesValueBykey(configFilePath, keyInput);
            logger.debug("key= " + keyInput + "; value=" + valueOutput);
            context.setVariable(value, valueOutput);
        } else {
            // In this branch the output variable is not touched, so it keeps any earlier value.
            logger.warn("The parameter configFilePath or keyInput is null or empty!");
        }
    }

    /**
     * Returns true when the parameter is null or empty, so true means unusable; whitespace-only
     * strings count as present.
     */
    public boolean validateParaNullOrEmpty(final String parameter) {
        if (parameter == null || parameter.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A file that does not exist leaves the properties empty, so the lookup below falls back to
     * the empty string rather than failing.
     */
    private String getPropertiesValueBykey(String configFilePath, String key) {
        Properties prop = new Properties();
        try {
            File configFile = new File(configFilePath);
            if (configFile.exists()) {
                FileInputStream inStr = new FileInputStream(configFile);
                try {
                    // Properties.load from a byte stream reads ISO-8859-1 text, and the finally
                    // block closes the stream even when loading fails.
                    prop.load(inStr);
                } finally {
                    inStr.close();
                }
            }
        } catch (Exception ex) {
            logger.warn("getPropertiesValueBykey Failed! PropFilePath = " + configFilePath + " key = " + key, ex);
            // Read errors are logged and collapse into the same empty result as a missing key, so
            // callers cannot tell the two cases apart.
            return EMPTY_STRING;
        }

        return prop.getProperty(key, EMPTY_STRING);
    }

    public String getPropFilePath() {
        return propFilePath;
    }

    public void setPropFilePath(String propFilePath) {
        this.propFilePath = propFilePath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
