/*
 * Reads the required file field names once from a text resource beside the class and serves them
 * from a lazily created singleton.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that loads the required fields for file type asset and provides access to them
 */
public class RequiredFileFieldsConfig {

    private static final String CONFIG_FILE = "requiredFileFields.txt";
    
    private static RequiredFileFieldsConfig _instance;
    
    private List<String> requiredFields = new ArrayList<String>();
    
    
    private RequiredFileFieldsConfig() throws IOException {
        loadFile();
    }
    
    /**
     * If loading throws, _instance stays null and the next call tries again.
     */
    public synchronized static RequiredFileFieldsConfig getInstance() throws IOException {
        if (_instance == null){
            _instance = new RequiredFileFieldsConfig();
        }
        return _instance;
    }
    
    private void loadFile() throws IOException {
        try(BufferedReader br = new BufferedReader(
                new InputStreamReader(RequiredFileFieldsConfig.class.getResourceAsStream(CONFIG_FILE)))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Trimming first means an indented "# note" is still skipped, and "  title  " is
                // stored as "title".
                line = line.trim();
                if (!"".equals(line) && !line.startsWith("#")) {
                    requiredFields.add(line);
                }
            }
        }
    }
    
    public List<String> getRequiredFields(){
        // Returns the internal list itself, so changes made by one caller affect every later
        // caller.
        return requiredFields;
    }
}
