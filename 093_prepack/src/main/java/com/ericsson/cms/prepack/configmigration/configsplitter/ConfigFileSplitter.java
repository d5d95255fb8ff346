/*
 * Declares a public class with no fields, methods or behaviour.
 */
package com.ericsson.cms.prepack.configmigration.configsplitter;

public class ConfigFileSplitter {
}
