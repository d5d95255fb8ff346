/*
 * Checks that RemoveAttributeFromDOMElementUtil.main, given an element name, an attribute name and
 * a file path, rewrites that file so only elements with that name lose the attribute, and leaves
 * no file with a _tmp suffix beside it.
 */
package com.ericsson.cms.epgmgmt.XMLUtil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tool's main drops one attribute of the named elements from an ETV file, in place. */
public class RemoveAttributeMainJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainRemovesTheAttributeOfTheNamedElementsOnly() throws Exception {
        File etv = tmp.newFile("etv_xml.xml");
        // PROGRAM also carries Order, so the expected output shows that elements of other names
        // keep the attribute.
        FileUtils.writeStringToFile(etv, "<ETV><USER_DATA Order=\"1\" Name=\"a\"/><USER_DATA Order=\"2\"/>"
                + "<PROGRAM Order=\"3\"/></ETV>", StandardCharsets.UTF_8);

        RemoveAttributeFromDOMElementUtil.main(new String[] { "USER_DATA", "Order", etv.getPath() });

        String out = FileUtils.readFileToString(etv, StandardCharsets.UTF_8);
        // Any leading XML declaration in the output is stripped before comparing, so only the
        // element content is checked.
        assertEquals("<ETV><USER_DATA Name=\"a\"/><USER_DATA/><PROGRAM Order=\"3\"/></ETV>", out.replaceFirst("^<\\?xml[^>]*\\?>", ""));
        assertEquals(false, new File(etv.getPath() + "_tmp").exists());
    }
}
