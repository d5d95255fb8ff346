/*
 * Schedule value translation with no JAXB annotations, holding only GlfBaseDefinition fields.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

public class GlfDefinitionScheduleValueTranslation extends GlfBaseDefinition {

}
