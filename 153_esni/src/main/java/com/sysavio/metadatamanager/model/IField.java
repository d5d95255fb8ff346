package com.sysavio.metadatamanager.model;

/**
 * A metadata field: a value at a TTV XPath (e.g. /Fields/Content/Locator/Uri) of an asset.
 */
public interface IField {

    String getTtvXPath();

    String getValue();
}
