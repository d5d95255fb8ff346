package com.ericsson.cms.contractmgmt.validation;

/**
 * Base for the document validators; it declares no members.
 */
public class DocumentsValidator {
}
