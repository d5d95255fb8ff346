/*
 * Looks up values in PatternMapping.properties and expands ${...} placeholders inside them. The
 * loaded properties are shared static state: getProperty reloads the file under the class lock
 * when nothing is loaded yet or the file is newer than the last load. The anonymous
 * PatternReplacer resolves each placeholder key through getProperty, and replacePatternRecusively
 * repeats replacement until the text stops changing.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.pattern.PatternReplacer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is responsible for 
 * <ul>
 * <li>load specified properties file</li>
 * <li>replace properties keys with properties values recursively</li>
 * </ul>
 */
public class PatternMapping {

    private PatternMapping() {
    }

    private static String productDir = System.getProperty("com.sysavio.cms.product.dir");
    private static String resourcePath = "/workflow/plugins/subsystems/content-management-additional/resources";
    private static String propertiesFilePath = productDir + resourcePath + "/properties/PatternMapping.properties";
    private static Properties patternMappingProperties;
    private static long lastModifed;
    private static PatternReplacer replacer = new PatternReplacer() {
        protected String getValueToReplace(String patternKey) {
            return PatternMapping.getProperty(patternKey);
        }
    };

    private static synchronized String getProperty(String key) {
        try {
            File propertiesFile = getPropertiesFilePath();
            if (patternMappingProperties == null || propertiesFile.lastModified() > lastModifed) {
                loadProperties(propertiesFile);
                // The time is recorded only after a successful load, so a failed read is tried
                // again on the next call.
                lastModifed = propertiesFile.lastModified();
            }
        } catch (IOException e) {
            throw new RuntimeException(
                    "Error Loading Properties with Key: " + key + " from " + propertiesFilePath);
        }
        // A key absent from the file gives null.
        return (String)patternMappingProperties.get(key);
    }

    /**
     * Get properties value by properties key
     *
     * @param key
     * @return
     */
    public static String getPatternMappingValue(String key) {
        String value = getProperty(key);
        if (value == null) {
            // A missing key stays null here; PatternParser falls back to the key itself.
            return null;
        }

        return replacePatternRecusively(value);
    }

    public static String replacePatternRecusively(String key) {
        String patternStartToken = "${";
        String patternEndToken = "}";
        String result = replacer.replacePattern(key, patternStartToken, patternEndToken);
        // A changed result is fed back in, so placeholders inside mapped values are expanded too;
        // recursion stops at the first pass that leaves the text unchanged.
        if (!key.equals(result)) {
            return replacePatternRecusively(result);
        } else {
            return result;
        }
    }

    private static File getPropertiesFilePath() {
        return new File(propertiesFilePath);
    }
    
    private static void loadProperties(File propertiesFile) throws IOException {
        patternMappingProperties = new Properties();
        FileReader reader = new FileReader(propertiesFile);
        try {
            patternMappingProperties.load(reader);
        } finally {
            // Closing in finally keeps the file from staying open when parsing fails.
            reader.close();
        }
    }

    /**
     * The next getProperty reloads from the new path only if nothing is loaded yet or that file is
     * newer than the recorded time.
     */
    public static void setPropertiesFilePath(String propertiesFilePath) {
        PatternMapping.propertiesFilePath = propertiesFilePath;
    }
}
