/*
 * Schedule flag translation with no JAXB annotations of its own, only GlfBaseDefinition fields.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

public class GlfDefinitionScheduleFlagTranslation extends GlfBaseDefinition {

}
