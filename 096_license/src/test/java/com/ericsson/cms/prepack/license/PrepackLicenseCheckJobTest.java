/*
 * Checks licence handling on a machine with no installed licence. The command line must print a
 * three-line report, and a hand-made licence file must load with its keys but be refused when
 * validated against the built-in root certificates.
 */
package com.ericsson.cms.prepack.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.prepack.license.exception.LicenseInvalidException;
import com.ericsson.cms.prepack.license.model.License;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The prepack licence check run from its command line on what this machine has (no licence
 * is installed, none is made), and a forged licence file refused by the validator.
 */
public class PrepackLicenseCheckJobTest {

    @Test
    public void mainReportsTheMissingCoreLicence() {
        // System.out is swapped for a buffer and restored in finally, so later output still
        // reaches the console even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            LicenseManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the report reads the same with \n or \r\n endings.
        String[] lines = new String(buf.toByteArray(), StandardCharsets.UTF_8).split("\\R");
        // Expected order: status word, then the error naming the core licence path, then "0".
        assertEquals("LIC_NOTFOUND", lines[0]);
        assertEquals("CHECK CORE LICENSE ERROR, " + LicenseManager.CMS_CORE_LICENSE_FILE_LOCATION_CMS5X + " not exists.", lines[1]);
        assertEquals("0", lines[2]);
    }

    @Test
    public void forgedLicenceIsReadButRefused() throws Exception {
        File f = File.createTempFile("forged-license", ".xml");
        f.deleteOnExit();
        // The fingerprint uses License.DEV_PRINT so the loaded licence reports type DEV; the
        // capacity key is later looked up by LicenseManager.CMS_PREPACK_CAPACITY_KEY.
        Files.write(f.toPath(), ("<licFile><certificatechain><cacert>x</cacert><prodcert>y</prodcert></certificatechain>"
                + "<PKIsignature>AAAA</PKIsignature><body formatVersion=\"1\"><SWLT productType=\"CMS4.0\"><fingerprint method=\"1\" print=\""
                + License.DEV_PRINT + "\"><featureKey id=\"F1\" stop=\"2030-01-01\"/><capacityKey id=\"FAT1021122\" capacity=\"5\"/>"
                + "</fingerprint></SWLT></body></licFile>").getBytes(StandardCharsets.UTF_8));
        // The certificates and signature are short made-up text, yet loading succeeds, so reading
        // a licence and checking it are separate steps.
        License lic = LicenseLoader.load(f);
        assertEquals("5", lic.getCapacityKeyById(LicenseManager.CMS_PREPACK_CAPACITY_KEY).getCapacity());
        assertEquals(LicenseType.DEV, lic.getLicenseType());
        assertTrue(lic.getFeatureIds().contains("F1"));
        try {
            // Must throw LicenseInvalidException; reaching fail, or any other exception, fails the
            // test.
            new LicenseValidator(RootCert.CORE_DEV_ROOT_CERT, RootCert.CORE_PROD_ROOT_CERT).validate(lic);
            fail("a forged licence must be refused");
        } catch (LicenseInvalidException e) {
            // refused
        }
    }
}
