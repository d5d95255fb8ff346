/*
 * Keeps a process-wide cache of the non-empty lines of a file obtained from the injected
 * configuration service. The cache is loaded once when the class initialises, and reloaded when
 * the file's modification time is newer than the one recorded at the last successful load. Every
 * call to getMSOOverridableFields checks that timestamp, and loads run synchronized and publish
 * through volatile fields.
 */
package com.ericsson.cms.sites.core.mediapath;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/*
 * Responsible for checking MSO overridable fields in a file and caching the values
 *
 */
public class MSOOverridableFieldsReader {

    private static final String SITES_CONFIG_DIR = "site";
    private static final String OVERRIDABLES_FILE_PATH = "MSOOverridables.dat";

    private static volatile Set<String> msoOverridableFields;
    private static volatile long loadedFileModifiedTime;

    private static IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
            IConfigurationService.class);

    /*
     * Only static methods and fields
     */
    private MSOOverridableFieldsReader() {
    }

    static {
        File overridablesFile = configReaderService.getFile(SITES_CONFIG_DIR, OVERRIDABLES_FILE_PATH);
        loadMSOOverridableFields(overridablesFile);
    }

    public static Set<String> getMSOOverridableFields() {

        File overridablesFile = configReaderService.getFile(SITES_CONFIG_DIR, OVERRIDABLES_FILE_PATH);

        // If no readable file was found at initialisation, the set is still null and each call
        // retries the load.
        if (msoOverridableFields == null) {
            loadMSOOverridableFields(overridablesFile);
        } else {
            // Example: the file was loaded with time 1000 and later modified at time 2000, so 2000
            // > 1000 and it is reloaded.
            if (overridablesFile.lastModified() > loadedFileModifiedTime) {
                loadMSOOverridableFields(overridablesFile);
            }
        }

        return msoOverridableFields;
    }

    private static synchronized void loadMSOOverridableFields(File overridablesFile) {

        // A missing or unreadable file leaves the previous set and timestamp unchanged.
        if (overridablesFile != null && overridablesFile.exists() && overridablesFile.canRead()) {

            Set<String> fields = new HashSet<String>();

            try (BufferedReader br = new BufferedReader(new FileReader(overridablesFile))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are kept untrimmed, and duplicate lines collapse into one entry in the
                    // set.
                    if (!line.isEmpty()) {
                        fields.add(line);
                    }
                }
                // The set is fully built before it is assigned, so readers never see a partly
                // filled set.
                msoOverridableFields = fields;
                loadedFileModifiedTime = overridablesFile.lastModified();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
