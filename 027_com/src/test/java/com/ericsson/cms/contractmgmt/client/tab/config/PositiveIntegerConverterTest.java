package com.ericsson.cms.contractmgmt.client.tab.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * The user-defined field view's order and length boxes (job 1): a whole number from 0 up to the
 * box's maximum; a negative, too large or non-numeric entry is refused, an empty one is no value.
 */
public class PositiveIntegerConverterTest {

    @Test
    public void acceptsWholeNumbersUpToTheMaximumAndRefusesOthers() throws Exception {
        PositiveIntegerConverter maxChars = new PositiveIntegerConverter(50);
        assertEquals(Integer.valueOf(50), maxChars.getTypedValue(" 50 "));
        assertNull(maxChars.getTypedValue(""));
        for (String bad : new String[] { "51", "-1", "1.5", "ten" }) {
            try {
                maxChars.getTypedValue(bad);
                fail(bad + " was accepted");
            } catch (ValueFormatException e) {
                // refused
            }
        }
    }
}
