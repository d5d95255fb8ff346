/*
 * Checks the shared data type reader in three ways. Types come from its mapping. Types are added
 * from custom field groups and disappear after a refresh with none. Field typing yields a Date or
 * a time code, or marks the field unparsable.
 */
package com.sysavio.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.TimeCodeType;

/** Data types of the metadata fields, which search predicates and index documents rest on. */
public class DataTypeMappingReaderTest {

    /**
     * There is one shared instance, so custom field types refreshed in one test would reach the
     * next; the first test empties them at its end.
     */
    private final DataTypeMappingReader reader = DataTypeMappingReader.getInstance();

    @Test
    public void typesComeFromTheMappingAndTheCustomFieldDefinitions() {
        CustomField runTime = new CustomField();
        runTime.setName("RunTime");
        runTime.setDataType("Integer");
        CustomFieldGroup group = new CustomFieldGroup();
        group.setCustomFieldList(Collections.singletonList(runTime));
        // Registers RunTime as Integer, which determineDataType reports in lower case.
        reader.refreshCustomFieldDataTypeMap(Arrays.asList(group));

        // Position predicates such as [1] in the path still match the mapped field.
        assertEquals("date", reader.determineDataType("/Fields[1]/Rights[1]/LicensingWindowEnd[1]"));
        assertEquals("integer", reader.determineDataType("/CustomFields/CustomField[@name=RunTime]/@value"));
        assertNull(reader.determineDataType("/Fields/NoSuchField"));

        reader.refreshCustomFieldDataTypeMap(Collections.<CustomFieldGroup>emptyList());
        // After refreshing with no groups, the RunTime custom field path yields no type.
        assertNull(reader.determineDataType("/Fields/CustomFields/CustomField[@name=RunTime]/@value"));
    }

    @Test
    public void fieldsGetTypedValuesOrBecomeUnparsable() {
        Field end = new Field("/Fields/Rights/LicensingWindowEnd", "2026-12-31");
        reader.typeField(end);
        assertTrue(end.getTypedValue() instanceof Date);

        // The text wide does not fit the type mapped for width, so the field is flagged as
        // unparsable and keeps no typed value.
        Field width = new Field("/Fields/Content/Size/width", "wide");
        reader.typeField(width);
        assertFalse(width.getParsable());
        assertNull(width.getTypedValue());

        Field avail = new Field("/Fields/Avails/Avail/TimeCodeTwo", "00:01:30:15");
        reader.typeField(avail);
        // 00:01:30:15 is 90 seconds plus 15 frames at 30 frames a second, which is 0.5 s, giving
        // 90.5.
        assertEquals(90.5f, ((TimeCodeType) avail.getTypedValue()).getFloatValue(), 0.001f);
    }
}
