/*
 * Loads a License by unmarshalling an XML file with JaxbMapper and stamping the file's path on it;
 * a missing file and an unparsable file are reported as different exceptions.
 */
package com.ericsson.cms.prepack.license;

import com.ericsson.cms.prepack.license.exception.LicenseInvalidException;
import com.ericsson.cms.prepack.license.exception.LicenseNotFoundException;
import com.ericsson.cms.prepack.license.model.License;
import com.ericsson.cms.prepack.common.util.JaxbMapper;

import java.io.File;

public class LicenseLoader {

    public static License loadFromCache(File licFile) throws LicenseInvalidException {
        throw new IllegalAccessError("Not implement yet!");
    }

    public static License load(String path) throws LicenseInvalidException {
        return load(new File(path));
    }

    public static License load(File licFile) throws LicenseInvalidException {

        // Checked outside the try, so absence is reported as LicenseNotFoundException instead of
        // being wrapped as invalid.
        if (!licFile.exists()) {
            throw new LicenseNotFoundException(licFile.getPath() + " not exists.");
        }

        try {

            License lic = JaxbMapper.fromXml(licFile, License.class);
            lic.setFilePath(licFile.getPath());
            return lic;
        } catch (Exception e) {
            throw new LicenseInvalidException("License is invalid! " + e.getMessage(), e);
        }
    }
}
