/*
 * Empty abstract base shared by identifiers; it adds nothing to IConfigTypeIdentifier.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

public abstract class ConfigTypeIdentifierBase implements IConfigTypeIdentifier {

}
