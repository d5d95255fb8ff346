/*
 * Checks that IntegerConverter trims its input and returns a Long. Blank text gives null and a
 * null value gives empty text. A decimal is refused with ValueFormatException.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IntegerConverterTest {

    @Test
    public void integerConverterReadsWholeNumbersAndBlankAsNoValue() throws ValueFormatException {
        IntegerConverter c = new IntegerConverter();
        assertEquals(Long.valueOf(42), c.getTypedValue(" 42 "));
        assertNull(c.getTypedValue("  "));
        assertEquals("", c.getStringValue(null));
        try {
            c.getTypedValue("4.2");
            fail("a decimal is no whole number");
        } catch (ValueFormatException expected) {
            // refused
        }
    }
}
